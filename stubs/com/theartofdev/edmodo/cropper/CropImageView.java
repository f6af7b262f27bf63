package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served):
 * only its Guidelines option, which the plain CropImageActivity accepts and does not draw.
 */
public class CropImageView {

    public enum Guidelines {
        /**
         * The library's enum also has OFF and ON_TOUCH.
         */
        ON
    }
}
