/*
 * Returns the lowercase hex MD5 digest of a string, or an empty string for null or empty input or
 * when MD5 is unavailable.
 */
package org.syvarel.hybridx.media;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {
    public static String toMd5(String input) {
        if (null == input || input.isEmpty()) {
            return "";
        }

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MD5Helper", e.getMessage());
            return "";
        }
        // getBytes() uses the platform default charset, so the same text gives the same hash only
        // where that charset matches.
        byte[] inputBytes = input.getBytes();
        messageDigest.update(inputBytes, 0, inputBytes.length);
        byte[] allCodes = messageDigest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte item : allCodes) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString gives
            // ff.
            int value = (int) ( item & 0xff );
            if (value <= 0x0f) {
                sb.append("0");// pad to two hex digits
            }
            sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }
}
