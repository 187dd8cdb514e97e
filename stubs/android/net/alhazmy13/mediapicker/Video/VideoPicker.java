// Stand-in for MediaPicker's VideoPicker (net.alhazmy13.mediapicker, not served here): the builder opens
// VideoPickerActivity, which returns the picked video's file path under EXTRA_VIDEO_PATH with request
// code VIDEO_PICKER_REQUEST_CODE.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode { GALLERY }

    public enum Directory { DEFAULT }

    public enum Extension { MP4 }

    public static class Builder {
        private final Activity activity;
        private Extension extension = Extension.MP4;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The mode is ignored here, and this Mode offers only GALLERY, whereas the library also
         * offers camera modes.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public VideoPicker build() {
            Intent intent = new Intent(activity, VideoPickerActivity.class)
                    .putExtra(VideoPickerActivity.EXTRA_EXTENSION, "." + extension.name().toLowerCase());
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
            return new VideoPicker();
        }
    }
}
