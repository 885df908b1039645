/*
 * Places an outgoing call for a dialed number. A public entry point stores the number, password,
 * live id, mute settings and call options in fields, makes sure CAMERA and RECORD_AUDIO are
 * granted (asking at runtime on Android M and later), then asks MeetingManager for the number's
 * call URL info. The reply decides the path: PSTN numbers only get a toast, password-protected
 * numbers go through a stored or typed password and a server check, and every other number goes
 * straight to executeMakeCall, which saves a CallRecord and starts CallActivity with the call
 * extras. All steps share the instance fields, so calling an entry point again before the
 * asynchronous chain ends overwrites the values the pending callbacks read.
 */
package com.valvirex.android.business;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.log.L;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.utils.CommonUtils2;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvirex.android.R;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.view.dialog.DialogManager;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.view.dialog.PasswordDialog;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.net.http.DefaultHttpObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * Each instance is bound to one FragmentActivity, which supplies strings, the fragment manager for
 * dialogs, the permission check and the context that starts CallActivity.
 */
public class MakeCallManager {

    private static final String TAG = "MakeCallManager";
    /**
     * Host screen; dialogs need it alive, so most dialog paths check isFinishing first.
     */
    FragmentActivity activity;
    /**
     * Local store used for own-number checks, for saved room passwords and for writing the call
     * record.
     */
    DatabaseAccessor db;
    /**
     * Dialed number as given; it is sent to the URL info and password requests and stored in the
     * record.
     */
    String number;
    /**
     * Room password; it may come from the caller, from a saved CallRecord or from the password
     * dialog, and executeMakeCall appends it to conference URIs.
     */
    String pwd;
    /**
     * Passed to CallActivity as "liveId" only when not blank.
     */
    private String liveId;
    /**
     * Set to 0 after a successful password check.
     */
    private int errorTimes;
    /**
     * Device descriptor handed to CallActivity; executeMakeCall rebuilds it and sets it to null
     * for SOFT and APP numbers, which use a UserProfile instead.
     */
    UserDevice ud;
    /**
     * Call URL info from the last successful fetch; executeMakeCall, isConference and the password
     * prompts all read it, so they may run only after execute has filled it.
     */
    CallUrlInfoRestData data;

    /**
     * Mode handed to CallActivity; anonymousCall and callWithSettings do not set it, so they use
     * the default or the mode left by an earlier call.
     */
    private CallMode callMode = CallMode.CallMode_AudioVideo;
    /**
     * Forwarded as the "key_ring_reminder" extra.
     */
    private boolean allowRingReminder = true;
    /**
     * Forwarded as the "key_control_camera" extra.
     */
    private boolean allowCameraControl = true;
    /**
     * Together with videoMute, sent as "callSettingAudioMute" and "callSettingVideoMute"; only
     * callWithSettings and anonymousCall change them.
     */
    private boolean audioMute = false;
    private boolean videoMute = false;
    /**
     * Set true by callWithSettings and anonymousCall and never reset by the other entry points.
     */
    private boolean callWithSetting = false;
    /**
     * Only anonymousCall can set this true; when true, cancel and failure paths log out through
     * the anonymous activity's AIDL service.
     */
    private boolean anonymousCall = false;
    /**
     * Copied onto the UserDevice as its public flag.
     */
    private boolean isPublicNemo;
    /**
     * Stored by the four-argument callWithSettings.
     */
    private boolean localSavedPwd = false;

    /**
     * When not null, replaces the server display name on the UserDevice, while the CallRecord
     * keeps the server name.
     */
    private String hardcodeDisplayName;

    /**
     * Creates its own DatabaseAccessor; nothing else happens until an entry point is called.
     */
    public MakeCallManager(FragmentActivity activity) {
        this.activity = activity;
        this.db = new DatabaseAccessor();

    }

    /**
     * Audio-video call with no password; the empty liveId passed on is blank, so no "liveId" extra
     * is added.
     */
    public void call(String number) {
        call(number, "");
    }

    /**
     * Call in the given mode with no password, live id or fixed display name.
     */
    public void call(String number, CallMode callMode) {
        call(number, null, callMode, null, true, true, false, null);
    }


    /**
     * The live id is null here, so no "liveId" extra is sent.
     */
    public void callWithPassword(String number, String pwd) {
        call(number, pwd, null);
    }

    public void call(String number, String liveId) {
        call(number, null, liveId);
    }

