/*
 * Maps a Uri to a filesystem path and deletes what a Uri points to, handling content and file
 * schemes separately. For content Uris the path comes from the _data column of a content resolver
 * query, and deletion goes through the resolver; for file Uris the Uri path itself is used. Other
 * schemes give null or no action.
 */
package org.syvarel.hybridx.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class UriFileHelper {
    public static String getFilePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            Cursor cursor = null;
            try {
                String[] projection = {"_data"};
                cursor = context.getContentResolver()
                        .query(uri, projection, null, null, null);
                if (cursor != null) {
                    // getColumnIndexOrThrow throws if the provider has no _data column; the catch
                    // logs it and the method returns null.
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    if (cursor.moveToFirst()) {
                        return cursor.getString(columnIndex);
                    }
                }
            } catch (Exception e) {
                Log.e("FileHelper", e.getMessage());
            } finally {
                // The cursor is closed here even on the early return from inside the try.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return null;
        } else if ("file".equals(scheme)) {
            String filePath = uri.getPath();

            return filePath;
        }
        return null;
    }

    public static void deleteUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            if (null != uri.getPath()) {
                File file = new File(uri.getPath());
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } else if ("content".equals(scheme)) {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
