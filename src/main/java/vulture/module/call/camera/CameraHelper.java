/*
 * Drives one android.hardware.Camera for the local video of a call. handleStreamRequested stores
 * the engine's source id and wanted size, then reopens the camera. requestCamera picks the
 * supported preview size closest in area, sets NV21, renders to an off-screen texture and
 * registers this object for frames. onPreviewFrame forwards each frame under the requested source
 * id and under a fixed preview id. The orientation listener is enabled while the camera is open
 * and reports rotation through setCameraDisplayOrientation. Camera state is changed under the
 * instance lock; onPreviewFrame reads sourceId without it.
 */
package vulture.module.call.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.log.L;
import android.os.Bundle;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * The phone's own camera in a call. It opens the camera when asked, hands each preview frame
 * (NV21) to the call engine under the video source the engine requested and under the local
 * preview source, follows the screen rotation, and switches between front and back camera.
 */
public class CameraHelper implements CameraHolder, Camera.PreviewCallback {

    private static final String TAG = "CameraHelper";

    /**
     * Frames go to this id whether or not the engine has asked for a source, so the local preview
     * still gets video.
     */
    private static final String PREVIEW_SOURCE_ID = "LocalPreviewID";

    public interface CameraSwitchCallback {
        void onCameraOpen();
    }

    private final CameraOrientationListener orientationListener;

    private Camera camera;

    private SurfaceTexture previewTexture;

    /**
     * Starts on the first front-facing camera, or camera 0 if none faces front; switchCamera
     * changes it.
     */
    private int cameraId;

    private String sourceId;

    /**
     * The wanted width. It is replaced by the chosen preview width once the camera opens, and
     * onPreviewFrame reports it as the frame size.
     */
    private int width = 640;

    private int height = 480;

    /**
     * Rotation from the orientation listener, attached to every forwarded frame.
     */
    private int videoDegree = 0;

    public CameraHelper(Context context, CameraOrientationChangeListener listener) {
        cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        orientationListener = new CameraOrientationListener(context, this, listener);
    }

    /**
     * The engine asks for local video: its source id, width and height are in the bundle.
     */
    public synchronized void handleStreamRequested(Bundle bundle) {
        sourceId = bundle.getString("sourceId");
        // A key missing from the bundle keeps the current size.
        width = bundle.getInt("width", width);
        height = bundle.getInt("height", height);
        // The release comes first because requestCamera returns at once while a camera is open, so
        // a new size would not take effect without it.
        releaseCamera();
        requestCamera();
    }

    public synchronized void requestCamera() {
        // Repeated calls do nothing while a camera is open.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            if (parameters.getSupportedPreviewSizes() != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    // Closest area wins. Example: wanting 640x480 (307200), a 640x360 size is
                    // 76800 off and 720x480 is 38400 off, so 720x480 is taken. On a tie the
                    // earlier size in the list is kept.
                    if (best == null || Math.abs(size.width * size.height - width * height)
                            < Math.abs(best.width * best.height - width * height)) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                // The stored size becomes the real preview size, so forwarded frames are labelled
                // correctly and a later reopen aims at this size.
                width = best.width;
                height = best.height;
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // An off-screen texture gives the preview a target with no visible view; frames are
            // read through the preview callback.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(this);
            // Rotation is set and tracking begins before the preview starts.
            orientationListener.setCameraOrientation();
            orientationListener.enable();
            camera.startPreview();
            L.i(TAG, "camera " + cameraId + " opened, " + width + "x" + height + ", sourceId " + sourceId);
        } catch (Exception e) {
            L.e(TAG, "open camera " + cameraId + " failed", e);
            releaseCamera();
        }
    }

    public synchronized void releaseCamera() {
        // The listener is disabled even when no camera is open, so release stays harmless to call
        // twice.
        orientationListener.disable();
        if (camera != null) {
            // The callback is cleared before stopping so that no frame reaches this object after
            // the camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            L.i(TAG, "camera " + cameraId + " released");
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    /**
     * Reopens with the camera facing the other way; the callback hears when it is open.
     */
    public void switchCamera(CameraSwitchCallback callback) {
        // Only the id change and the reopen hold the lock. The callback runs after the lock is
        // released, and it runs even if the reopen failed, since requestCamera catches its own
        // errors.
        synchronized (this) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // If no camera faces the other way, findCamera returns 0, which may be the current
            // camera again.
            cameraId = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
            releaseCamera();
            requestCamera();
        }
        if (callback != null) {
            callback.onCameraOpen();
        }
    }

    public synchronized void destroy() {
        releaseCamera();
        // With sourceId cleared, a later requestCamera sends frames only to the preview id until a
        // new stream request arrives.
        sourceId = null;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public synchronized void setCameraDisplayOrientation(int displayDegree, int videoDegree) {
        this.videoDegree = videoDegree;
        if (camera != null) {
            camera.setDisplayOrientation(displayDegree);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Reading the field once means the null check and the call see the same id even if another
        // thread clears it.
        String id = sourceId;
        if (id != null) {
            // The whole NV21 buffer is passed, 12 bits per pixel, for example 640x480 gives 460800
            // bytes.
            NativeDataSourceManager.putVideoData(id, data, data.length, width, height, videoDegree, true);
        }
        NativeDataSourceManager.putVideoData(PREVIEW_SOURCE_ID, data, data.length, width, height, videoDegree, true);
    }

    /**
     * @return the first camera facing that way, else camera 0
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // Camera 0 is also returned when the device reports no cameras at all.
        return 0;
    }
}
