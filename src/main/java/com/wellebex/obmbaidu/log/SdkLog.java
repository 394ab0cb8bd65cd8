package com.wellebex.obmbaidu.log;

import android.util.Log;

/**
 * Logs under the fixed tag BaiduFace, with the caller's tag placed in front of the message text.
 */
public class SdkLog {
    public static void d(String tag, Object message) {
        Log.d("BaiduFace", tag + " " + message);
    }
}
