/*
 * Runs off the UI thread to turn video file paths into a JSON array string. For each readable
 * video it reads a frame, width, height and duration through MediaMetadataRetriever, shrinks the
 * frame into a Base64 data URI thumbnail and records the file size. onPreExecute shows a
 * non-cancelable progress dialog, doInBackground converts the arguments and calls processVideos,
 * and onPostExecute hands the string to deliverResult for the bridge under requestId. The activity
 * and bridge are weak references, so a finished screen is not kept alive.
 */
package org.syvarel.hybridx.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.HybridWebViewBridge;
import org.syvarel.hybridx.media.BitmapBase64Encoder;
import org.syvarel.hybridx.media.BitmapScaler;
import org.syvarel.hybridx.media.DigitsValidator;

public class VideoProcessTask extends AsyncTask {

    private WeakReference<Activity> activityRef;
    private WeakReference<HybridWebViewBridge> callbackRef;
    private ProgressDialog progressDialog;
    private int requestId;

    public VideoProcessTask(Activity activity, HybridWebViewBridge callback, int requestId) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        this.requestId = requestId;

    }

    /**
     * Arrays.copyOf into String[] throws ArrayStoreException if execute received a non-String
     * argument.
     */
    @Override
    protected Object doInBackground(Object[] files) {
        // execute(path) hands a single path over in an Object[]
        return processVideos(Arrays.copyOf(files, files.length, String[].class));
    }

    protected String processVideos(String... files) {
        JSONArray jsonArray = new JSONArray();
        for (String filePath : files) {
            if (null == filePath || filePath.isEmpty()) {
                continue;
            }
            Activity activity = this.activityRef.get();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // setDataSource throws for paths it cannot open; such a file is logged and skipped
            // with no entry.
            try {
                retriever.setDataSource(filePath);
            } catch (RuntimeException e) {
                Log.e("ProcessVideoTask", "cannot read " + filePath, e);
                continue;
            }
            // The frame and all metadata are read before release, since the retriever cannot be
            // queried afterwards.
            Bitmap thumbnail = retriever.getFrameAtTime();
            String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // release is wrapped because it declares IOException here; a failure is only logged.
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e("ProcessVideoTask", e.getLocalizedMessage());
            }
            // Without a frame the file gets no entry, even though its metadata was read.
            if (null != thumbnail) {
                int seconds = 0;
                // Duration arrives in milliseconds and is rounded to the nearest second: "1500"
                // gives 1.5 and then 2, "1499" gives 1. A duration the check rejects leaves 0.
                if (DigitsValidator.isNumeric(duration)) {
                    int millis = Integer.parseInt(duration);
                    seconds = Math.round(millis / 1000f);
                }
                long fileSize = 0;
                File file = new File(filePath);
                if (file.exists()) {
                    fileSize = file.length();
                }
                // Called with 150 and 51200, the same values as the image thumbnail. Both bitmaps
                // are recycled only after the data URI is built.
                Bitmap smallThumbnail = BitmapScaler.scaleAndCompress(thumbnail,
                        150,
                        50 * 1024);
                String smallBase64 = BitmapBase64Encoder.encodeToDataUri(smallThumbnail);
                thumbnail.recycle();
                smallThumbnail.recycle();
                try {
                    JSONObject object = new JSONObject();
                    object.put("path", filePath);
                    // Width and height are stored as the metadata strings, not numbers; org.json
                    // drops a key whose value is null, so missing metadata leaves them out.
                    object.put("width", strWidth);
                    object.put("height", strHeight);
                    object.put("duration", seconds);
                    object.put("length", fileSize);
                    object.put("thumbnail", smallBase64);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    Log.e("ProcessImageTask", e.getLocalizedMessage());
                }
            }
        }
        return jsonArray.toString();
    }


    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Activity activity = this.activityRef.get();
        if (null != activity) {
            if (null == this.progressDialog) {
                this.progressDialog = new ProgressDialog(activity);
                this.progressDialog.setTitle("提示");
                this.progressDialog.setMessage("正在优化媒体文件...");
                this.progressDialog.setCancelable(false);
            }
            this.progressDialog.show();
        }
    }

    /**
     * An empty array still reports success, because processVideos always returns at least "[]"; a
     * vanished bridge drops the result after the dialog closes.
     */
    protected void deliverResult(String result) {
        this.progressDialog.dismiss();
        HybridWebViewBridge callback = this.callbackRef.get();
        if (null == callback) {
            return;
        }
        if (null != result && !result.isEmpty()) {
            callback.dispatchPageResult(this.requestId, true, "", result);
        } else {
            callback.dispatchPageResult(this.requestId, false, "", "");
        }
    }
}
