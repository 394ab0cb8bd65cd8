/*
 * Shows a single-choice dialog and stores the pick under audio_output in the private preferences
 * file cloudroom_settings. setAudioCfg turns the stored index into the SDK's speaker switch, so
 * calling it at start applies the last choice.
 */
package com.wellebex.cloudroom.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;

/** The witness screen's audio setting: sound from the speaker or the earpiece, kept for next time. */
public class VideoSettingDialog {
    /**
     * Index 0 is the speaker and index 1 the earpiece. The stored value is this index.
     */
    private static final String[] OUTPUTS = {"扬声器", "听筒"};
    private final Activity activity;
    private final SharedPreferences preferences;

    public VideoSettingDialog(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences("cloudroom_settings", Activity.MODE_PRIVATE);
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("声音输出")
                .setSingleChoiceItems(OUTPUTS, preferences.getInt("audio_output", 0), (dialog, which) -> {
                    // Saved before setAudioCfg reads it back, so the new choice takes effect at
                    // once.
                    preferences.edit().putInt("audio_output", which).apply();
                    setAudioCfg();
                    dialog.dismiss();
                })
                .show();
    }

    public void setAudioCfg() {
        // Only index 0 means speaker out, so a missing value, which defaults to 0, gives the
        // speaker.
        CloudroomVideoMeeting.getInstance().setSpeakerOut(preferences.getInt("audio_output", 0) == 0);
    }
}
