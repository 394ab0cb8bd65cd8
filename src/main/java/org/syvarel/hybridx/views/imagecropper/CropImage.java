/*
 * Launches CropImageActivity through a builder that stores the source Uri and options as extras.
 * The answer is read back from the result intent under EXTRA_RESULT, the key both classes share.
 */
package org.syvarel.hybridx.views.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the crop screen on an image. Its result is RESULT_OK with the cropped image's Uri, read
 * back with getActivityResult, or RESULT_CANCELED.
 */
public class CropImage {
    static final String EXTRA_RESULT = "crop-result";

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    public static ActivityResult getActivityResult(Intent data) {
        // Null data gives a null result, not a result holding null; a result intent without the
        // extra gives a result whose getUri is null.
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra("source", source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // The enum travels as a Serializable extra and is read back with getSerializableExtra.
            intent.putExtra("guidelines", guidelines);
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            intent.putExtra("shape", shape);
            return this;
        }

        /**
         * The crop screen uses these both as the frame's aspect ratio and as the output size; left
         * unset they read as 0, which gives a square frame and an unscaled crop.
         */
        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
