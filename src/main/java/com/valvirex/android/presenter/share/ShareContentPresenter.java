/*
 * Runs local screen sharing in a call and tracks local and remote content-sharing state. The
 * constructor binds and starts RecordService and creates a 1280×720 ContentFrameSender; once
 * bound, every captured frame goes to that sender and to NativeDataSourceManager under contentId.
 * Starting a share goes requestScreenShare, overlay permission check, the system screen-capture
 * prompt, then onActivityResult, which starts recording and asks the call service to start the
 * dual stream. handleDualStreamStateChanged then updates the share flags and floating window
 * according to streamMode, and callers read those flags through the getters.
 */
package com.valvirex.android.presenter.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.log.L;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.utils.PrefsUtils;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.call.BasePresenter;
import com.valvirex.android.recordingscreen.ContentFrameSender;
import com.valvirex.android.recordingscreen.FrameListener;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.recordingscreen.floatdialog.FloatingWindowListener;
import com.valvirex.android.recordingscreen.floatdialog.FloatingWindowManager;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.utils.ToastUtil;

import app.service.IServiceAIDL;

import vulture.module.DeviceHelper;
import vulture.module.call.nativemedia.NativeDataSourceManager;

public class ShareContentPresenter extends BasePresenter {

    private static final String TAG = "ShareContentPresenter";

    /**
     * 当前是否正在共享
     */
    private boolean sharingScreen = false;
    /**
     * Set true by a local cancel and false by a local stop; together with shareCanceled it makes
     * up isShareActive.
     */
    private boolean floatDialogShowing = false;
    private boolean remoteSharing = false;
    private boolean shareCanceled = false;
    /**
     * Only changed and read through its setter and getter.
     */
    private boolean pendingShare = false;
    private String contentId;
    /**
     * Chosen by setSharingMode; handleDualStreamStateChanged reads 3 as remote sharing and 0 as
     * local sharing and ignores other values.
     */
    private int streamMode;
    private int callIndex;

    private ContentFrameSender screenRecorder;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private RecordService recordService;
    /**
     * Latest frame delivered by RecordService, also handed to screenRecorder.
     */
    private byte[] frameData;
    private CallAidlService shareListener;
    Activity activity;

    public ShareContentPresenter(BaseActivity activity, int callIndex, String contentId,
            CallAidlService listener) {
        this.activity = activity;
        this.shareListener = listener;
        this.contentId = contentId;
        this.callIndex = callIndex;
        initRecordingScreen();
    }

