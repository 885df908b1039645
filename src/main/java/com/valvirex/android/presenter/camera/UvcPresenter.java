/*
 * Uses a USB camera as the call's local video source, falling back to the phone camera through
 * CameraHelper when none is attached. USBMonitor callbacks drive the flow: attach triggers a
 * permission request, connect opens a UVCCamera on the worker thread at 640×480 and previews it
 * onto the local video cell's TextureView, and each frame is copied and pushed to
 * NativeDataSourceManager under the channel id and the local preview id. One device, recognized by
 * vendor and product id, is instead opened through CameraController at 1280×720 after a one-second
 * delay. The camera field is guarded by lock, while cameraReady and cameraState track the active
 * source and drive switchCamera.
 */
package com.valvirex.android.presenter.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.log.L;
import android.view.Surface;
import android.view.TextureView;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.call.view.svc.VideoGroupView;
import com.valvirex.android.camera.CameraController;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.DeviceFilter;
import com.serenegiant.usb.IFrameCallback;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;

import java.nio.ByteBuffer;
import java.util.List;

import vulture.module.call.camera.CameraHelper;
import vulture.module.call.nativemedia.NativeDataSourceManager;

public class UvcPresenter extends ToastPresenter implements CameraDialog.CameraDialogParent {
    public static final String TAG = "UvcPresenter";
    private boolean cameraReady;
    private TextureView textureView;
    private VideoGroupView videoGroupView;
    private CameraHelper cameraHelper;
    private Activity activity2;
    private UVCCamera camera;
    private USBMonitor usbMonitor;
    private String channelId;
    /**
     * Guards the camera field, which the worker thread writes and releaseCamera, resumeCamera and
     * pauseCamera read.
     */
    private final Object lock = new Object();
    private CameraController visionCamera;
    private Surface previewSurface;
    private ShareStopListener callback;
    /**
     * 2 while the USB camera is in use, 0 after switchCamera moved to the phone camera, 1 after
     * sharing was stopped from state 0; cameraReady is pushed to the view only through
     * updateCameraState.
     */
    private int cameraState = 0;

    /**
     * The listener fields are assigned before this body runs, so connectListener is ready when the
     * USBMonitor is built. The monitor must exist before isUsbCameraAttached, which returns false
     * while it is null; an attached camera at start gives state 2, otherwise 0.
     */
    public UvcPresenter(Activity activity, VideoGroupView videoGroupView, CameraHelper cameraHelper, String channelId, ShareStopListener callback) {
        super(activity);
        this.activity2 = activity;
        this.videoGroupView = videoGroupView;
        this.cameraHelper = cameraHelper;
        this.channelId = channelId;
        this.callback = callback;
        usbMonitor = new USBMonitor(activity, connectListener);
        textureView = videoGroupView.getmLocalVideoCell().getVideoView();
        cameraReady = isUsbCameraAttached();
        updateCameraState(cameraReady, cameraReady ? 2 : 0);
        visionCamera = new CameraController(activity, usbStateListener);
    }

    private void updateCameraState(boolean ready, int state) {
        cameraReady = ready;
        cameraState = state;
        videoGroupView.updateCamera(cameraReady);
    }

    private boolean isUsbCameraAttached() {
        UsbDevice usbDevice = findUsbDevice();
        if (usbDevice != null) {
            return true;
        }
        return false;
    }

    /**
     * Filters come from the device_filter XML resource loaded through MainActivity.getInstance();
     * only the first filter and the first matching device are used, and an empty filter list,
     * empty device list or missing monitor yield null.
     */
    private UsbDevice findUsbDevice() {
        final List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(MainActivity.getInstance(), R.xml.device_filter);
        if (filter != null && filter.size() > 0 && usbMonitor != null) {
            final List<UsbDevice> device = usbMonitor.getDeviceList(filter.get(0));
            if (device != null && device.size() > 0) {
                return device.get(0);
            }
        }
        return null;
    }

    @Override
    public USBMonitor getUSBMonitor() {
        return usbMonitor;
    }

