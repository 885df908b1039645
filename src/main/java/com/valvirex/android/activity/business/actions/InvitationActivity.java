/*
 * Invites others to the user's cloud meeting room by WeChat, SMS, email or a copied link. It can
 * also explain meetings, open the room settings page, or call the room. When the service is ready,
 * it reads the login data and room, shows the room number, and asks for the share URL and the
 * copy-link content. Those answers arrive as messages through NotificationHandler and fill
 * shareUrl, cmrId, cmrNumber, title and contentModel. Every share action reads these fields, so a
 * share made before the answers arrive uses empty or null values. Each channel except email
 * reports itself to the service after sharing.
 */
package com.valvirex.android.activity.business.actions;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.SafeHandler;
import android.utils.CommonUtils2;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.thirdparty.ShareHelper;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.utils.ToastUtil;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.service.IServiceAIDL;

public class InvitationActivity extends BaseMobileActivity implements View.OnClickListener {

    private static final String TAG = "InvitationActivity";
    private LoginResponse loginResponse;
    private String loginUserDisplayName;
    private String cmrNumber;
    private CopyLinkContentModel contentModel;

    /**
     * Starts as "" and is reset to "" if the response lacks a URL, so concatenation and the
     * clipboard never get a null here.
     */
    private String shareUrl = "";
    private String cmrId;
    private CloudMeetingRoom cloudMeetingRoom;
    private String title;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ((TextView) findViewById(R.id.cmr_number)).setText(cmrNumber);
        findViewById(R.id.invitation_by_weixin).setOnClickListener(this);
        findViewById(R.id.invitation_by_sms).setOnClickListener(this);
        findViewById(R.id.copy_link).setOnClickListener(this);
        findViewById(R.id.invitation_by_email).setOnClickListener(this);

