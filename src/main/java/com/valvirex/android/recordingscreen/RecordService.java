/*
 * Mirrors the screen through a MediaProjection into an ImageReader and delivers the RGBA bytes to
 * a FrameListener; it also shows a floating overlay and can bring the call activity forward.
 * Callers bind and get the instance through LocalBinder. setMediaProjection must be called before
 * startRecording, and setFrameListener before the first image arrives. Image callbacks and the
 * delivery loop both run on the Handler made in onCreate. Each new image replaces frameData and
 * posts MSG_CAPTURE, which resends that frame every 500 ms until a newer image or stopRecording.
 */
package com.valvirex.android.recordingscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.log.L;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.recordingscreen.floatdialog.FloatingWindowListener;
import com.valvirex.android.recordingscreen.floatdialog.FloatingWindowManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RecordService extends IntentService {
    private static final String TAG = "RecordService";
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 101;
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 102;
    public static final int REQUEST_CODE_AUDIO_PERMISSION = 103;
    public static final int REQUEST_CODE_APP_SETTINGS = 104;
    /**
     * Default capture size, replaced by setDisplayParams; readImage also overwrites width with
     * each image's row stride in pixels.
     */
    private int width = 1280;
    private int height = 720;
    private int dpi;
    private boolean recording;
    private MediaProjection mediaProjection;
    private Surface surface;
    private Handler handler;
    private VirtualDisplay virtualDisplay;
    /**
     * Latest image bytes, row padding included, kept so MSG_CAPTURE can resend them.
     */
    private byte[] frameData;
    private static final int MSG_CAPTURE = 1;
    private static final int MSG_STOP = 2;
    private FrameListener frameListener;
    private volatile Object lock = new Object();
    ImageReader imageReader;

    public RecordService() {
        super("RecordService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    public class LocalBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super is not called, so intents never reach IntentService's worker, matching the empty
        // onHandleIntent; START_STICKY asks the system to recreate the service if killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built with no explicit Looper during onCreate, so it uses the main thread's looper; all
        // capture callbacks run there.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CAPTURE:
                        if (frameData != null) {
                            // Resends the same frame every 500 ms while the screen is static;
                            // readImage clears queued MSG_CAPTURE before posting, so only one loop
                            // runs.
                            frameListener.onFrame(frameData, width, height);
                            handler.sendEmptyMessageDelayed(MSG_CAPTURE, 500);
                        }
                        break;
                    // Also removes any MSG_CAPTURE posted after stopRecording's own removal.
                    case MSG_STOP: {
                        handler.removeMessages(MSG_CAPTURE);
                    }

                }
                return true;
            }
        });
        recording = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "createVirtualDisplay:onDestroy");
        stopRecording();
        if (imageReader != null) {
            imageReader.close();
        }
    }


    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setDisplayParams(int screenWidth, int screenHeight, int screenDpi) {
        this.width = screenWidth;
        this.height = screenHeight;
        this.dpi = screenDpi;
    }

    public boolean startRecording() {
        // Returns false and does nothing when no projection is set or capture already runs.
        if (mediaProjection == null || recording) {
            return false;
        }
        createVirtualDisplay();
        recording = true;
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecording() {
        if (!recording) {
            return false;
        }
        // recording is cleared first so a repeated call returns false; the display, reader and
        // projection are then released and the loop stopped. A stopped projection cannot create
        // another display, so a new one must be set before startRecording.
        recording = false;
        virtualDisplay.release();
        if (imageReader != null) {
            imageReader.close();
        }
        mediaProjection.stop();
        if (handler != null) {
            handler.removeMessages(MSG_CAPTURE);
            handler.sendEmptyMessage(MSG_STOP);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("WrongConstant")
    private void createVirtualDisplay() {
        Log.i(TAG, "createVirtualDisplay:" + width + "  " + height + "  " + dpi);
        // Up to three RGBA_8888 images of the display size; the listener runs on the service
        // handler.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 3);
        surface = imageReader.getSurface();
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                readImage(reader);
            }
        }, handler);
        // AUTO_MIRROR copies the default display's content into the reader surface at the
        // configured size and dpi.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                surface, new VirtualDisplay.Callback() {
                    @Override
                    public void onPaused() {
                        super.onPaused();
                    }

                    @Override
                    public void onResumed() {
                        super.onResumed();
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        Log.i(TAG, "createVirtualDisplay:onStopped");
                    }
                }, handler);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void readImage(ImageReader reader) {
        try {
            // Returns the newest image and drops older ones, or null when none is ready.
            Image image = reader.acquireLatestImage();
            if (image == null || image.getPlanes() == null || image.getPlanes()[0].getBuffer() == null) {
                return;
            }
            //清除掉阻塞的消息
            handler.removeMessages(MSG_CAPTURE);
            final Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            // The array length is the buffer capacity, which includes padding at the end of rows.
            byte[] data = new byte[buffer.capacity()];
            buffer.get(data);
            // Width becomes the row stride in pixels so rows with padding can be walked. Example:
            // rowStride 5184 and pixelStride 4 give 1296, though the display is 1280 wide. A zero
            // stride keeps the old width. The value persists after stopping, so a later
            // startRecording uses it unless setDisplayParams is called again.
            width = planes[0].getRowStride() > 0 && planes[0].getPixelStride() > 0 ? planes[0].getRowStride() / planes[0].getPixelStride() : width;
            frameData = data;
            // Frees one of the reader's three slots; the data was already copied out.
            image.close();
            handler.sendEmptyMessage(MSG_CAPTURE);
        } catch (Exception e) {
        }

    }


    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showFloatingWindow(FloatingWindowListener listener) {
        // Skipped while this app's process is foreground or a window already shows; posted to the
        // handler so the view is added on the main thread.
        if (isAppForeground(MobileApplication.getAppContext()) || FloatingWindowManager.isShowing()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                FloatingWindowManager.showFloatingWindow(getApplicationContext(), listener);
            }
        });

    }

    public void moveTaskToFront() {
        L.i("RecordService", "moveTaskToFront!");

        // NEW_TASK is required when starting an activity from a service context; the MAIN action
        // and LAUNCHER category make it match a launcher start.
        Intent tempIntent = new Intent(this, CallActivity.class);
        tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        tempIntent.setAction(Intent.ACTION_MAIN);
        tempIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(tempIntent);
    }


    public void hideFloatingWindow() {
        FloatingWindowManager.removeFloatingWindow(getApplicationContext());
    }

    /**
     * True when the top task's package is among the home-screen packages; getRunningTasks(1)
     * returns at most one task.
     */
    private boolean isLauncherForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> infos = activityManager.getRunningTasks(1);
        List<String> packages = getLauncherPackages();
        String currentPackage = infos.get(0).topActivity.getPackageName();
        if (packages.contains(currentPackage)) {
            return true;
        }
        return false;
    }

    /**
     * Gathers the package of every activity answering ACTION_MAIN with CATEGORY_HOME; a package
     * can appear more than once.
     */
    private List<String> getLauncherPackages() {
        List<String> packageNames = new ArrayList<>();
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolves = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolve : resolves) {
            packageNames.add(resolve.activityInfo.packageName);
        }
        return packageNames;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isAppForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            Log.d(TAG, "runningAppProcessInfoList is null!");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.processName.equals(context.getPackageName()) && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
