/*
 * Stand-in for the WeChat sign-in callback base of the uni-app runtime that hosts this app. The
 * runtime is not served by any registry and its sign-in service is not rebuilt: this base only
 * hands the launching intent to the WeChat SDK and closes on the response.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AbsWXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No app id: the SDK only decodes the response that WeChat sent.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("AbsWXCallbackActivity", "onResp type " + baseResp.getType() + ", errCode " + baseResp.errCode);
        finish();
    }
}
