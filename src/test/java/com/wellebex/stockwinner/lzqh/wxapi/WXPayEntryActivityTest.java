/*
 * Checks that a pay answer reaches the hybrid page that asked for it. The page listens for three
 * status events, and its page manager launches WXPayEntryActivity with order JSON. With no pay app
 * installed, the SDK only logs that sendReq failed. answerFromWeChat then builds the SDK's own
 * answer intent, and the screen turns it into an event script for the page and finishes.
 */
package com.wellebex.stockwinner.lzqh.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.syvarel.hybridx.HybridActivity;
import org.syvarel.hybridx.Pages;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** WeChat's answer, written by the SDK's own response and message classes. */
    private Intent answerFromWeChat(int errCode) {
        // The PayResp is written into a Bundle and sent with MMessageActV2.send, which starts the
        // target activity; the test takes that started intent back from the application.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The token extra is added to the intercepted intent before it is handed to the screen.
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void payAnswerReachesThePage() {
        // The two arrays are paired by index: 0 is success, -1 is error and -2 is cancel.
        String[] events = {"SET_STATUS_SUCCESS", "SET_STATUS_ERROR", "SET_STATUS_CANCEL"};
        int[] codes = {0, -1, -2};
        HybridActivity page = Pages.open("index.html", null, null).get();
        Pages.bridge(page).getBroadcastManager().listen(events);

        for (int i = 0; i < codes.length; i++) {
            // The prepayid changes each round ("wx20200", "wx20201", and so on), so each script
            // check proves that the answer is tied to that round's order.
            Pages.bridge(page).getPageManager().launch(WXPayEntryActivity.class.getName(),
                    "{\"appid\":\"wx01\",\"partnerid\":\"1900\",\"package\":\"Sign=WXPay\",\"timestamp\":\"1700000000\","
                            + "\"prepayid\":\"wx2020" + i + "\",\"noncestr\":\"abc\",\"sign\":\"S1\"}");
            shadowOf(Looper.getMainLooper()).idle();
            // Clears earlier rounds' logs, so the sendReq check sees only this round.
            ShadowLog.clear();
            ActivityController<WXPayEntryActivity> pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                    shadowOf(page).getNextStartedActivity()).setup();
            // no WeChat on this device: the SDK sends nothing and says so
            assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                    .anyMatch(log -> log.msg.startsWith("sendReq failed")));

            // The answer goes to the still-running screen through newIntent.
            pay.newIntent(answerFromWeChat(codes[i]));
            // The page's script sets e.action to the matching event and e.data to the order's
            // prepayid.
            assertTrue(Pages.lastScript(page).contains("e.action='" + events[i] + "';e.data={\"prepayid\":\"wx2020" + i + "\"};"));
            assertTrue(pay.get().isFinishing());
        }
    }

    @Test
    public void answerToAFreshScreenReachesThePage() {
        HybridActivity page = Pages.open("index.html", null, null).get();
        Pages.bridge(page).getBroadcastManager().listen(new String[] {"SET_STATUS_CANCEL"});
        // launched without params, the screen waits for an answer
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();

        // A second screen gets the answer as its start intent; since it had no order params, the
        // page sees an empty prepayid.
        WXPayEntryActivity fresh = Robolectric.buildActivity(WXPayEntryActivity.class, answerFromWeChat(-2)).setup().get();
        assertTrue(Pages.lastScript(page).contains("e.action='SET_STATUS_CANCEL';e.data={\"prepayid\":\"\"};"));
        assertTrue(fresh.isFinishing());
    }
}
