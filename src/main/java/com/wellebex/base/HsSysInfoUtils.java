/*
 * Reads the manufacturer, model, Android release, ANDROID_ID and screen size from the activity
 * handed to a(Activity), and joins them into one KEY@value string. The process-wide instance holds
 * that activity, so a(Activity) must be called before b() returns anything. The other getters give
 * fixed answers.
 */
package com.wellebex.base;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Collects the terminal information that the trading side reports to the regulator: a(Activity)
 * takes the device to read, b() the collected fields, c() the version of the key they are sealed
 * with, d() the result code ("0" sealed, above 0 an error) and e() the error text. No regulator
 * key is installed, so nothing is sealed and no key version is claimed.
 */
public class HsSysInfoUtils {
    private static final HsSysInfoUtils instance = new HsSysInfoUtils();
    private Activity activity;

    public static HsSysInfoUtils a() {
        return instance;
    }

    public void a(Activity activity) {
        this.activity = activity;
    }

    public String b() {
        // Without an activity there is nothing to read, so the result is empty text rather than an
        // exception.
        if (activity == null) {
            return "";
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Pairs are split by ';' and each key from its value by '@'. A missing ANDROID_ID becomes
        // an empty value, so the key stays in place. A 1080 by 2400 screen ends the text with
        // RES@1080*2400.
        return "MPN@" + Build.MANUFACTURER + ";MODEL@" + Build.MODEL + ";OSV@Android " + Build.VERSION.RELEASE
                + ";ANDROID_ID@" + (androidId == null ? "" : androidId)
                + ";RES@" + metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String c() {
        return "";
    }

    public String d() {
        return "1";
    }

    public String e() {
        return "no regulator key: terminal information is not sealed";
    }
}