    /**
     * Fixes the mode to CallMode_AudioVideo, with ring reminder and camera control enabled and the
     * public flag off.
     */
    public void call(String number, String pwd, String liveId) {
        call(number, pwd, CallMode.CallMode_AudioVideo, liveId,
                true, true, false, null);
    }

    /**
     * Main entry point. It resets anonymousCall to false but leaves the mute flags and
     * callWithSetting as they are, so a call made after callWithSettings on the same instance
     * still carries those settings.
     */
    public void call(final String number, final String pwd,
                     CallMode callMode, String liveId,
                     boolean allowRingReminder,
                     boolean allowCameraControl,
                     boolean isPublicNemo,
                     String hardcodeDisplayName) {
        // 不允许外部调用anonymousCall，为false
        this.anonymousCall = false;
        this.number = number;
        this.liveId = liveId;
        this.allowRingReminder = allowRingReminder;
        this.allowCameraControl = allowCameraControl;
        this.isPublicNemo = isPublicNemo;
        this.hardcodeDisplayName = hardcodeDisplayName;
        this.callMode = callMode;
        this.pwd = pwd;
        L.i(TAG, "execute: call 113");
        // Runtime permission checks exist only from Android M; older versions grant CAMERA and
        // RECORD_AUDIO at install, so the lookup starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {   //用户同意使用权限
                execute(false);
            } else {
                requestPermission(false);
            }
        } else {
            execute(false);
        }
    }

    /**
     * Unlike call(...), this sets callWithSetting and takes the caller's anonymousCall flag;
     * liveId becomes empty and the fixed display name is cleared.
     */
    public void anonymousCall(final String number, String pwd, boolean audioMute, boolean videoMute, boolean anonymousCall) {
        this.number = number;
        this.liveId = "";
        this.pwd = pwd;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;
        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        this.anonymousCall = anonymousCall;
        L.i(TAG, "execute: call 140");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {   //用户同意使用权限
                execute(true);
            } else {
                requestPermission(true);
            }
        } else {
            execute(true);
        }

    }

    /**
     * Call with setting audio and video muted. 带静音设置的呼叫
     */
    public void callWithSettings(final String number, boolean audioMute, boolean videoMute) {
        // Does the same reset as the four-argument overload without touching localSavedPwd; pwd is
        // null, so a protected number needs a saved or typed password.
        this.number = number;
        this.anonymousCall = false;
        this.liveId = "";
        this.pwd = null;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;
        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;

        L.i(TAG, "execute: call 168");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {   //用户同意使用权限
                execute(true);
            } else {
                requestPermission(true);
            }
        } else {
            execute(true);
        }

    }

    /**
     * Like the three-argument overload, and also stores setLocalSavePwd.
     */
    public void callWithSettings(final String number, boolean audioMute, boolean videoMute, boolean setLocalSavePwd) {
        this.number = number;
        this.anonymousCall = false;
        this.liveId = "";
        this.pwd = null;
        this.allowRingReminder = true;
        this.allowCameraControl = true;
        this.isPublicNemo = false;
        this.hardcodeDisplayName = null;
        this.audioMute = audioMute;
        this.videoMute = videoMute;
        this.callWithSetting = true;
        this.localSavedPwd = setLocalSavePwd;

        L.i(TAG, "execute: call 196");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isGetPermission()) {   //用户同意使用权限
                execute(true);
            } else {
                requestPermission(true);
            }
        } else {
            execute(true);
        }

    }


    /**
     * True only when both CAMERA and RECORD_AUDIO are granted; one missing permission is enough to
     * go through requestPermission.
     */
    private boolean isGetPermission() {

        return (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);

    }

    private void requestPermission(final boolean self) {
        // A finishing screen drops the call without asking.
        if (activity.isFinishing()) {
            return;
        }
        new RxPermissions(activity)
                .request(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                )
                .subscribe(new Consumer<Boolean>() {
                   @Override
                   public void accept(Boolean granted) throws Exception {
                       // RxPermissions emits one combined result, which is true only if every
                       // requested permission was granted.
                       if (granted) {
                           // All requested permissions are granted
                           execute(false);
                       } else {
                           if (activity.isFinishing()) {
                               return;
                           }
                           // Denial ends the call attempt; the prompt's confirm button opens the
                           // app's permission settings and the cancel button has no callback.
                           NemoPromptDialog.newInstance(activity.getSupportFragmentManager(),
                                   new NemoPromptDialog.DialogCallback() {
                                       @Override
                                       public void onButtonClicked() {
                                           PermissionUtils.gotoPermissionSettings(activity);
                                       }
                                   },
                                   null,
                                   activity.getString(R.string.permission_request),
                                   activity.getString(R.string.permission_camera_and_audio_tips),
                                   R.string.sure, R.string.action_cancel);
                       }
                   }
                });
    }

    //获取呼叫信息
    private void execute(boolean self) {
        // Looks up the number's call URL info. onNext picks between the PSTN hint, password
        // handling and placing the call, while the two error callbacks toast and log out an
        // anonymous session.
        MeetingManager.getInstance().fetchUrlInfo(number).subscribe(new BusinessHttpObserver<Object>("getCallUrlInfo") {
            @Override
            public void onException(Throwable e) {
                AlertUtil.toastText(R.string.query_dial_number_error);
                // Ends an anonymous session, since no call will follow.
                anonymousLogout();
            }

            @Override
            public void onNext(Object o, boolean fromCache) {
                ud = new UserDevice();
                // Round-trips the untyped reply through JSON to map it onto CallUrlInfoRestData; a
                // reply that maps to null is treated like a request failure.
                data = JsonUtils.fromJson(JsonUtils.toJson(o), CallUrlInfoRestData.class);
                if (data == null) {
                    onException(new IllegalStateException("call url info is empty"));
                    return;
                }
                L.i(TAG, "onDone: data:" + data.toString());
                // PSTN numbers stop here with a toast; no record is written and no call starts.
                if (data != null && "PSTN".equals(data.getNumberType())) {
                    showPSTNHint();
                } else if (!db.isMyCMRNumber(number) && data.isEnablePwd()) { //会议密码
                    // A password passed by the caller wins; only a blank one is replaced by the
                    // password saved with the record for this number.
                    if (CommonUtils2.isBlank(pwd)) {
                        CallRecord callRecord = db.queryCallRecordByNumber(number);
                        if (callRecord != null) {
                            pwd = callRecord.getRoompwd();
                            L.i(TAG, "callRecord pwd loaded");
                        }
                    }

                    // A known password is checked with self set to true, so a rejection reopens
                    // the password dialog instead of showing an error prompt.
                    if (CommonUtils2.isNotBlank(pwd)) {
                        checkPwd(true);
                    } else {
                        if (activity == null || activity.isFinishing()) {
                            L.e(TAG, "activity is null or is finishing.");
                        } else {
                            // With no password known, the user is asked, and the typed value is
                            // checked with self set to false.
                            showEnterPwd(); //显示输入密码的界面
                        }
                    }
                } else {
                    L.i(TAG, "isMyCMRNumber:" + db.isMyCMRNumber(number));
                    L.i(TAG, "isEnablePwd:" + data.isEnablePwd());
                    L.i(TAG, "execute call");
                    // Unprotected numbers and own CMR numbers go straight to placing the call.
                    executeMakeCall();
                }
            }

            @Override
            public void onHttpError(HttpException e, String msg, boolean fromCache) {
                // Base handling runs first; the toast is then posted on the main thread through a
                // one-item Observable.
                super.onHttpError(e, msg, fromCache);
                Observable<Integer> errorCode = Observable.just(e.code());
                errorCode.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                           @Override
                           public void accept(Integer code) throws Exception {
                               // Status 400 gets the invalid-number text; every other status gets
                               // the generic query error text.
                               if (e.code() == 400) {
                                   AlertUtil.toastText(R.string.dial_error_invalid_nemo_number);
                               } else {
                                   AlertUtil.toastText(R.string.query_dial_number_error);
                               }
                           }
                        });
              // Runs right away, without waiting for the toast.
              anonymousLogout();
            }
        });
    }



    /**
     * Posts the invalid-number toast on the main thread, so it works when the reply arrives on
     * another thread.
     */
    final void showPSTNHint() {
        Observable.just(0).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer value) throws Exception {
                AlertUtil.toastText(R.string.dial_error_invalid_nemo_number);
            }
        });
    }

    /**
     * Does nothing unless this is an anonymous call started from
     * AnonymousAttendConferenceActivity; a RemoteException from the service is printed and
     * otherwise ignored.
     */
    final void anonymousLogout(){
        if (anonymousCall && activity instanceof AnonymousAttendConferenceActivity) {
            try {
                L.i(TAG, "this is an anonymous call, should logout when cancel call");
                ((AnonymousAttendConferenceActivity) activity).getAIDLService().anonymousLogout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //会议密码check
    final void checkPwd(final boolean self) {
        // Sends number and pwd to the server. The self flag is true when pwd came from the caller
        // or a saved record and false when it came from the password dialog, and it decides how a
        // rejection is shown.
        L.i(TAG, "check pwd, number:" + number);
        MeetingManager.getInstance().
                sendEncryptedRequest(number, pwd)
                .subscribe(new DefaultHttpObserver<Object>("checkConferencePwd") {
                    @Override
                    public void onException(Throwable e) {
                        L.i("rowan onException: " + e.getMessage());
                        L.e(TAG, e);
                        // A non-HTTP failure only toasts; it shows no password dialog and does not
                        // log out an anonymous session.
                        AlertUtil.toastText(R.string.query_dial_number_error);
                    }

                    @Override
                    public void onNext(Object o, boolean fromCache) {
                        L.i("rowan onNext: " + JsonUtils.toJson(o));
                        L.i(TAG, "checkPwd code:" + JsonUtils.toJson(o));
                        // A successful check clears the failure count and places the call with the
                        // password just checked, which executeMakeCall also saves in the record.
                        errorTimes = 0;
                        executeMakeCall();
                    }

                    @Override
                    public void onHttpError(HttpException e, String msg, boolean fromCache) {
                        super.onHttpError(e, msg, fromCache);
                        L.i("rowan onHttpError: " + msg + "---" + e.code() + "--" + e.message());
                        // A stored or passed password that fails is not reported as an error; the
                        // user is simply asked to type one.
                        if(self){
                            if (activity == null || activity.isFinishing()) {
                                L.e(TAG, "activity is null or is finishing.");
                            } else {
                                showEnterPwd();
                            }
                        }else{
                            try {
                                // The error body is read as JSON; a body that is not JSON falls
                                // back to the plain wrong-password prompt.
                                JSONObject jsonObject = new JSONObject(msg);
                                int errorCode = jsonObject.optInt("errorCode");
                                String expireTime = jsonObject.optString("expireTime");
                                // Error code 0x7ed shows the retry tips dialog filled with the
                                // server's expireTime; any other code, including a missing one
                                // read as 0, shows the wrong-password prompt.
                                if (errorCode == 0x7ed) {
                                    showRetryTipsDialog(expireTime);
                                } else {
                                    showErrorPwdPrompt();
                                }
                            } catch(JSONException jsonException) {
                                showErrorPwdPrompt();
                            }
                        }

                    }
                });
    }

    /**
     * Picks the conference wording for CONFERENCE and VIRTUALNEMO numbers and the device wording
     * for all others; it reads data, so it needs a completed fetch.
     */
    private boolean isConference(){

        return data.getNumberType().equals("CONFERENCE") || data.getNumberType().equals("VIRTUALNEMO");
    }


    /**
     * Shows a single-button alert naming the password validation limit; its button logs out an
     * anonymous session.
     */
    private void showMaxRetryTimesPrompt() {

        String message;

        if(isConference()) {
            message = activity.getString(R.string.conf_password_validation_limit);
        } else {
            message = activity.getString(R.string.nemo_password_validation_limit);
        }

        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(),
                new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        if (anonymousCall && activity instanceof AnonymousAttendConferenceActivity) {
                            try {
                                L.i(TAG, "this is an anonymous call, should logout when cancel call");
                                ((AnonymousAttendConferenceActivity) activity).getAIDLService().anonymousLogout();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                null,
                activity.getString(R.string.dialog_alert_title),
                message,
                R.string.sure, 0);
    }

    /**
     * Fills expireTime into the retry tip; both callbacks are null, so dismissing it ends the
     * attempt without a logout.
     */
    private void showRetryTipsDialog(String expireTime) {
        String message=activity.getString(R.string.cloud_meeting_retry_dialog_tip,expireTime);

        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(),
                null,
                null,
                activity.getString(R.string.dialog_alert_title),
                message,
                R.string.sure, 0);
    }

    //密码错误
    private void showErrorPwdPrompt() {
        // Offers a retry through showEnterPwd on the confirm button, while cancel ends the attempt
        // and logs out an anonymous session.
        String message = null;

        if(isConference()) {
            message =  activity.getString(R.string.conference_pwd_error);
        } else {
            message = activity.getString(R.string.xiaoyu_pwd_error);;
        }

        NemoPromptDialog.newInstance(activity.getSupportFragmentManager(),
                new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        showEnterPwd();
                    }
                },
                new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        if (anonymousCall && activity instanceof AnonymousAttendConferenceActivity) {
                            try {
                                L.i(TAG, "this is an anonymous call, should logout when cancel call");
                                ((AnonymousAttendConferenceActivity) activity).getAIDLService().anonymousLogout();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                activity.getString(R.string.dialog_alert_title),
                message, R.string.sure, R.string.cancel);
    }

    /**
     * Shows the room password dialog, tagged "roomPassword", only while the activity is alive;
     * otherwise it just logs.
     */
    final void showEnterPwd() {
        if (activity != null && !activity.isFinishing()) {
            DialogManager.getInstance().showPasswordDialog(activity.getSupportFragmentManager(),
                    activity.getString(R.string.input_room_pwd), new PasswordDialog.OnDialogCallback() {
                        @Override
                        public void onPassword(String password) {
                            // Only the length of the typed password is logged, never its text.
                            MakeCallManager.this.pwd = password;
                            if (MakeCallManager.this.pwd != null) {
                                L.i(TAG, "input pwd.length = " + MakeCallManager.this.pwd.length());
                            }
                            // The false flag marks a typed password, so a rejection shows an error
                            // prompt or the retry tips instead of reopening this dialog.
                            checkPwd(false);
                        }

                        @Override
                        public void onCloseClicked(ImageView imageView) {
                            // Hides the soft keyboard left open by the password field before the
                            // attempt ends.
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            anonymousLogout();
                        }
                    }, "roomPassword");
        } else {
            L.i(TAG, "activity state is not allow popup dialog!");

        }

    }
   /**
    * Builds the device, the call record and the CallActivity intent from data and the fields; it
    * needs data from execute and runs after a successful lookup or password check.
    */
   final void executeMakeCall() {
        ud = new UserDevice();

        ud.setNemoNumber(number);
        // Fixed device type 2 for the callee.
        ud.setType(2);
        ud.setAvatar(data.getAvatar());
        // The id is the value part of the call URL parsed as a long, or 0 when it is not a number.
        ud.setId(CommonUtils2.toLongOrDefault(RemoteUri.getUriValue(data.getCallUrl()), 0));

        ud.setPublicNemo(isPublicNemo);

        String display = data.getDisplayName();
        // A fixed display name overrides the server one on the device only.
        if (hardcodeDisplayName != null) {
            display = hardcodeDisplayName;
            ud.setDisplayName(display);
        } else {
            ud.setDisplayName(display);
        }

        //write record
        CallRecord record = new CallRecord();
        record.setRoompwd(pwd);
        record.setDailNumber(number);
        // The fixed number 288288 is recorded under the callServiceCenter string instead of the
        // server name.
        if (number.equals("288288")) {
            record.setDisplayName(activity.getString(R.string.callServiceCenter));
        } else {
            record.setDisplayName(data.getDisplayName());
        }

        // Start time is the wall-clock time in milliseconds when the intent is built.
        record.setStartTime(System.currentTimeMillis());
        record.setUserPictureUrl(data.getAvatar());
        record.setDeviceId(CommonUtils2.toLongOrDefault(RemoteUri.getUriValue(data.getCallUrl()), 0));
        record.setRemoteUrl(data.getCallUrl());


        // Computed once and sent as "isCurrentNumber".
        boolean isCurrentNumber = db.isMyCMRNumber(number);

        String destinationUri = data.getCallUrl();

        boolean isVirtualConference = false;
        UserProfile profile = null;
        int callType = 1;

        // Maps the server number type to callType and to the record's device type: 1 for NEMO,
        // PSTN, VIRTUALNEMO and unknown types, 2 for SOFT and APP, 3 or 4 for conferences, 5 for
        // H323, 6 for BRUCE and 7 for TVBOX.
        switch (data.getNumberType()) {
            case "CONFERENCE": //call to conference
                // to judge if the conference is a video group or not.
                if (DeviceType.isGroup(data.getDeviceType())) {
                    callType = 4;
                } else {
                    callType = 3;
                }
                record.setDeviceType(DeviceType.CONFNO.getValue());
                isVirtualConference = true;
                break;
            case "SOFT": //call to soft device
            case "APP": //call to app device
                callType = 2;
                profile = new UserProfile();
                profile.setProfilePicture(data.getAvatar());
                profile.setDisplayName(data.getDisplayName());
                profile.setId(CommonUtils2.toLongOrDefault(RemoteUri.getUriValue(data.getCallUrl()), 0));
                profile.setCellPhone(number);
                record.setDeviceType(DeviceType.SOFT.getValue());
                // These types are described by the UserProfile instead, so the device is dropped.
                ud = null;
                break;
            case "H323": //call to h323 device
                callType = 5;
                /**
                 * without a display name, the part of the number after "##" is shown instead.
                 */
                if(data.getDisplayName()==null && number.contains("##")){
                    // The display name is everything after the first "##": for "abc##1234" the
                    // index is 3 + 2 = 5 and the name becomes "1234".
                    int index = number.indexOf("##")+"##".length();
                    String display1 = number.substring(index);
                    ud.setDisplayName(display1);
                    record.setDisplayName(display1);
                }

                record.setDeviceType(DeviceType.H323.getValue());
                break;

            case "BRUCE": //call to bruce device
                callType = 6;
                record.setDeviceType(DeviceType.BRUCE.getValue());
                break;

            case "TVBOX": //call to TVBOX device
                callType = 7;
                record.setDeviceType(DeviceType.TVBOX.getValue());
                break;

            case "PSTN":
            case "NEMO":
            case "VIRTUALNEMO": //call to virtual conference
                callType = 1;
                record.setDeviceType(DeviceType.HARD.getValue());
                break;

            // Unknown types are treated like hardware devices with callType 1.
            default:
                record.setDeviceType(DeviceType.HARD.getValue());
                callType = 1;
                break;
        }

        record.setCallType(callType);
        // Call status 1 is written with the new record.
        record.setCallStatus(1);

        L.e(TAG, "call: " + record.toString());
        // The record is saved before the call screen opens, so the next lookup for this number can
        // find the saved password.
        db.createOrUpdateCallRecord(record);

        Intent callIntent = new Intent(activity, CallActivity.class);

        //add password to URL for conference url
        if (destinationUri.contains("@CONFNO") && !TextUtils.isEmpty(pwd)) {
            // Inserts "**" and the password before the first "@": "12345@CONFNO" with password
            // "678" becomes "12345**678@CONFNO".
            int index = destinationUri.indexOf("@");
            destinationUri = destinationUri.substring(0, index) + "**" + pwd + destinationUri.substring(index, destinationUri.length());
        }

        // APP calls carry the profile and its cell phone with the string "app_telephone"; all
        // other types, SOFT included, pass ud and an empty number with "app_contact".
        if (data.getNumberType().equals("APP")) {
            CallIntent.putExtra(callIntent, IntentActions.Call.OUTGOING, profile, null,
                    PeerType.PeerType_Peer, callMode,
                    destinationUri, profile.getCellPhone(),
                    "app_telephone");
        } else {
            CallIntent.putExtra(callIntent, IntentActions.Call.OUTGOING, null,
                    ud,
                    PeerType.PeerType_Peer, callMode,
                    destinationUri, "", "app_contact");
        }

        // Every mode except CallMode_Observer marks the call with "isSvcOrHard".
        if (callMode != CallMode.CallMode_Observer) {
            callIntent.putExtra("isSvcOrHard", true);
        }

        callIntent.putExtra("isVirtualConference", isVirtualConference);

        // The server display name is sent even when a fixed display name was used on the device.
        callIntent.putExtra("virtualConferenceName", data.getDisplayName());


        callIntent.putExtra("callee_uri_alias", data.getAlias());


        callIntent.putExtra("callWithSetting", callWithSetting);
        callIntent.putExtra("callSettingAudioMute", audioMute);
        callIntent.putExtra("callSettingVideoMute", videoMute);
        callIntent.putExtra("anonymousCall", anonymousCall);
        callIntent.putExtra("isGroupVc", false);

        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        callIntent.putExtra("callType", callType);
        callIntent.putExtra("callNumber", number);
        // Blank live ids, including the "" from call(number), add no extra.
        if (CommonUtils2.isNotBlank(liveId)) {
            callIntent.putExtra("liveId", liveId);
        }
        callIntent.putExtra("isCurrentNumber", isCurrentNumber);

        /**
         * The following two intent is used to put extra call options, such as:
         * 1. allowRingReminder
         * 2. allowCameraControl
         */
        callIntent.putExtra("key_ring_reminder", allowRingReminder);
        callIntent.putExtra("key_control_camera", allowCameraControl);

        // Starts the call screen; nothing here waits for its result.
        activity.startActivity(callIntent);

        L.i(TAG, "[END] make call, number: " + number + ":myCMRNumber:" + isCurrentNumber);
    }
}
