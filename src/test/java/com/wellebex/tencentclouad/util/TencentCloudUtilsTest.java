/*
 * Tests the face check started through the TencentCloudJSAPI singleton against a WebankServer on
 * port 18095 that expects app id IDA0001 and its secret. initFaceSDK sends the params, and the
 * flow exchanges a token, a ticket and a face id with the server before stopping at the licence
 * check. Every step reports through a "videoBroadcastReceiver" broadcast collected in heard. The
 * tests also check that the progress dialog closes, that the listeners map SDK outcomes to codes,
 * that sensitive values stay out of the log, and how sign builds its hash.
 */
package com.wellebex.tencentclouad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.wellebex.tencentclouad.JSAPI.TencentCloudJSAPI;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.wellebex.server.WebankServer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TencentCloudUtilsTest {
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Intent> heard = new ArrayList<>();
    private WebankServer server;

    @Before
    public void startServerAndListen() throws Exception {
        server = new WebankServer(18095, "IDA0001", "s3cret");
        screen.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("videoBroadcastReceiver"));
        // Hands this test's activity to the singleton, so its broadcasts and dialog belong to this
        // screen.
        TencentCloudJSAPI.getInstance().registered(screen);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for about ten seconds while running main-looper work, then removes and returns the
     * oldest broadcast, so that repeated calls see the broadcasts in the order they were sent.
     */
    private Intent awaitBroadcast() throws Exception {
        for (int i = 0; i < 1000 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no broadcast", heard.isEmpty());
        return heard.remove(0);
    }

    private static boolean logged(String text) {
        // String.valueOf keeps a null log message from breaking the search.
        return ShadowLog.getLogs().stream().anyMatch(item -> String.valueOf(item.msg).contains(text));
    }

    private void initFaceSDK(String secret) throws Exception {
        // The appid and secret must match the server's for the exchange to go on;
        // wrongSecretIsRefusedByTheServer passes a different secret.
        TencentCloudJSAPI.getInstance().initFaceSDK(new JSONObject().put("appid", "IDA0001").put("secret", secret)
                .put("licence", "").put("name", "张三").put("idNo", "110101199003077777"));
    }

    @Test
    public void faceCheckStopsAtTheLicenceAfterTheServerExchange() throws Exception {
        initFaceSDK("s3cret");
        Intent answer = awaitBroadcast();
        assertEquals("2", answer.getStringExtra("code"));
        assertEquals("licence校验失败", answer.getStringExtra("info"));
        assertEquals("11002", new JSONObject(answer.getStringExtra("result")).getString("code"));
        assertEquals("1", answer.getStringExtra("resultType"));
        // answered lists each request's path and the code the server gave, so this pins both the
        // order of the three calls and their success.
        assertEquals(Arrays.asList("/api/oauth2/access_token 0", "/api/oauth2/api_ticket 0", "/api/server/getfaceid 0"), server.answered());
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown during the exchange is closed once the answer is out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // neither the id number nor the server's answers (token, ticket) reach the log
        assertFalse(logged("110101199003077777"));
        assertFalse(logged("\"access_token\""));
        assertFalse(logged("\"tickets\""));
    }

    @Test
    public void wrongSecretIsRefusedByTheServer() throws Exception {
        initFaceSDK("wrong");
        Intent answer = awaitBroadcast();
        assertEquals("2", answer.getStringExtra("code"));
        assertEquals("app_id或secret错误", answer.getStringExtra("info"));
        // Only the token request is made: the server answers code 15 and the flow stops there,
        // with the broadcast info carrying the error text.
        assertEquals(Arrays.asList("/api/oauth2/access_token 15"), server.answered());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void behindTheLicenceGateResultsReachTheCaller() throws Exception {
        initFaceSDK("s3cret");
        awaitBroadcast();
        // the SDK's login succeeded: the face check starts, and without a camera it fails
        CloudFaceLoginListener login = new CloudFaceLoginListener(TencentCloudUtils.getInstance());
        login.onLoginSuccess();
        assertEquals("0", awaitBroadcast().getStringExtra("code"));

        CloudFaceResultListener results = new CloudFaceResultListener(login);
        // The broadcast result carries the similarity but not the image, and neither the image nor
        // the sign appears in the log.
        results.onFinish(new WbFaceVerifyResult(true, "SIGN", "99", "95.0", "base64image", null));
        Intent passed = awaitBroadcast();
        assertEquals("1", passed.getStringExtra("code"));
        assertTrue(passed.getStringExtra("result").contains("\"similarity\":\"95.0\""));
        assertFalse(passed.getStringExtra("result").contains("base64image"));
        assertFalse(logged("base64image"));
        assertFalse(logged("SIGN"));

        results.onFinish(new WbFaceVerifyResult(false, null, null, null, null,
                new WbFaceError("WBFaceErrorDomainNativeProcess", "41000", "用户取消", "")));
        // A cancel in the native-process error domain is reported with code 2.
        assertEquals("2", awaitBroadcast().getStringExtra("code"));
        results.onFinish(new WbFaceVerifyResult(false, null, "10", "30.0", null,
                new WbFaceError("WBFaceErrorDomainCompareServer", "66660011", "比对失败", "")));
        Intent failed = awaitBroadcast();
        // A failure from the compare server is reported with code 0 instead, with the error's
        // description as the info.
        assertEquals("0", failed.getStringExtra("code"));
        assertEquals("比对失败", failed.getStringExtra("info"));
    }

    @Test
    public void signIsUpperSha1OfSortedValuesWithTicket() throws Exception {
        // nulls are dropped, the ticket joins, and the values are sorted before hashing
        List<String> values = new ArrayList<>(Arrays.asList("IDA0001", "user1", null, "1.0.0", "nonce"));
        // The sorted order is "1.0.0", "IDA0001", "nonce", "tick", "user1", because digits sort
        // before capitals, which sort before lower case.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest("1.0.0IDA0001noncetickuser1".getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, digest) reads the hash as positive, and %040X pads it to 40 upper-case hex
        // digits, so leading zero bytes keep their places.
        assertEquals(String.format("%040X", new BigInteger(1, digest)), TencentCloudUtils.sign(values, "tick"));
    }
}
