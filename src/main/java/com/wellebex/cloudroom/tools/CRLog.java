package com.wellebex.cloudroom.tools;

import android.util.Log;

/**
 * Passes tagged debug messages straight to Android's log.
 */
public class CRLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
