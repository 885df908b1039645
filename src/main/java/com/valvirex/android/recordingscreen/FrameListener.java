/*
 * Callback receiving a captured frame's bytes with its width and height.
 */
package com.valvirex.android.recordingscreen;

public interface FrameListener {
    void onFrame(byte[] data, int width, int height);
}
