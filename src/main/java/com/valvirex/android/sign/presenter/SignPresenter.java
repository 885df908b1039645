/*
 * Drives the sign-in and questionnaire dialogs of a meeting vote from messages the host activity
 * passes in. onVoteStarted picks a sign or answer dialog by vote type. Confirming a sign sends a
 * SignParams request through the activity's AIDL service, and handleSignResult maps the reply's
 * status to a success or failure dialog. Answer flows build a questionnaire URL and load it in one
 * lazily created QuestionAlertDialog, which onVoteStopped dismisses after showing the result. Sign
 * result dialogs close themselves through closeDialogTask posted on the shared handler, and a
 * click on them cancels that pending close.
 */
package com.valvirex.android.sign.presenter;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.utils.CommonUtils2;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.VoteStartResponse;
import com.valvirex.android.rest.model.VoteStopResponse;
import com.valvirex.android.rest.model.answer.PublicAnswerResponse;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.android.rest.model.sign.SignResponse;
import com.valvirex.android.utils.DialogUtil;
import com.valvirex.android.view.QuestionAlertDialog;
import com.valvirex.shared.DeviceType;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;

public class SignPresenter {

    /**
     * Vote type codes compared with getVoteType() of start and stop responses and handed to
     * DialogUtil.showSignDialog; onVoteStarted ignores any other value, and onVoteStopped shows no
     * result dialog for it.
     */
    public static final int SIGN_VOTE_TYPE = 2;
    public static final int ANSWER_VOTE_TYPE = 3;

    /**
     * Sent as the direction query parameter of the questionnaire URL: across when opened from a
     * started answer vote, vertical when opened from an answer result.
     */
    public static final String DIRECTION_ACROSS = "across";
    public static final String DIRECTION_VERTICAL = "vertical";

    private static final String TAG = "SignPresenter";


    /**
     * The activity supplies strings, the dialog context and the AIDL service. The handler runs the
     * delayed closeDialogTask and must be non-null whenever a sign result is shown, since
     * postDelayed is called on it directly.
     */
    private BaseActivity activity;
    private Handler handler;

    /**
     * Created on first use by openQuestionWeb and reused afterwards, so every questionnaire loads
     * into the same dialog instance; onVoteStopped dismisses it if it exists.
     */
    private QuestionAlertDialog questionDialog;

    /**
     * Source of the logged-in user and device ids placed in questionnaire URLs.
     */
    private DatabaseAccessor databaseAccessor = new DatabaseAccessor();

