/*
 * Stand-in for the ImagePicker library (com.github.dhaval2404:imagepicker), which no registry that
 * this build uses serves. It picks an image with the system picker (ACTION_GET_CONTENT, through
 * ImagePickerActivity), scales it to the maximum size, compresses it and hands the caller a file://
 * Uri in onActivityResult; on failure the result code is RESULT_ERROR and getError gives the text.
 * crop() is accepted but offers no crop screen: the whole picture is used.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    /** Result code of a failed pick; getError(data) tells why. */
    public static final int RESULT_ERROR = 64;

    static final String EXTRA_MIME_TYPES = "extra.mime_types";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_MAX_SIZE_KB = "extra.image_max_size";
    static final String EXTRA_ERROR = "extra.error";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** The error text of a RESULT_ERROR result. */
    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error!";
    }

    public static class Builder {
        private final Activity activity;
        private String[] mimeTypes = new String[0];
        private int maxWidth;
        private int maxHeight;
        private long maxSizeKb;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public Builder crop() {
            return this;
        }

        /** Largest size of the result in KB. */
        public Builder compress(int maxSizeKb) {
            this.maxSizeKb = maxSizeKb;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_MIME_TYPES, mimeTypes)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight)
                    .putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
