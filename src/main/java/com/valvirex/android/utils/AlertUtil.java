/*
 * Turns call and conference reason codes into localized toast messages and shows a kicked-out
 * confirmation dialog, all through static state. init stores a weak reference to a Context and
 * builds an AdminPreference from it; the toastText overloads lazily create one shared, centered
 * Toast from that Context and reuse it, so a newer message replaces the text of the one on screen.
 * callToaseText and addotherToaseText upper-case a reason string, match it against known codes,
 * pick a message resource and a display time, optionally combine the message with a nemo value,
 * and hand the result to toastText. Each path reports the shown toast or dialog to VdsAgent. init
 * must run before any toast or reason method, because they read mContext without a null check.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.utils.CommonUtils2;
import android.view.Gravity;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.preferences.AdminPreference;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.ref.WeakReference;

/**
 * All members are static, so the stored Context, the shared Toast and the AdminPreference live for
 * the whole process and are shared by every caller; there is no per-instance state.
 */
public class AlertUtil {
    // 用于toast显示时长控制
    private static final int FLOAT_VIEW_DISPLAY_TIME = 2000;
    /**
     * The one time value that switches the timed toastText overloads to Toast.LENGTH_LONG. It is
     * compared by equality, so 5000 gives the long toast while 4999 or 6000 give the short one;
     * the number itself is never passed to Toast as a duration.
     */
    private static final int CALL_TOAST_DISPLAY_TIME = 5000;

    /**
     * Public so callers can pass it into callToaseText; its case ignores nemo and always shows the
     * set_hold_model message with the long duration.
     */
    public static final String CALL_HOLD_MODEL_METTING = "CALL_HOLD_MODEL_METTING";

    /**
     * Public reason codes. The switch upper-cases the incoming reason before matching, so these
     * upper-case values also match callers that send lower- or mixed-case text.
     */
    public static final String CALL_REASON_MUTED_BY_CONF_MANAGER = "MUTED_BY_CONF_MANAGER";
    public static final String CALL_REASON_UNMUTED_BY_CONF_MANAGER = "UNMUTED_BY_CONF_MANAGER";
    /**
     * With a non-blank nemo this code leaves the toast text empty, which callToaseText then skips,
     * so its message only appears when nemo is blank.
     */
    public static final String CALL_REASON_NEMO_LOCAL_RECORDING = "LOCAL_RECORDING";

    /**
     * Holds the same text as DISCONNECT_CALL_REASON_NO_UDP_PACKAGE, so a reason with this value is
     * handled by the NO_UDP_PACKAGE case.
     */
    private static final String DISCONNECT_CALL_REASON_ENPERTISE_MODE = "NO_UDP_PACKAGE";

    /**
     * Short display time; with a nemo its invalid_nemono message is wrapped by addmore_failed like
     * most other cases.
     */
    private static final String DISCONNECT_CALL_REASON_INVALID_NEMONO = "INVALID_NEMONO";

    /**
     * The private codes below are matched in the switch of callToaseText(String, String). Java
     * requires each case label of a String switch to be a distinct compile-time constant, so a new
     * code whose value equals one already used as a case label will not compile as a second case.
     */
    private static final String DISCONNECT_CALL_REASON_BUSY = "BUSY";
    /**
     * Like LOCAL_RECORDING, CANCEL only yields text when nemo is blank; it also sets the long
     * duration, which only matters on that blank path.
     */
    private static final String DISCONNECT_CALL_REASON_CANCEL = "CANCEL";
    private static final String DISCONNECT_CALL_REASON_TIME_OUT = "TIME_OUT";
    private static final String DISCONNECT_CALL_REASON_DONT_DISTURB = "DONT_DISTURB";
    private static final String DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR = "CLIENT_INTER_ERROR";
    private static final String DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT = "LOCAL_NET_DISCONNECT";
    private static final String DISCONNECT_CALL_REASON_PEER_NOT_FOUND = "PEER_NOT_FOUND";
    /**
     * EXPIRED shows the dial_error_no_answer_nemo_number message, and DONT_DISTURB above shows
     * dial_error_disturb_nemo_number; the resource names do not follow the code names, so search
     * by code when changing a message.
     */
    private static final String DISCONNECT_CALL_REASON_EXPIRED = "EXPIRED";
    private static final String DISCONNECT_CALL_REASON_USER_NOT_ALLOWED = "USER_NOT_ALLOWED";
    private static final String DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE = "TEMP_UNAVAILABLE";
    private static final String DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT = "PEER_NET_DISCONNECT";
    /**
     * MEDIA_TIMEOUT and SIGNAL_TIMEOUT share one case that shows the local_net_disconnect message,
     * the same text used for LOCAL_NET_DISCONNECT.
     */
    private static final String DISCONNECT_CALL_REASON_MEDIA_TIMEOUT= "MEDIA_TIMEOUT";
    private static final String DISCONNECT_CALL_REASON_SIGNAL_TIMEOUT = "SIGNAL_TIMEOUT";
    private static final String DISCONNECT_CALL_REASON_TEL_REACH_MAXTIME = "TEL_REACH_MAXTIME";
    /**
     * TEL_REACH_MAXTIME, TEL_SERVER_FAIL and the two VERSION_STALE codes keep the short default;
     * TEL_SERVER_FAIL has no case in the switch, so that reason shows nothing.
     */
    private static final String DISCONNECT_CALL_REASON_TEL_SERVER_FAIL = "TEL_SERVER_FAIL";
    // 本端版本太老（本端版本小于对端版本）
    private static final String DISCONNECT_CALL_REASON_VERSION_STALE_LOCAL = "VERSION_STALE_LOCAL";
    // 对端版本太老（本端版本>对端版本）
    private static final String DISCONNECT_CALL_REASON_VERSION_STALE_REMOTE = "VERSION_STALE_REMOTE";

