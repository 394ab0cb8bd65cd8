/*
 * Test content provider for media rows. Each insert adds a row to two parallel lists, always at
 * the front. query returns the "_data" paths of matching rows, and openFile opens the path stored
 * for a row. Only insert changes the lists, so row ids count up from 1.
 */
package org.syvarel.hybridx;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The device's media store for the tests: rows of files by collection, newest first. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Holds row uris, newest at index 0; index i in this list pairs with index i in paths.
     */
    private final List<Uri> uris = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri collection, ContentValues values) {
        // The id is the row count plus one, so the first insert in any collection gets id 1 and
        // the next gets id 2.
        Uri uri = ContentUris.withAppendedId(collection, uris.size() + 1);
        // Inserting both lists at index 0 keeps them aligned and newest first: after inserting A
        // and then B, uris is [.../2, .../1].
        uris.add(0, uri);
        paths.add(0, values.getAsString("_data"));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        for (int i = 0; i < uris.size(); i++) {
            // Matches the exact row uri or any row under a collection uri. The trailing "/" stops
            // ".../images" from matching a row ".../images2/5". Projection, selection, args and
            // order are all ignored, so rows come back newest first.
            if (uris.get(i).equals(uri) || uris.get(i).toString().startsWith(uri + "/")) {
                cursor.addRow(new Object[]{paths.get(i)});
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored; the file is always opened read-only.
        return ParcelFileDescriptor.open(new File(paths.get(uris.indexOf(uri))), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