    private void initRecordingScreen() {
        L.i(TAG, "initRecordingScreen!");
        // Up to KITKAT nothing is set up: projectionManager stays null and no service is bound,
        // which release relies on to skip unbinding.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ) {
            return;
        }
        projectionManager = (MediaProjectionManager) activity
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // The permission requests are asynchronous; setup continues whether or not they are
        // granted, and results go to the activity.
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RecordService.REQUEST_CODE_STORAGE_PERMISSION);
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    RecordService.REQUEST_CODE_AUDIO_PERMISSION);
        }
        // Binding gives the presenter the service instance through serviceConnection; starting it
        // as well keeps it running apart from the binding.
        Intent intent = new Intent(activity, RecordService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        activity.startService(intent);
        if (screenRecorder == null) {
            int videoWidth = 1280;
            int videoHeight = 720;
            screenRecorder = new ContentFrameSender(videoWidth, videoHeight, contentId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void requestScreenShare() {
        // Only SDK levels above LOLLIPOP proceed; below M the overlay permission is assumed, from
        // M on it is checked, and capture starts only when the check returns true. Older levels
        // get a tip toast.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkOverlayPermission();
            L.i(TAG, "has float screen permission:"+hasPermission);
            if(hasPermission) {
                startScreenCapture();
            }
        } else {
            ToastUtil.showToast(activity, activity.getString(R.string.sharescreen_tips), Toast.LENGTH_LONG);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkOverlayPermission() {
        // Returns true only when capture may start now. On devices flagged by
        // DeviceHelper.isVivoPhone(), a set dialog-shown preference makes it show the settings
        // dialog handled by ShareDialogCallback and return false; otherwise it returns true.
        // Elsewhere, without overlay permission it opens the overlay settings with request code
        // 1120, answered in onActivityResult, and returns false.
        boolean result = false;
        if(DeviceHelper.isVivoPhone()) {
            L.i(TAG, "current is vivo phone:"+Settings.canDrawOverlays(activity));
            result = PrefsUtils.getInstance().isDialogShown(activity);
            if(result) {
                DialogUtil.showSettingPermissionDialog(activity, ShareDialogCallback.create(this));
            }
            result = !result;
        } else if (!Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1120);
        } else {
            result = true;
        }
        return result;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
        // The frame sender keeps its own id, so it is updated too; the native content push reads
        // the field on each frame.
        if (screenRecorder != null) {
            screenRecorder.setContentId(contentId);
        }
    }

    public void stopRecording() {
        // Only brings the task to the front through the bound service; the service's stopRecording
        // is not called.
        if(recordService != null) {
            recordService.moveTaskToFront();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void startScreenCapture() {
        // Acts as a toggle: a running recording is stopped and reported as not recording,
        // otherwise the system capture prompt opens and its answer arrives in onActivityResult.
        // Package-private so ShareDialogCallback can call it; if the service is not yet bound
        // nothing happens beyond the log.
        if (recordService != null) {
            if (recordService.isRecording()) {
                L.i(TAG, "recordService is isRunning");
                recordService.stopRecording();
                if(shareListener != null) {
                    shareListener.onScreenRecordStateChanged(false);
                }
            } else {
                Intent captureIntent = projectionManager.createScreenCaptureIntent();
                activity.startActivityForResult(captureIntent, RecordService.REQUEST_CODE_SCREEN_CAPTURE);
            }
        } else {
            L.i(TAG, "recordService is null");
        }
    }

    public void stopSharing() {
        // Tells the call service to stop the dual stream with state 0 before stopping the
        // recording.
        notifyShareState(0);
        if (recordService != null) {
            recordService.stopRecording();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleDualStreamStateChanged(Bundle jsonObject) {
        // Bundle.getInt returns 0 for a missing key, so an absent state is handled as a stop. The
        // bundle's callIndex shadows the field and is only logged, and the branch follows the
        // stored streamMode, not the bundle's mode.
        int dualStreamState = jsonObject.getInt("dualStreamState");
        int dualStreamMode = jsonObject.getInt("dualStreamMode");
        int callIndex = jsonObject.getInt("callIndex");
        int dualStreamType = jsonObject.getInt("dualStreamType");
        String dualStreamReason = jsonObject.getString("dualStreamReason");
        L.i(TAG, "handleDualStreamStateChanged, callIndex = " + callIndex + "  state =" + dualStreamState
                + "  mode =" + dualStreamMode +"   type:" + dualStreamType + "  reason =" + dualStreamReason);

        if (streamMode == 3) {
            // Remote mode: state 2 marks remote sharing and notifies the listener, 0 clears both
            // flags after notifying, 3 records a cancel, any other value just clears remote
            // sharing.
            if (dualStreamState == 2) {
                remoteSharing = true;
                if (shareListener != null) {
                    shareListener.onRemoteContentStarted();
                }
            } else if (dualStreamState == 0) {
                if (shareListener != null) {
                    shareListener.onRemoteContentStopped();
                }
                remoteSharing = false;
                shareCanceled = false;
            } else if (dualStreamState == 3) {
                //取消共享
                remoteSharing = false;
                shareCanceled = true;
            } else {
                remoteSharing = false;
            }
        } else if (streamMode == 0) {
            // Local mode: on 2 the share is marked active and the floating window shown; on 0 and
            // 3 the listener is told the share finished directly when no floating window listener
            // is registered, otherwise the window is dismissed. A cancel (3) sets
            // floatDialogShowing true, a stop (0) sets it false.
            if (dualStreamState == 2) {
                if (shareListener != null) {
                    shareListener.onLocalShareStarted();
                }
                sharingScreen = true;
                resumeFloatDialog();
            } else if (dualStreamState == 0) {
                if (shareListener != null) {
                    shareListener.onLocalShareStopped();
                }
                sharingScreen = false;
                floatDialogShowing = false;
                if (FloatingWindowManager.getListener() == null) {
                    if (shareListener != null) {
                        shareListener.onShareFinished();
                    }
                } else {
                    FloatingWindowManager.dismissFloatingWindow();
                }
            } else if (dualStreamState == 3) {
                //取消共享
                if (FloatingWindowManager.getListener() == null) {
                    if (shareListener != null) {
                        shareListener.onShareFinished();
                    }
                } else {
                    FloatingWindowManager.dismissFloatingWindow();
                }
                sharingScreen = false;
                floatDialogShowing = true;
            } else {
                sharingScreen = false;
            }
        }

        L.i(TAG, "handleDualStreamStateChanged : isSharingScreen:" + sharingScreen);
    }

    @Override
    public void moveToBackground() {
        // Only while recording: hides the floating window, moves the task to the back and tells
        // the listener.
        if(recordService != null && recordService.isRecording()) {
            recordService.hideFloatingWindow();
            activity.moveTaskToBack(false);
            if(shareListener != null) {
                shareListener.onMovedToBackground();
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void release() {
        super.release();
        // The service reference is dropped but the service itself is not stopped here.
        if (recordService != null) {
            recordService = null;
        }
        try{
            // projectionManager is non-null only when initRecordingScreen bound the service, so
            // unbinding is skipped on older SDKs; unbind failures are ignored.
            if(projectionManager!= null && serviceConnection != null && activity != null) {
                activity.unbindService(serviceConnection);
            }
        }catch (Exception e){

        }
        if (screenRecorder != null) {
            screenRecorder.stop();
        }
        sharingScreen = false;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Get the metrics of the screen
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            RecordService.LocalBinder binder = (RecordService.LocalBinder) service;

            recordService = binder.getService();
            // The service is configured with a fixed 1280×720 size; density is truncated to an
            // int, so 2.75 becomes 2.
            int screenWidth = 1280;
            int screenHeight = 720;
            float density = activity.getResources().getDisplayMetrics().density;

            recordService.setDisplayParams(screenWidth, screenHeight, (int) density);
            FrameListener refreshData = new FrameListener() {
                @Override
                public void onFrame(byte[] imageBytes, int width, int height) {
                    try {
                        L.i("refreshData", "refreshData callBack:" + contentId + "  frame:" + imageBytes);
                        frameData = imageBytes;
                        screenRecorder.setFrame(frameData);
                        // The native push uses the array length as the data size, the reported
                        // width but a fixed height of 720; frames arriving while contentId is null
                        // only reach screenRecorder. Exceptions are printed per frame and do not
                        // stop later frames.
                        if (contentId != null) {
                            NativeDataSourceManager.putContentData(contentId, imageBytes, imageBytes.length, width, 720, 0, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            recordService.setFrameListener(refreshData);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void resumeFloatDialog() {
        // Only while recording and marked as sharing: the app goes to the background and the
        // floating window appears. Action code 0 also reports the share as finished; every action
        // brings the task back to the front.
        if(recordService != null && recordService.isRecording() && sharingScreen) {
            activity.moveTaskToBack(true);
            recordService.showFloatingWindow(new FloatingWindowListener(){
                @Override
                public void onFloatingAction(int code) {
                    if(code == 0) {
                        if(shareListener != null) {
                            shareListener.onShareFinished();
                        }
                    }
                    if(recordService != null) {
                        recordService.moveTaskToFront();
                    }
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1120 is the overlay settings request from checkOverlayPermission; if permission is now
        // granted the same toggle as startScreenCapture runs, otherwise nothing happens.
        if (requestCode == 1120) {
            if (!Settings.canDrawOverlays(activity)) {
               return;
            } else {
                if(recordService != null) {
                    if (recordService.isRecording()) {
                        recordService.stopRecording();
                        if(shareListener != null) {
                            shareListener.onScreenRecordStateChanged(false);
                        }
                    } else {
                        Intent captureIntent = projectionManager.createScreenCaptureIntent();
                        activity.startActivityForResult(captureIntent, RecordService.REQUEST_CODE_SCREEN_CAPTURE);
                    }
                }
            }
        } else if (requestCode == RecordService.REQUEST_CODE_SCREEN_CAPTURE) {
            // A declined capture prompt leaves recording off. On success the projection is handed
            // to the service and recording starts; the state change and setSharingMode(0) happen
            // only when shareListener is set.
            if (resultCode != Activity.RESULT_OK) {
                return;
            } else {
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                recordService.setMediaProjection(mediaProjection);
                recordService.startRecording();
                if(shareListener != null) {
                    shareListener.onScreenRecordStateChanged(true);
                    setSharingMode(0);
                }
            }
        }
    }

    public void setSharingMode(int mode) {
        // streamMode is stored before the start request so later state callbacks take the local
        // branch for mode 0. The start uses the current callIndex with 2 as its second argument;
        // RemoteException is printed.
        setStreamMode(mode);
        if (getService() != null) {
            try {
                getService().dualStreamStart(callIndex, 2, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void cancelShare() {
        // Stops the dual stream with state 3, the value handleDualStreamStateChanged treats as a
        // cancel.
        notifyShareState(3);
    }
    public void notifyShareState(int state) {
        if (getService() != null) {
            try {
                getService().dualStreamStop(callIndex, 2, state);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void setListener(IServiceAIDL listener) {
        // Stores the AIDL interface in the inherited aidlService field.
        aidlService = listener;
    }

    public boolean isSharingScreen() {
        return sharingScreen;
    }

    public void setSharingScreen(boolean sharingScreen) {
        this.sharingScreen = sharingScreen;
    }

    public boolean isFloatDialogShowing() {
        return floatDialogShowing;
    }

    public void setFloatDialogShowing(boolean floatDialogShowing) {
        this.floatDialogShowing = floatDialogShowing;
    }

    public boolean isRemoteSharing() {
        return remoteSharing;
    }

    public void setRemoteSharing(boolean remoteSharing) {
        this.remoteSharing = remoteSharing;
    }

    public boolean isShareCanceled() {
        return shareCanceled;
    }

    public void setShareCanceled(boolean shareCanceled) {
        this.shareCanceled = shareCanceled;
    }

    public int getStreamMode() {
        return streamMode;
    }

    public void setStreamMode(int streamMode) {
        this.streamMode = streamMode;
    }

    public boolean isPendingShare() {
        return pendingShare;
    }

    public void setPendingShare(boolean pendingShare) {
        this.pendingShare = pendingShare;
    }

    public void setCallIndex(int callIndex) {
        // Later start and stop requests use the new index.
        this.callIndex = callIndex;
    }

    public boolean isShareActive() {
        // True after a cancel: a local cancel sets floatDialogShowing, a remote one sets
        // shareCanceled; a stop (state 0) in either mode clears the flag that mode owns.
        return floatDialogShowing || shareCanceled;
    }
}
