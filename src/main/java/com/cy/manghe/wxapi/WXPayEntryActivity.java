/*
 * Declares a WeChat payment callback activity whose behaviour all comes from its base class.
 */
package com.cy.manghe.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity{
}
