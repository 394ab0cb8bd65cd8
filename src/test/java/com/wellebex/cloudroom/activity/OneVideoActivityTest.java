/*
 * Robolectric tests that drive OneVideoActivity through its buttons and the meeting and manager
 * singletons, and read its outcome from broadcasts. Every broadcast with the action
 * videoBroadcastReceiver is recorded in heard, and results are checked through its code extra. The
 * main looper is idled so that posted work and broadcasts arrive before the asserts. The
 * singletons outlive each test, so a test that needs a clean meeting state resets it first.
 */
package com.wellebex.cloudroom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.wellebex.cloudroom.R;
import com.wellebex.cloudroom.common.VideoSDKHelper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneVideoActivityTest {
    private final List<Intent> heard = new ArrayList<>();
    private ActivityController<OneVideoActivity> controller;

    @Before
    public void listen() {
        // Registered on the application before each test, so every broadcast the screen sends
        // lands in heard in the order it was sent.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("videoBroadcastReceiver"));
    }

    private static void idle() {
        // Robolectric queues main-looper work; idling runs it, including delivery of broadcasts to
        // the receiver above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches the screen with the given meeting id and a fixed password, runs it to resumed and
     * settles the looper. controller is kept so a test can destroy the screen later.
     */
    private OneVideoActivity witness(int meetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneVideoActivity.class)
                .putExtra("meetID", meetId).putExtra("password", "Lz-7781");
        controller = Robolectric.buildActivity(OneVideoActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private String lastCode() {
        idle();
        // Code of the most recent broadcast; it fails with an index error when none has arrived.
        return heard.get(heard.size() - 1).getStringExtra("code");
    }

    @Test
    public void entersMeetingAndCallsWitness() throws Exception {
        OneVideoActivity screen = witness(8264);
        // With a non-zero meeting id, the latest dialog is not showing.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        CloudroomVideoMeeting meeting = CloudroomVideoMeeting.getInstance();
        String self = meeting.getMyUserID();
        assertEquals("obm_android", self);
        assertEquals(ASTATUS.AOPEN, meeting.getAudioStatus(self));
        assertEquals(VSTATUS.VOPEN, meeting.getVideoStatus(self));
        // Default video ids count from 1, hence the minus 1 when indexing the camera list.
        assertEquals("FRONT camera", meeting.getAllVideoInfo(self).get(meeting.getDefaultVideo(self) - 1).videoName);
        assertTrue(VideoSDKHelper.getInstance().getCallId().startsWith("call-"));
        assertEquals("jj", VideoSDKHelper.getInstance().getPeerUserId());
        assertEquals(self, screen.mSelfGLSV.getUsrVideoId().userId);

        // The mic button turns the user's audio off; switching camera moves the default video from
        // the front camera to the back one.
        screen.findViewById(R.id.btn_mic).performClick();
        assertEquals(ASTATUS.ACLOSE, meeting.getAudioStatus(self));
        screen.findViewById(R.id.btn_switchcamera).performClick();
        assertEquals("BACK camera", meeting.getAllVideoInfo(self).get(meeting.getDefaultVideo(self) - 1).videoName);

        View decor = screen.getWindow().getDecorView();
        // Draws the whole window into a bitmap and saves it as a PNG under target for viewing;
        // nothing is asserted on the image.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/onevideo-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void recordReplayAndUploadReportsServerPath() {
        OneVideoActivity screen = witness(1);
        screen.findViewById(R.id.ready_but).performClick();
        screen.findViewById(R.id.luzhi).performClick();
        assertTrue(screen.luzhiStatus);

        // stopping before the minimum time (5 s in the settings) only warns
        screen.findViewById(R.id.luzhi_finish).performClick();
        assertTrue(screen.luzhiStatus);
        assertEquals("录制时间不能少于5秒", ShadowToast.getTextOfLatestToast());

        // Setting the elapsed seconds past the 5 s minimum lets the same button stop the
        // recording.
        screen.second = 6;
        screen.findViewById(R.id.luzhi_finish).performClick();
        idle();
        assertFalse(screen.luzhiStatus);
        assertTrue(screen.videoPath.endsWith("_Android_1.mp4"));

        screen.findViewById(R.id.play).performClick();
        screen.findViewById(R.id.sure).performClick();
        idle();
        // Confirming after playback uploads the file and broadcasts code 8 with the server path as
        // info.
        Intent uploaded = heard.get(heard.size() - 1);
        assertEquals("8", uploaded.getStringExtra("code"));
        String name = screen.videoPath.substring(screen.videoPath.lastIndexOf('/') + 1);
        // Example: a file named abcdefghij_Android_1.mp4 is reported as
        // /abcdefghij/abcdefghij_Android_1.mp4, in a folder named by the file's first ten
        // characters.
        assertEquals("/" + name.substring(0, 10) + "/" + name, uploaded.getStringExtra("info"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelReportsZero() throws Exception {
        OneVideoActivity screen = witness(1);
        screen.findViewById(R.id.ready_but).performClick();
        screen.findViewById(R.id.luzhi).performClick();
        screen.findViewById(R.id.cancel).performClick();
        // Confirms the cancel dialog; code 0 reports the cancellation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("0", lastCode());
        assertTrue(screen.isFinishing());
        // the recording's clock stops with the screen
        controller.destroy();
        // Waiting 1.5 s gives a clock that counts seconds time to tick at least once, so second
        // still being 0 shows the clock stopped with the screen.
        Thread.sleep(1500);
        assertEquals(0, screen.second);
    }

    /** Android's answer to the screen's permission request, delivered as Android delivers it. */
    private static void answer(OneVideoActivity screen, String[] asked, int[] results) {
        // Android puts the names of the asked permissions and the grant results under these two
        // extras in a permission answer.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Dispatches through the activity's requestPermissions result path, so
        // onRequestPermissionsResult runs as it would on a device.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", 99, Activity.RESULT_OK, data);
    }

    @Test
    public void deniedPermissionsAreAskedAgainOnlyWhileAndroidMayAsk() {
        OneVideoActivity screen = witness(1);
        Object first = shadowOf(screen).getLastRequestedPermission();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Rationale true means Android would still show its prompt, so the screen asks again.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        answer(screen, asked, denied);
        Object again = shadowOf(screen).getLastRequestedPermission();
        // A new request object shows that a second request was made; the objects are compared by
        // identity, not equality.
        assertTrue(again != first);

        // "don't ask again": Android answers at once, so asking again would never end
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        answer(screen, asked, denied);
        // With rationale false, no new request is made and the last one stays the same object.
        assertTrue(again == shadowOf(screen).getLastRequestedPermission());
    }

    @Test
    public void agentCommandsReachTheCaller() {
        witness(1);
        // Command 1 maps to code 1, command 2 to code 4, and any other text to code 2 with the
        // text as info.
        CloudroomVideoMgr.getInstance().remoteCmdData("1");
        assertEquals("1", lastCode());
        CloudroomVideoMgr.getInstance().remoteCmdData("2");
        assertEquals("4", lastCode());
        CloudroomVideoMgr.getInstance().remoteCmdData("面部未完整入镜");
        assertEquals("2", lastCode());
        assertEquals("面部未完整入镜", heard.get(heard.size() - 1).getStringExtra("info"));
    }

    @Test
    public void meetIdZeroEntersNothing() {
        // The meeting singleton may still be in a meeting from an earlier test, so it leaves that
        // meeting first.
        CloudroomVideoMeeting.getInstance().exitMeeting();
        witness(0);
        // Meeting id 0 opens no dialog at all and leaves the current meeting id at 0.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(0, CloudroomVideoMeeting.getInstance().getCurMeetId());
    }
}
