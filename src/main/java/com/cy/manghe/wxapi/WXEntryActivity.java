/*
 * Handles WeChat SDK responses. Each response goes first to the inherited callback handling. Only
 * a mini program launch response then shows its extMsg text as a long toast and writes an
 * error-level log line.
 */
package com.cy.manghe.wxapi;

import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity implements IWXAPIEventHandler{
    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        // Mini program launch responses are cast to their result type, and its extMsg is shown.
        if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){//微信小程序支付回调
            Toast.makeText(this, ((WXLaunchMiniProgram.Resp)baseResp).extMsg, Toast.LENGTH_LONG).show();
            Log.e("BasicFunctionModule","miniProgramPay--");
        }
    }
}
