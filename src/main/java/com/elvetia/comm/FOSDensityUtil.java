/*
 * Converts between dp and px and reports screen size from the display metrics. Each value is
 * cached in a static field on first read, with -1 meaning not yet read, and later calls reuse the
 * cache whatever context they pass.
 */
package com.elvetia.comm;

import android.app.Application;

import com.elvetia.comm.util.FOSAWLogger;

public final class FOSDensityUtil {

    private static float density = -1;
    private static int screenHeight = -1;
    private static int screenWidth = -1;

    /**
     * Throws so the class is never instantiated, even through reflection.
     */
    private FOSDensityUtil() throws IllegalAccessException {
        throw new IllegalAccessException();
    }

    private static float getDensity(Application context) {
        if (density <= 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * dip转为px
     */
    public static int dip2px(Application context, float dpValue) {
        float scale = getDensity(context);
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转为dip
     */
    public static int px2dip(Application context, float pxValue) {
        final float scale = getDensity(context);
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenHeight(Application context) {
        if (screenHeight <= 0) {
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        FOSAWLogger.d("heightPixels:" + screenHeight);

        return screenHeight;
    }

    public static int getScreenWidth(Application context) {
        if (screenWidth <= 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }
}
