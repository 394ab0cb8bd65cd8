/*
 * Wraps a fingerprint scan in a dialog the user cannot dismiss with back. authenticate shows the
 * prompt, starts the scan with a CancellationSignal, and routes the service callbacks and the
 * dialog buttons to one Callback. The lockout time is static, so every instance in the process
 * shares it, and canAuthenticate reads it together with the hardware and enrolment checks. A
 * lockout is known only after a scan has reported one.
 */
package org.syvarel.hybridx.components.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.SystemClock;

/**
 * Fingerprint confirmation through Android's fingerprint service, with a prompt that lets the
 * user cancel or, when fallback is allowed, use the device password instead.
 */
public class AuthHelper {
    /** Android ends a fingerprint lockout 30 s after it starts. */
    private static final long LOCKOUT_MILLIS = 30000;
    /** When the service last reported a lockout, or -1 when none holds. */
    private static long lockedOutAt = -1;

    private final Activity activity;
    private final boolean allowFallback;
    /**
     * Null when the device offers no fingerprint service; the two checks below then report
     * unavailable and not enrolled.
     */
    private final FingerprintManager manager;

    private AuthHelper(Activity activity, boolean allowFallback) {
        this.activity = activity;
        this.allowFallback = allowFallback;
        this.manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static AuthHelper create(Activity activity, boolean allowFallback) {
        return new AuthHelper(activity, allowFallback);
    }

    public boolean canAuthenticate() {
        return !isHardwareUnavailable() && !isNotEnrolled() && !isLockedOut();
    }

    public boolean isHardwareUnavailable() {
        return manager == null || !manager.isHardwareDetected();
    }

    public boolean isNotEnrolled() {
        return manager == null || !manager.hasEnrolledFingerprints();
    }

    /**
     * True for 30 s after the service's last lockout error, until a success or another error. If
     * the lockout still holds after that, the service reports it again on the next try.
     */
    public boolean isLockedOut() {
        return lockedOutAt >= 0 && SystemClock.elapsedRealtime() - lockedOutAt < LOCKOUT_MILLIS;
    }

    public void authenticate(final Callback callback) {
        final CancellationSignal cancel = new CancellationSignal();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("指纹验证")
                .setMessage("请验证已录入的指纹")
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Cancelling the signal makes the service report FINGERPRINT_ERROR_CANCELED,
                    // which onAuthenticationError ignores, so the caller gets onCancel here or
                    // onUsePassword below and no onError for the cancel.
                    cancel.cancel();
                    callback.onCancel();
                });
        if (allowFallback) {
            builder.setPositiveButton("使用密码", (dialog, which) -> {
                cancel.cancel();
                callback.onUsePassword();
            });
        }
        // The dialog closes itself on a button click; the scan callbacks close it on success or on
        // a final error.
        final AlertDialog prompt = builder.show();

        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                lockedOutAt = -1;
                prompt.dismiss();
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger keeps the prompt open and the scan running, so the user can
                // try again.
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int code, CharSequence message) {
                if (code == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                boolean lockout = code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                // Both lockout kinds stamp the time and share the 30 s window, and any other error
                // clears it. Example: a lockout at elapsedRealtime 100000 keeps isLockedOut true
                // until 130000.
                lockedOutAt = lockout ? SystemClock.elapsedRealtime() : -1;
                prompt.dismiss();
                // A null message is passed on as an empty string.
                callback.onError(code, message == null ? "" : message.toString());
            }
        }, null);
    }

    public interface Callback {
        void onSucceeded();

        void onFailed();

        void onError(int code, String error);

        void onCancel();

        void onUsePassword();
    }
}
