/*
 * Tests IDCardManager starting CaptureActivity scans and routing the outcome either to an
 * IDCallBack, when no view is set, or to a ViewEvent, when a custom view is set. Every callback
 * appends a tagged string to heard, and each test compares that list at the end. scanScreen picks
 * up the intent the manager started and builds the screen from it. The NoCamera shadow models a
 * device whose Camera.open gives null. Photo recognition goes through recPhoto.
 */
package dalravex.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalravex.engine.ViewEvent;
import dalravex.exocrengine.EXIDCardResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class IDCardManagerTest {
    /** A device without a camera. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        /**
         * With open returning null, both request paths report denial and start no screen.
         */
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests set the view first instead of relying on whatever state an earlier call left in the
     * manager.
     */
    private final IDCardManager manager = IDCardManager.getInstance();
    /** The app's screen that asks for the scan. */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /**
     * onRecFailed records whether an image came along, so a failure with a card image reads as
     * "failed -1 true".
     */
    private final IDCardManager.IDCallBack callBack = new IDCardManager.IDCallBack() {
        @Override public void onRecCanceled(int code) { heard.add("cancel " + code); }
        @Override public void onCameraDenied() { heard.add("denied"); }
        @Override public void onRecFailed(int code, Bitmap img) { heard.add("failed " + code + " " + (img != null)); }
        @Override public void onRecSuccess(int code, EXIDCardResult result) { heard.add("success " + code); }
    };

    private final ViewEvent viewEvent = new ViewEvent() {
        @Override public void onCameraDenied() { heard.add("denied"); }
        @Override public void onCardDetected(EXIDCardResult result) { heard.add("detected " + (result != null)); }
        @Override public void onRecoErrorWithWrongSide() { heard.add("wrong side"); }
        @Override public void onLightChanged(float light) { heard.add("light"); }
        @Override public void onTimeOut() { heard.add("timeout"); }
        @Override public void onBack() { heard.add("back"); }
        @Override public void onPauseRecognize() { heard.add("pause"); }
        @Override public void refreshScanViewByRecoContnueWithSide(boolean isFront) { heard.add("continue " + isFront); }
    };

    /**
     * Checks that the next activity started from the app is CaptureActivity and builds that
     * activity from the intent.
     */
    private CaptureActivity scanScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
    }

    private static EXIDCardResult card() {
        EXIDCardResult result = new EXIDCardResult();
        // Only stdCardIm is filled, as a blank 856 by 540 bitmap.
        result.stdCardIm = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        return result;
    }

    @Test
    public void defaultScanAnswersOnce() {
        manager.setView(null);
        manager.recognizeWithSide(callBack, host, true);
        CaptureActivity screen = scanScreen();
        // The isFont extra carries the side that was asked for.
        assertTrue(screen.getIntent().getBooleanExtra("isFont", false));
        screen.onRecognized(true, card());
        // Pressing back after a result adds no cancel, so one scan gives one answer.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        manager.recognizeWithSide(callBack, host, true);
        scanScreen().onRecognized(false, card());
        manager.recognizeWithSide(callBack, host, false);
        // Back before any result is reported as cancel with code 1.
        scanScreen().onBackPressed();
        // After a 3000 ms timeout with no result, three seconds of looper time give a failure with
        // code -2 and no image.
        manager.setTimeOut(3000);
        manager.recognizeWithSide(callBack, host, false);
        scanScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("success 0", "failed -1 true", "cancel 1", "failed -2 false"), heard);
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void noCameraIsDenied() {
        manager.setView(null);
        manager.recognizeWithSide(callBack, host, true);
        manager.setView(new View(app));
        manager.recognizeWithSide(viewEvent, host, true);
        // One denial comes through the IDCallBack and one through the ViewEvent, and no scan
        // screen is started.
        assertEquals(List.of("denied", "denied"), heard);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customViewControlsTheScanScreen() {
        View view = new View(app);
        manager.setView(view);
        manager.recognizeWithSide(callBack, host, true);
        // With a custom view set, a request that passes an IDCallBack starts nothing and reports
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        manager.recognizeWithSide(viewEvent, host, false);
        CaptureActivity screen = scanScreen();
        assertSame(screen, manager.getActivity());
        // The custom view is placed in the scan screen's window.
        assertSame(screen.getWindow().getDecorView(), view.getRootView());

        // Each control call is posted to the main looper, so the test idles before checking the
        // screen.
        manager.pauseRecognizeWithStopStream(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.paused);
        manager.continueRecognizeWithSide(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!screen.paused);
        manager.setFlash(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.flashOn);
        manager.openPhoto();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());

        screen.onRecognized(true, card());
        // In view mode each recognition reports detected with whether a result came, and the
        // screen stays open until stopRecognize.
        screen.onRecognized(false, null);
        manager.stopRecognize();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // the other side, with the same view
        manager.recognizeWithSide(viewEvent, host, true);
        scanScreen().onRecognized(true, card());
        assertEquals(List.of("pause", "continue true", "detected true", "detected false", "detected true"), heard);

        manager.setView(null);
        manager.recognizeWithSide(viewEvent, host, true);
        // Once the view is cleared, a ViewEvent request starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void photoRecognition() {
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        // recPhoto answers before it returns, since the check follows with no looper idling.
        manager.recPhoto(photo, new IDCardManager.PhotoCallBack() {
            @Override public void onPhotoRecFailed(Bitmap idPhoto) { heard.add("photo failed"); }
            @Override public void onPhotoRecSuccess(EXIDCardResult result) { heard.add("photo " + (result != null)); }
        });
        assertEquals(List.of("photo true"), heard);
    }
}