    /**
     * PSTN codes: all of them set the long display time except PSTN_APP_CALL, which keeps the
     * short default.
     */
    private static final String DISCONNECT_CALL_REASON_PSTN_APP_CALL = "PSTN_APP_CALL";
    private static final String DISCONNECT_CALL_REASON_PSTN_CONF_CALL = "PSTN_CONF_CALL";
    /**
     * PSTN_EN_CONF_LOW_BALANCE and PSTN_EN_NEMO_LOW_BALANCE format their messages with the
     * administrator name and bracketed phone read from cmrPreference; the home and office
     * low-balance codes use plain messages.
     */
    private static final String DISCONNECT_CALL_REASON_PSTN_EN_CONF_LOW_BALANCE = "PSTN_EN_CONF_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_LOW_BALANCE = "PSTN_HOME_NEMO_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_UNSUPPORT_DISTRICT = "PSTN_HOME_NEMO_UNSUPPORT_DISTRICT";
    private static final String DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_LOW_BALANCE = "PSTN_OFFICE_NEMO_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT = "PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT";
    private static final String DISCONNECT_CALL_REASON_PSTN_EN_NEMO_LOW_BALANCE = "PSTN_EN_NEMO_LOW_BALANCE";
    /**
     * The codes from here through ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY all select
     * CALL_TOAST_DISPLAY_TIME, so their toasts use Toast.LENGTH_LONG, except CONFMGMT_KICKOUT,
     * which keeps the short default.
     */
    private static final String DISCONNECT_CALL_REASON_APP_SESSION_EXCEED = "APP_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_HOME_NEMO_SESSION_EXCEED = "HOME_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_OFFICE_NEMO_SESSION_EXCEED = "OFFICE_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_CONF_SESSION_EXCEED = "CONF_SESSION_EXCEED";
    /**
     * Messages that take the administrator name and bracketed phone as format arguments:
     * EN_CONF_SESSION_EXCEED_LOW_BALANCE, NORMAL_CONF_SESSION_EXCEED, LARGE_CONF_SESSION_EXCEED,
     * EN_NEMO_SESSION_EXCEED_LOW_BALANCE and NORMAL_EN_NEMO_SESSION_EXCEED, besides the two PSTN
     * ones; the rest of this group use plain messages.
     */
    private static final String DISCONNECT_CALL_REASON_EN_CONF_SESSION_EXCEED_LOW_BALANCE = "EN_CONF_SESSION_EXCEED_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_NORMAL_CONF_SESSION_EXCEED = "NORMAL_CONF_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_LARGE_CONF_SESSION_EXCEED = "LARGE_CONF_SESSION_EXCEED";
    /**
     * Plain message without admin arguments, shown long like the surrounding session codes.
     */
    private static final String DISCONNECT_CALL_REASON_DEHENG_LOW_BALANCE = "DEHENG_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_EN_NEMO_SESSION_EXCEED_LOW_BALANCE = "EN_NEMO_SESSION_EXCEED_LOW_BALANCE";
    private static final String DISCONNECT_CALL_REASON_NORMAL_HOME_NEMO_SESSION_EXCEED = "NORMAL_HOME_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_NORMAL_OFFICE_NEMO_SESSION_EXCEED = "NORMAL_OFFICE_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_SESSION_EXCEED_LIMIT_TIME_OUT = "SESSION_EXCEED_LIMIT_TIME_OUT";
    private static final String DISCONNECT_CALL_REASON_NORMAL_EN_NEMO_SESSION_EXCEED = "NORMAL_EN_NEMO_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_CONFMGMT_CONFOVER = "CONFMGMT_CONFOVER";
    /**
     * Shown long; with a nemo its h323gw_no_resource text is wrapped by addmore_failed.
     */
    private static final String DISCONNECT_CALL_REASON_H323GW_NO_RESOURCE = "H323GW_NO_RESOURCE";
    private static final String DISCONNECT_CALL_REASON_SERVICE_EXPIRED = "SERVICE_EXPIRED";
    private static final String DISCONNECT_CALL_REASON_SERVICE_REACH_MAX_COUNT = "SERVICE_REACH_MAX_COUNT";
    /**
     * Unlike its neighbours this code keeps the short default duration, for both the plain and the
     * addmore_failed form.
     */
    private static final String DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT= "CONFMGMT_KICKOUT";
    private static final String DISCONNECT_CALL_REASON_NEN_NORMAL_CONF_SESSION_EXCEED = "NEN_NORMAL_CONF_SESSION_EXCEED";
    private static final String DISCONNECT_CALL_REASON_ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY = "ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY";

