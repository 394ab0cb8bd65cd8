/*
 * Asks at startup for any of the camera, external storage read and external storage write
 * permissions that are not yet held, and asks again after a denial while Android still allows it.
 * onCreate calls requestPermissions(int) with code 99. That method collects only the missing
 * permissions and passes them to the platform's requestPermissions(String[], int). The answer
 * comes back through onRequestPermissionsResult.
 */
package com.wellebex.obmbaidu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        requestPermissions (99);
    }

    /**
     * The API 23 permission calls are guarded by the runtime SDK_INT check, so the lint warning is
     * suppressed. Below API 23 nothing is requested.
     */
    @SuppressLint ("NewApi")
    public void requestPermissions (int requestPermissionCode) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                ArrayList<String> permissionList = new ArrayList<>();
                if (checkSelfPermission (Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add (Manifest.permission.CAMERA);

                }
                if (checkSelfPermission (Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add (Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (checkSelfPermission (Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add (Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // Example: with the camera granted and both storage permissions missing, the array
                // holds read then write, in the order checked above. When nothing is missing, no
                // request is made.
                if (permissionList.size () >= 1) {
                    String[] permissionArrs = new String[permissionList.size ()];
                    for (int i = 0; i < permissionArrs.length; ++i) {
                        permissionArrs[i] = permissionList.get (i);
                    }
                    requestPermissions (permissionArrs, requestPermissionCode);
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, and the activity carries on without the request.
            e.printStackTrace ();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // True if any single permission was granted. Only when none were, and Android may still
        // ask for one of them (not "don't ask again"), is the request repeated with code 99. An
        // empty result from a cancelled request is not repeated.
        boolean has_permission = false;
        boolean may_ask = false;
        // requestCode is not checked, so every permission result of this activity goes through
        // this test. With the camera granted and storage denied, has_permission is true and
        // nothing is asked again.
        for (int i = 0; i < permissions.length; ++i) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                has_permission = true;
            } else if (shouldShowRequestPermissionRationale (permissions[i])) {
                may_ask = true;
            }
        }
        if (!has_permission && may_ask) {
            requestPermissions (99);
        }
    }
}
