/*
 * Stand-in for the baidu face SDK (not served): Base64, handed on to Android's.
 */
package com.baidu.idl.face.platform.utils;

import android.util.Base64;

public class Base64Utils {
    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}