    public SignPresenter(BaseActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Expects msg.obj to hold a SignResponse. A missing or wrongly typed object shows an
     * unknown-error failure dialog with no auto-close, so it stays until clicked. SUCCESS shows
     * the success dialog; every other status shows a failure dialog with its matching message.
     * Both close after 3000 ms unless a click cancels closeDialogTask first.
     */
    public void handleSignResult(Message msg) {
        L.i(TAG, "alertSign time:" + msg);
        SignResponse signResponse = null;
        // A ClassCastException here is caught and leaves signResponse null, so control falls into
        // the unknown-error branch below.
        try {
            signResponse = (SignResponse) msg.obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signResponse == null) {
            DialogUtil.closeDialog();
            DialogUtil.showSignFailureDialog(activity, activity
                    .getString(R.string.unknown_error),
                    new DialogUtil.ClickCallBack() {
                        @Override
                        public void onClickBack(int pressKeyType) {
                            if (handler != null) {
                                handler.removeCallbacks(closeDialogTask);
                            }
                        }
                    });
            return;
        }
        // A status not matched below keeps this empty string, so the failure dialog is shown with
        // no message text.
        String tips = "";
        DialogUtil.closeDialog();
        if ("SUCCESS".equals(signResponse.getStatus())) {
            // sign_result_content
            DialogUtil.showSignSuccessDialog(activity, activity
                            .getString(R.string.sign_result_content),
                    new DialogUtil.ClickCallBack() {
                        @Override
                        public void onClickBack(int pressKeyType) {
                            if (handler != null) {
                                handler.removeCallbacks(closeDialogTask);
                            }
                        }
                    });

            // Returning here skips the failure dialog below; the success dialog's click callback
            // is what cancels this pending close.
            handler.postDelayed(closeDialogTask, 3000);
            return;
        } else if ("UNKNOWN_ERROR".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.unknown_error);

        } else if ("INVALID_INPUT".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.invalid_input);

        } else if ("INVALID_USER_ID".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.invalid_user_id);

        } else if ("INVALID_ENTERPRISE_ID".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.invalid_enterprise_id);

        } else if ("INVALID_CONFERENCE_NO".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.invalid_conference_no);

        } else if ("INVALID_MEETING_ID".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.invalid_meeting_id);

        } else if ("SERVER_EXCEPTION".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.server_exception);

        } else if ("VOTE_NOT_FOUND".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.vote_not_found);

        } else if ("VOTE_EXPIRED".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.vote_expired);

        } else if ("VOTE_DELETED".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.vote_deleted);

        } else if ("VOTE_INVALID".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.vote_invalid);

        } else if ("VOTE_REPEAT".equals(signResponse.getStatus())) {
            tips = activity.getString(R.string.vote_repeat);

        }
        DialogUtil.showSignFailureDialog(activity, tips,
                new DialogUtil.ClickCallBack() {
                    @Override
                    public void onClickBack(int pressKeyType) {
                        if (handler != null) {
                            handler.removeCallbacks(closeDialogTask);
                        }
                    }
                });
        handler.postDelayed(closeDialogTask, 3000);
    }


    /**
     * Closes the current dialog first, even when message.obj is null. Sign votes (type 2) and
     * answer votes (type 3) get a result dialog showing the end UTC time. The questionnaire dialog
     * is dismissed for any non-null response, including other vote types.
     */
    public void onVoteStopped(Message message) {
        DialogUtil.closeDialog();
        VoteStopResponse voteStopResponse = (VoteStopResponse) message.obj;
        if (null == voteStopResponse) {
            return;
        }
        if (voteStopResponse.getVoteType() == SignPresenter.SIGN_VOTE_TYPE) {
            DialogUtil.showResultDialog(activity, activity
                            .getString(R.string.sign_complete), voteStopResponse.getEndUtcTime(),
                    activity.getString(R.string.sign_content2),
                    activity.getString(R.string.sign_result_content));
        } else if (voteStopResponse.getVoteType() == SignPresenter.ANSWER_VOTE_TYPE) {
            DialogUtil.showResultDialog(activity, activity
                            .getString(R.string.answer_end), voteStopResponse.getEndUtcTime(),
                    activity.getString(R.string.answer_end_time),
                    activity.getString(R.string.sign_result_content));
        }
        if (questionDialog != null) {
            questionDialog.disMiss();
        }
    }

    /**
     * Dispatches on vote type: 2 opens the sign dialog and 3 opens the answer dialog. A null
     * response or any other type does nothing.
     */
    public void onVoteStarted(Message message) {
        VoteStartResponse voteStartResponse = (VoteStartResponse) message.obj;
        if (null == voteStartResponse) {
            return;
        }
        if (voteStartResponse.getVoteType() == SignPresenter.SIGN_VOTE_TYPE) {
            showSignDialog(voteStartResponse);
        } else if (voteStartResponse.getVoteType() == SignPresenter.ANSWER_VOTE_TYPE) {
            showAnswerDialog(voteStartResponse);
        }
    }

    /**
     * show answer dialog
     *
     * @param voteStartResponse
     */
    public void showAnswerDialog(final VoteStartResponse voteStartResponse) {
        String title = activity.getString(R.string.answer_name);
        int leftTime = voteStartResponse.getDuration();
        String tips = activity.getString(R.string.tips_to_answer);
        L.i(TAG, "startQuestion time:" + leftTime);
        DialogUtil.showSignDialog(activity, SignPresenter.ANSWER_VOTE_TYPE, title, tips,
                activity.getString(R.string.answer_left_time), leftTime, R.string.start_to_answer,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        buildQuestionUrl(voteStartResponse);
                    }
                });
    }

    /**
     * 构建问卷的webview url
     *
     * @param voteStartResponse
     */
    private void buildQuestionUrl(VoteStartResponse voteStartResponse) {
        // Appends parameters in a fixed order with no encoding. For a base URL of base/q and
        // questionnaire id 7, the result starts base/q?questionnaireId=7&h=..., followed by uid,
        // sk, deviceId, deviceType, direction=across and locale. The base URL must carry no query
        // string of its own, since a second ? is always added.
        String url = voteStartResponse.getWebViewUrl();
        StringBuffer webUrl = new StringBuffer();
        webUrl.append(url);
        webUrl.append("?");
        String questionnaireId = "questionnaireId=" + voteStartResponse.getQuestionnaireId();
        webUrl.append(questionnaireId);
        String host = "&h=" + UrlManager.getHost();
        webUrl.append(host);
        // getLoginUser() and getLoginDevice() are dereferenced directly, so this requires a
        // logged-in user and device in the database.
        String uid = "&uid=" + databaseAccessor.getLoginUser().getId();
        webUrl.append(uid);
        String sk = "&sk=" + RestManager.getSecurityKey();
        webUrl.append(sk);
        String deviceId = "&deviceId=" + databaseAccessor.getLoginDevice().getId();
        webUrl.append(deviceId);
        String deviceType = "&deviceType=" + DeviceType.SOFT.getValue();
        webUrl.append(deviceType);
        String direction = "&direction=" + DIRECTION_ACROSS;
        webUrl.append(direction);
        String locale = "&locale=" + CommonUtils2.getCountry2();
        webUrl.append(locale);
        // the full url carries the security key, so only the base url is logged
        L.i(TAG, "gotoQuestions:url=" + url);
        openQuestionWeb(webUrl.toString());
    }

    /**
     * 打开webview答题页面
     *
     * @param url
     */
    private void openQuestionWeb(String url) {
        // Reuses the single dialog across calls. The close button listener is set again on each
        // call and only dismisses the dialog, keeping the instance for the next URL.
        if (questionDialog == null) {
            questionDialog = new QuestionAlertDialog(activity).builderWeb();
        }
        // Closes the countdown dialog shown through DialogUtil so only the questionnaire remains
        // visible.
        DialogUtil.closeDialog();
        QuestionAlertDialog dialog = questionDialog.setCloseButton(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                questionDialog.disMiss();
            }
        }).loadUrl(url);
        dialog.show();
        // report the shown dialog to the analytics agent by its actual type
        boolean handled = false;
        if (VdsAgent.isRightClass("com/valvirex/android/view/QuestionAlertDialog", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) (Object) dialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/valvirex/android/view/QuestionAlertDialog", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/valvirex/android/view/QuestionAlertDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/valvirex/android/view/QuestionAlertDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

    /**
     * Shows the sign countdown for the vote's duration. The vote's URL is captured now, while the
     * user and device are read from the AIDL service only in the callback. A RemoteException there
     * is turned into an empty Message, so handleSignResult shows the unknown-error dialog.
     */
    public void showSignDialog(final VoteStartResponse voteStartResponse) {
        String title = activity.getString(R.string.sign_name);
        int leftTime = voteStartResponse.getDuration();
        String tips = activity.getString(R.string.sign_content1);
        final String url = voteStartResponse.getUrl();
        L.i(TAG, "alertSign time:" + leftTime);
        DialogUtil.closeDialog();
        DialogUtil.showSignDialog(activity, SignPresenter.SIGN_VOTE_TYPE, title, tips,
                activity.getString(R.string.sign_time_left), leftTime, R.string.action_sign,
                new DialogUtil.DialogCallBack() {
                    @Override
                    public void callBack() {
                        try {
                            UserDevice userDevice = activity.getAIDLService().getLoginDevice();
                            // Stays empty when no login user is available, and the sign request is
                            // still sent with an empty user id.
                            String mUserId = "";
                            UserProfile mUserProfile = activity.getAIDLService().getLoginUser();
                            if (mUserProfile != null) {
                                mUserId = String.valueOf(mUserProfile
                                        .getId());
                            }
                            // Carries the questionnaire id, user id, device type and the vote URL;
                            // the remaining arguments are fixed at empty strings and zero.
                            SignParams params = new SignParams(
                                    voteStartResponse.getQuestionnaireId(),
                                    mUserId,
                                    userDevice.getType(), "", 0, "", url
                            );
                            activity.getAIDLService().sign(
                                    params);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // Message.obtain() has a null obj, which routes to the unknown-error
                            // branch of handleSignResult.
                            handleSignResult(Message.obtain());
                        }
                    }
                });
    }


    /**
     * Lifecycle hooks with no behaviour in this presenter.
     */
    protected void onShow() {
    }

    protected void onHide() {
    }


    /**
     * Expects msg.obj to be a PublicAnswerResponse, read only inside the callback. The URL built
     * there matches buildQuestionUrl except that direction is vertical instead of across, and it
     * opens in the same shared questionnaire dialog.
     */
    public void onAnswerResult(Message msg) {
        final PublicAnswerResponse answer = (PublicAnswerResponse) msg.obj;
        DialogUtil.closeDialog();
        DialogUtil.showAnswerResultDialog(activity, new DialogUtil.DialogCallBack() {
            @Override
            public void callBack() {
                String url = answer.getWebViewUrl();
                StringBuffer webUrl = new StringBuffer();
                webUrl.append(url);
                webUrl.append("?");
                String questionnaireId = "questionnaireId=" + answer.getQuestionnaireId();
                webUrl.append(questionnaireId);
                String host = "&h=" + UrlManager.getHost();
                webUrl.append(host);
                String uid = "&uid=" + databaseAccessor.getLoginUser().getId();
                webUrl.append(uid);
                String sk = "&sk=" + RestManager.getSecurityKey();
                webUrl.append(sk);
                String deviceId = "&deviceId=" + databaseAccessor.getLoginDevice().getId();
                webUrl.append(deviceId);
                String deviceType = "&deviceType=" + DeviceType.SOFT.getValue();
                webUrl.append(deviceType);
                String direction = "&direction=" + DIRECTION_VERTICAL;
                webUrl.append(direction);
                String locale = "&locale=" + CommonUtils2.getCountry2();
                webUrl.append(locale);
                // the full url carries the security key, so only the base url is logged
                L.i(TAG, "startQuestion:url=" + url);
                openQuestionWeb(webUrl.toString());
            }
        });
    }

    protected void onReset() {

    }


    protected void onRelease() {

    }

    /**
     * A single instance is kept so that removeCallbacks in the click callbacks cancels exactly the
     * close that handleSignResult posted with postDelayed.
     */
    private Runnable closeDialogTask = new Runnable() {
        @Override
        public void run() {
            DialogUtil.closeDialog();
        }
    };

}
