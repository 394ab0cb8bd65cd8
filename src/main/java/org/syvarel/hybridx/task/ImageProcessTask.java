/*
 * Runs off the UI thread to turn image file paths into a JSON array string. Each entry holds the
 * path, the original width and height, the file size in bytes, and Base64 data URIs of a preview
 * and a thumbnail. onPreExecute shows a non-cancelable progress dialog, doInBackground calls
 * processImages, and onPostExecute passes the string to deliverResult, which dismisses the dialog
 * and reports under requestId. The activity and bridge are held weakly, so the task does not keep
 * them alive.
 */
package org.syvarel.hybridx.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvarel.hybridx.HybridWebViewBridge;
import org.syvarel.hybridx.media.BitmapBase64Encoder;
import org.syvarel.hybridx.media.BitmapScaler;

/**
 * 图片消息处理任务
 */
public class ImageProcessTask extends AsyncTask {

    private WeakReference<Activity> activityRef;
    private WeakReference<HybridWebViewBridge> callbackRef;
    private ProgressDialog progressDialog;
    private int requestId;

    public ImageProcessTask(Activity activity, HybridWebViewBridge callback, int requestId) {
        this.activityRef = new WeakReference<>(activity);
        this.callbackRef = new WeakReference<>(callback);
        this.requestId = requestId;
    }

    /**
     * Paths that are null, empty or not decodable by BitmapFactory are skipped without an entry.
     * The array can therefore be shorter than the input, and it is "[]" when nothing decodes.
     */
    protected String processImages(String... files) {
        JSONArray jsonArray = new JSONArray();
        for (String filePath : files) {
            Activity activity = this.activityRef.get();
            if (null == filePath || filePath.isEmpty()) {
                continue;
            }
            Bitmap original = BitmapFactory.decodeFile(filePath);
            if (null == original) {
                continue;
            }
            // A path that decodes but whose File does not exist reports a length of 0.
            long fileSize = 0;
            File file = new File(filePath);
            if (file.exists()) {
                fileSize = file.length();
            }
            Bitmap preview = BitmapScaler.scaleAndCompress(original,
                    600,
                    100 * 1024);
            // The thumbnail is scaled from the preview, not the original; the calls use 600 and
            // 102400, then 150 and 51200.
            Bitmap thumbnail = BitmapScaler.scaleAndCompress(preview,
                    150,
                    50 * 1024);
            //提交缩略图和预览图
            String previewStream = BitmapBase64Encoder.encodeToDataUri(preview);
            String thumbnailStream = BitmapBase64Encoder.encodeToDataUri(thumbnail);
            try {
                JSONObject object = new JSONObject();
                object.put("path", filePath);
                object.put("width", original.getWidth());
                object.put("height", original.getHeight());
                object.put("length", fileSize);
                object.put("thumbnail", thumbnailStream);
                object.put("preview", previewStream);
                jsonArray.put(object);
            } catch (JSONException e) {
                Log.e("ProcessImageTask", e.getLocalizedMessage());
            }
            // Recycling happens only after both data URIs are built, because encoding reads the
            // pixels.
            original.recycle();
            preview.recycle();
            thumbnail.recycle();
        }
        return jsonArray.toString();
    }


    /**
     * Arrays.copyOf into String[] throws ArrayStoreException if any argument passed to execute is
     * not a String.
     */
    @Override
    protected Object doInBackground(Object[] files) {
        // execute(path) hands a single path over in an Object[]
        return processImages(Arrays.copyOf(files, files.length, String[].class));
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
     * processImages always returns at least "[]", so the failure branch runs only for a null or
     * empty result. If the bridge is gone, the result is dropped after the dialog closes.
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
