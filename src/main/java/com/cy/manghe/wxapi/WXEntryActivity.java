package com.cy.manghe.wxapi;

import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * Receives the SDK responses; the base class handles each response before the extra branch below.
 */
public class WXEntryActivity extends AbsWXCallbackActivity implements IWXAPIEventHandler{
    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        // Responses of type 19 are cast to the mini program launch result, and its extMsg is
        // shown.
        if(baseResp.getType() == 19){//微信小程序支付回调
            Toast.makeText(WXEntryActivity.this, ((WXLaunchMiniProgram.Resp)baseResp).extMsg, Toast.LENGTH_LONG).show();
            Log.e("BasicFunctionModule","miniProgramPay--");
        }
    }
}
