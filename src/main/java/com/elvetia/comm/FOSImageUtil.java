package com.elvetia.comm;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class FOSImageUtil {

    private FOSImageUtil() {
    }

    /**
     * Decodes the drawable resource resId to a Bitmap.
     */
    public static Bitmap readBitMap(Application context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
