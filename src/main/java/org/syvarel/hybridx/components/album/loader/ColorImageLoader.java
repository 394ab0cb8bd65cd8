/*
 * Loads a thumbnail on the calling thread and clears the view to grey first, so a failed decode
 * leaves a plain grey tile rather than an older image.
 */
package org.syvarel.hybridx.components.album.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

/**
 * Draws an album thumbnail: a grey tile at once, then the image (or a video's first frame)
 * scaled down to the tile.
 */
public class ColorImageLoader {
    public void load(ImageView view, String path, boolean isVideo, int size) {
        view.setImageBitmap(null);
        view.setBackgroundColor(0xFFCCCCCC);
        Bitmap bitmap;
        if (isVideo) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Example: a 4000x3000 photo with size 240 asks for 3000 / 240 = 12, which the decoder
            // may round down to 8. A failed bounds decode leaves the sizes at -1, and the max
            // keeps the factor at 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
