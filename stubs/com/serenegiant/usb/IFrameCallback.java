// Stand-in for the USB camera library's frame callback (not rebuilt).
package com.serenegiant.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {

    void onFrame(ByteBuffer frame);
}
