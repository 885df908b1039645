// Stand-in for the USB camera library's camera (not rebuilt): the library drives the camera
// through its native part, which is not here, so the camera opens nothing, knows no sizes and
// sends no frames.
package com.serenegiant.usb;

import android.view.Surface;

public class UVCCamera {

    /** Frame format for setPreviewSize, beside the default 0. */
    public static final int FRAME_FORMAT_MJPEG = 1;

    public void open(USBMonitor.UsbControlBlock ctrlBlock) {
    }

    /** The supported sizes, as the library's JSON text; null while no camera is open. */
    public String getSupportedSize() {
        return null;
    }

    public void setPreviewSize(int width, int height, int mode) {
    }

    public void setPreviewDisplay(Surface surface) {
    }

    public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
    }

    public void startPreview() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
