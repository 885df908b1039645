/*
 * Shows a pending request to link a nemo into a circle and lets the user accept it with a privacy
 * choice. onCreate reads the Notification and requester profile from the intent. It decides from
 * the notification's request type whether the requester is another nemo or a user, and fills the
 * header, names and pictures to match. onViewAndServiceReady caches the account's devices from the
 * service. The agree button looks up the requested device among them and sends the acceptance with
 * a PRIVACY rule taken from the slip switch, then onMessage closes the screen or reports the
 * server's error code.
 */
package com.valvirex.android.activity.business;

import android.graphics.Bitmap;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.utils.CommonUtils2;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.shared.Msg;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class NotificationDetailActivity extends BaseMobileActivity {

    public static final int REQUEST_TYPE_ADD_NEMO_CIRCLE = 1;
    public static final int REQUEST_TYPE_DEL_NEMO_CIRCLE = 2;
    public static final int REQUEST_TYPE_REQUEST_FRIEND_IN_NEMO_CIRCLE = 3;
    public static final int REQUEST_TYPE_REQUEST_NEMO_IN_NEMO_CIRCLE = 4;
    public static final int REQUEST_TYPE_OPT_USER_AUTH = 5;
    public static final int REQUEST_TYPE_OPT_NEMO_AUTH = 6;

    /**
     * Intent extra keys; onCreate reads only M_NOTIFICATION, M_USER and M_NEMO_AVATAR, and the
     * notification extra must be present because onCreate reads its fields at once.
     */
    public static final String M_REQUEST_TYPE = "m_requestType";
    public static final String M_REQUESTER_ID = "m_requesterId";
    public static final String M_REQUESTEE_ID = "m_requesteeId";
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_USER = "m_user";
    public static final String M_NEMO = "m_nemo";
    public static final String M_NEMO_AVATAR = "m_nemo_avatar";
    public static final String M_NEMO_INFO = "m_nemoInfo";
    public static final String M_NOTIFICATION = "m_notification";
    public static final String M_REQUEST_NEMO = "m_requestNemo";
    private static final String TAG = "NotificationDetailActiv";

    private int mRequestType;
    private Long mRequesteeId;
    private Long mRequesterId;
    private UserProfile mUser;
    private Notification mNotification;
    private UserDevice mDevice;
    private UserDevice mMyDevice;
    private NemoPrivacy mRule;
    private SimpleNemoInfo mNemoInfo;
    private long mCircleId;
    private String mNemoAvatar;
    /**
     * Privacy choice sent as the PRIVACY rule's value; seeded from the notification and then
     * tracked by the slip switch.
     */
    private Boolean mPrivacy = false;

    private ImageView mNemoPicture;
    private ImageView mContatctBorder;
    private ImageView mContactPicture;
    private ImageView mManagerPicture;
    private ImageView mPictureBgMark;
    private ImageView mPictureBg;
    private TextView mNemoManager;
    private LinearLayout mNemoManagerLayout;
    private TextView mUserNameText;
    private TextView mUserPhoneText;
    private TextView mNemoNameText;
    private TextView mNemoNumberText;
    private TextView mPermissionPrompt;
    private TextView mCircleNameText;
    private TextView mNamePromptText;
    private TextView mPhonePromptText;
    private Button mButton;
    SlipButton mInCircleSlip;

    /**
     * Filled asynchronously by onViewAndServiceReady and null until then, so pressing agree before
     * the service is ready ends in the error toast.
     */
    private List<UserDevice> myDevices;

    public ImageLoader imageLoader;
    private AvatarCache nemoAvatarLoader;

    private DialogFragment inputDialog;

    private enum Type {USER, NEMO}

    /**
     * Set in onCreate from the notification's request type; it stays null for any type other than
     * DEVICEID or USERID, and then neither picture layout is applied.
     */
    private Type mType;
    private NemoCircle nemoCircle;

    private List<Long> mNemoIds = new ArrayList<>();

    /**
     * Unboxes mNemoIds into a primitive array in list order; an empty list gives a zero-length
     * array.
     */
    public long[] getNemosId() {
        long[] ids = new long[mNemoIds.size()];
        for (int i = 0; i < mNemoIds.size(); i++) {
            ids[i] = mNemoIds.get(i);
        }
        return ids;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = AvatarCache.getInstance();
        mNotification = (Notification) getIntent().getSerializableExtra(M_NOTIFICATION);
        mPrivacy = mNotification.isPrivacy();
        mUser = (UserProfile) getIntent().getSerializableExtra(M_USER);
        // A missing avatar extra becomes an empty string, so the isBlank check in the NEMO branch
        // picks the fallback drawables.
        mNemoAvatar = CommonUtils2.toStringOrDefault(getIntent().getStringExtra(M_NEMO_AVATAR), "");
        mRequesteeId = mNotification.getRequesteeNemoDeviceId();
        mRequesterId = mNotification.getRequesterId();
        mNamePromptText = (TextView) findViewById(R.id.prompt_name);
        mUserNameText = (TextView) findViewById(R.id.contact_name);
        mPhonePromptText = (TextView) findViewById(R.id.prompt_phone);
        mUserPhoneText = (TextView) findViewById(R.id.contact_phone);
        mContactPicture = (ImageView) findViewById(R.id.contact_capture);
        mManagerPicture = (ImageView) findViewById(R.id.manager_capture);
        mContactPicture = (ImageView) findViewById(R.id.contact_capture);
        mContatctBorder = (ImageView) findViewById(R.id.contact_border);
        mNemoPicture = (ImageView) findViewById(R.id.nemo_capture);
        mPictureBg = (ImageView) findViewById(R.id.bg_Operation_background);
        mPictureBgMark = (ImageView) findViewById(R.id.bg_Operation_background_black);
        mPermissionPrompt = (TextView) findViewById(R.id.permission_prompt);
        mNemoManagerLayout = (LinearLayout) findViewById(R.id.nemo_manager);
        mNemoManager = (TextView) findViewById(R.id.contact_detail_user_name_text);
        mInCircleSlip = (SlipButton) findViewById(R.id.add_someone_in_circle);
        // The switch starts from the notification's privacy flag, and its listener keeps mPrivacy
        // in step so agreeNemoRequest sends whatever the user last chose.
        mInCircleSlip.setChecked(mPrivacy);
        mInCircleSlip.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                mPrivacy = checkState;
            }
        });
        /* nemo relationship */
        mCircleNameText = (TextView) findViewById(R.id.circle_name);
        if (mNotification != null) {
            mCircleNameText.setText(getResources().getString(R.string.prompt_permission_circle_name,
                    mNotification.getRequesteeNemoCircleName()));
        }

       // A DEVICEID request comes from another nemo, so its circle name and number are shown; a
       // USERID request shows the notification title and the requester's phone.
       if (mNotification.getNemoRequestType().equals(Notification.NemoRequestType.DEVICEID.getType())) {
            mUserNameText.setText(mNotification.getRequesterNemoCircleName());
            mUserPhoneText.setText(mNotification.getRequesterNemoNumber());
            mType = Type.NEMO;
        } else if (mNotification.getNemoRequestType().equals(Notification.NemoRequestType.USERID.getType())){
            mUserNameText.setText(mNotification.getTitle());
            mUserPhoneText.setText(mUser.getCellPhone());
            mType = Type.USER;
        }
        mButton = (Button) findViewById(R.id.operation_button);
        // Generic label first; the NEMO branch below replaces it with the link-specific text.
        mButton.setText(R.string.agree);
        mButton.setVisibility(View.VISIBLE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onOperationButtonPressed();
            }
        });
        // set text
        if (mType == Type.NEMO) {

            // For a nemo requester the nemo picture replaces the contact picture, and the
            // requester profile is shown in the manager row instead.
            mNemoPicture.setVisibility(View.VISIBLE);
            mContatctBorder.setVisibility(View.GONE);
            mContactPicture.setVisibility(View.GONE);
            mPictureBgMark.setVisibility(View.GONE);
            mButton.setText(R.string.agree_link_nemo);
            mPhonePromptText.setText(R.string.prompt_nemo_number);
            mNamePromptText.setText(R.string.prompt_nemo_name);
            mNemoManagerLayout.setVisibility(View.VISIBLE);
            mNemoManager.setText(mUser.getDisplayName());
            imageLoader.loadWithPlaceholder(mUser.getProfilePicture(), mManagerPicture, R.drawable.ic_contact_user_capture_no_border);

            // With an avatar URL the background is loaded first and the large nemo avatar only
            // after that load succeeds; with none, fixed drawables fill both views.
            if (!CommonUtils2.isBlank(mNemoAvatar)) {
                RequestOptions req = new RequestOptions();
                req.placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);
                // The loader's transformation is applied only above API 17; older devices get the
                // untransformed image.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    req.transform(imageLoader.createTransformation());
                }
                imageLoader.loadWithOptionsAndListener(mNemoAvatar, mPictureBg, req,
                        new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                    Target<Bitmap> target, boolean isFirstResource) {
    
                                // Returning false lets Glide put its error drawable into the
                                // target as usual.
                                return false;
                            }
    
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                    DataSource dataSource, boolean isFirstResource) {
                                // This callback only chains the foreground avatar load; returning
                                // false below still lets Glide set the bitmap on mPictureBg.
                                nemoAvatarLoader.loadBigAvatar(NotificationDetailActivity.this, mNemoAvatar, mNemoPicture,
                                        R.drawable.ic_nemo_online, R.drawable.ic_nemo_online);
                                return false;
                            }
                        });
            } else {
                mNemoPicture.setImageResource(R.drawable.ic_nemo_online);
                mPictureBg.setImageResource(R.drawable.bg_nemocircle_setting);
            }

        } else if (mType == Type.USER) {
            // The same profile picture fills both the contact view and the background, with the
            // same placeholder and API-level rule as the NEMO branch.
            imageLoader.loadWithPlaceholder(mUser.getProfilePicture(), mContactPicture, R.drawable.ic_contact_user_capture_no_border);
            RequestOptions req = new RequestOptions();
            req.placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                req.transform(imageLoader.createTransformation());
            }
            imageLoader.loadWithOptions(mUser.getProfilePicture(), mPictureBg, req);
        }
    }

    @Override
    protected void onViewAndServiceReady(app.service.IServiceAIDL aidl) {
        try {
            // Cached for getMyNemoByDeviceID; on RemoteException it stays null and a later agree
            // reports an error.
            myDevices = aidl.getMyDevices();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Linear search by id that returns the first match, or null when the list is missing, empty or
     * lacks the id; for ids [10, 42] and deviceId 42 it returns the second device.
     */
    private UserDevice getMyNemoByDeviceID(long deviceId) {
        UserDevice device = null;
        if (myDevices == null || myDevices.size() == 0) {
            return device;
        }
        for (UserDevice myDevice : myDevices) {
            if (myDevice.getId() == deviceId) {
                device = myDevice;
                break;
            }
        }
        return device;
    }

    private void agreeNemoRequest() {
        // A single rule, PRIVACY, carrying the switch state at the moment the button is pressed.
        CommunityRules[] rules = new CommunityRules[1];
        CommunityRules privateRule = new CommunityRules();
        privateRule.setAuthName("PRIVACY");
        privateRule.setAuthValue(mPrivacy);
        rules[0] = privateRule;
        // The requestee device must be one of this account's own devices, because its nemo number
        // is what identifies it to the service.
        long myNemoDeviceId = mNotification.getRequesteeNemoDeviceId();
        UserDevice myNemo = getMyNemoByDeviceID(myNemoDeviceId);
        // The dialog is hidden here because no response message will arrive to hide it.
        if (myNemo == null) {
            hideDialog();
            Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceNumber = myNemo.getNemoNumber();
        try {
            // The outcome comes back asynchronously through onMessage as BS_AGREE_ADD_NEMO_REQ.
            getAIDLService().agreeAddNemoReq(deviceNumber,
                    mNotification.getNemoRequestType(), mNotification.getRequesterId(), rules);
        } catch (RemoteException e) {
            L.e(TAG, e);
            hideDialog();
            Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
        }
    }

    private void onOperationButtonPressed() {

        // The loading dialog stays up until onMessage gets what == 4110 and hides it, or until
        // agreeNemoRequest hides it because no request could be sent.
        popupDialog(R.string.loading);
        agreeNemoRequest();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what){
            // Any result hides the loading dialog; 200 closes the screen, 400 is broken down by
            // the RestMessage error code in msg.obj, and any other status shows a generic toast.
            case Msg.Business.BS_AGREE_ADD_NEMO_REQ:
                hideDialog();
                if (msg.arg1 == 200){
                    finish();
                }else if (msg.arg1 == 400){
                    RestMessage message = (RestMessage)msg.obj;
                    switch (message.getErrorCode()){

                        // The notification is rewritten locally as read and finished, with the
                        // success text and no action button, and handed to the service; the screen
                        // closes even if that update throws.
                        case 8003:
                            try {
                                mNotification.setType("NEMO_REQ_FINISHED");
                                mNotification.setReadStatus(1);
                                mNotification.setActionText("");
                                mNotification.setContent(getString(R.string.prompt_nemo_connect_succed,
                                        mNotification.getRequesteeNemoCircleName()));
                                mNotification.setDisplayActionButton(false);
                                mNotification.setNeedSysNotify(true);
                                getAIDLService().updateNotificationToHasFinished(mNotification);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            finish();
                            break;
                        // These codes only toast and keep the screen open, so the user can press
                        // agree again or leave.
                        case 8004:
                            Toast.makeText(this, "Invalid nemo request type", Toast.LENGTH_SHORT).show();
                            break;
                        case 8005:
                            Toast.makeText(this, "Invalid nemo request", Toast.LENGTH_SHORT).show();
                            break;
                        // Shows the cross-world alert dialog with its matching string instead of a
                        // toast.
                        case 4108:
                            RequestNemoUtils.alertDialogForCrossWorld(this, getSupportFragmentManager(),
                                    getString(R.string.scan_error_4108));
                            break;
                        default:
                            Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }else {
                    Toast toast = Toast.makeText(this, "Agree error.", Toast.LENGTH_SHORT);
                    toast.show();
                    // The toast is already shown above; this only reports it to the VdsAgent hook
                    // when its class check passes.
                    if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                        VdsAgent.showToast(toast);
                    }
                }
                break;
        }
    }

}
