package org.syvarel.hybridx.components.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Fingerprint confirmation through Android's fingerprint service, with a prompt that lets the
 * user cancel or, when fallback is allowed, use the device password instead.
 */
public class AuthHelper {
    private static boolean lockedOut = false;

    private final Activity activity;
    private final boolean allowFallback;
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

    /** Set by the last lockout error of the service, cleared by the next success. */
    public boolean isLockedOut() {
        return lockedOut;
    }

    public void authenticate(final Callback callback) {
        final CancellationSignal cancel = new CancellationSignal();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("指纹验证")
                .setMessage("请验证已录入的指纹")
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    cancel.cancel();
                    callback.onCancel();
                });
        if (allowFallback) {
            builder.setPositiveButton("使用密码", (dialog, which) -> {
                cancel.cancel();
                callback.onUsePassword();
            });
        }
        final AlertDialog prompt = builder.show();

        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                lockedOut = false;
                prompt.dismiss();
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int code, CharSequence message) {
                if (code == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }
                lockedOut = code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || code == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                prompt.dismiss();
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
