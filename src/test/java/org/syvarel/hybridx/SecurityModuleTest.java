/*
 * Robolectric tests of SecurityModule as the page sees it through the JS bridge. Fingerprint
 * hardware, enrolled prints and the keyguard are set on shadows. auth_Impl is called, the main
 * looper is idled so posted work runs, and a result is then delivered. Each check reads the last
 * evaluated script for the callback name and its 'true' or 'false' argument.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;
import org.syvarel.hybridx.bridge.SecurityModule;
import org.syvarel.hybridx.components.auth.AuthHelper;

@RunWith(RobolectricTestRunner.class)
public class SecurityModuleTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh activity, bridge and
     * fingerprint shadow.
     */
    private final HybridActivity page = Pages.open("index.html", null, null).get();
    private final SecurityModule security = Pages.bridge(page).getSecurityManager();
    private final ShadowFingerprintManager finger = Shadow.extract(page.getSystemService(Context.FINGERPRINT_SERVICE));

    @Before
    public void deviceNotLockedOut() {
        // lockedOutAt is a static field, so its value is shared by every test that uses
        // AuthHelper. Resetting it before each test keeps a lockout set in one test out of the
        // others.
        ReflectionHelpers.setStaticField(AuthHelper.class, "lockedOutAt", -1L);
    }

    /**
     * Hardware present and one enrolled print; the prompt tests need this before calling
     * auth_Impl.
     */
    private void enrolled() {
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
    }

    @Test
    public void supportTellsWhatTheDeviceHas() {
        // The expected codes are 3 with no hardware, 4 with hardware but no print, and 2 once a
        // print is enrolled.
        finger.setIsHardwareDetected(false);
        assertEquals(3, security.support());
        finger.setIsHardwareDetected(true);
        assertEquals(4, security.support());
        finger.setDefaultFingerprints(1);
        assertEquals(2, security.support());
    }

    @Test
    public void fingerprintAnswersThePage() {
        enrolled();
        security.auth_Impl(false, "onAuth");
        // auth_Impl posts its work to the main looper; idling runs it so the shadow holds a
        // pending callback before a result is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        finger.authenticationFails();
        // a single failed try only logs
        assertFalse(String.valueOf(Pages.lastScript(page)).contains("onAuth"));
        finger.authenticationSucceeds();
        assertTrue(Pages.lastScript(page).contains("onAuth('true')"));

        security.auth_Impl(false, "onAuth");
        shadowOf(Looper.getMainLooper()).idle();
        // The pending callback is read by reflection so that a lockout error, which the shadow
        // offers no method for, can be delivered.
        FingerprintManager.AuthenticationCallback pending = ReflectionHelpers.getField(finger, "pendingCallback");
        pending.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "too many attempts");
        assertTrue(Pages.lastScript(page).contains("onAuth('false')"));
        // While the lockout lasts, support is expected to report 5.
        assertEquals(5, security.support());

        // the lockout ends after 30 s and the prompt opens again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(2, security.support());
        security.auth_Impl(false, "onAuth");
        shadowOf(Looper.getMainLooper()).idle();
        // With the lockout over, a new auth_Impl must show the prompt dialog again.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void passwordFallbackOpensCredentialScreen() {
        enrolled();
        KeyguardManager keyguard = (KeyguardManager) page.getSystemService(Context.KEYGUARD_SERVICE);
        // Both the keyguard and the device must report secure for the password fallback to be
        // offered.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);

        security.auth_Impl(true, "onAuth");
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the dialog's positive button is expected to start an activity for result with
        // request code 2009.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2009, shadowOf(page).getNextStartedActivityForResult().requestCode);

        // The result is fed straight to onActivityResult: RESULT_OK must give 'true', and
        // RESULT_CANCELED must give 'false'.
        page.onActivityResult(2009, Activity.RESULT_OK, null);
        assertTrue(Pages.lastScript(page).contains("onAuth('true')"));
        page.onActivityResult(2009, Activity.RESULT_CANCELED, null);
        assertTrue(Pages.lastScript(page).contains("onAuth('false')"));
    }
}
