/*
 * Static entry points that forward HTTP calls to HttpUtil: GET with headers, and POST whose params
 * are sent as a multipart body. Each returns the response as a String.
 */
package com.elvetia.comm.net;

import android.util.Log;

import java.util.Map;

public final class FOSHttpUtil {

    public static final int SUCCESS = 0;

    private FOSHttpUtil() {
    }

    private static final String TAG = FOSHttpUtil.class.getSimpleName();

    /**
     * Alias for httpGet with the same arguments and result.
     */
    public static String sendGet(String url,
                              Map<String, String> headers) {
        return httpGet(url, headers);
    }

    public static String httpGet(String url,
                              Map<String, String> headers) {
        Log.d(TAG, "httpGet");
        return HttpUtil.httpGet(url, headers);
    }

    /**
     * params becomes a multipart body built with no extra entities. headers goes to httpPost2
     * unchanged.
     */
    public static String httpPost(String url,
                                  Map<String, String> headers,
                                  Map<String, Object> params) {
        return HttpUtil.httpPost2(url, headers, HttpUtil.toMultipartEntity(params, null));
    }
}
