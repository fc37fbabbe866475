/*
 * Runs the liveness screen to its end, then gives one mini-program response and one payment
 * response to the two WeChat entry screens, printing each screen's text, toast or log lines and
 * what it returned.
 */
package com.cy.manghe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.manghe.wxapi.WXEntryActivity;
import com.cy.manghe.wxapi.WXPayEntryActivity;
import com.elvetia.certification_silent.FOSCheckResult;
import com.elvetia.certification_silent.SilentDetAct;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start in its host: launches its three screens as Android and WeChat would and prints
 * what each shows and returns. Not a test (it asserts nothing): run it with
 * mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Reads the text of the TextView with this id; any other view type fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reports whether the screen is finishing and the result code it set, read through its
     * Robolectric shadow.
     */
    private static String returned(Activity activity) {
        return "finishing=" + activity.isFinishing() + ", resultCode=" + shadowOf(activity).getResultCode();
    }

    @Test
    public void start() {
        // The front camera and both sensors are registered before launch, so the screen finds them
        // while it is set up.
        Device.addFrontCameraAndSensors();
        SilentDetAct silent = Device.startSilentDetAct();
        System.out.println("SilentDetAct: [" + text(silent, R.id.l_top_tv_left) + "] "
                + text(silent, R.id.l_top_tv_title) + ", face outline shown: "
                + (((ImageView) silent.findViewById(R.id.a_face_iv_outline)).getDrawable() != null));
        // Steps the main looper until the screen finishes; without Device.startBehindLicenceGate
        // it ends on the engine's answer to init, as in SilentDetActTest.
        Device.idleUntil(silent::isFinishing);
        // The screen's outcome comes back as a FOSCheckResult under "det_result" in its result
        // intent.
        FOSCheckResult result = (FOSCheckResult) shadowOf(silent).getResultIntent().getSerializableExtra("det_result");
        System.out.println("SilentDetAct: tip \"" + text(silent, R.id.a_face_collect_tv_tips) + "\"; " + returned(silent)
                + ", det_result=(" + result.getCode() + ", " + result.getMsg() + ")");

        WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
        // WXEntryActivity shows this extMsg as a toast, as WXCallbackTest checks.
        miniProgram.extMsg = "{\"orderId\":\"42\",\"paid\":true}";
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                Device.weChatResponse(miniProgram, WXEntryActivity.class)).setup().get();
        System.out.println("WXEntryActivity: toast \"" + ShadowToast.getTextOfLatestToast() + "\"; " + returned(entry));

        PayResp pay = new PayResp();
        pay.prepayId = "wx-prepay-42";
        // Device.weChatResponse turns the PayResp into the intent the SDK's channel would start.
        Activity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class,
                Device.weChatResponse(pay, WXPayEntryActivity.class)).setup().get();
        // WXPayEntryActivity reports through the log under this tag, so every item with it is
        // printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AbsWXPayCallbackActivity")) {
            System.out.println("WXPayEntryActivity: log \"" + item.msg + "\"");
        }
        System.out.println("WXPayEntryActivity: " + returned(payEntry));
    }
}
