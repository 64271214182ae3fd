/*
 * Stand-in for the Android-Image-Cropper library's CropImageView, which can't be had here: only
 * the option enums the app passes to CropImage.activity(...). There is no crop view; the stand-in
 * CropImageActivity crops without one.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { ON }
}
