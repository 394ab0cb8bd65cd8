/*
 * Gives page script a small file store in the app's private internal storage through the
 * activity's Context file methods. save replaces a file's contents and append adds to them, both
 * through writeFile, which encodes text as UTF-8. read decodes a whole file, files_Impl lists file
 * names as a JSON array string, and remove deletes a file. These methods run directly on the
 * calling thread and return their result. Failures are logged and come back as false, "[]" or an
 * empty string instead of an exception.
 */
package org.syvarel.hybridx.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

public class StorageBridge extends BaseModule {

    /**
     * Returns true once the text has been written and flushed. A failure while closing is only
     * logged and does not change the result. MODE_PRIVATE truncates an existing file, while
     * MODE_APPEND adds to its end.
     */
    private boolean writeFile(String file, String content, int mode) {
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        boolean ret = false;

        try {
            fos = activity.openFileOutput(file, mode);
            osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            osw.write(content);
            osw.flush();
            ret = true;

        } catch (Exception e) {
            Log.e("StorageManager", e.getMessage());
        } finally {
            // Closing the writer also closes fos, so the second close has no further effect; it
            // covers the case where creating the writer failed.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.e("StorageManager", e.getMessage());
            }
        }

        return ret;
    }

    @JavascriptInterface
    public boolean append(String file, String content) {
        return writeFile(file, content, Context.MODE_APPEND);
    }

    /**
     * Returns "[]" for an empty directory and also when building the array throws.
     */
    @JavascriptInterface
    public String files_Impl() {
        String ret = "[]";
        String[] files = activity.fileList();

        try {
            JSONArray ary = new JSONArray(files);
            ret = ary.toString();
        } catch (JSONException e) {
            Log.e("StorageManager", e.getMessage());
        }

        return ret;
    }

    /**
     * Reads in 1024-char chunks until end of stream. A missing file or any read error returns
     * whatever text was gathered, often "", so the caller cannot tell a missing file from an empty
     * one.
     */
    @JavascriptInterface
    public String read(String file) {
        FileInputStream fis = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        StringBuilder builder = new StringBuilder();

        try {
            fis = activity.openFileInput(file);
            isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            br = new BufferedReader(isr);
            char[] buffer = new char[1024];
            int count;

            while ((count = br.read(buffer)) != -1) {
                builder.append(buffer, 0, count);
            }

        } catch (Exception e) {
            Log.e("StorageManager", e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Log.e("StorageManager", e.getMessage());
            }
        }

        return builder.toString();
    }

    /**
     * deleteFile returns false when nothing was deleted, for example when the named file does not
     * exist.
     */
    @JavascriptInterface
    public boolean remove(String file) {
        return activity.deleteFile(file);
    }

    @JavascriptInterface
    public boolean save(String file, String content) {
        return writeFile(file, content, Context.MODE_PRIVATE);
    }
}
