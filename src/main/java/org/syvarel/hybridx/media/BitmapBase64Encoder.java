/*
 * Turns a Bitmap into a JPEG data URI string: the bitmap is compressed at full quality into
 * memory, Base64-encoded and wrapped in the data:image/jpeg prefix.
 */
package org.syvarel.hybridx.media;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapBase64Encoder {
    public static String encodeToDataUri(Bitmap photo) {
        if (null == photo) {
            return null;
        }
        StringBuffer strBase64 = new StringBuffer();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();
            byte[] bytes = baos.toByteArray();
            // NO_WRAP keeps the Base64 text free of line breaks inside the URI.
            strBase64.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If compression threw, the buffer is still empty and only the bare prefix is returned; a
        // null bitmap returns null instead.
        return String.format("data:image/jpeg;base64,%s", strBase64.toString());
    }
}
