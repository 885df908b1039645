/*
 * Wraps a remote IUVCService binder as a CameraApi. Requests that change state (open, preview,
 * surfaces, recording, captures) become Messages that run one at a time on a private background
 * HandlerThread. Queries and image settings call the same handler's methods synchronously on the
 * caller's thread. setEventListener queues OPEN, which registers a callback stub and stores the
 * session handle that most later service calls require; until OPEN is handled, those calls are
 * skipped or return null, -1 or fallback sizes. Service events arrive on binder threads, update
 * the shared started and capturing flags under the static LOCK, and are reposted to the main
 * looper for listeners. release queues RELEASE, which clears state, tells the service, and quits
 * the looper; after that the client holds no handler.
 */
package com.selvovel.glass3.framework.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.selvovel.glass3.sdk.util.MemoryFiles;
import com.selvovel.glass3.sdk.camera.CameraAeData;
import com.selvovel.glass3.sdk.camera.CameraAfData;
import com.selvovel.glass3.sdk.camera.CameraCapability;
import com.selvovel.glass3.sdk.camera.CameraExif;
import com.selvovel.glass3.sdk.camera.ErrorCallback;
import com.selvovel.glass3.sdk.camera.EventCallback;
import com.selvovel.glass3.sdk.camera.IPictureCallback;
import com.selvovel.glass3.sdk.camera.IPreviewCallback;
import com.selvovel.glass3.sdk.camera.IUVCService;
import com.selvovel.glass3.sdk.camera.ParcelFileDescriptor;
import com.selvovel.glass3.sdk.camera.Size;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the listener and recording callback that service events are delivered to, plus the handler
 * that does the work; the handler reads and clears these fields directly through its owner
 * reference.
 */
public class CameraClient implements CameraApi {

    /**
     * Message.what codes, each with a case in CameraClientHandler.handleMessage; a what value
     * outside this set makes handleMessage throw a RuntimeException on the handler thread.
     */
    private static final int OPEN = 0;
    private static final int START_PREVIEW = 1;
    private static final int STOP_PREVIEW = 2;
    private static final int ADD_SURFACE = 3;
    private static final int REMOVE_SURFACE = 4;
    private static final int START_RECORDING = 6;
    private static final int PAUSE_RECORDING = 7;
    private static final int CAPTURE_PICTURE = 8;
    private static final int SET_PREVIEW_SIZE = 9;
    private static final int SET_PREVIEW_CALLBACK = 10;
    private static final int SET_FPS_RANGE = 11;
    private static final int TAKE_PICTURE = 12;
    private static final int CAPTURE_SCREEN = 13;

    /**
     * RELEASE is not among the codes that removeAllMessages or removeStateMessages drop, so a stop
     * being handled cannot cancel a queued release.
     */
    private static final int RELEASE = 99;

    private static final boolean DEBUG = false;

    private static final String TAG = "CameraClient";

    // Fallback size lists returned when the service cannot be queried.
    private static final Size[] PREVIEW_SIZES = {
            new Size(4, 0, 2, 1280, 720), new Size(4, 0, 3, 640, 480)
    };
    private static final Size[] PICTURE_SIZES = {
            new Size(4, 0, 5, 3264, 2448)
    };
    /**
     * Static, so it is shared by every CameraClient in the process. It guards started, capturing
     * and listener dispatch, and handleRelease calls notifyAll on it after clearing state. Where
     * both locks are held, LOCK is taken first and frameBufferLock second.
     */
    private static final Object LOCK = new Object();
    private final Context context;
    /**
     * Set once in the constructor and never replaced; most handler methods check that its binder
     * is alive before calling it.
     */
    private final IUVCService cameraService;
    /**
     * Receives onOpen, onClose and onEvent on the main thread; read under LOCK there and set to
     * null by handleRelease.
     */
    private CameraEventListener eventListener;
    /**
     * Set true by the service's onOpen callback and false by onClose, handleStopPreview and
     * handleRelease; isStarted reports it as is.
     */
    private boolean started;
    /**
     * Target of the onError and onPrepared events that previewStateCallback posts; startRecording
     * sets it, and stopRecording and handleRelease clear it.
     */
    private StateCallback stateCallback;
    /**
     * Null after release; that null is what makes the public methods below return early.
     */
    private CameraClientHandler handler;

    /**
     * The handler thread starts here, but no service call is made until setEventListener queues
     * OPEN.
     */
    public CameraClient(Context context, IUVCService service) {
        super();
        this.context = context;
        this.cameraService = service;
        this.handler = CameraClientHandler.create(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The only sender of OPEN, so a client that never sets a listener never gets a session handle
     * and its service-backed calls stay inert. Calling it again queues another OPEN, which
     * registers again and overwrites sessionHandle with the new result.
     */
    @Override
    public void setEventListener(final CameraEventListener listener) {
        this.eventListener = listener;
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(CameraClient.OPEN));
    }

    /**
     * RELEASE goes behind messages already queued, so those still run first; clearing handler
     * blocks new requests from this client, and a second call returns at once.
     */
    public void release() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(CameraClient.RELEASE);
        handler = null;
    }

