/*
 * Stand-in for the image-cropper library (no registry serves it): the option enums its callers
 * pass to CropImage.ActivityBuilder.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }
}
