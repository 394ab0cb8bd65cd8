/*
 * Shrinks a Bitmap so its longer side is at most maxSize, then re-encodes it as JPEG at falling
 * quality until the bytes fit maxLen, and decodes the result into a new Bitmap.
 */
package org.syvarel.hybridx.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapScaler {
    public static Bitmap scaleAndCompress(Bitmap bitmapOriginal, int maxSize, int maxLen) {
        if (null == bitmapOriginal) {
            return null;
        }
        boolean scale = false;
        int newWidth = 0;
        int newHeight = 0;
        int width = bitmapOriginal.getWidth();
        int height = bitmapOriginal.getHeight();

        // The longer side is capped and the other is scaled by the same ratio with integer
        // division, e.g. 4000x3000 with maxSize 1000 gives 1000x750; square images take this
        // branch.
        if ( width >= height && width > maxSize){
            scale = true;
            newWidth = maxSize;
            newHeight = maxSize * height / width;
        } else if ( height >  width && height > maxSize ){
            scale = true;
            newHeight = maxSize;
            newWidth = maxSize * width / height;
        }

        Bitmap bitmapScaled = bitmapOriginal;
        // The size check skips scaling when integer division rounds the short side to 0, e.g.
        // 5000x2 at maxSize 1000 gives height 0.
        if (scale && newWidth > 0 && newHeight > 0) {
            bitmapScaled = Bitmap.createBitmap(newWidth, newHeight
                    , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapScaled);
            Rect rect = new Rect(0, 0, newWidth, newHeight);

            canvas.drawBitmap(bitmapOriginal, null, rect, null);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int maxDataLen = maxLen;
        int inQuality = 100;
        bitmapScaled.compress(Bitmap.CompressFormat.JPEG, inQuality, baos);
        // Lower the JPEG quality step by step until the data fits, or quality 0 is reached
        while (baos.toByteArray().length > maxDataLen && inQuality > 0) {
            baos.reset();
            // Quality steps through 90, 80 and on down to 0, so there are at most ten retries; if
            // even quality 0 is too large, that data is still decoded and returned.
            inQuality = inQuality - 10;
            bitmapScaled.compress(Bitmap.CompressFormat.JPEG, inQuality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais);
    }
}
