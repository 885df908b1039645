/*
 * Drives a USB-attached glasses camera through the selvovel glass framework and feeds its NV21
 * preview frames to the native media layer. checkDevice must run first: it initializes the service
 * manager, installs a connection listener that reruns checkDevice on every change, and registers
 * the USB listener once. It reports readiness through CameraListener. After that, open either
 * rebinds a started camera to a new surface or starts preview, and the camera's onOpen callback
 * attaches the surface and frame callback. close stops preview and unregisters the USB listener,
 * and release also drops the caller's listener and the connection listener.
 */
package com.valvirex.android.camera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.log.L;
import android.view.Surface;

import com.selvovel.glass3.framework.GlassConnectionListener;
import com.selvovel.glass3.framework.GlassServiceManager;
import com.selvovel.glass3.framework.PlatformManager;
import com.selvovel.glass3.framework.UsbDeviceAdapter;
import com.selvovel.glass3.framework.camera.CameraApi;
import com.selvovel.glass3.framework.camera.PixelFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * camera封装
 */
public class CameraController {

    private static final String TAG = "SelvoVelCamera";
    /**
     * Held weakly so the controller does not keep the context alive; if the context has been
     * collected, contextRef.get() returns null and that null reaches init.
     */
    private WeakReference<Context> contextRef;
    private long nativeHandle;
    private PlatformManager deviceManager;//管理设备连接断开
    private CameraApi cameraClient;
    /**
     * Tracks whether deviceConnectListener is registered with deviceManager, so checkDevice
     * registers it once and unregisterDevice removes it once.
     */
    private AtomicBoolean deviceRegistered = new AtomicBoolean(false);
    private final boolean initialized = false;
    /**
     * Width and height are set by open and read by the frame callback to compute each frame's byte
     * length.
     */
    private int width;
    private int height;
    private int cameraId;
    private String localSourceId;
    private Surface surface;
    private CameraListener listener;

    /**
     * 回调帧数据给设备会议引擎封装
     */
    private CameraApi.FrameCallback frameCallback = new CameraApi.FrameCallback() {
        @Override
        public void onFrame(byte[] data) {
            if (localSourceId != null) {
                // An NV21 frame takes 12 bits per pixel, so the length is width*height*3/2; at
                // 1280x720 that is 1382400 bytes.
                NativeDataSourceManager.putVideoData(localSourceId, data, width * height * 3 / 2, width, height, 0, true);
            }
            // Every frame also goes to the fixed local preview source, whether or not
            // localSourceId is set.
            NativeDataSourceManager.putVideoData("LocalPreviewID", data, width * height * 3 / 2, width, height, 0, true);
        }
    };

    /**
     * 设备连接状态监听
     */
    private final UsbDeviceAdapter deviceConnectListener = new UsbDeviceAdapter() {
        @Override
        public void onUsbDeviceAttached(UsbDevice device) {
            L.i(TAG, "OnDeviceConnectListener#onAttach:");
        }

        @Override
        public void onUsbDeviceDetached(UsbDevice device) {

        }

        @Override
        public void onUsbPermissionGranted(UsbDevice device) {
            L.i(TAG, "OnDeviceConnectListener#onConnect:");
            if (listener != null) {
                listener.onDeviceConnected();
            }
        }

        @Override
        public void onUsbDeviceUpdated(UsbDevice device) {
            L.i(TAG, "OnDeviceConnectListener#onDisconnect:");
            // An update event is treated as a disconnect: preview stops and the USB listener is
            // unregistered, so checkDevice must run again before reuse.
            close();
        }

        @Override
        public void onUsbPermissionDenied(UsbDevice device) {
            L.i(TAG, "OnDeviceConnectListener#onCancel:");
        }


        @Override
        public void onUsbStart() {

        }

        @Override
        public void onUsbStop() {

        }

        @Override
        public void onUsbReset() {

        }

        @Override
        public void onUsbDeviceEvent(UsbDevice device, int code) {
            L.i(TAG, "OnDeviceConnectListener#onFail:");
        }
    };

    private CameraApi.CameraEventListener cameraCallback = new CameraApi.CameraEventListener() {
        @Override
        public void onOpen() {
            L.i(TAG, "onCameraConnected");
            try {
                // Fetches the client again and attaches the surface stored by the latest open
                // call, then starts frame delivery in NV21.
                cameraClient = GlassServiceManager.getInstance().getCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cameraClient == null) {
                L.e(TAG, "cameraClient is null");
                return;
            }
            cameraClient.addSurface(surface, false);
            cameraClient.setPreviewCallback(frameCallback, PixelFormat.PIXEL_FORMAT_NV21);
        }

        @Override
        public void onClose() {
            L.i(TAG, "onCameraDisconnected");
        }

        @Override
        public void onEvent() {
            L.i(TAG, "onCameraServiceIsOccupied");
        }
    };

