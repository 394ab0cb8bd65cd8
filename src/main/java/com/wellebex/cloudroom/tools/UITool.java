/*
 * Keeps at most one progress dialog in a static field, replacing any earlier one. Also shows a
 * confirm dialog that reports OK or cancel to a callback.
 */
package com.wellebex.cloudroom.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/** The witness screen's waiting and message dialogs. */
public class UITool {
    private static ProgressDialog processDialog;

    public interface ConfirmDialogCallback {
        void onOk();

        void onCancel();
    }

    public static void showProcessDialog(Activity activity, String message) {
        hideProcessDialog(activity);
        // Indeterminate and not cancelable, so it stays until hideProcessDialog dismisses it.
        processDialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public static void hideProcessDialog(Activity activity) {
        // Does nothing when no dialog is showing.
        if (processDialog != null) {
            processDialog.dismiss();
            processDialog = null;
        }
    }

    public static void showMessageDialog(Activity activity, String message, final ConfirmDialogCallback callback) {
        // Not cancelable, so back cannot close it and the callback always hears one of the two
        // answers.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onOk())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                .show();
    }
}
