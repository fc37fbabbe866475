/*
 * Shows a short toast with the given text, using the application as its context.
 */
package com.elvetia.comm.util;

import android.app.Application;
import android.widget.Toast;

public final class FOSToastUtil {

    private FOSToastUtil() {
    }

    public static void showShort(Application application, String msg) {
        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
    }
}
