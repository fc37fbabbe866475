/*
 * Callback that receives a request's response body; NetProcessor passes an empty string when the
 * request throws.
 */
package com.elvetia.comm.net;

/**
 * 网络请求回调
 */

public interface FOSResponseListener {
    void getResult(String result);
}
