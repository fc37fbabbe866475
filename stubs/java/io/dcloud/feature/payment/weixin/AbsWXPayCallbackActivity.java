/*
 * Stand-in for the WeChat pay callback base of the uni-app runtime that hosts this app. The runtime
 * is not served by any registry and its billing service is not rebuilt: like the sign-in stand-in,
 * this base hands the launching intent to the WeChat SDK and closes on the response, and whatever
 * the pay response says, it reports it unpaid.
 */
package io.dcloud.feature.payment.weixin;

import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i("AbsWXPayCallbackActivity", "pay response type " + baseResp.getType() + ": unpaid, no payment was made");
        super.onResp(baseResp);
    }
}