    private final IFrameCallback frameCallback = new IFrameCallback() {
        @Override
        public void onFrame(ByteBuffer byteBuffer) {
            // clear resets position to 0 and limit to capacity, so the whole buffer is copied into
            // a new array on every frame. The length 460800 equals 640 × 480 × 3 / 2 for the
            // 640×480 size passed with it; the channel copy is skipped while channelId is null,
            // but the local preview always gets the frame.
            byteBuffer.clear();
            byte[] byteData = new byte[byteBuffer.capacity()];
            byteBuffer.get(byteData);
            if (channelId != null) {
                NativeDataSourceManager.putVideoData(channelId, byteData, 460800, 640, 480, 0, true);
            }
            NativeDataSourceManager.putVideoData("LocalPreviewID", byteData, 460800, 640, 480, 0, true);
        }
    };

    private final USBMonitor.OnDeviceConnectListener connectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            // Attaching a device leads straight to the permission request or vision-camera check
            // in onDialogResult.
            L.i(TAG, "onAttach:");
            synchronized (lock) {
                onDialogResult(true);
            }
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            L.i(TAG, "onConnect:");
            // The phone camera is released and the state set to USB before the old USB camera is
            // closed; the new camera is then opened on the worker thread with the ctrlBlock passed
            // in.
            if (null != cameraHelper) {
                cameraHelper.releaseCamera();
            }
            updateCameraState(true, 2);
            releaseCamera();
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    final UVCCamera camera = new UVCCamera();

                    try {
                        camera.open(ctrlBlock);
                        L.i(TAG, "supportedSize:" + camera.getSupportedSize() + ",ctrlBlock=" + ctrlBlock);
                        // If both formats fail the new camera is destroyed and not stored.
                        camera.setPreviewSize(640, 480, 0);
                    } catch (final IllegalArgumentException e) {
                        L.i(TAG, e.getMessage());
                        L.i(TAG, "IllegalArgumentException setPreviewSize:" + camera.getSupportedSize());
                        // The first attempt uses format 0 at 640×480; an IllegalArgumentException
                        // retries the same size as MJPEG.
                        try {
                            camera.setPreviewSize(640, 480, UVCCamera.FRAME_FORMAT_MJPEG);
                        } catch (final IllegalArgumentException e1) {
                            camera.destroy();
                            return;
                        }
                    }
                    L.i(TAG, "mUVCCameraView:" + textureView);
                    final SurfaceTexture st = textureView.getSurfaceTexture();

