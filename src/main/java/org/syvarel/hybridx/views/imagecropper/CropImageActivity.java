/*
 * Decodes the whole source image and shows it in a CropImageView with the requested aspect and
 * guidelines. On confirm it saves the framed part and returns its file Uri. Cancel, back or an
 * unreadable source finish without setResult, so the caller sees RESULT_CANCELED.
 */
package org.syvarel.hybridx.views.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The crop screen: the source image under a crop frame; confirming writes the framed part, at the
 * requested size, as a JPEG in the cache folder and returns its Uri.
 */
public class CropImageActivity extends Activity {
    private CropImageView cropView;
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Zero when setRequestedSize was not used; both the frame shape and the output scaling
        // treat 0 as not given.
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        Bitmap bitmap = null;
        // An unreadable Uri throws inside the try and is caught, and data that does not decode
        // gives null; both cases reach the null check below.
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra("source"))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        cropView = new CropImageView(this);
        cropView.setBackgroundColor(0xFF000000);
        // A missing extra leaves guidelines null, and the view then draws no third lines.
        cropView.setGuidelines((CropImageView.Guidelines) intent.getSerializableExtra("guidelines"));
        cropView.setImageBitmap(bitmap, width, height);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> confirm());
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    private void confirm() {
        // The current time in milliseconds in the name gives each crop its own cache file.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 90; any failure, including the crop itself, shows a toast
            // and keeps the screen open for another try.
            cropView.getCroppedImage(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Toast.makeText(this, "无法保存图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // Returns a file Uri into the app's cache folder, which AlbumActivity turns back into a
        // path.
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        finish();
    }
}
