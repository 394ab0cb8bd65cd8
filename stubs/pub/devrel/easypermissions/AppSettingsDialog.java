/*
 * Stand-in for the easypermissions library (not served): only the members the app calls. The
 * dialog sends the user to the app's own settings page to grant what was denied for good.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // The settings page is opened with plain startActivity here, so no result comes back; the
        // library's dialog opens it for a result, so the caller hears when the user returns.
        new AlertDialog.Builder(activity)
                .setTitle("需要权限")
                .setMessage("此功能所需的权限已被拒绝，请在应用设置中打开")
                .setPositiveButton("去设置", (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