                    // Without a SurfaceTexture yet, the camera is still stored but its preview and
                    // frame callback are not started; resumeCamera can start them later, without a
                    // display surface.
                    if (st != null) {
                        previewSurface = new Surface(st);
                        camera.setPreviewDisplay(previewSurface);
                        camera.setFrameCallback(frameCallback, 4);
                        camera.startPreview();
                    }
                    // Publishing under lock lets releaseCamera on another thread see and close the
                    // new camera.
                    synchronized (lock) {
                        UvcPresenter.this.camera = camera;
                    }
                }
            }, 0);
        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            // Closing runs on the worker thread so it is ordered after any camera open still
            // queued there.
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    releaseCamera();
                }
            }, 0);
        }

        @Override
        public void onDettach(final UsbDevice device) {
            // Losing the device marks the USB camera not ready and hands video back to the phone
            // camera.
            updateCameraState(false, 0);
            if (null != cameraHelper) {
                cameraHelper.requestCamera();
            }
        }

        @Override
        public void onCancel(final UsbDevice device) {
        }
    };

    @Override
    public void onDialogResult(boolean canceled) {
        // With canceled true and a monitor present, the first matching device either gets a USB
        // permission request or, for the vendor/product pair checked below, is passed to the
        // CameraController; with canceled false nothing is requested.
        boolean isVisionCamera = false;
        if ((canceled) && (usbMonitor != null)) {
            final UsbDevice device = findUsbDevice();
            if (device != null) {
                // this vendor/product pair is opened through the vision camera controller
                if (11785 == device.getVendorId() && 48 == device.getProductId()) {
                    isVisionCamera = true;
                } else {
                    usbMonitor.requestPermission(device);
                }
            }
        }
        L.i(TAG, "LLV " + isVisionCamera);
        if (visionCamera != null && isVisionCamera) {
            visionCamera.checkDevice();
        }
    }

    private final CameraController.CameraListener usbStateListener = new CameraController.CameraListener() {

        @Override
        public void onDeviceConnected() {
            if (null != cameraHelper) {
                cameraHelper.releaseCamera();
            }
            updateCameraState(true, 2);
            // Opening waits 1000 ms on the worker thread; the camera opens at 1280×720 only if the
            // TextureView already has a SurfaceTexture, replacing any earlier preview surface,
            // with the current channel id as its source.
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (visionCamera != null) {
                        int width = 1280;
                        int height = 720;
                        final SurfaceTexture st = textureView.getSurfaceTexture();
                        L.i(TAG, "SelvoVelCamera SurfaceTexture " + st);
                        if (st != null) {
                            if (previewSurface != null) {
                                previewSurface.release();
                            }
                            previewSurface = new Surface(st);
                            visionCamera.setLocalSourceId(channelId);
                            visionCamera.open(width, height, previewSurface);
                        }
                    }
                }
            }, 1000);
        }
    };

    /**
     * Falls back to the phone camera when no USB camera is ready; otherwise repeats the device
     * lookup and permission request.
     */
    public void startCamera() {
        if (!isCameraReady()) {
            if (null != cameraHelper) {
                cameraHelper.requestCamera();
            }
        } else {
            onDialogResult(true);
        }
    }

    /**
     * Cycles through sources while cameraReady is true: 2 (USB) goes to 0, releasing the USB
     * camera and requesting the phone camera; 0 goes to 1, releasing the USB side and asking the
     * callback to stop sharing; 1 goes back to 2, releasing the phone camera and reopening the USB
     * one. Cases 0 and 2 set cameraState directly, so cameraReady stays true and the cycle can
     * continue even though the view is told false. Without a ready camera the call only stops
     * sharing.
     */
    public void switchCamera() {
        if (cameraReady) {
            switch (cameraState) {
                case 0:
                    releaseCamera();
                    cameraState = 1;
                    videoGroupView.updateCamera(false);
                    if (callback != null) {
                        callback.onStopShare();
                    }
                    break;
                case 1:
                    if (null != cameraHelper) {
                        cameraHelper.releaseCamera();
                    }
                    updateCameraState(true, 2);
                    onDialogResult(true);
                    break;
                case 2:
                    cameraState = 0;
                    videoGroupView.updateCamera(false);
                    releaseCamera();
                    if (null != cameraHelper) {
                        cameraHelper.requestCamera();
                    }
                    break;
            }
        } else {
            if (callback != null) {
                callback.onStopShare();
            }
        }


    }


    /**
     * 释放相机
     */
    public void releaseCamera() {
        // Also closes the CameraController and releases the preview surface, so one call tears
        // down both camera paths; errors while closing the UVC camera are printed and the field is
        // still cleared.
        synchronized (lock) {
            if (camera != null) {
                try {
                    camera.close();
                    camera.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera = null;
            }
            if (visionCamera != null) {
                visionCamera.close();
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        }
    }

    /**
     * Re-registers the monitor, restarts the frame callback and preview of a camera still held,
     * then re-runs the device lookup.
     */
    public void resumeCamera() {
        if (null != usbMonitor) {
            usbMonitor.register();
        }
        synchronized (lock) {
            if (camera != null) {
                camera.setFrameCallback(frameCallback, 4);
                camera.startPreview();
            }
        }
        onDialogResult(true);
    }

    /**
     * Synchronized on the presenter itself, not on lock.
     */
    private synchronized void destroyUsbMonitor() {
        if (null != usbMonitor) {
            usbMonitor.destroy();
            usbMonitor = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The camera is released while the monitor still exists and before super.onDestroy quits
        // the worker thread that queued camera tasks run on.
        releaseCamera();
        destroyUsbMonitor();
        textureView = null;
        if (previewSurface != null) {
            previewSurface.release();
        }
        if (visionCamera != null) {
            visionCamera.release();
            visionCamera = null;
        }
        super.onDestroy();
    }

    public boolean isCameraReady() {
        return cameraReady;
    }

    /**
     * Sets only the flag: the view and cameraState are not updated.
     */
    public void setCameraReady(boolean focused) {
        this.cameraReady = focused;
    }

    public void setChannelId(String channelId) {
        // frameCallback reads channelId on every frame, so the new id applies from the next frame;
        // the CameraController is updated too.
        this.channelId = channelId;
        if (visionCamera != null) {
            visionCamera.setLocalSourceId(channelId);
        }
    }

    public void pauseCamera() {
        // Releases the camera before unregistering the monitor; resumeCamera reverses both.
        releaseCamera();
        synchronized (lock) {
            if (null != usbMonitor) {
                usbMonitor.unregister();
            }
        }
    }
}
