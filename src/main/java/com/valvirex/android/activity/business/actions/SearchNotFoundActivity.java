/*
 * Shows a not-found page for a searched phone number and lets the user invite that person by
 * WeChat or SMS. The name, phone, device and a flag come from the launching intent, and the login
 * response from the service supplies the user's own display name for the invite text. Tapping an
 * invite records the contact, the device ids and a privacy rule built from the toggle, then hands
 * off to the share. When the screen starts again with that record set, a dialog asks for
 * confirmation, and confirming sends the invite through the service. The service's reply arrives
 * in onMessage.
 */
package com.valvirex.android.activity.business.actions;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactDetailDeviceAdapter;
import com.valvirex.android.model.ContactDetailDeviceModel;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.thirdparty.ShareHelper;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.UrlManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SearchNotFoundActivity extends BaseMobileActivity {

    private String phone;
    private String name;
    private String userName;
    private boolean isPhoneContact;
    private ListView mNemoList;
    public static final String M_NAME = "m_name";
    public static final String M_PHONE = "m_phone";
    public static final String M_REQUEST_NEMO = "m_device";
    private UserDevice device;
    private RelativeLayout SMSInviteLayout;
    private TextView mNamePromptText;
    private TextView mPhonePromptText;
    private TextView mPermissionPrompt;
    private TextView mCircleNameText;
    private SlipButton mInCircleSlip;
    private ContactDetailDeviceAdapter nemoListAdapter;
    /**
     * Set by saveInviteFriend and cleared by either dialog button; while it is set, every onStart
     * shows the confirmation dialog.
     */
    private boolean hadSendInvitation = false;
    private RelativeLayout weixinInviteLayout;
    /**
     * Contact and device ids kept from the last invite tap until the dialog is confirmed or
     * cancelled.
     */
    private String inviteContact;
    private long[] inviteCheckNemo;
    public static final String M_IN_DIFFENT_WORLD = "m_in_diffent_world";
    private boolean mInDiffentWorld;
    /**
     * Privacy toggle value, false by default; it is read only when an invite is recorded, so
     * changes after the tap do not reach that invite.
     */
    private Boolean mPrivacy = false;
    /**
     * Device ids sent with the invite; the shown code adds only the launching device's id.
     */
    private List<Long> mPrivacyNemoId = new ArrayList<Long>();
    private NemoPrivacy mRules;
    private List<ContactDetailDeviceModel> nemoListData = new ArrayList<ContactDetailDeviceModel>();
    private View mNemoListLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_not_found);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        phone = getIntent().getStringExtra(M_PHONE);
        name = getIntent().getStringExtra(M_NAME);
        // True only when the intent carries a name.
        isPhoneContact = (name == null) ? false : true;
        device = getIntent().getParcelableExtra(M_REQUEST_NEMO);
        mInDiffentWorld = getIntent().getBooleanExtra(M_IN_DIFFENT_WORLD, false);
        // The device extra must be present, since its id is read at once.
        mPrivacyNemoId.add(device.getId());

        mNamePromptText = (TextView) findViewById(R.id.search_not_found_name);
        mPhonePromptText = (TextView) findViewById(R.id.search_not_found_phone);

        mNemoList = (ListView) findViewById(R.id.nemo_list);
        mPermissionPrompt = (TextView) findViewById(R.id.permission_prompt);

        mInCircleSlip = (SlipButton) findViewById(R.id.add_someone_in_circle);
        mInCircleSlip.setChecked(mPrivacy);
        mInCircleSlip.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean CheckState) {
                mPrivacy = CheckState;
            }
        });
        weixinInviteLayout = (RelativeLayout) findViewById(R.id.weixin_invite);
        weixinInviteLayout.setVisibility(View.GONE);
        weixinInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                String shareText;
                // Both branches format the user's display name into one of two invitation texts,
                // chosen by the flag, and append the app download link.
                if (mInDiffentWorld) {
                    shareText = getResources().getString(R.string.office_invit_body_not_regist, userName)
                            + UrlManager.getInstance().getAppDownloadUrl();
                } else {
                    shareText = getResources().getString(R.string.office_invit_body_not_open_office, userName)
                            + UrlManager.getInstance().getAppDownloadUrl();
                }
                // The invite is recorded before sharing so that the confirmation dialog appears
                // when this screen starts again.
                if (phone != null) {
                    saveInviteFriend(phone, getNemosId());
                    ShareHelper.shareToWeChat(SearchNotFoundActivity.this, R.drawable.ic_weixin_share, false,
                            UrlManager.getInstance().getAppDownloadUrl(), getString(R.string.app_name), shareText);
                }
            }
        });

        SMSInviteLayout = (RelativeLayout) findViewById(R.id.SMS_invite);
        SMSInviteLayout.setVisibility(View.GONE);
        SMSInviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                String shareText;
                if (mInDiffentWorld) {
                    shareText = getResources().getString(R.string.office_invit_body_not_regist, userName)
                            + UrlManager.getInstance().getAppDownloadUrl();
                } else {
                    shareText = getResources().getString(R.string.office_invit_body_not_open_office, userName)
                            + UrlManager.getInstance().getAppDownloadUrl();
                }
                // Same steps as the WeChat invite, but the text goes by SMS to the searched phone.
                if (phone != null && shareText != null) {
                    saveInviteFriend(phone, getNemosId());
                    ShareHelper.shareBySms(SearchNotFoundActivity.this, phone, shareText);
                }
            }
        });

        nemoListAdapter = new ContactDetailDeviceAdapter(this, nemoListData);

        mNemoList.setAdapter(nemoListAdapter);

        // With a name from the intent, the prompt includes it; otherwise the flag picks between
        // the not-open-office text and the unknown-name text.
        if (isPhoneContact) {
            mNamePromptText.setText(isPhoneContact ? getResources().getString(R.string.search_not_found_name_contact,
                    name) : getResources().getString(R.string.search_not_found_name_unknown));
        } else {
            mNamePromptText.setText(mInDiffentWorld ? R.string.search_user_not_open_office_account
                    : R.string.search_not_found_name_unknown);
        }
        mPhonePromptText.setText(getResources().getString(R.string.search_not_found_phone, phone));

        mCircleNameText = (TextView) findViewById(R.id.circle_name);
        if (device != null) {
            mCircleNameText.setText(getResources().getString(R.string.prompt_permission_circle_name,
                    device.getDisplayName()));
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL serviceAIDL) {
        // With no service, userName stays null for the invite texts.
        if (serviceAIDL == null) {
            return;
        }
        LoginResponse loginResponse = null;
        try {
            loginResponse = getAIDLService().getLoginResponse();
        } catch (RemoteException e) {
        }
        if (loginResponse != null) {
            userName = loginResponse.getUserProfile().getDisplayName();
        }
    }

    private void showInvitationAlert() {
        // The first callback belongs to the confirm button and the second to the cancel button,
        // matching the sure and cancel labels passed last.
        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                inviteFriend();
                // Cleared only after inviteFriend, which checks this flag; clearing it also stops
                // onStart from showing the dialog again.
                hadSendInvitation = false;
                inviteContact = "";
                goMainActivity();
            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                hadSendInvitation = false;
                inviteContact = "";
            }
        }, getString(R.string.prompt_invite_friend_title), getString(R.string.prompt_invite_friend, phone), R.string.sure,
                R.string.cancel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After an invite tap, the next start of this screen, such as a return from the share,
        // asks for confirmation.
        if (hadSendInvitation) {
            showInvitationAlert();
        }
    }

    public long[] getNemosId() {
        // Unboxes the id list into an array of the same length and order, e.g. [42] becomes {42}.
        long[] listId = new long[mPrivacyNemoId.size()];
        for (int i = 0; i < mPrivacyNemoId.size(); i++) {
            listId[i] = mPrivacyNemoId.get(i);
        }
        return listId;
    }

    private void saveInviteFriend(String inviteContact, long[] inviteCheckNemos) {
        this.inviteContact = inviteContact;
        this.inviteCheckNemo = inviteCheckNemos;
        hadSendInvitation = true;
        // A single rule named PRIVACY carries the toggle's current value, keyed under the
        // launching device's id.
        CommunityRules rules = new CommunityRules();
        rules.setAuthName("PRIVACY");
        rules.setAuthValue(mPrivacy);
        List<CommunityRules> listRules = new ArrayList<CommunityRules>();
        listRules.add(rules);
        mRules = new NemoPrivacy();
        mRules.put(device.getId(), listRules);
    }

    private void inviteFriend() {
        // Sends nothing unless an invite was recorded and a contact is set.
        if (hadSendInvitation && inviteContact != null) {
            try {
                getAIDLService().inviteFriend(inviteContact, inviteCheckNemo, mRules);
            } catch (RemoteException e) {
                // A failure is only logged; the dialog's confirm path still goes on to clear the
                // stored invite.
                L.d("inviteFriend exception" + e);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
        case Msg.Business.BS_INVITE_FREND_RESPONSE:
            // Only an HTTP 400 whose RestMessage carries error code 3100 shows a toast; other
            // replies are ignored.
            if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage.getErrorCode() == 3100) {
                    AlertUtil.toastText(R.string.invite_frend_error_3100);
                }
            }
            break;

        }
    }
}