    /**
     * Of this group, H323GATEWAY_EXPIRED, PEER_DEVICE_NOT_FOUND and MEETING_LOCKED use the long
     * display time; UNSUPPORT_CALL, the MCU and MGW failures, MEETING_NOT_EXIST,
     * NOT_ALLOW_NEMO_CALL and NO_UDP_PACKAGE keep the short default.
     */
    private static final String DISCONNECT_CALL_REASON_UNSUPPORT_CALL = "UNSUPPORT_CALL";
    private static final String DISCONNECT_CALL_REASON_H323GATEWAY_EXPIRED = "H323GATEWAY_EXPIRED";
    private static final String DISCONNECT_CALL_REASON_PEER_DEVICE_NOT_FOUND = "PEER_DEVICE_NOT_FOUND";
    private static final String DISCONNECT_CALL_REASON_MEETING_LOCKED = "MEETING_LOCKED";
    private static final String DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL = "MCU_CREATE_CONF_FAIL";
    private static final String DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL = "MCU_ALLOCATE_RES_FAIL";
    private static final String DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL = "MGW_ALLOCATE_RES_FAIL";
    private static final String DISCONNECT_CALL_REASON_MGW_UNAVAILABLE = "MGW_UNAVAILABLE";
    private static final String DISCONNECT_CALL_REASON_MEETING_NOT_EXIST = "MEETING_NOT_EXIST";
    private static final String DISCONNECT_CALL_REASON_NOT_ALLOW_NEMO_CALL = "NOT_ALLOW_NEMO_CALL";
    /**
     * Short display; also reached by DISCONNECT_CALL_REASON_ENPERTISE_MODE, which carries the same
     * string.
     */
    private static final String DISCONNECT_CALL_REASON_NO_UDP_PACKAGE = "NO_UDP_PACKAGE";

    /**
     * Permission and payment codes all use the long display time. MEETING_NO_ACCESS_PERMISSION,
     * DEVICE_ACCESS_NO_PAYMENT and the caller and callee meeting variants pick the same message
     * whether or not nemo is blank, so nemo never appears in them.
     */
    private static final String MEETING_NO_ACCESS_PERMISSION = "MEETING_NO_ACCESS_PERMISSION";
    private static final String CALLER_MEETING_NO_ACCESS_PERMISSION = "CALLER_MEETING_NO_ACCESS_PERMISSION";
    private static final String CALLEE_MEETING_NO_ACCESS_PERMISSION = "CALLEE_MEETING_NO_ACCESS_PERMISSION";
    private static final String DEVICE_ACCESS_NO_PAYMENT = "DEVICE_ACCESS_NO_PAYMENT";
    /**
     * The caller and callee payment codes are the only cases that put nemo in front of the message
     * by plain string concatenation, with no separator, instead of formatting through
     * addmore_failed.
     */
    private static final String CALLER_DEVICE_ACCESS_NO_PAYMENT = "CALLER_DEVICE_ACCESS_NO_PAYMENT";
    private static final String CALLEE_DEVICE_ACCESS_NO_PAYMENT = "CALLEE_DEVICE_ACCESS_NO_PAYMENT";
    /**
     * These four codes and EN_CONFERENCE_NO_BALANCE skip the nemo check entirely and always set
     * the long duration with a fixed message.
     */
    private static final String NOT_ALLOW_CONFERENCE_CALL = "NOT_ALLOW_CONFERENCE_CALL";
    private static final String NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL = "NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL";
    private static final String NOT_ALLOW_INVITE_EXTERNAL_CALL = "NOT_ALLOW_INVITE_EXTERNAL_CALL";
    private static final String NOT_ALLOW_CONFERENCE_EXTERNAL_CALL = "NOT_ALLOW_CONFERENCE_EXTERNAL_CALL";
    /**
     * Long duration with the en_conference_no_balance message, independent of nemo.
     */
    private static final String EN_CONFERENCE_NO_BALANCE = "EN_CONFERENCE_NO_BALANCE";

