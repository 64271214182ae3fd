/*
 * Stand-in for the Android-Image-Cropper library's CropImage, which can't be had here.
 * activity(uri)...start(activity) starts the stand-in CropImageActivity for
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE; its result is read with getActivityResult(data). The crop shape
 * and guidelines are only display options and are not kept; flipping and rotation are never offered.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Only the cropped file's uri and an error travel back in ActivityResult here, whereas the
 * library's ActivityResult also carries the original uri, crop rectangle, rotation, sample size
 * and a success flag.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_stand_in_source";
    static final String EXTRA_ASPECT_X = "crop_stand_in_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_stand_in_aspect_y";
    static final String EXTRA_FIX_ASPECT = "crop_stand_in_fix_aspect";
    static final String EXTRA_WIDTH = "crop_stand_in_width";
    static final String EXTRA_HEIGHT = "crop_stand_in_height";
    static final String EXTRA_QUALITY = "crop_stand_in_quality";
    static final String EXTRA_RESULT_URI = "crop_stand_in_result_uri";
    static final String EXTRA_RESULT_ERROR = "crop_stand_in_result_error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop result, or null when there is no result intent (the crop was cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {

        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            intent.putExtra(EXTRA_FIX_ASPECT, true);
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            intent.putExtra(EXTRA_WIDTH, reqWidth);
            intent.putExtra(EXTRA_HEIGHT, reqHeight);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            intent.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            intent.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