    /**
     * Not synchronized; the value is written on binder threads and on the handler thread.
     */
    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * min and max travel in arg1 and arg2 and reach the service through applyProperty on the
     * handler thread.
     */
    @Override
    public void setFpsRange(int min, int max) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(SET_FPS_RANGE, min, max));
    }

    /**
     * Same packing as setFpsRange; handleSetPreviewSize forwards width and height to the service's
     * setProperty.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(SET_PREVIEW_SIZE, width, height));
    }

    /**
     * Asynchronous: the listener's onOpen, not this return, signals that the camera is open.
     */
    @Override
    public void startPreview() {
        if (handler == null) {
            return;
        }

        handler.sendEmptyMessage(CameraClient.START_PREVIEW);
    }

    /**
     * When handled, it first drops requests queued behind it that have not run yet, then resets
     * the service or replays onClose locally.
     */
    @Override
    public void stopPreview() {
        if (handler == null) {
            return;
        }

        handler.sendEmptyMessage(CameraClient.STOP_PREVIEW);
    }

    /**
     * The surface rides in obj and the flag in arg1 as 1 or 0, which handleMessage decodes with
     * arg1 != 0; a null surface is logged and dropped on the handler thread.
     */
    @Override
    public void addSurface(final Surface surface, final boolean isRecordable) {
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(ADD_SURFACE, isRecordable ? 1 : 0, 0, surface));
    }

    /**
     * handleRemoveSurface identifies the surface to the service by its hashCode, the same key
     * handleAddSurface sent, so the Surface object that was added must be the one passed here.
     */
    @Override
    public void removeSurface(final Surface surface) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(REMOVE_SURFACE, surface));
    }

    /**
     * A blocking binder call on the caller's thread. It returns the service's isCapturing answer
     * for the session, and false after release, when the binder is dead, or when the call throws.
     */
    @Override
    public boolean isPreviewing() {
        if (handler == null) {
            return false;
        }

        return handler.isBinderAlive2();
    }

    /**
     * Because the callback is cleared before the stop is queued, any onError or onPrepared posted
     * afterwards finds nothing to call.
     */
    @Override
    public void stopRecording() {
        // Clears stateCallback and queues the stop as pauseRecording does.
        this.stateCallback = null;
        pauseRecording();
    }

    /**
     * A null json makes handleStartRecording skip its getStringValue step.
     */
    @Override
    public void startRecordingWithCallback(StateCallback callback) {
        startRecording(null, callback);
    }

    /**
     * The callback is stored even when the client was already released. The isCapturing check here
     * is a blocking binder call, and handleStartRecording repeats it on the handler thread, since
     * the state can change between queuing and handling.
     */
    @Override
    public void startRecording(String json, StateCallback callback) {
        this.stateCallback = callback;
        if (handler == null) {
            return;
        }

        if (!handler.isBinderAlive2()) {
            handler.sendMessage(handler.obtainMessage(START_RECORDING, json));
        }
    }

    /**
     * Queues only while the service reports capturing; handleStopRecording checks again before
     * calling resumePreview.
     */
    @Override
    public void pauseRecording() {
        if (handler == null) {
            return;
        }

        if (handler.isBinderAlive2()) {
            handler.sendEmptyMessage(PAUSE_RECORDING);
        }
    }

    /**
     * The name rides in obj; a null or empty name is logged and ignored when handled.
     */
    @Override
    public void capturePicture(String name) {
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(CAPTURE_PICTURE, name));
    }

    /**
     * Same flow as capturePicture, but handled through the service's setName.
     */
    @Override
    public void captureScreen(String name) {
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(CAPTURE_SCREEN, name));
    }

    /**
     * A Message carries one obj, so the three callbacks are bundled together; any of them may be
     * null, and a null one is skipped.
     */
    @Override
    public void takePicture(ShutterCallback shutter, DataCallback raw, DataCallback jpeg) {
        if (handler == null) {
            return;
        }

        PictureCallbacks callbacks = new PictureCallbacks();
        callbacks.shutterCallback = shutter;
        callbacks.rawCallback = raw;
        callbacks.jpegCallback = jpeg;
        handler.sendMessage(handler.obtainMessage(TAKE_PICTURE, callbacks));
    }

    /**
     * format must not be null, because getValue runs here on the caller's thread; its value rides
     * in arg1. A null callback detaches frame delivery and closes the shared frame buffer.
     */
    @Override
    public void setPreviewCallback(FrameCallback callback, PixelFormat format) {
        if (handler == null) {
            return;
        }

        handler.sendMessage(handler.obtainMessage(SET_PREVIEW_CALLBACK, format.getValue(), 0, callback));
    }

    /**
     * Runs on the caller's thread as a blocking binder call; returns null when the client is
     * released, when the service is unreachable, or when the session is not open yet.
     */
    @Override
    public Size getPreviewSize() {
        if (handler == null) {
            return null;
        }

        return handler.getPreviewSize();
    }

    /**
     * Returns null after release, but returns the fallback list, not null, when the service cannot
     * be asked. That list is an Arrays.asList view of a static array, so calling set on it would
     * change what later calls return.
     */
    @Override
    public List<Size> getSupportedPreviewSizes() {
        if (handler == null) {
            return null;
        }

        return handler.getSupportedPreviewSizes();
    }

    /**
     * Same rules as getSupportedPreviewSizes, with PICTURE_SIZES as the fallback.
     */
    @Override
    public List<Size> getSupportedPictureSizes() {
        if (handler == null) {
            return null;
        }

        return handler.getSupportedPictureSizes();
    }

    /**
     * Blocking; returns null after release, or when the service is unreachable or throws.
     */
    @Override
    public CameraCapability getCapability() {
        if (handler == null) {
            return null;
        }

        return handler.getCapability();
    }

    /**
     * A -1 from a released client and a -1 from an unreachable service look the same to the
     * caller.
     */
    @Override
    public int setAeData(CameraAeData data) {
        if (handler == null) {
            return -1;
        }

        return handler.applyAeData(data);
    }

    @Override
    public CameraAeData getAeData() {
        if (handler == null) {
            return null;
        }

        return handler.getAeData();
    }

    /**
     * Ends in the service's applyAfData; -1 after release or on failure.
     */
    @Override
    public int setAfData(CameraAfData data) {
        if (handler == null) {
            return -1;
        }

        return handler.handleSetAfData(data);
    }

    /**
     * The caller's object goes to the service's setAfData, and its int result or -1 comes back.
     */
    @Override
    public int getAfData(CameraAfData data) {
        if (handler == null) {
            return -1;
        }

        return handler.handleGetAfData(data);
    }

    /**
     * The mode is forwarded as it stands to the service's queryParam.
     */
    @Override
    public int setFocusMode(int mode) {
        if (handler == null) {
            return -1;
        }

        return handler.handleSetFocusMode(mode);
    }

    /**
     * This getter and the image getters and setters below are blocking binder calls on the
     * caller's thread, each forwarded to one service method; -1 means released, unreachable, or a
     * failed call.
     */
    @Override
    public int getBrightness() {
        if (handler == null) {
            return -1;
        }

        return handler.getBrightness();
    }

    @Override
    public int getContrast() {
        if (handler == null) {
            return -1;
        }

        return handler.getContrast();
    }

    @Override
    public int getSaturation() {
        if (handler == null) {
            return -1;
        }

        return handler.getSaturation();
    }

    @Override
    public int setBrightness(int value) {
        if (handler == null) {
            return -1;
        }

        return handler.setBrightness(value);
    }

    @Override
    public int getSharpness() {
        if (handler == null) {
            return -1;
        }

        return handler.getSharpness();
    }

    @Override
    public int setContrast(int value) {
        if (handler == null) {
            return -1;
        }

        return handler.setContrast(value);
    }

    @Override
    public int getHue() {
        if (handler == null) {
            return -1;
        }

        return handler.getHue();
    }

    @Override
    public int setSaturation(int value) {
        if (handler == null) {
            return -1;
        }

        return handler.setSaturation(value);
    }

    @Override
    public int getExposure() {
        if (handler == null) {
            return -1;
        }

        return handler.getExposure();
    }

    @Override
    public int setSharpness(int value) {
        if (handler == null) {
            return -1;
        }

        return handler.setSharpness(value);
    }

    @Override
    public int setHue(int value) {
        if (handler == null) {
            return -1;
        }

        return handler.setHue(value);
    }

    @Override
    public int setExposure(int value) {
        if (handler == null) {
            return -1;
        }

        return handler.setExposure(value);
    }

    /**
     * Returns null after release, or when the service is unreachable or throws.
     */
    @Override
    public CameraExif getExif() {
        if (handler == null) {
            return null;
        }

        return handler.getExif();
    }

    /**
     * Handler methods reach the service through this accessor, which returns the instance passed
     * to the constructor.
     */
    private IUVCService getRemoteService() {
        return cameraService;
    }

    /**
     * Runs the queued handle* methods one at a time on its own HandlerThread. It also exposes
     * query and setting methods that run directly on whatever thread calls them. It owns the
     * session handle, the capturing flag and the shared-memory frame state, and reaches the
     * client's listener fields through owner.
     */
    static final class CameraClientHandler extends Handler {

        private static final String THREAD_NAME = "CameraClientThread";
        private static final String FRAME_DIR = "camera_frame";

        /**
         * Guards frameBuffer, frameCallback and frameSize between the handler thread, onClose,
         * handleRelease and the preview stub's binder-thread callbacks.
         */
        private final Object frameBufferLock = new Object();
        /**
         * Guards the per-picture fields inside each takePicture stub and the runnable that
         * delivers them.
         */
        final Object frameLock = new Object();
        /**
         * Two worker threads run the raw and JPEG delivery for takePicture, which keeps encoding
         * off the binder thread.
         */
        ExecutorService executor = Executors.newFixedThreadPool(2);
        /**
         * Bound to the main looper; listener and recording callbacks are posted through it.
         */
        private Handler mainHandler;
        /**
         * Mapping of the preview descriptor shared in onPreviewBuffer; closed and nulled by
         * onClose, handleRelease and a null frame callback.
         */
        private MemoryFile frameBuffer;
        private FrameCallback frameCallback;
        /**
         * Bytes per preview frame; stays 0 until the first onPreviewBuffer, and onPreviewFrame
         * refuses to read while it is 0 or less.
         */
        private int frameSize;
        /**
         * True once the service reports open; handleStartPreview and handleStopPreview use it to
         * choose between a service call and a local replay of onOpen or onClose.
         */
        private boolean capturing;
        private HandlerThread handlerThread;
        private CameraClient owner;
        /**
         * Stays 0 until handleOpen stores the value returned by registerCallback; most methods
         * skip the service while it is 0. handleRelease leaves it set.
         */
        private int sessionHandle;

        /**
         * Passing the thread's looper to super makes handleMessage run on that thread.
         */
        private CameraClientHandler(HandlerThread handlerThread, CameraClient owner) {
            super(handlerThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
            this.handlerThread = handlerThread;
            this.owner = owner;
        }

        /**
         * start must come before the constructor's getLooper call, which returns null for a thread
         * that is not yet alive and otherwise waits until the looper is ready.
         */
        public static CameraClientHandler create(CameraClient owner) {
            HandlerThread handlerThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            return new CameraClientHandler(handlerThread, owner);
        }

        public Handler getMainHandler() {
            return mainHandler;
        }

        /**
         * Drops every pending request except RELEASE.
         */
        private void removeAllMessages() {
            removeMessages(CameraClient.OPEN);
            removeMessages(CameraClient.START_PREVIEW);
            removeMessages(CameraClient.STOP_PREVIEW);
            removeMessages(CameraClient.ADD_SURFACE);
            removeMessages(CameraClient.REMOVE_SURFACE);
            removeMessages(CameraClient.START_RECORDING);
            removeMessages(CameraClient.PAUSE_RECORDING);
            removeMessages(CameraClient.CAPTURE_PICTURE);
            removeMessages(CameraClient.SET_PREVIEW_SIZE);
            removeMessages(CameraClient.SET_PREVIEW_CALLBACK);
            removeMessages(CameraClient.SET_FPS_RANGE);
            removeMessages(CameraClient.TAKE_PICTURE);
            removeMessages(CameraClient.CAPTURE_SCREEN);
        }

        /**
         * Drops the same set as removeAllMessages minus OPEN, START_PREVIEW and SET_FPS_RANGE. At
         * the end of handleStopPreview it clears requests that other threads queued while the
         * stop's binder calls ran, but keeps an open, start or fps request queued in that window.
         */
        private void removeStateMessages() {
            removeMessages(CameraClient.STOP_PREVIEW);
            removeMessages(CameraClient.ADD_SURFACE);
            removeMessages(CameraClient.REMOVE_SURFACE);
            removeMessages(CameraClient.START_RECORDING);
            removeMessages(CameraClient.PAUSE_RECORDING);
            removeMessages(CameraClient.CAPTURE_PICTURE);
            removeMessages(CameraClient.SET_PREVIEW_SIZE);
            removeMessages(CameraClient.SET_PREVIEW_CALLBACK);
            removeMessages(CameraClient.TAKE_PICTURE);
            removeMessages(CameraClient.CAPTURE_SCREEN);
        }

        /**
         * Returns the service's isCapturing answer for sessionHandle. It does not check
         * sessionHandle, so before OPEN it asks about handle 0; a dead binder or a RemoteException
         * gives false.
         */
        public boolean isBinderAlive2() {
            boolean result = false;
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive()) {
                try {
                    result = cameraService.isCapturing(sessionHandle);
                } catch (RemoteException e) {
                    result = false;
                }

            }
            return result;
        }

        /**
         * Handles one message at a time, so handle* methods never overlap each other, though they
         * can overlap the synchronous query methods and the binder callbacks.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPEN:
                    handleOpen();
                    break;
                case START_PREVIEW:
                    handleStartPreview();
                    break;
                case STOP_PREVIEW:
                    handleStopPreview();
                    break;
                case ADD_SURFACE:
                    handleAddSurface((Surface) msg.obj, msg.arg1 != 0);
                    break;
                case REMOVE_SURFACE:
                    handleRemoveSurface((Surface) msg.obj);
                    break;
                case START_RECORDING:
                    handleStartRecording(null != msg.obj ? (String) msg.obj : null);
                    break;
                case PAUSE_RECORDING:
                    handleStopRecording();
                    break;
                case CAPTURE_PICTURE:
                    handleCapturePicture(null != msg.obj ? (String) msg.obj : null);
                    break;
                case SET_PREVIEW_SIZE:
                    handleSetPreviewSize(msg.arg1, msg.arg2);
                    break;
                case SET_PREVIEW_CALLBACK:
                    handleSetFrameCallback((FrameCallback) msg.obj, msg.arg1);
                    break;
                case SET_FPS_RANGE:
                    handleSetFpsRange(msg.arg1, msg.arg2);
                    break;
                case TAKE_PICTURE:
                    if (null != msg.obj && msg.obj instanceof PictureCallbacks) {
                        PictureCallbacks pb = (PictureCallbacks) msg.obj;
                        handleTakePicture(pb.shutterCallback, pb.rawCallback, pb.jpegCallback);
                    } else {
                        Log.e(TAG, "take picture callback error");
                    }
                    break;
                case CAPTURE_SCREEN:
                    handleCaptureScreen(null != msg.obj ? (String) msg.obj : null);
                    break;
                // Cleanup runs before the looper quits; once it quits, the thread ends and nothing
                // posted to this handler later is handled.
                case CameraClient.RELEASE: {
                    handleRelease();
                    try {
                        handlerThread.getLooper().quit();
                    } catch (Exception e) {
                        Log.e(TAG, "release loop quit", e);
                    }
                    break;
                }
                default:
                    throw new RuntimeException("unknown message:what=" + msg.what);
            }
        }

        /**
         * Registered with the service in handleOpen. Service calls arrive on binder threads;
         * handleStartPreview and handleStopPreview also call onOpen and onClose directly to replay
         * them.
         */
        EventCallback.Stub cameraStateCallback = new EventCallback.Stub() {

            @Override
            public String getClientPackageName() throws RemoteException {
                if (owner != null && owner.context != null) {
                    return owner.context.getApplicationContext().getPackageName();
                }
                return "";
            }

            // Both flags change before the post, so isStarted already reads true when the
            // listener's onOpen runs. The listener is read again under LOCK on the main thread, so
            // a listener that handleRelease cleared in the meantime is not called.
            @Override
            public void onOpen() throws RemoteException {
                if (owner != null) {
                    synchronized (LOCK) {
                        capturing = true;
                        owner.started = true;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOCK) {
                                    if (owner.eventListener != null) {
                                        owner.eventListener.onOpen();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            // Closes the preview mapping inside LOCK and then frameBufferLock, the same nesting as
            // handleRelease, so onPreviewFrame cannot be reading the mapping while it closes.
            @Override
            public void onClose() throws RemoteException {
                if (owner != null) {
                    synchronized (LOCK) {
                        capturing = false;
                        synchronized (frameBufferLock) {
                            if (frameBuffer != null) {
                                frameBuffer.close();
                                frameBuffer = null;
                            }
                        }
                        owner.started = false;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOCK) {
                                    if (owner.eventListener != null) {
                                        owner.eventListener.onClose();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            // Changes no state; it only forwards the event to the listener on the main thread.
            @Override
            public void onEvent() throws RemoteException {
                if (owner != null) {
                    synchronized (LOCK) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (LOCK) {
                                    if (owner.eventListener != null) {
                                        owner.eventListener.onEvent();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        };
        /**
         * Handed to the service by handleStartRecording. Unlike the event stub it takes no lock.
         * owner.stateCallback is read when the post runs, so a callback cleared by stopRecording
         * or release is skipped.
         */
        ErrorCallback.Stub previewStateCallback = new ErrorCallback.Stub() {
            @Override
            public void onError() throws RemoteException {
                if (owner != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (owner.stateCallback != null) {
                                owner.stateCallback.onError();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPrepared() throws RemoteException {
                if (owner != null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (owner.stateCallback != null) {
                                owner.stateCallback.onPrepared();
                            }
                        }
                    });
                }
            }
        };

        /**
         * A failed or skipped registration leaves sessionHandle as it was, which is 0 on first
         * use, and that keeps later calls inert.
         */
        private void handleOpen() {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive()) {
                try {
                    sessionHandle = cameraService.registerCallback(cameraStateCallback);
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * State is cleared under LOCK first, so callbacks already posted to the main thread find
         * no listener. The service's setMode call then runs outside the lock and is skipped when
         * no session was opened.
         */
        private void handleRelease() {
            synchronized (LOCK) {
                removeAllMessages();
                capturing = false;
                owner.started = false;
                owner.eventListener = null;
                owner.stateCallback = null;
                synchronized (frameBufferLock) {
                    if (frameBuffer != null) {
                        frameBuffer.close();
                        frameBuffer = null;
                    }
                }
                LOCK.notifyAll();
            }
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    cameraService.setMode(sessionHandle);
                } catch (final RemoteException e) {
                }
            }

        }

        /**
         * Example: on the first call capturing is false, so the service is asked to open, and its
         * later onOpen sets capturing. A second call sees capturing true, makes no service call,
         * and runs onOpen locally, so the listener hears onOpen again.
         */
        private void handleStartPreview() {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    if (!capturing) {
                        synchronized (LOCK) {
                            cameraService.open(sessionHandle);
                        }
                    } else {
                        cameraStateCallback.onOpen();
                    }
                } catch (final RemoteException e) {
                }
            }
        }

        /**
         * The closing steps run even when the binder is dead: the flags are cleared and state
         * messages are dropped regardless. With capturing false, onClose is replayed locally, so
         * the listener still gets onClose and the frame buffer is closed.
         */
        private void handleStopPreview() {
            IUVCService cameraService = owner.getRemoteService();
            removeAllMessages();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    if (capturing) {
                        synchronized (LOCK) {
                            cameraService.reset(sessionHandle);
                        }
                    } else {
                        cameraStateCallback.onClose();
                    }
                } catch (final RemoteException e) {
                }

            }
            // Set even if reset threw, so a later start asks the service to open again.
            capturing = false;
            owner.started = false;
            removeStateMessages();
        }

        /**
         * The surface's hashCode is the key the service receives; handleRemoveSurface has to send
         * the same value.
         */
        private void handleAddSurface(Surface surface, boolean isRecordable) {
            if (surface == null) {
                Log.e(TAG, "handle add surface parameter surface is null");
                return;
            }
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    synchronized (LOCK) {
                        cameraService.startPreview(sessionHandle, surface.hashCode(), surface, isRecordable);
                    }
                } catch (final RemoteException e) {
                }

            }

        }

        /**
         * Sends the hashCode that handleAddSurface used, through the service's setPreviewSize.
         */
        private void handleRemoveSurface(Surface surface) {
            if (surface == null) {
                Log.e(TAG, "handle add surface parameter surface is null");
                return;
            }
            IUVCService cameraService = owner.getRemoteService();
            if (cameraService != null && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    synchronized (LOCK) {
                        cameraService.setPreviewSize(sessionHandle, surface.hashCode());
                    }
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Rechecks isCapturing on this thread. The error callback is registered before
         * pausePreview, so events from this start reach stateCallback. When json is present, it
         * goes through getStringValue before pausePreview.
         */
        private void handleStartRecording(String json) {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    if (!cameraService.isCapturing(sessionHandle)) {
                        cameraService.setErrorCallback(sessionHandle, previewStateCallback);
                        if (null != json) {
                            cameraService.getStringValue(sessionHandle, json);
                        }
                        cameraService.pausePreview(sessionHandle);
                    }
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * resumePreview is called only while the service reports capturing; otherwise nothing
         * happens.
         */
        private void handleStopRecording() {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    if (cameraService.isCapturing(sessionHandle)) {
                        cameraService.resumePreview(sessionHandle);
                    }
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * The path goes to the service's setDeviceName; TextUtils.isEmpty rejects both null and a
         * zero-length path.
         */
        private void handleCapturePicture(String path) {
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "handle capture still parameter path is null");
                return;
            }

            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    cameraService.setDeviceName(sessionHandle, path);
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Like handleCapturePicture, but through the service's setName.
         */
        private void handleCaptureScreen(String path) {
            if (TextUtils.isEmpty(path)) {
                Log.e(TAG, "handle capture screen parameter path is null");
                return;
            }
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    cameraService.setName(sessionHandle, path);
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Forwarded to applyProperty; a RemoteException is swallowed, so the caller gets no
         * failure signal.
         */
        private void handleSetFpsRange(int min, int max) {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    cameraService.applyProperty(sessionHandle, min, max);
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Forwarded to the service's setProperty, with failures swallowed as in handleSetFpsRange.
         */
        private void handleSetPreviewSize(int width, int height) {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    cameraService.setProperty(sessionHandle, width, height);
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Called from caller threads and from onPreviewBuffer on a binder thread; returns null
         * when the service is unreachable, the session is not open, or the call throws.
         */
        private Size getPreviewSize() {
            Size size = null;
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    size = cameraService.getPreviewSize(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return size;
        }

        /**
         * A live service's list is returned as is, possibly null; the fallback is used only when
         * the service is unreachable, the session is not open, or the call throws.
         */
        private List<Size> getSupportedPreviewSizes() {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    return cameraService.getSupportedSizes(sessionHandle);
                } catch (final RemoteException e) {
                }

            }

            return Arrays.asList(PREVIEW_SIZES);
        }

        /**
         * Same rules as getSupportedPreviewSizes, with PICTURE_SIZES as the fallback.
         */
        private List<Size> getSupportedPictureSizes() {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    return cameraService.getSupportedPictureSizes(sessionHandle);
                } catch (final RemoteException e) {
                }

            }

            return Arrays.asList(PICTURE_SIZES);
        }

        /**
         * Neither branch runs unless the service is reachable with a session, so otherwise the
         * stored callback and buffer stay as they were. The null branch clears the callback and
         * closes the buffer before detaching. The non-null branch stores the callback and
         * registers a stub; frames flow only after the service calls onPreviewBuffer to share the
         * memory, and then onPreviewFrame for each frame.
         */
        private void handleSetFrameCallback(FrameCallback callback, int format) {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    if (null == callback) {
                        synchronized (frameBufferLock) {
                            frameCallback = null;

                            if (frameBuffer != null) {
                                frameBuffer.close();
                                frameBuffer = null;
                            }

                            cameraService.setStatusCallback(sessionHandle, null, format);
                        }
                    } else {
                        synchronized (LOCK) {
                            synchronized (frameBufferLock) {
                                this.frameCallback = callback;
                            }
                            cameraService.setStatusCallback(sessionHandle, new IPreviewCallback.Stub() {

                                @Override
                                public void onPreviewBuffer(ParcelFileDescriptor fd) throws RemoteException {
                                    synchronized (frameBufferLock) {
                                        Size size = getPreviewSize();
                                        if (null == size) {
                                            Log.e(TAG, "getPreviewSize is null");
                                            return;
                                        }
                                        // NV21 frame: width * height * 1.5 bytes
                                        frameSize = size.width * size.height * 3 / 2;
                                        frameBuffer = MemoryFiles.wrap(fd, frameSize, 1);
                                    }
                                }

                                @Override
                                public void onPreviewFrame() throws RemoteException {
                                    synchronized (frameBufferLock) {
                                        // frameSize stays 0 until onPreviewBuffer succeeds.
                                        if (frameSize <= 0) {
                                            Log.e(TAG, "frameSize zero");
                                            return;
                                        }

                                        if (null == frameBuffer) {
                                            Log.e(TAG, "Memory File is null");
                                            return;
                                        }

                                        byte[] data = new byte[frameSize];
                                        try {
                                            int ret = frameBuffer.readBytes(data, 0, 0, frameSize);

                                            // readBytes returns the number of bytes read; 0 or
                                            // less means nothing is delivered for this frame.
                                            if (ret > 0) {
                                                if (frameCallback != null) {
                                                    frameCallback.onFrame(data);
                                                }
                                            } else {
                                                Log.e(TAG, "handleSetFrameCallback#onFrameAvailable ret = " + ret);
                                            }
                                        } catch (IOException e) {
                                            Log.e(TAG, "", e);
                                        }
                                    }
                                }
                            }, format);
                        }
                    }
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Each call registers a fresh stub whose width, height, mapping and bytes belong to that
         * request alone. The shutter callback fires on the binder thread in onPictureFrame; raw
         * and JPEG delivery run later on the executor.
         */
        private void handleTakePicture(ShutterCallback shutterCallback, DataCallback rawCallback, DataCallback jpegCallback) {
            IUVCService cameraService = owner.getRemoteService();
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    cameraService.setFrameCallback(sessionHandle,
                            new IPictureCallback.Stub() {

                                int width = 0;
                                int height = 0;
                                int frameSize = 0;
                                MemoryFile memoryFile;
                                byte[] frameBytes;

                                @Override
                                public void onPictureBuffer(ParcelFileDescriptor fd, int width,
                                               int height)
                                        throws RemoteException {
                                    // Width and height are stored outside frameLock; the runnable
                                    // reads them under it.
                                    this.width = width;
                                    this.height = height;
                                    synchronized (frameLock) {
                                        // Example with the fallback picture size 3264x2448:
                                        // 7990272 pixels, times 3 is 23970816, and halved that is
                                        // 11985408 bytes.
                                        frameSize = width * height * 3 / 2;
                                        memoryFile = MemoryFiles.wrap(fd, frameSize, 1);
                                    }
                                }

                                @Override
                                public void onPictureFrame() throws RemoteException {
                                    synchronized (frameLock) {
                                        if (null == memoryFile) {
                                            Log.e(TAG, "Memory File is null");
                                            return;
                                        }

                                        // The shutter callback runs before the copy, while
                                        // frameLock is held.
                                        if (null != shutterCallback) {
                                            shutterCallback.onShutter();
                                        }

                                        // A new array for each frame; the runnable reads this
                                        // field when it runs rather than a captured copy.
                                        frameBytes = new byte[frameSize];
                                        try {
                                            int ret = memoryFile.readBytes(frameBytes, 0, 0, frameSize);

                                            if (ret > 0) {
                                                // The runnable waits for frameLock, which this
                                                // method releases when it returns, so delivery
                                                // starts only after the copy is finished.
                                                executor.execute(runnable);
                                            } else {
                                                Log.e(TAG, "handleTakePicture#onFrameAvailable ret = " + ret);
                                                // On a failed read the mapping is closed here,
                                                // because the runnable that would otherwise close it
                                                // is not scheduled.
                                                if (memoryFile != null) {
                                                    memoryFile.close();
                                                    memoryFile = null;
                                                }
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                }

                                // Delivers the raw frame and its JPEG encoding off the binder thread.
                                private Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (frameLock) {
                                            ByteArrayOutputStream bos = null;
                                            try {
                                                // The raw data is the NV21 bytes exactly as copied,
                                                // delivered before JPEG encoding starts.
                                                if (rawCallback != null) {
                                                    rawCallback.onData(frameBytes);
                                                }

                                                if (jpegCallback != null) {
                                                    // Encodes the whole frame, from 0,0 to width,height,
                                                    // at quality 90, and jpegCallback receives a fresh
                                                    // array from toByteArray. Both callbacks run on an
                                                    // executor thread, not the main thread.
                                                    YuvImage img = new YuvImage(frameBytes, ImageFormat.NV21, width, height, null);
                                                    bos = new ByteArrayOutputStream();
                                                    img.compressToJpeg(new Rect(0, 0, width, height), 90, bos);
                                                    jpegCallback.onData(bos.toByteArray());
                                                }

                                            } catch (Exception e) {
                                                // Exceptions from either callback or from the
                                                // encoder are logged, not rethrown.
                                                Log.e(TAG, "", e);
                                            } finally {
                                                if (bos != null) {
                                                    try {
                                                        bos.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // The mapping is closed whether or not delivery
                                                // failed, so a later onPictureFrame without a new
                                                // onPictureBuffer logs and returns.
                                                if (memoryFile != null) {
                                                    memoryFile.close();
                                                    memoryFile = null;
                                                }
                                            }
                                        }
                                    }
                                };


                            });
                } catch (final RemoteException e) {
                }

            }
        }

        /**
         * Same guards as getPreviewSize; returns null on any failure.
         */
        private CameraCapability getCapability() {
            IUVCService cameraService = owner.getRemoteService();
            CameraCapability capability = null;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    capability = cameraService.getCapability(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return capability;
        }

        /**
         * Returns the service's applyAeData result, or -1 when the call is skipped or throws.
         */
        private int applyAeData(CameraAeData data) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.applyAeData(sessionHandle, data);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns null when the call is skipped or throws.
         */
        private CameraAeData getAeData() {
            IUVCService cameraService = owner.getRemoteService();
            CameraAeData data = null;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    data = cameraService.getAeData(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return data;
        }

        /**
         * Returns the service's applyAfData result, or -1.
         */
        private int handleSetAfData(CameraAfData data) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.applyAfData(sessionHandle, data);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        private int handleGetAfData(CameraAfData data) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.setAfData(sessionHandle, data);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Sends the mode to the service's queryParam and returns its int result, or -1.
         */
        private int handleSetFocusMode(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.queryParam(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getStatus result, or -1 when skipped or failed.
         */
        private int getBrightness() {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getStatus(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getFormat result, or -1.
         */
        private int getContrast() {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getFormat(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getMode result, or -1.
         */
        private int getSaturation() {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getMode(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Passes the value to the service's queryRange and returns its result, or -1.
         */
        private int setBrightness(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.queryRange(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getFps result, or -1.
         */
        private int getSharpness() {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getFps(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Passes the value to the service's getMinValue and returns its result, or -1.
         */
        private int setContrast(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getMinValue(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getDefault result, or -1.
         */
        private int getHue() {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getDefault(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Passes the value to the service's getCurrent and returns its result, or -1.
         */
        private int setSaturation(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getCurrent(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getStep result, or -1.
         */
        private int getExposure() {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getStep(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Passes the value to the service's getRange and returns its result, or -1.
         */
        private int setSharpness(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getRange(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Passes the value to the service's getValueOf and returns its result, or -1.
         */
        private int setHue(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    ret = cameraService.getValueOf(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Unlike the others, this skips the binder liveness check. A call on a dead binder throws
         * DeadObjectException, which is a RemoteException and is caught here, so the result is
         * still -1.
         */
        private int setExposure(int value) {
            IUVCService cameraService = owner.getRemoteService();
            int ret = -1;
            if (null != cameraService && sessionHandle != 0) {
                try {
                    ret = cameraService.getFlagsOf(sessionHandle, value);
                } catch (final RemoteException e) {
                }

            }
            return ret;
        }

        /**
         * Returns the service's getExif result, or null when skipped or failed.
         */
        private CameraExif getExif() {
            IUVCService cameraService = owner.getRemoteService();
            CameraExif exif = null;
            if (null != cameraService && cameraService.asBinder().isBinderAlive() && cameraService.asBinder().isBinderAlive() && sessionHandle != 0) {
                try {
                    exif = cameraService.getExif(sessionHandle);
                } catch (final RemoteException e) {
                }

            }
            return exif;
        }
    }

    /**
     * Carries the three takePicture callbacks in one Message.obj; any field may be null.
     */
    private static final class PictureCallbacks {
        ShutterCallback shutterCallback;
        DataCallback rawCallback;
        DataCallback jpegCallback;
    }
}
