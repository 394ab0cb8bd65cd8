/*
 * Covers picking and capturing media for a page. The bridge starts the album, camera or cropper
 * for a result, and the test drives that screen and hands its result back through
 * onActivityResult. The page then works on the chosen files in the background and sends a
 * native-page-result event whose extras list each file as JSON. Native graphics mode makes bitmaps
 * real, so the JPEGs written here have true sizes and can be decoded and scaled. Each kind of
 * screen has a fixed request code, while the number given to pick or capture comes back to the
 * page as e.requestCode.
 */
package org.syvarel.hybridx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;
import org.syvarel.hybridx.components.album.AlbumActivity;
import org.syvarel.hybridx.media.BitmapScaler;
import org.syvarel.hybridx.views.imagecropper.CropImageActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickAndCropTest {
    private HybridActivity page;
    private HybridWebViewBridge bridge;

    @Before
    public void deviceWithStorage() {
        // Each test starts with a media store backed by MediaStoreProvider, mounted external
        // storage and the camera and storage permissions granted, so no permission request
        // interrupts the flow.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = Pages.open("index.html", null, null).get();
        bridge = Pages.bridge(page);
    }

    /**
     * Writes a solid-colour JPEG of the given size to the app's external files folder, so its
     * width, height and byte length can be checked later.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The row carries only the file's path in _data; the album lists the files inserted this way.
     */
    private static void addToMediaStore(android.net.Uri collection, File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
    }

    /** Hands a screen's result back to the page that asked, as Android does. */
    private void returnResult(Activity screen, int requestCode) {
        // The screen's recorded result code and intent go to the page's onActivityResult, under
        // the request code the screen was started with.
        ShadowActivity shadow = shadowOf(screen);
        page.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The page result the media task hands over once it has run in the background. */
    private String awaitPageResult() throws Exception {
        // Polls up to 500 times, 10 ms apart, so about five seconds in all; a null script counts
        // as no result yet.
        for (int i = 0; i < 500; i++) {
            String script = Pages.lastScript(page);
            if (script != null && script.contains("native-page-result")) {
                return script;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no page result");
    }

    private static JSONArray extras(String script) throws Exception {
        // 10 is the length of "e.extras='", and the text stops before the last "';window", which
        // follows the closing quote.
        String extras = script.substring(script.indexOf("e.extras='") + 10, script.lastIndexOf("';window"));
        // the page reads it as a JavaScript string literal
        return new JSONArray(extras.replace("\\'", "'").replace("\\\\", "\\"));
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first search for the first view of the type, in child order. A non-null text is
        // compared with the label, which casts to Button, so text is only passed when looking for
        // buttons.
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity startScreen(Class<? extends Activity> type, int requestCode) {
        // Takes the next started-for-result intent from the page, checks its target class and
        // request code, then builds and sets up that screen from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void pickedImagesReachThePage() throws Exception {
        // The two pictures differ in size, so each result can be matched to its file by width and
        // height.
        File first = picture("a.jpg", 800, 600);
        File second = picture("b.jpg", 300, 500);
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first);
        addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, second);

        // Multiple choice of images for page id 7. The album is started with code 2007 whatever
        // the id is, as cancelledPickOrCropFails shows with id 10.
        bridge.getPageManager().pick("image", true, false, 7);
        shadowOf(Looper.getMainLooper()).idle();
        Activity album = startScreen(AlbumActivity.class, 2007);
        GridView grid = find(album.getWindow().getDecorView(), GridView.class, null);
        // tile 0 is the camera; the newest file comes first
        grid.performItemClick(null, 1, 1);
        // b.jpg was added last, so it sits at position 1 and a.jpg at 2; the results list b.jpg
        // first.
        grid.performItemClick(null, 2, 2);
        // The label includes the selection count, so if the count differs, find returns null and
        // the click throws.
        find(album.getWindow().getDecorView(), Button.class, "完成(2/9)").performClick();
        returnResult(album, 2007);

        // The image work runs off the main thread, so the result has to be polled for instead of
        // read right away.
        String script = awaitPageResult();
        assertTrue(script.contains("e.requestCode=7;e.completed=true;"));
        JSONArray images = extras(script);
        assertEquals(2, images.length());
        JSONObject b = images.getJSONObject(0);
        assertEquals(second.getAbsolutePath(), b.getString("path"));
        assertEquals(300, b.getInt("width"));
        assertEquals(500, b.getInt("height"));
        // Length is the file's byte size, and the thumbnail and preview are inline data URIs.
        assertEquals(second.length(), b.getLong("length"));
        assertTrue(b.getString("thumbnail").startsWith("data:image/"));
        assertTrue(b.getString("preview").startsWith("data:image/"));
        assertEquals(first.getAbsolutePath(), images.getJSONObject(1).getString("path"));
    }

    private static File video(String name) throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // The file is empty; its duration and frame come from the metadata shadow registered
        // below, keyed by the file's path.
        new FileOutputStream(video).close();
        addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        // The 4600 ms registered here reaches the page as a duration of 5, in whole seconds.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4600");
        // Robolectric's getFrameAtTime() reads the frame stored at 1 µs
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return video;
    }

    @Test
    public void pickedVideoReachesThePage() throws Exception {
        File video = video("v.mp4");

        // Single choice of a video for page id 8; the video album is started with code 2008.
        bridge.getPageManager().pick("video", false, false, 8);
        shadowOf(Looper.getMainLooper()).idle();
        Activity album = startScreen(AlbumActivity.class, 2008);
        find(album.getWindow().getDecorView(), GridView.class, null).performItemClick(null, 1, 1);
        find(album.getWindow().getDecorView(), Button.class, "完成(1/1)").performClick();
        returnResult(album, 2008);

        JSONObject clip = extras(awaitPageResult()).getJSONObject(0);
        assertEquals(video.getAbsolutePath(), clip.getString("path"));
        assertEquals(5, clip.getInt("duration"));
        assertTrue(clip.getString("thumbnail").startsWith("data:image/"));
    }

    @Test
    public void videoTheDeviceCannotReadIsLeftOut() throws Exception {
        File readable = video("a.mp4");
        File broken = video("b.mp4");
        // Registering an exception for b.mp4 makes reading its metadata fail, which leaves that
        // clip out of the result.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getAbsolutePath()),
                new RuntimeException("setDataSource failed: status = 0x80000000"));

        bridge.getPageManager().pick("video", true, false, 8);
        shadowOf(Looper.getMainLooper()).idle();
        Activity album = startScreen(AlbumActivity.class, 2008);
        GridView grid = find(album.getWindow().getDecorView(), GridView.class, null);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        find(album.getWindow().getDecorView(), Button.class, "完成(2/9)").performClick();
        returnResult(album, 2008);

        JSONArray clips = extras(awaitPageResult());
        // The unreadable clip is dropped silently: the page still gets a result, holding only the
        // readable one.
        assertEquals(1, clips.length());
        assertEquals(readable.getAbsolutePath(), clips.getJSONObject(0).getString("path"));
    }

    @Test
    public void imageOverTheLimitAtEveryQualityIsStillScaled() {
        // The 300-wide bitmap must come back 150 wide, so the scaling holds even in the case the
        // test's name describes.
        Bitmap scaled = BitmapScaler.scaleAndCompress(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 150, 10);
        assertEquals(150, scaled.getWidth());
    }

    @Test
    public void capturedPhotoIsCroppedTo400() throws Exception {
        // Capturing starts the camera with code 2002; here the captured photo then goes on to the
        // cropper under code 2005.
        bridge.getPageManager().capture("image", true, 9);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2002, camera.requestCode);
        // the camera app writes the photo where it was asked to
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        // page.capturePath is where the camera was asked to write, and its folder may not exist
        // yet, hence mkdirs.
        new File(page.capturePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page.capturePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no intent, so the page finds the photo through capturePath alone.
        page.onActivityResult(2002, Activity.RESULT_OK, null);

        Activity crop = startScreen(CropImageActivity.class, 2005);
        find(crop.getWindow().getDecorView(), Button.class, "确定").performClick();
        returnResult(crop, 2005);

        JSONObject image = extras(awaitPageResult()).getJSONObject(0);
        // The 1200x900 photo comes back cropped and scaled to 400 by 400.
        assertEquals(400, image.getInt("width"));
        assertEquals(400, image.getInt("height"));
    }

    @Test
    public void cancelledPickOrCropFails() throws Exception {
        bridge.getPageManager().pick("image", false, false, 10);
        shadowOf(Looper.getMainLooper()).idle();
        Activity album = startScreen(AlbumActivity.class, 2007);
        // Backing out of the album sets a cancelled result, which the page reports at once as not
        // completed for id 10, so no polling is needed.
        album.onBackPressed();
        returnResult(album, 2007);
        assertTrue(Pages.lastScript(page).contains("e.requestCode=10;e.completed=false;"));

        File photo = picture("c.jpg", 640, 480);
        // The cropper is started directly rather than through pick, so setCallbackId supplies the
        // id, 11, that the cancelled result then reports.
        org.syvarel.hybridx.views.imagecropper.CropImage.activity(android.net.Uri.fromFile(photo)).start(page, 2005);
        Activity crop = startScreen(CropImageActivity.class, 2005);
        find(crop.getWindow().getDecorView(), Button.class, "取消").performClick();
        page.setCallbackId(11);
        returnResult(crop, 2005);
        assertTrue(Pages.lastScript(page).contains("e.requestCode=11;e.completed=false;"));
    }
}
