/*
 * Wraps runtime-permission requests made through RxPermissions for a FragmentActivity. On a denial
 * it shows a NemoPromptDialog: one callback opens this app's system settings page and the other
 * kills the process. The single-permission helpers return an Observable that runs only when the
 * caller subscribes. requestMustPermission subscribes on its own and chains its requests in a
 * fixed order: storage write, then phone state, then write settings. Phone state is asked only
 * after storage is granted or already held, and write settings only after this chain's phone-state
 * request is granted. The static isPermissionWindowsShowing flag keeps a second chain from
 * starting while one is open.
 */
package com.valvirex.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Permission request utils
 */
public class PermissionUtils {

    /**
     * Shared by every request in this class. It is set before a request opens and cleared on a
     * storage or phone-state grant, on a write-settings result, or when either prompt button is
     * clicked. While it is set,
     * requestMustPermission and the chained requests do nothing.
     */
    private static boolean isPermissionWindowsShowing = false;

    /**
     * Asks for read access to external storage; nothing happens until the returned Observable is
     * subscribed, and it emits true only on a grant.
     */
    public static Observable<Boolean> requestExternalStoragePermission(final FragmentActivity activity) {
        return requestPermission(activity, R.string.permission_sdcard_tips, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Audio and camera share one tip text, so a denial of either shows the same explanation.
     */
    public static Observable<Boolean> requestAudioPermission(final FragmentActivity activity) {
        return requestPermission(activity,
                R.string.permission_camera_and_audio_tips,
                Manifest.permission.RECORD_AUDIO);
    }

    public static Observable<Boolean> requestCameraPermission(final FragmentActivity activity) {
        return requestPermission(activity,
                R.string.permission_camera_and_audio_tips,
                Manifest.permission.CAMERA);
    }

    /**
     * Requests all given permissions together; RxPermissions emits one Boolean that is true only
     * if every one is granted. On false, the map shows the settings-or-quit prompt as a side
     * effect and still passes false downstream. It never sets isPermissionWindowsShowing, but
     * either prompt callback clears it.
     */
    private static Observable<Boolean> requestPermission(final FragmentActivity activity,
                                                 @StringRes final int tipMessageRes, final String... permissions) {
        final RxPermissions rxPermissions = new RxPermissions(activity);
        return rxPermissions
                .request(permissions)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            // Both callbacks clear the shared flag first, so a later
                            // requestMustPermission is not blocked; one sends the user to this
                            // app's settings page, the other ends the process.
                            NemoPromptDialog.newInstance(activity.getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    isPermissionWindowsShowing = false;
                                    gotoPermissionSettings(activity);
                                }
                            }, new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    isPermissionWindowsShowing = false;
                                    killMyself();
                                }
                            }, activity.getString(R.string.permission_request),activity
                                    .getString(tipMessageRes), R.string.sure, R.string.action_cancel);
                        }
                        return aBoolean;
                    }
                });
    }

    public static void requestMustPermission(final FragmentActivity activity, final PermissionRequestCallback permissionRequestCallback) {
        // Runs only on Android 6.0 (M) and above and only when no request in this chain has a
        // window open; otherwise it returns without calling the callback.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermissionWindowsShowing) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                final RxPermissions rxPermissions = new RxPermissions(activity);
                // Set before subscribing, so a second call that arrives while the system dialog is
                // up returns at once.
                isPermissionWindowsShowing = true;
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The flag is cleared before the phone-state step because
                        // requestPhoneStatePermission will not start while it is set. The callback
                        // can therefore fire twice in one chain: true here, then again with the
                        // phone-state result.
                        if (aBoolean) {
                            isPermissionWindowsShowing = false;
                            if (permissionRequestCallback != null) {
                                permissionRequestCallback.onResult(aBoolean);
                            }
                            requestPhoneStatePermission(activity,permissionRequestCallback);
                        } else {
                            // On a denial the flag stays set until a prompt callback runs, and the
                            // phone-state step is skipped.
                            if (permissionRequestCallback != null) {
                                permissionRequestCallback.onResult(aBoolean);
                            }
                            NemoPromptDialog.newInstance(activity.getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    isPermissionWindowsShowing = false;
                                    gotoPermissionSettings(activity);
                                }
                            }, new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    isPermissionWindowsShowing = false;
                                    killMyself();
                                }
                            }, activity.getString(R.string.permission_request),activity
                                    .getString(R.string.permission_sdcard_tips), R.string.sure, R.string.action_cancel);
                        }
                    }
                });
            } else {
                // Storage is already held, so the chain goes straight to phone state without
                // calling back for storage.
                requestPhoneStatePermission(activity, permissionRequestCallback);
            }
        }
    }

    /**
     * If phone state is already granted or the flag is set, this returns without a request,
     * without calling the callback and without reaching the write-settings step.
     */
    private static void requestPhoneStatePermission(final FragmentActivity activity, final PermissionRequestCallback permissionRequestCallback) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !isPermissionWindowsShowing) {
                final RxPermissions rxPermissions = new RxPermissions(activity);
                isPermissionWindowsShowing = true;
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // The flag is cleared before requestWriteSettingPermission for the same
                        // reason as in the storage step, and that step starts before true is
                        // reported to the callback.
                        if (aBoolean) {
                            isPermissionWindowsShowing = false;
                            requestWriteSettingPermission(activity);
                            if (permissionRequestCallback != null) {
                                permissionRequestCallback.onResult(aBoolean);
                            }
                        } else {
                            if (permissionRequestCallback != null) {
                                permissionRequestCallback.onResult(aBoolean);
                            }
                            NemoPromptDialog.newInstance(activity.getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    isPermissionWindowsShowing = false;
                                    gotoPermissionSettings(activity);
                                }
                            }, new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    isPermissionWindowsShowing = false;
                                    killMyself();
                                }
                            }, activity.getString(R.string.permission_request),activity
                                    .getString(R.string.permission_phone_state_tips), R.string.sure, R.string.action_cancel);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reached only after a phone-state grant; it clears the flag on any result and reports nothing
     * to a caller.
     */
    private static void requestWriteSettingPermission(FragmentActivity activity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED && !isPermissionWindowsShowing) {
                final RxPermissions rxPermissions = new RxPermissions(activity);
                isPermissionWindowsShowing = true;
                rxPermissions.request(Manifest.permission.WRITE_SETTINGS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        isPermissionWindowsShowing = false;
                        L.i("write setting granted");
                    }
                });
            }
        }
    }

    /**
     * Requests one named permission on Android 6.0 and above and passes the result to the
     * callback. It neither reads nor sets isPermissionWindowsShowing and shows no prompt. If the
     * permission is already held, or on older versions, the callback is not called.
     */
    public static void requestExternalStoragePermission(FragmentActivity activity, String permission, final PermissionRequestCallback permissionRequestCallback) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final RxPermissions rxPermissions = new RxPermissions(activity);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                rxPermissions.request(permission).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (permissionRequestCallback != null) {
                                permissionRequestCallback.onResult(aBoolean);
                            }
                        } else {
                            if (permissionRequestCallback != null) {
                                permissionRequestCallback.onResult(aBoolean);
                            }
                        }
                    }
                });
            }
        }
    }


    public interface PermissionRequestCallback {
        void onResult(boolean isGranted);
    }

    /**
     * Ends this app's own process at once by its pid; the second callback of every denial prompt
     * calls it.
     */
    public static void killMyself() {
        Process.killProcess(Process.myPid());
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent();
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package URI naming this app opens the settings screen on this app's own details page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