    /**
     * Weak so this static field does not keep an Activity or other Context alive; once the
     * referent is collected, get() returns null and init will accept a new Context.
     */
    private static WeakReference<Context> mContext;
    /**
     * One Toast reused by every toastText overload, so a new message replaces the text and
     * duration of the shown one instead of queuing a second toast. It is created lazily on first
     * use and never reset, so it keeps the Context it was built with even if init later stores
     * another.
     */
    private static Toast mToast;
    /**
     * Built once per stored Context in init; read only by reason cases that put the administrator
     * name and phone into their message.
     */
    private static AdminPreference cmrPreference;


    public interface AnotherMeetingCallback {
        public void sure();

        public void cancle();
    }

    /**
     * Callback for popupKickedOut: onKickedOut runs when the dialog's confirm button is pressed,
     * before the dialog is dismissed.
     */
    public interface KickedOutCallback {
        public void onKickedOut();
    }

    /**
     * Shows a modal alert with a fixed title, the given message and a single confirm button. Back
     * and outside taps are disabled, so the confirm button is the only path in this code that
     * closes it, and cb is notified on that path. The dialog is not returned, so callers cannot
     * dismiss it themselves; it is reported to VdsAgent after show().
     */
    public static void popupKickedOut(final KickedOutCallback cb, Context context,
                                      String msg) {
        // The builder chain returns a plain AlertDialog; the cancel flags are set on that dialog
        // after create() and before show().
        AlertDialog dialog =
                new NemoAlertDialogBuilder(context).setTitle(R.string.dialog_alert_title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                // VdsAgent.onClick is called before the callback, so the click is
                                // reported even if onKickedOut throws.
                                VdsAgent.onClick(this, dialog, which);
                                // cb may be null; the dialog is then simply closed.
                                if (cb != null) {
                                    cb.onKickedOut();
                                }
                                // Dismissing after the callback means cb runs while the dialog is
                                // still on screen.
                                dialog.dismiss();

                            }
                        }).create();
        // With both flags false the back key and taps outside the window do not close the dialog,
        // so it cannot be dismissed without going through the confirm button and onKickedOut.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // show() must precede the VdsAgent calls below, which report the already shown dialog.
        dialog.show();
        // GrowingIO tracking of the shown dialog
        boolean tracked = false;
        // Checks are tried in order and the tracked flag makes later checks skip once one matches,
        // so the dialog is reported to VdsAgent at most once. The casts through Object only let
        // the AlertDialog be passed to the Toast and PopupMenu overloads; each is reached only
        // when its isRightClass call returns true.
        if (VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) dialog);
            tracked = true;
        }
        // Skipped when the Dialog check above already reported the dialog.
        if (!tracked && VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            tracked = true;
        }
        // Same guard; TimePickerDialog is a Dialog subclass, so this cast is reached only when
        // isRightClass matches that class.
        if (!tracked && VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) dialog);
            tracked = true;
        }
        // Last check, so it does not need to set tracked.
        if (!tracked && VdsAgent.isRightClass("android/app/AlertDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }

    }

    /**
     * Must run before any toastText or reason method. It replaces the stored Context only when
     * none was stored or the old one has been collected; while the first Context is alive, later
     * calls with another Context change nothing, including cmrPreference.
     */
    public static void init(Context context) {
        if (mContext == null || mContext.get() == null) {
            mContext = new WeakReference<Context>(context);
            // cmrPreference is rebuilt together with mContext so both always come from the same
            // Context.
            cmrPreference = new AdminPreference(context);
        }
    }

    /**
     * Short, centered toast with the no-network message through the shared Toast; needs init to
     * have run.
     */
    public static void alertNoNetwork() {
        toastText(R.string.no_network_toast);
    }

    /**
     * Same as alertNoNetwork but with the VOD playback network message.
     */
    public static void alertPlayVodError() {
        toastText(R.string.play_vod_network_toast);
    }

    /**
     * Synchronized on the class so concurrent callers don't interleave setDuration, setText and
     * show on the shared Toast. Android Toasts are shown from a thread with a Looper, normally the
     * main thread.
     */
    public synchronized static void toastText(final int stringId) {
        // The Toast is created with empty text and centered only once; later calls reuse it, so
        // gravity stays centered for every overload.
        if (mToast == null && mContext.get() != null) {
            mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Reset to short on every call, because the timed overloads may have left the shared Toast
        // set to LENGTH_LONG.
        mToast.setDuration(Toast.LENGTH_SHORT);
        // setText(int) resolves the resource id through the Toast's own Context, the one it was
        // created with.
        mToast.setText(stringId);
        mToast.show();
        // Reports the shown toast to VdsAgent when isRightClass returns true for Toast.show.
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(mToast);
        }
    }

    /**
     * String variant of toastText(int); the text is shown as given and the duration is reset to
     * short for the same reason as above.
     */
    public synchronized static void toastText(final String content) {
        if (mToast == null && mContext.get() != null) {
            mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        // Replacing the text of the shared Toast means a quick second call shows only the newer
        // string.
        mToast.setText(content);
        mToast.show();
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(mToast);
        }
    }

    /**
     * time selects only between the two Toast lengths: exactly CALL_TOAST_DISPLAY_TIME gives
     * LENGTH_LONG and every other value gives LENGTH_SHORT.
     */
    public synchronized static void toastText(final int stringId, final int time) {
        if (mToast == null && mContext.get() != null) {
            mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Worked example: time 5000 takes the long branch; time 2000 (FLOAT_VIEW_DISPLAY_TIME), 0
        // or -1 take the short branch.
        if (time == CALL_TOAST_DISPLAY_TIME) {
            mToast.setDuration(Toast.LENGTH_LONG);
        } else {
            // Setting short explicitly matters because an earlier long call leaves LENGTH_LONG on
            // the shared Toast.
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setText(stringId);
        mToast.show();
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(mToast);
        }
    }

    /**
     * String form of the timed overload; callToaseText ends here with its chosen text and either
     * 2000 or 5000.
     */
    public synchronized static void toastText(final String content, final int time) {
        if (mToast == null && mContext.get() != null) {
            mToast = Toast.makeText(mContext.get(), "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        // Same equality test as the resource-id form, so 5000 is long and anything else is short.
        if (time == CALL_TOAST_DISPLAY_TIME) {
            mToast.setDuration(Toast.LENGTH_LONG);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.setText(content);
        mToast.show();
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(mToast);
        }
    }

    /**
     * Entry point for a reason without a nemo; passes null as nemo to callToaseText(String,
     * String).
     */
    public static void callToaseText(String reason) {
        callToaseText(null, reason);
    }

    /**
     * Maps a reason code to a message and a display time, then shows it. reason is upper-cased and
     * matched against the constants; when nemo is not blank, most cases pass it and the message
     * through the addmore_failed format. An unknown reason, or a case that leaves toast empty,
     * shows nothing. Needs init to have run, since each case reads mContext.get() directly.
     */
    private static void callToaseText(String nemo, String reason) {
        // A null reason returns at once, before toUpperCase could be called on it.
        if (reason == null) {
            return;
        }
        // Stays empty when no case matches or when a case only fills it for a blank nemo; the
        // isNotBlank check at the end then skips the toast.
        String toast = "";
        // Short by default; cases that need the long toast overwrite this with
        // CALL_TOAST_DISPLAY_TIME before picking their message.
        int ToastTime = FLOAT_VIEW_DISPLAY_TIME;
        // Upper-casing lets "busy" or "Busy" reach the BUSY case; apart from case the match is
        // exact, so surrounding spaces or other variants fall to no case.
        switch (reason.toUpperCase()) {
            case CALL_REASON_MUTED_BY_CONF_MANAGER:
                // Blank nemo gives the plain message; otherwise the message becomes the second
                // argument of addmore_failed with nemo as the first.
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.muted_by_conf_manager);
                } else {
                    // Worked example: nemo "1001" and reason "muted_by_conf_manager" upper-case to
                    // MUTED_BY_CONF_MANAGER, so toast becomes addmore_failed formatted with "1001"
                    // and the muted_by_conf_manager text, shown short with the default 2000.
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.muted_by_conf_manager));
                }
                break;
            case CALL_REASON_UNMUTED_BY_CONF_MANAGER:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.unmuted_by_conf_manager);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.unmuted_by_conf_manager));

                }
                break;
            case DISCONNECT_CALL_REASON_CONFMGMT_KICKOUT:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.confmgmt_kickout);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.confmgmt_kickout));
                }
                break;
            case DISCONNECT_CALL_REASON_CONFMGMT_CONFOVER:
                // Set before the nemo check, so both the plain and the addmore_failed form of this
                // message are shown long.
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.confmgmt_confover);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.confmgmt_confover));
                }
                break;

            // Only a blank nemo produces text here; with a nemo, toast stays empty and nothing is
            // shown.
            case CALL_REASON_NEMO_LOCAL_RECORDING:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.device_state_local_recording);
                }
                break;
            case DISCONNECT_CALL_REASON_CANCEL:
                // The long duration is chosen even for a non-blank nemo, but then toast stays
                // empty and no toast appears, so the time only takes effect on the blank path.
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.call_cancel);
                }
                break;

            // Worked example: reason "BUSY" with a blank nemo shows the call_busy text for the
            // short duration, since ToastTime stays 2000.
            case DISCONNECT_CALL_REASON_BUSY:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.call_busy);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.call_busy));
                }
                break;
            case DISCONNECT_CALL_REASON_TIME_OUT:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.call_time_out);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.call_time_out));
                }
                break;
            // Short default; the nemo handling is the same two-branch pattern as BUSY.
            case DISCONNECT_CALL_REASON_UNSUPPORT_CALL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.unsupport_call);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.unsupport_call));
                }
                break;
            // Long display for both branches, because ToastTime is set ahead of the nemo check.
            case DISCONNECT_CALL_REASON_H323GATEWAY_EXPIRED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.h323gateway_expired);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.h323gateway_expired));
                }
                break;
            case DISCONNECT_CALL_REASON_PEER_DEVICE_NOT_FOUND:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.peer_device_not_found);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.peer_device_not_found));
                }
                break;
            // Long display; with nemo "1001" the text is addmore_failed filled with "1001" and the
            // meeting_locked text.
            case DISCONNECT_CALL_REASON_MEETING_LOCKED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.meeting_locked);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.meeting_locked));
                }
                break;
            case DISCONNECT_CALL_REASON_MCU_CREATE_CONF_FAIL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.mcu_create_conf_fail);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.mcu_create_conf_fail));
                }
                break;
            case DISCONNECT_CALL_REASON_MCU_ALLOCATE_RES_FAIL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.mcu_allocate_res_fail);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.mcu_allocate_res_fail));
                }
                break;
            case DISCONNECT_CALL_REASON_MGW_ALLOCATE_RES_FAIL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.mgw_allocate_res_fail);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.mgw_allocate_res_fail));
                }
                break;
            // Short display with the mgw_unailavle resource, used as named.
            case DISCONNECT_CALL_REASON_MGW_UNAVAILABLE:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.mgw_unailavle);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.mgw_unailavle));
                }
                break;
            case DISCONNECT_CALL_REASON_MEETING_NOT_EXIST:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.meeting_not_exist);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.meeting_not_exist));
                }
                break;
            case DISCONNECT_CALL_REASON_NOT_ALLOW_NEMO_CALL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.not_allow_nemo_call);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.not_allow_nemo_call));
                }
                break;
            // SERVICE_EXPIRED and SERVICE_REACH_MAX_COUNT both switch to the long display before
            // formatting.
            case DISCONNECT_CALL_REASON_SERVICE_EXPIRED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.service_expired);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.service_expired));
                }
                break;
            case DISCONNECT_CALL_REASON_SERVICE_REACH_MAX_COUNT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.service_reach_max_count);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.service_reach_max_count));
                }
                break;

            // Shows the dial_error_disturb_nemo_number message, wrapped by addmore_failed when
            // nemo is set.
            case DISCONNECT_CALL_REASON_DONT_DISTURB:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.dial_error_disturb_nemo_number);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.dial_error_disturb_nemo_number));
                }
                break;
            // Shows the dial_error_no_answer_nemo_number message for this code.
            case DISCONNECT_CALL_REASON_EXPIRED:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.dial_error_no_answer_nemo_number);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.dial_error_no_answer_nemo_number));
                }
                break;
            case DISCONNECT_CALL_REASON_INVALID_NEMONO:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.invalid_nemono);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.invalid_nemono));
                }
                break;
            case DISCONNECT_CALL_REASON_CLIENT_INTER_ERROR:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.client_inter_error);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.client_inter_error));
                }
                break;
            case DISCONNECT_CALL_REASON_LOCAL_NET_DISCONNECT:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.local_net_disconnect);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.local_net_disconnect));
                }
                break;
            case DISCONNECT_CALL_REASON_PEER_NOT_FOUND:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.peer_not_found);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.peer_not_found));
                }
                break;
            case DISCONNECT_CALL_REASON_USER_NOT_ALLOWED:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.user_not_allowed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.user_not_allowed));
                }
                break;
            case DISCONNECT_CALL_REASON_TEMP_UNAVAILABLE:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.temp_unavailable);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.temp_unavailable));
                }
                break;
            case DISCONNECT_CALL_REASON_PEER_NET_DISCONNECT:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.peer_net_disconnect);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.peer_net_disconnect));
                }
                break;
            case DISCONNECT_CALL_REASON_TEL_REACH_MAXTIME:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.tel_reach_maxtime);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.tel_reach_maxtime));
                }
                break;
            // MEDIA_TIMEOUT falls through to SIGNAL_TIMEOUT, so both show local_net_disconnect
            // like the LOCAL_NET_DISCONNECT case, with the short duration.
            case DISCONNECT_CALL_REASON_MEDIA_TIMEOUT:
            case DISCONNECT_CALL_REASON_SIGNAL_TIMEOUT:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.local_net_disconnect);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.local_net_disconnect));
                }
                break;
            case DISCONNECT_CALL_REASON_VERSION_STALE_LOCAL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.version_stale_local);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.version_stale_local));
                }
                break;
            case DISCONNECT_CALL_REASON_VERSION_STALE_REMOTE:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.version_stale_remote);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.version_stale_remote));
                }
                break;
            // The only PSTN case that keeps the short default duration.
            case DISCONNECT_CALL_REASON_PSTN_APP_CALL:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_app_call);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_app_call));
                }
                break;
            // From here through PSTN_EN_NEMO_LOW_BALANCE every PSTN case sets the long duration
            // first.
            case DISCONNECT_CALL_REASON_PSTN_CONF_CALL:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_conf_call);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_conf_call));
                }
                break;
            case DISCONNECT_CALL_REASON_PSTN_EN_CONF_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    // The administrator name and the phone passed through
                    // AdminPreference.formatBracketed fill this message's format arguments;
                    // cmrPreference is read without a null check, so init must have run.
                    toast = mContext.get().getString(R.string.pstn_en_conf_low_balance,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    // With a nemo, the already formatted low-balance text becomes the second
                    // argument of addmore_failed, giving two levels of formatting.
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_en_conf_low_balance,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            // Plain message without admin arguments, unlike the enterprise low-balance case above.
            case DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_home_nemo_low_balance);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_home_nemo_low_balance));
                }
                break;
            case DISCONNECT_CALL_REASON_PSTN_HOME_NEMO_UNSUPPORT_DISTRICT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_home_nemo_unsupport_district);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_home_nemo_unsupport_district));
                }
                break;
            case DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_office_nemo_low_balance);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_office_nemo_low_balance));
                }
                break;
            case DISCONNECT_CALL_REASON_PSTN_OFFICE_NEMO_UNSUPPORT_DISTRICT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_office_nemo_unsupport_district);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_office_nemo_unsupport_district));
                }
                break;
            // Same admin name and bracketed phone arguments as PSTN_EN_CONF_LOW_BALANCE, with the
            // long duration.
            case DISCONNECT_CALL_REASON_PSTN_EN_NEMO_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.pstn_en_nemo_low_balance,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.pstn_en_nemo_low_balance,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            // Session-exceed cases from here on set the long duration before picking their
            // message.
            case DISCONNECT_CALL_REASON_APP_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.app_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.app_session_exceed));
                }
                break;
            case DISCONNECT_CALL_REASON_HOME_NEMO_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.home_nemo_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.home_nemo_session_exceed));
                }
                break;
            case DISCONNECT_CALL_REASON_OFFICE_NEMO_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.office_nemo_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.office_nemo_session_exceed));
                }
                break;
            case DISCONNECT_CALL_REASON_CONF_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.conf_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.conf_session_exceed));
                }
                break;
            // Formats in the administrator name and bracketed phone, as do the normal and large
            // conference cases that follow.
            case DISCONNECT_CALL_REASON_EN_CONF_SESSION_EXCEED_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.en_conf_session_exceed_low_balance,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.en_conf_session_exceed_low_balance,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            case DISCONNECT_CALL_REASON_NORMAL_CONF_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.normal_conf_session_exceed,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.normal_conf_session_exceed,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            case DISCONNECT_CALL_REASON_LARGE_CONF_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.large_conf_session_exceed,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.large_conf_session_exceed,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            // Long duration with a plain message, no admin arguments.
            case DISCONNECT_CALL_REASON_DEHENG_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.deheng_low_balance);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.deheng_low_balance));
                }
                break;
            case DISCONNECT_CALL_REASON_EN_NEMO_SESSION_EXCEED_LOW_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.en_nemo_session_exceed_low_balance,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.en_nemo_session_exceed_low_balance,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            // Normal home and office session cases use plain messages, unlike
            // NORMAL_EN_NEMO_SESSION_EXCEED below, which adds the admin arguments.
            case DISCONNECT_CALL_REASON_NORMAL_HOME_NEMO_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.normal_home_nemo_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.normal_home_nemo_session_exceed));
                }
                break;
            case DISCONNECT_CALL_REASON_NORMAL_OFFICE_NEMO_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.normal_office_nemo_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.normal_office_nemo_session_exceed));
                }
                break;
            case DISCONNECT_CALL_REASON_SESSION_EXCEED_LIMIT_TIME_OUT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.session_exceed_limit_time_out);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.session_exceed_limit_time_out));
                }
                break;
            // Formats in the administrator name and bracketed phone from cmrPreference.
            case DISCONNECT_CALL_REASON_NORMAL_EN_NEMO_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.normal_en_nemo_session_exceed,
                            cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone()));
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.normal_en_nemo_session_exceed,
                                    cmrPreference.getAdminName(), AdminPreference.formatBracketed(cmrPreference.getAdminPhone())));
                }
                break;
            // Long duration; nemo handling follows the usual addmore_failed pattern.
            case DISCONNECT_CALL_REASON_H323GW_NO_RESOURCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.h323gw_no_resource);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.h323gw_no_resource));
                }
                break;
            case DISCONNECT_CALL_REASON_NEN_NORMAL_CONF_SESSION_EXCEED:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.normal_office_nemo_session_exceed);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.normal_office_nemo_session_exceed));
                }
                break;
            // Long duration with a plain message; the last code in this group to use
            // addmore_failed for a nemo.
            case DISCONNECT_CALL_REASON_ENTERPRISE_PSTN_NOT_ALLOW_POSTPAY:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.enterprise_pstn_not_allow_postpay);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.enterprise_pstn_not_allow_postpay));
                }
                break;
            // Short default duration, also used for the ENPERTISE_MODE constant's value.
            case DISCONNECT_CALL_REASON_NO_UDP_PACKAGE:
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.no_udp_package);
                } else {
                    toast = mContext.get().getString(R.string.addmore_failed, nemo,
                            mContext.get().getString(R.string.no_udp_package));
                }
                break;
            // Both branches pick the same message, so nemo never shows up for this code.
            case MEETING_NO_ACCESS_PERMISSION:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.meeting_no_access_permission);
                } else {
                    toast = mContext.get().getString(R.string.meeting_no_access_permission);
                }
                break;
            // Same shape as the meeting permission case: long, and nemo is not shown.
            case DEVICE_ACCESS_NO_PAYMENT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.device_access_no_payment);
                } else {
                    toast = mContext.get().getString(R.string.device_access_no_payment);
                }
                break;
            case CALLER_DEVICE_ACCESS_NO_PAYMENT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    // A blank nemo gives the bare message; otherwise nemo is joined in front of it
                    // directly instead of going through addmore_failed.
                    toast = mContext.get().getString(R.string.caller_device_access_no_payment);
                } else {
                    // Worked example: nemo "1001" yields "1001" followed directly by the
                    // caller_device_access_no_payment text, with no space inserted.
                    toast = nemo+mContext.get().getString(R.string.caller_device_access_no_payment);
                }
                break;
            case CALLEE_DEVICE_ACCESS_NO_PAYMENT:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    // Same handling of nemo as the caller case above.
                    toast = mContext.get().getString(R.string.callee_device_access_no_payment);
                } else {
                    // Same concatenation as the caller case, with the callee message.
                    toast = nemo+mContext.get().getString(R.string.callee_device_access_no_payment);
                }
                break;
            // Caller and callee meeting permission cases ignore nemo, like
            // MEETING_NO_ACCESS_PERMISSION.
            case CALLER_MEETING_NO_ACCESS_PERMISSION:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.caller_meeting_no_access_permission);
                } else {
                    toast = mContext.get().getString(R.string.caller_meeting_no_access_permission);
                }
                break;
            case CALLEE_MEETING_NO_ACCESS_PERMISSION:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                if (CommonUtils2.isBlank(nemo)) {
                    toast = mContext.get().getString(R.string.callee_meeting_no_access_permission);
                } else {
                    toast = mContext.get().getString(R.string.callee_meeting_no_access_permission);
                }
                break;
            // No nemo check here: the message and long time are the same for both entry points.
            case CALL_HOLD_MODEL_METTING:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                toast = mContext.get().getString(R.string.set_hold_model);
                break;
            // The NOT_ALLOW cases below likewise ignore nemo and always show their fixed message
            // long.
            case NOT_ALLOW_CONFERENCE_ANONYMOUS_CALL:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                toast = mContext.get().getString(R.string.not_allow_conference_anonymous_call);
                break;
            case NOT_ALLOW_CONFERENCE_CALL:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                toast = mContext.get().getString(R.string.not_allow_conference_call);
                break;
            case NOT_ALLOW_INVITE_EXTERNAL_CALL:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                toast = mContext.get().getString(R.string.not_allow_invite_external_call);
                break;
            case NOT_ALLOW_CONFERENCE_EXTERNAL_CALL:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                toast = mContext.get().getString(R.string.not_allow_conference_external_call);
                break;
            // Fixed message, long duration, regardless of nemo.
            case EN_CONFERENCE_NO_BALANCE:
                ToastTime = CALL_TOAST_DISPLAY_TIME;
                toast = mContext.get().getString(R.string.en_conference_no_balance);
                break;
        }
        // An empty toast, from an unmatched reason or a case that only fills it for a blank nemo,
        // ends the call without showing anything.
        if (CommonUtils2.isNotBlank(toast)) {
            // ToastTime is either 2000 or 5000 here, so toastText(String, int) shows the message
            // short or long respectively.
            toastText(toast, ToastTime);
        }
    }

    /**
     * Entry point for a reason tied to a nemo value; delegates to callToaseText(String, String),
     * so the same matching, durations and empty-text skip apply.
     */
    public static void addotherToaseText(String nemo, String reason) {
        callToaseText(nemo, reason);
    }

}
