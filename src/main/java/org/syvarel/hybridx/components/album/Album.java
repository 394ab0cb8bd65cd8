/*
 * Collects album-screen options as intent extras through a fluent builder, then launches
 * AlbumActivity for a result. The loader is not put in the intent. It goes through the static
 * imageLoader field, which start writes just before launching and the screen reads while drawing
 * tiles, and it stays set until another start replaces it.
 */
package org.syvarel.hybridx.components.album;

import android.app.Activity;
import android.content.Intent;

import org.syvarel.hybridx.components.album.loader.ColorImageLoader;

/**
 * Opens the album screen. Its result is RESULT_OK with the picked paths in the string-list extra
 * "selected-paths", or RESULT_CANCELED.
 */
public class Album {
    /** The loader of the album screen that is opened next. */
    static ColorImageLoader imageLoader = new ColorImageLoader();

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Intent intent = new Intent();
        /**
         * Defaults to the loader the previous start installed, so leaving out imageLoader reuses
         * that loader instead of a fresh ColorImageLoader.
         */
        private ColorImageLoader loader = imageLoader;

        public Builder title(String title) {
            intent.putExtra("title", title);
            return this;
        }

        public Builder showImage(boolean show) {
            intent.putExtra("show-image", show);
            return this;
        }

        public Builder showVideo(boolean show) {
            intent.putExtra("show-video", show);
            return this;
        }

        public Builder maxCount(int count) {
            intent.putExtra("max-count", count);
            return this;
        }

        public Builder showCamera(boolean show) {
            intent.putExtra("show-camera", show);
            return this;
        }

        public Builder imageLoader(ColorImageLoader loader) {
            this.loader = loader;
            return this;
        }

        public Builder editable(boolean editable) {
            intent.putExtra("editable", editable);
            return this;
        }

        public void start(Activity activity, int requestCode) {
            // Written before the launch because the album screen reads this static field, not the
            // intent, when it draws thumbnails.
            imageLoader = loader;
            intent.setClass(activity, AlbumActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
