/*
 * Static debug, error and verbose logging under the one tag FOSAWLogger; String.valueOf turns a
 * null message into the text "null".
 */
package com.elvetia.comm.util;

import android.util.Log;

/**
 * Logs under one tag through android.util.Log.
 */
public final class FOSAWLogger {

    private static final String TAG = "FOSAWLogger";

    private FOSAWLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
