/*
 * Creates empty, time-stamped media files and gets a Uri for them that a capture or picker can
 * write to. On API 24 and above the file path is registered through the MediaStore content
 * resolver and the returned content Uri is used; older versions use a plain file Uri.
 */
package org.syvarel.hybridx.media;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaFileHelper {
    public static File createMediaFile(Context context, File dir, String prefix, String ext) {
        // The name is prefix, underscore, current milliseconds and extension, e.g. prefix img and
        // ext jpg give img_<millis>.jpg.
        String fileName = prefix + "_" + System.currentTimeMillis() + "." + ext;
        File file = new File(dir, fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            // A failed create is only logged; the File is returned either way, so callers cannot
            // tell whether it exists.
            file.createNewFile();
        } catch (IOException e) {
            Log.e("MediaHelper", e.getMessage());
        }
        
        return file;
    }

    public static Uri getVideoUri(Context context, File file) {
        Uri fileUri;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    		ContentValues contentValues = new ContentValues(1);
	        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
	        fileUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
	    } else {
	        fileUri = Uri.fromFile(file);
	    }

        return fileUri;
    }

    public static Uri getImageUri(Context context, File file) {
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            imgUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            imgUri = Uri.fromFile(file);
        }
        return imgUri;
    }
}
