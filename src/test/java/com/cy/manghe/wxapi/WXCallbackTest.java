/*
 * Delivers WeChat SDK response intents, built by Device.weChatResponse, to the two WeChat entry
 * screens. Each case checks that the screen finishes after one response. WXEntryActivity toasts a
 * mini-program launch's extMsg, and WXPayEntryActivity logs a payment response at INFO level.
 */
package com.cy.manghe.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.cy.manghe.Device;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {

    @Test
    public void miniProgramLaunchResponseShowsItsExtMsgAndCloses() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"pay\":\"done\"}";
        // The response reaches the screen in its launch intent, so by the end of setup() it has
        // been handled.
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
                Device.weChatResponse(resp, WXEntryActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
        // The toast text is the extMsg string exactly, with no parsing of its JSON.
        assertEquals(resp.extMsg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aResponseOfAnotherTypeShowsNoToast() {
        // A PayResp sent to WXEntryActivity is not a mini-program launch response: the screen
        // still finishes but shows no toast.
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class,
                Device.weChatResponse(new PayResp(), WXEntryActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void payResponseIsReportedUnpaidAndCloses() {
        PayResp resp = new PayResp();
        // Even with errCode 0 and a prepay id, the screen's INFO log is expected to contain
        // "unpaid".
        resp.errCode = 0;
        resp.prepayId = "wx-prepay-1";
        Activity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
                Device.weChatResponse(resp, WXPayEntryActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("AbsWXPayCallbackActivity").stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.contains("unpaid")));
    }
}