    private GlassConnectionListener statusListener = new GlassConnectionListener() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
            L.i(TAG, "onStatusChange isConnected = " + isConnected);
            // Every connection change reruns checkDevice, which may register the USB listener and
            // report a connected device again.
            checkDevice();
        }
    };


    public CameraController(Context context, CameraListener listener) {

        L.i(TAG, "SelvoVelCamera create");
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public void setLocalSourceId(final String sourceId) {
        localSourceId = sourceId;
    }

    public void checkDevice() {
        L.i(TAG, "checkDevice");
        // The one-time setup runs only while the glasses' services are not all bound.
        if (!GlassServiceManager.getInstance().isInitialized()) {
            GlassServiceManager.getInstance().init(contextRef.get()); //初始化LL Vision SDK
        }
        GlassServiceManager.getInstance().setConnectionListener(statusListener); //添加连接状态监听
        // This block is skipped entirely once the listener is registered, so later calls only
        // refresh init and the connection listener.
        if (!deviceRegistered.get()) {
            try {
                deviceManager = GlassServiceManager.getInstance().getPlatform();
            } catch (Exception e) {
                StackTraceElement[] stackTrace = e.getStackTrace();
                for (StackTraceElement s : stackTrace) {
                    L.i(TAG, s.toString());
                }
            }
            L.i(TAG, "mDeviceManager " + deviceManager);
            if (deviceManager != null && !deviceRegistered.get()) {
                deviceManager.registerUsbDeviceListener(deviceConnectListener);
                deviceRegistered.set(true);
            }
            if (deviceManager != null) {
                // A status of 6 from the platform manager triggers the same onDeviceConnected
                // callback as a USB permission grant; other values report nothing.
                int status = deviceManager.getDeviceStatus();
                L.i(TAG, "mDeviceManager status " + status);
                if (status == 6 && listener != null) {
                    listener.onDeviceConnected();
                }
            }
        }
    }

    //打开相机
    public void open(final int width, final int height, final Surface surface) {
        L.i(TAG, "open" + width + ", " + height + ", surface " + surface + ", localSourceId " + localSourceId);
        // Size is stored before either branch so frames from the rebound or newly started camera
        // use the new dimensions.
        this.height = height;
        this.width = width;
        // An open client is rebound to the new surface without reconnecting; the old surface is
        // removed first.
        if (isCameraOpened()) {

            if (this.surface != null) {
                cameraClient.removeSurface(this.surface);
            }
            this.surface = surface;
            cameraClient.addSurface(this.surface, false);
            cameraClient.setPreviewCallback(frameCallback, PixelFormat.PIXEL_FORMAT_NV21);
        } else {
            this.surface = surface;
            try {
                // The event listener is set before startPreview so the onOpen callback reaches
                // cameraCallback; the surface is attached there, not here. Any exception is only
                // logged.
                cameraClient = GlassServiceManager.getInstance().getCamera();
                cameraClient.setEventListener(cameraCallback);
                cameraClient.setPreviewSize(this.width, this.height);
                cameraClient.startPreview();//连接相机服务
            } catch (Exception e) {
                L.e(TAG, "", e);
            }
        }
    }

    //关闭相机
    public void close() {
        L.i(TAG, "close ");
        // Does nothing to the camera when no client exists, but still unregisters the USB
        // listener.
        if (cameraClient != null) {
            if (surface != null) {
                cameraClient.removeSurface(surface);
                surface = null;
            }
            cameraClient.stopPreview();
            L.i(TAG, "disconnect ");
            cameraClient = null;
        }
        unregisterDevice();
    }

    public void release() {
        close();
        listener = null;
        // Clearing the connection listener stops connection changes from rerunning checkDevice
        // after release.
        GlassServiceManager.getInstance().setConnectionListener(null);
    }


    private void unregisterDevice() {
        if (deviceManager != null && deviceConnectListener != null) {
            // getAndSet ensures the unregister runs at most once per registration, even when close runs
            // from both the disconnect callback and release.
            if (deviceRegistered.getAndSet(false)) {
                deviceManager.unregisterUsbDeviceListener(deviceConnectListener);
                deviceManager = null;
                L.i(TAG, "unregisterDevice");
            }
        }
    }

    private boolean isCameraOpened() {
        // A client that exists but has not started counts as closed, so open takes the start path
        // again for it.
        return cameraClient != null && cameraClient.isStarted();
    }

    public interface CameraListener {
        void onDeviceConnected();
    }
}
