// Stand-in for the glasses framework's preview pixel formats (not rebuilt): the value is the
// format code sent to the camera service.
package com.selvovel.glass3.framework.camera;

import android.graphics.ImageFormat;

public enum PixelFormat {
    PIXEL_FORMAT_NV21(ImageFormat.NV21);

    private final int value;

    PixelFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