        findViewById(R.id.what_meeting).setOnClickListener(this);
        findViewById(R.id.seeting_meeting).setOnClickListener(this);
        findViewById(R.id.reg_next_step_button).setOnClickListener(this);
        // The share section is hidden from the start.
        findViewById(R.id.ll_share).setVisibility(View.GONE);
    }


    /**
     * Tells the service which channel was used for this room; a RemoteException is only printed.
     */
    private void reportCmrShare(String cmrId, String type) {
        try {
            getAIDLService().reportCmrShare(cmrId, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.invitation_by_email:
                shareToEmail();
                break;
            case R.id.invitation_by_weixin:
                shareToWeixin();
                break;
            case R.id.invitation_by_sms:
                shareToSms();
                break;
            case R.id.copy_link:
                shareToCopyLink();
                break;
            case R.id.what_meeting: {
                NemoAlertDialog.showPopDialog(getSupportFragmentManager(), R.layout.dialog_alert_meeting,
                        getString(R.string.what_meeting), getString(R.string.what_meeting_tips),
                        R.string.bind_nemo_succeed_dialog);
            }
            break;
            case R.id.seeting_meeting:
                // With no room loaded, an empty id is passed to the settings page.
                String roomId = cloudMeetingRoom == null ? "" : cloudMeetingRoom.getId();
                H5PageManager.getInstance().gotoCloudMeeting(this, roomId);
                break;
            case R.id.reg_next_step_button:
                makeCall();
                break;
            default:
                break;
        }
    }

    private void makeCall() {
        MakeCallManager makeCallManager = new MakeCallManager(this);
        makeCallManager.callWithSettings(cmrNumber, false, false, true);
    }

    @SuppressLint("StringFormatInvalid")
    private void shareToWeixin() {
        String weixinSubtitle = getString(R.string.cmr_share_time, getString(R.string.now)) + "\n" +
                getString(R.string.cmr_share_content, cmrNumber);
        ShareHelper.shareToWeChat(this,
                R.drawable.ic_weixin_share,
                false,
                shareUrl,
                title,
                weixinSubtitle);
        reportCmrShare(cmrId, "shared_by_wechat");
    }

    private void shareToSms() {
        String itemText = getString(R.string.cmr_sms_content,
                loginUserDisplayName,
                loginUserDisplayName,
                getString(R.string.now),
                cmrNumber);
        // The message body plus the link; if the URL has not arrived yet, nothing is appended.
        String weixinSubtitle = itemText + shareUrl;
        try {
            // When no app can take the SMS, ActivityNotFoundException skips the report, so only a
            // started share is reported.
            ShareHelper.shareBySms(this, "", weixinSubtitle);
            reportCmrShare(cmrId, "shared_by_sms");
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }


    }

    private void shareToEmail() {
        // The body is HTML joined with <br/>; without copy-link content, the voice, PSTN and
        // call-add numbers become empty strings. Email sharing sends no report.
        StringBuffer content = new StringBuffer();
        content.append(getString(R.string.cmr_share_theme, title) + "<br/>")
                .append(getString(R.string.cmr_share_time, getString(R.string.now)) + "<br/>")
                .append(getString(R.string.cmr_share_user, loginUserDisplayName) + "<br/><br/>")
                .append(getString(R.string.cmr_share_link, shareUrl) + "<br/><br/>")
                .append(getString(R.string.cmr_share_cloudnumber, cmrNumber) + "<br/>")
                .append(getString(R.string.cmr_share_voicenumber,
                        contentModel == null ? "" : contentModel.getLinkNumber()) + "<br/>")
                .append(getString(R.string.jalrovik_or_callnumber)
                        + (contentModel == null ? "" : contentModel.getPstnNumber()) + "<br/>")
                .append(getString(R.string.jalrovik_tip_calladd)
                + (contentModel == null ? "" : contentModel.getVoiceNumber()));
        ShareHelper.shareByEmail(this, "", title, content.toString());
    }

    private void shareToCopyLink() {
        // Copies the current shareUrl, which may still be "", then confirms with a toast and
        // reports the clipboard channel.
        CommonUtils2.copyToClipboard(shareUrl, this);
        ToastUtil.showToast(this, R.string.cp_ok, Toast.LENGTH_SHORT);
        reportCmrShare(cmrId, "shared_by_clipboard");
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL mService) {
        if (null != mService) {
            try {
                // Kept so handleRequestCMRShareUrlResult can rebuild the display name for the
                // share title.
                loginResponse = mService.getLoginResponse();
                cloudMeetingRoom = mService.getCmr();
                // Without a room, nothing is shown or requested and every share field stays at its
                // initial value.
                if (cloudMeetingRoom != null) {
                    cmrNumber = cloudMeetingRoom.getMeetingNumber();
                    loginUserDisplayName = loginResponse.getUserProfile().getDisplayName();
                    ((TextView) findViewById(R.id.cmr_number)).setText(cmrNumber);
                    // The answer comes back asynchronously as BS_REQUEST_CMR_SHARE_URL and is
                    // handled in handleRequestCMRShareUrlResult.
                    mService.requestCmrShareUrl(cloudMeetingRoom.getId(), cloudMeetingRoom.getMeetingNumber());
                    // Asks for the copy-link content by room number; the answer comes back as
                    // BS_RESPONSE_COPYLINKCONTENT.
                    getCopyLinkContent(cmrNumber);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Messages sent through this Messenger reach NotificationHandler, which passes them on to
        // this activity.
        return new Messenger(new NotificationHandler(this));
    }


    private void handleCopyLinkContent(CopyLinkContentModel copyLinkContent) {

        this.contentModel = copyLinkContent;

    }

    /**
     * On 200, the URL, room id and number are taken from the bundle and the title is built. On 403
     * with error code 5003 a toast is shown. Every other code is ignored.
     */
    private void handleRequestCMRShareUrlResult(Message msg) {
        if (msg.arg1 == 200) {
            shareUrl = msg.getData().getString("shareUrl");
            if (shareUrl == null) {
                L.e(TAG, "share url is null, please check data!");
                shareUrl = "";
            }
            cmrId = msg.getData().getString("cmrId");
            // Overwrites the number read from the room with the number in the response.
            cmrNumber = msg.getData().getString("cmrNumber");
            L.i(this.getClass().toString(), "onDone: " + "versionResponse:" + shareUrl + "     cmrId:" + cmrId + "   cmrNumber:" + cmrNumber);
            // A missing login response gives an empty name in the title and the share texts.
            loginUserDisplayName = loginResponse == null ? "" : loginResponse.getUserProfile().getDisplayName();
            title = getString(
                    R.string.cmr_weixin_title,
                    getString(R.string.now),
                    loginUserDisplayName);
        } else if (msg.arg1 == 403) {
            // 403
            RestMessage restMessage = (RestMessage) msg.obj;
            if (restMessage.getErrorCode() == 5003) {
                AlertUtil.toastText(R.string.error_5003);
            }
        }
    }

    /**
     * As a static class it holds no implicit outer reference; it gets the activity through the
     * SafeHandler constructor and receives it in handleMessage.
     */
    private static final class NotificationHandler extends SafeHandler<InvitationActivity> {
        private NotificationHandler(InvitationActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(InvitationActivity activity, Message msg) {
            switch (msg.what) {
                // share url result
                case Msg.Business.BS_REQUEST_CMR_SHARE_URL: {
                    activity.handleRequestCMRShareUrlResult(msg);
                    break;
                }
                // copy link content result
                case Msg.Business.BS_RESPONSE_COPYLINKCONTENT:
                    // The instanceof check also drops a null obj, so contentModel keeps its
                    // previous value.
                    if (msg.obj instanceof CopyLinkContentModel) {
                        activity.handleCopyLinkContent((CopyLinkContentModel) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * When no service is bound, nothing is requested and contentModel stays null, which gives
     * empty numbers in the email text.
     */
    public void getCopyLinkContent(String controlId) {
        try {
            if (getAIDLService() != null) {
                getAIDLService().getCopyLinkContent(controlId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
