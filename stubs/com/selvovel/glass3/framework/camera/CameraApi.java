// Stand-in for the glasses framework's camera interface (not rebuilt), with its callbacks: what
// the framework's camera client offers.
package com.selvovel.glass3.framework.camera;

import android.view.Surface;

import com.selvovel.glass3.sdk.camera.CameraAeData;
import com.selvovel.glass3.sdk.camera.CameraAfData;
import com.selvovel.glass3.sdk.camera.CameraCapability;
import com.selvovel.glass3.sdk.camera.CameraExif;
import com.selvovel.glass3.sdk.camera.Size;

import java.util.List;

public interface CameraApi {

    void setEventListener(CameraEventListener listener);

    boolean isStarted();

    void setFpsRange(int min, int max);

    void setPreviewSize(int width, int height);

    void startPreview();

    void stopPreview();

    void addSurface(Surface surface, boolean isRecordable);

    void removeSurface(Surface surface);

    boolean isPreviewing();

    void stopRecording();

    void startRecordingWithCallback(StateCallback callback);

    void startRecording(String json, StateCallback callback);

    void pauseRecording();

    void capturePicture(String name);

    void captureScreen(String name);

    void takePicture(ShutterCallback shutter, DataCallback raw, DataCallback jpeg);

    void setPreviewCallback(FrameCallback callback, PixelFormat format);

    Size getPreviewSize();

    List<Size> getSupportedPreviewSizes();

    List<Size> getSupportedPictureSizes();

    CameraCapability getCapability();

    int setAeData(CameraAeData data);

    CameraAeData getAeData();

    int setAfData(CameraAfData data);

    int getAfData(CameraAfData data);

    int setFocusMode(int mode);

    int getBrightness();

    int getContrast();

    int getSaturation();

    int setBrightness(int value);

    int getSharpness();

    int setContrast(int value);

    int getHue();

    int setSaturation(int value);

    int getExposure();

    int setSharpness(int value);

    int setHue(int value);

    int setExposure(int value);

    CameraExif getExif();

    /** The camera's connection: opened, closed, or taken by another client. */
    interface CameraEventListener {
        void onOpen();

        void onClose();

        void onEvent();
    }

    interface StateCallback {
        void onError();

        void onPrepared();
    }

    interface ShutterCallback {
        void onShutter();
    }

    interface DataCallback {
        void onData(byte[] data);
    }

    /** An NV21 preview frame. */
    interface FrameCallback {
        void onFrame(byte[] data);
    }
}
