/*
 * Tests the offline liveness screen against a BaiduFaceServer that each test starts on port 18096.
 * A receiver registered before each test collects every "videoBroadcastReceiver" intent in heard.
 * A test first waits until the screen has its token, then passes a liveness outcome to
 * onLivenessCompletion. It polls the looper until a broadcast arrives and then checks the reported
 * code and result, the activity result, finishing, and the request body the server last got.
 */
package com.wellebex.obmbaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceStatusEnum;
import com.google.gson.JsonObject;
import com.wellebex.server.BaiduFaceServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineFaceLivenessActivityTest {
    /**
     * Filled on the main thread when the receiver runs during looper idling; assertions read the
     * first entry.
     */
    private final List<Intent> heard = new ArrayList<>();
    private BaiduFaceServer server;

    @Before
    public void listen() {
        // Registered on the application, so broadcasts sent through any of the app's contexts
        // reach the list; a new receiver is added before every test.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("videoBroadcastReceiver"));
    }

    @After
    public void stopServer() {
        // Calls stop on server without a check, so every test must assign server before it ends.
        server.stop();
    }

    /**
     * Polls up to 1000 rounds of 10 ms, about ten seconds, and runs main-looper work each round so
     * that results posted from background threads get delivered; the final assertion fails the
     * test on timeout.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The screen started with its extras, once the face server has given it a token. */
    private OfflineFaceLivenessActivity screenWithToken(double score) throws Exception {
        // The key pair is what the server accepts; refusedTokenClosesTheScreen shows that other
        // keys end in an invalid_client refusal.
        server = new BaiduFaceServer(18096, "obmFaceApiKey", "obmFaceSecretKey");
        // The score the server returns for verification: 86.5 is reported as a pass and 79.99 as a
        // failure.
        server.setScore(score);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineFaceLivenessActivity.class)
                .putExtra("username", "张三").putExtra("idnumber", "110101199003077777");
        OfflineFaceLivenessActivity screen = Robolectric.buildActivity(OfflineFaceLivenessActivity.class, intent).setup().get();
        // Waits for the screen's waitAccesstoken flag to drop, so the liveness result is handed
        // over only after the token round trip.
        await(() -> !screen.waitAccesstoken);
        return screen;
    }

    /** What the liveness SDK hands over when the user passed: its best image, as Base64. */
    private static HashMap<String, String> bestImage() {
        // A blank 120 by 160 bitmap, JPEG at quality 90; its content does not matter because the
        // server answers with its configured score.
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HashMap<String, String> images = new HashMap<>();
        // Stored under bestImage0, with NO_WRAP keeping the Base64 text on one line.
        images.put("bestImage0", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        return images;
    }

    /** The face images saved for upload that are still on disk. */
    private static Set<String> faceImages() {
        // Collects the names of face*.jpg files in the JVM temp directory, as a set so that
        // snapshots can be compared.
        return new HashSet<>(Arrays.asList(new File(System.getProperty("java.io.tmpdir"))
                .list((dir, name) -> name.startsWith("face") && name.endsWith(".jpg"))));
    }

    @Test
    public void passingScoreReportsSuccess() throws Exception {
        OfflineFaceLivenessActivity screen = screenWithToken(86.5);
        screen.onLivenessCompletion(FaceStatusEnum.OK, "", bestImage());
        await(() -> !heard.isEmpty());
        assertEquals("1", heard.get(0).getStringExtra("code"));
        // On a pass the result is the score itself as text.
        assertEquals("86.5", heard.get(0).getStringExtra("result"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // lastVerify gives the JSON body of the server's last verify request, which must carry the
        // name, the id number and a non-empty image.
        JsonObject asked = server.lastVerify();
        assertEquals("张三", asked.get("name").getAsString());
        assertEquals("110101199003077777", asked.get("id_card_number").getAsString());
        assertFalse(asked.get("image").getAsString().isEmpty());
    }

    @Test
    public void lowScoreReportsFailure() throws Exception {
        OfflineFaceLivenessActivity screen = screenWithToken(79.99);
        Set<String> before = faceImages();
        screen.onLivenessCompletion(FaceStatusEnum.OK, "", bestImage());
        await(() -> !heard.isEmpty());
        assertEquals("2", heard.get(0).getStringExtra("code"));
        // On a low score the result is a fixed text followed by the score.
        assertEquals("核身失败79.99", heard.get(0).getStringExtra("result"));
        assertFalse(server.lastVerify().get("image").getAsString().isEmpty());
        // The same set of files as before the call, so any face image saved for the upload is gone
        // again by the time the failure is reported.
        assertEquals(before, faceImages());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedTokenClosesTheScreen() throws Exception {
        server = new BaiduFaceServer(18096, "otherKey", "otherSecret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineFaceLivenessActivity.class)
                .putExtra("username", "张三").putExtra("idnumber", "110101199003077777");
        OfflineFaceLivenessActivity screen = Robolectric.buildActivity(OfflineFaceLivenessActivity.class, intent).setup().get();
        // There is no token wait here: the failure broadcast comes straight from the refused token
        // exchange, and its result carries the server's error code.
        await(() -> !heard.isEmpty());
        assertEquals("2", heard.get(0).getStringExtra("code"));
        assertTrue(heard.get(0).getStringExtra("result").contains("invalid_client"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void livenessTimeoutReportsFailure() throws Exception {
        OfflineFaceLivenessActivity screen = screenWithToken(90);
        screen.onLivenessCompletion(FaceStatusEnum.Error_LivenessTimeout, "timeout", new HashMap<>());
        // A single idle is enough here, so a liveness timeout is reported without any server round
        // trip.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", heard.get(0).getStringExtra("code"));
        assertTrue(screen.isFinishing());
    }
}
