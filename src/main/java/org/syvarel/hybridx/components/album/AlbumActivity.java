/*
 * Lists device images or videos from MediaStore in a three-column grid and returns the picked file
 * paths. onCreate reads the options, loads the paths and builds the views. Tile clicks change the
 * selected list, and updateDoneButton refreshes the button and grid from it. Camera and crop
 * screens are started for a result, and onActivityResult turns their output into a one-path
 * result.
 */
package org.syvarel.hybridx.components.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.syvarel.hybridx.media.MediaFileHelper;
import org.syvarel.hybridx.media.UriFileHelper;
import org.syvarel.hybridx.views.imagecropper.CropImage;
import org.syvarel.hybridx.views.imagecropper.CropImageView;

/**
 * The album screen: the device's images or videos, newest first, picked up to max-count. With
 * show-camera the first tile takes a new one; with editable a single picked image is cropped
 * first.
 */
public class AlbumActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CROP = 2;
    /**
     * Tile height in pixels, also passed to the loader as the target size for downsampling.
     */
    private static final int TILE = 240;

    /**
     * File paths in display order: grid position p maps to paths[p], or to paths[p - 1] when the
     * camera tile takes position 0.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * Picked paths in pick order, kept as an ArrayList because it is handed straight to
     * putStringArrayListExtra.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean isVideo;
    private boolean showCamera;
    private int maxCount;
    private Button doneButton;
    private GridView grid;
    /**
     * Path of the file the camera app was told to write; onActivityResult returns this value
     * rather than anything from the returned intent.
     */
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Video mode needs show-image false and show-video true; with the defaults, or with both
        // true, the screen lists images.
        isVideo = !intent.getBooleanExtra("show-image", true) && intent.getBooleanExtra("show-video", false);
        showCamera = intent.getBooleanExtra("show-camera", false);
        // Without a max-count extra, only one item can be picked.
        maxCount = intent.getIntExtra("max-count", 1);
        // Paths load before the adapter is attached, so its first getCount already includes them;
        // the query runs on the main thread.
        loadPaths();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xFF1E6FD9);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(24, 12, 24, 12);
        TextView title = new TextView(this);
        title.setText(intent.getStringExtra("title"));
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> done());
        bar.addView(doneButton);
        root.addView(bar);

        grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new TileAdapter());
        grid.setOnItemClickListener((parent, view, position, id) -> onTileClick(position));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Runs after the grid exists because updateDoneButton also invalidates it; the button
        // starts disabled with a count of zero.
        updateDoneButton();
    }

    private void loadPaths() {
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorted by date_added descending so the newest come first; a null cursor is tolerated by
        // the loop guard and by try-with-resources, which skips closing a null resource.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, "date_added DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is missing or is not a regular file are dropped, so no tile
                // points at an absent file.
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        }
    }

    private void onTileClick(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // Example: with the camera tile shown, clicking position 3 picks paths[2].
        String path = paths.get(showCamera ? position - 1 : position);
        // A click toggles the tile. A picked path is removed, and an unpicked one is added only
        // while fewer than maxCount are picked. Otherwise a toast reports the limit and the
        // selection stays as it was.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxCount) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + maxCount + "个", Toast.LENGTH_SHORT).show();
        }
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
        doneButton.setEnabled(!selected.isEmpty());
        // Redraws every tile so the blue frames follow the new selection.
        grid.invalidateViews();
    }

    private void openCamera() {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera");
        directory.mkdirs();
        File file = MediaFileHelper.createMediaFile(this, directory, isVideo ? "VDO" : "IMG", isVideo ? "mp4" : "jpg");
        capturePath = file.getAbsolutePath();
        Intent intent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        // The output Uri matches the mode, and the grant flags let the camera app write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, isVideo ? MediaFileHelper.getVideoUri(this, file) : MediaFileHelper.getImageUri(this, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            Toast.makeText(this, "未找到相机应用", Toast.LENGTH_SHORT).show();
        }
    }

    private void done() {
        // Cropping happens only for an editable image pick of exactly one item; every other case
        // returns the selection as it is.
        if (getIntent().getBooleanExtra("editable", false) && !isVideo && selected.size() == 1) {
            CropImage.activity(Uri.fromFile(new File(selected.get(0))))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .start(this, REQUEST_CROP);
            return;
        }
        finishWith(selected);
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected-paths", result));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop leaves the album open with its selection intact.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<String> result = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            // A capture returns only the new file, dropping any picks made before the camera tile
            // was used, and it is not cropped.
            result.add(capturePath);
        } else if (requestCode == REQUEST_CROP) {
            // The crop screen answers with a file Uri, which UriFileHelper turns back into a path
            // so the caller receives paths here too.
            result.add(UriFileHelper.getFilePath(this, CropImage.getActivityResult(data).getUri()));
        }
        finishWith(result);
    }

    private class TileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (showCamera && position == 0) {
                TextView camera = new TextView(AlbumActivity.this);
                camera.setText(isVideo ? "录像" : "拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(0xFFFFFFFF);
                camera.setBackgroundColor(0xFF555555);
                camera.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TILE));
                return camera;
            }
            String path = paths.get(showCamera ? position - 1 : position);
            ImageView tile = new ImageView(AlbumActivity.this);
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TILE));
            // The loader runs before the selection styling so the blue background set below
            // replaces the loader's grey one, not the other way round.
            Album.imageLoader.load(tile, path, isVideo, TILE);
            // a picked tile is framed in blue
            boolean picked = selected.contains(path);
            // The background shows through the padding as a frame: 10 px of blue for a picked
            // tile, 2 px of the loader's grey otherwise.
            tile.setPadding(picked ? 10 : 2, picked ? 10 : 2, picked ? 10 : 2, picked ? 10 : 2);
            if (picked) {
                tile.setBackgroundColor(0xFF1E6FD9);
            }
            return tile;
        }
    }
}
