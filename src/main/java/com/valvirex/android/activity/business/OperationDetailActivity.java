/*
 * Shows one user or one device (a "nemo") as seen from a circle that belongs to the requesting
 * device, and lets the viewer add that subject to the circle, invite it, call it, or change its
 * PRIVACY rule there. onCreate reads the intent extras, decides between the USER and NEMO layouts,
 * and sets up the operation button and the slip switch according to the request type.
 * onViewAndServiceReady then fills in names and numbers from the service and loads the subject's
 * current privacy flag from the circle. Button presses and switch changes turn mPrivacy into a
 * one-entry PRIVACY rule and send it through the AIDL service. Results arrive later in onMessage,
 * which hides the loading dialog, reports errors, and closes the screen after a successful add or
 * invite.
 */
package com.valvirex.android.activity.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.service.IServiceAIDL;
import vulture.call.DebugPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * OperationDetailActivity 操作Activity
 */
public class OperationDetailActivity extends BaseMobileActivity {

    /**
     * Request-type codes passed in the M_REQUEST_TYPE extra. onCreate, onViewAndServiceReady and
     * onOperationButtonPressed branch on them. Any other value, including the default -1, matches
     * no branch, so the button gets no text and pressing it sends nothing.
     */
    public static final int    REQUEST_TYPE_ADD_NEMO_CIRCLE         = 1;         //添加到亲友圈
    public static final int    REQUEST_TYPE_DEL_NEMO_CIRCLE         = 2;         //从亲友圈踢出
    public static final int    REQUEST_TYPE_REQUEST_FRIEND_IN_NEMO_CIRCLE = 3;    // 邀请好友/从friendlist请成员加圈
    public static final int    REQUEST_TYPE_REQUEST_NEMO_IN_NEMO_CIRCLE = 4;    // 从nemolist请nemo加圈
    public static final int    REQUEST_TYPE_OPT_USER_AUTH = 5;    // 对Nemo圈的user操作权限
    public static final int    REQUEST_TYPE_OPT_NEMO_AUTH = 6;    // 对Nemo圈的Nemo操作权限
    /**
     * Intent extra keys read in onCreate. M_USER, M_NEMO and M_REQUEST_NEMO carry Serializable
     * objects, and M_NEMO_INFO and M_DEVICE_NEMO_CIRCLE carry Parcelables. The M_MODE_READ and
     * M_IS_* keys are booleans that default to false, and M_CIRCLE_ID is a long that defaults to
     * -1.
     */
    public static final String M_USER                               = "m_user";
    public static final String M_NEMO                               = "m_nemo";
    public static final String M_CIRCLE_ID                             = "m_circleId";
    public static final String M_REQUEST_TYPE                        = "m_requestType";
    public static final String M_REQUEST_NEMO                        = "m_requestNemo";
    public static final String M_NEMO_INFO                        = "m_nemoInfo";
    public static final String M_NOTIFICATION                        = "m_notification";
    public static final String M_MODE_READ                       = "m_mode_read_only";
    public static final String M_IS_SELF                       = "m_is_self";
    public static final String M_IS_ADMIN                       = "m_is_admin";
    public static final String M_IS_VIEWANDCALL                       = "m_is_view_call";
    public static final String M_DEVICE_NEMO_CIRCLE                       = "m_deviceNemoCircle";

    /**
     * Which kind of subject the screen shows. When both a user and a device are passed, USER is
     * chosen.
     */
    private enum Type {
        USER, NEMO
    }
    /**
     * Set once in onCreate. It stays null when none of the user, device or nemo-info extras is
     * present.
     */
    private Type                mType;
    private UserProfile mUser;
    private SimpleNemoInfo mNemoInfo;
    private UserDevice mDevice;

    private UserProfile mLoginUser;
    private List<UserDevice> mUserDevices;

    private View                mCallButton;


    private NemoCircle nemoCircle;

    /**
     * The device whose circle is being worked on. Its id is the first argument of every add and
     * privacy request, and its display name fills the circle-name text.
     */
    private UserDevice                mMyDevice;
    private DialogFragment     inputDialog;
    /**
     * Built by onOperationButtonPressed just before the add-friend dialog opens, and read when
     * that dialog returns.
     */
    private NemoPrivacy            mRule;
    private Button                    mOperationButton;
    private TextView            mCircleNameText;
    private TextView            mNemoManager;
    private LinearLayout      mNemoManagerLayout;
    private SlipButton          mInCircleSlip;
    private TextView            mPermissionPrompt;
    /**
     * Boxed flag that mirrors the slip switch. It is unboxed wherever it is passed to setChecked
     * or setAuthValue.
     */
    private Boolean mPrivacy                                     = false;
    private long                mCircleId;
    /**
     * After onCreate this holds exactly one id, mMyDevice's. getNemosId turns it into the array
     * sent with addFriend.
     */
    private List<Long>             mNemoIds                               = new ArrayList<Long>();
    private LinearLayout       mAnthorityOperationArea;
    private TextView            mUserNameText;
    private TextView            mUserPhoneText;
    private TextView            mNamePromptText;
    private TextView            mPhonePromptText;
    private ImageView          mContactPicture;

    private ImageView mContatctBorder;
    private ImageView          mNemoPicture;
    private ImageView          mPictureBg;
    private ImageView          mPictureBgMark;
    private ImageView          mManagerPicture;
    /**
     * Set by addNemo when the target number belongs to a device owned by the login user.
     * addNemoSent uses it to pick which toast to show.
     */
    private boolean isMyNemo = false;
    private boolean mReadOnly = false;
    /**
     * True only for the two auth request types. In those modes every switch change is sent to the
     * server at once, instead of waiting for the button.
     */
    private boolean mOpterationPermission = false;
    private boolean isSelf = false;
    private boolean isAdmin = false;
    private boolean isViewAndCall = false;
    private int mRequestType;

    private AvatarCache nemoAvatarLoader;
    private DeviceNemoCircle deviceNemoCircle;

   /**
    * Shared singleton, assigned at the start of onCreate. It must be set before setNemoAvatar
    * runs, because setNemoAvatar loads through it.
    */
   public ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_detail);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));

        imageLoader = ImageLoader.getInstance();

        // Each object extra may be absent. Which of mUser, mDevice and mNemoInfo are non-null
        // decides the layout and the request targets below.
        mUser = (UserProfile) getIntent().getSerializableExtra(M_USER);
        mDevice = (UserDevice) getIntent().getSerializableExtra(M_NEMO);
        mMyDevice = (UserDevice) getIntent().getSerializableExtra(M_REQUEST_NEMO);
        mNemoInfo = getIntent().getParcelableExtra(M_NEMO_INFO);
        mReadOnly = getIntent().getBooleanExtra(M_MODE_READ, false);
        isSelf = getIntent().getBooleanExtra(M_IS_SELF, false);
        isAdmin = getIntent().getBooleanExtra(M_IS_ADMIN, false);
        isViewAndCall = getIntent().getBooleanExtra(M_IS_VIEWANDCALL, false);
       deviceNemoCircle = getIntent().getParcelableExtra(M_DEVICE_NEMO_CIRCLE);

        // A user extra takes priority over a device. With neither a user nor a device or nemo-info
        // extra, the screen is closed.
        if(mUser!=null){
            mType = Type.USER;
        }else if(mDevice!=null||mNemoInfo != null){
            mType = Type.NEMO;
        }else{
            finish();
        }
        nemoAvatarLoader = AvatarCache.getInstance();

        // Both values fall back to -1 when the extra is missing. A circle id of -1 is still passed
        // to queryNemoCircleById later.
        mRequestType = getIntent().getIntExtra(M_REQUEST_TYPE, -1);
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, -1);
        // mMyDevice is dereferenced here, so the M_REQUEST_NEMO extra is required for the screen
        // to work.
        mNemoIds.add(mMyDevice.getId());

        mNamePromptText = (TextView) findViewById(R.id.prompt_name);
        mPhonePromptText = (TextView) findViewById(R.id.prompt_phone);
        mUserNameText = (TextView) findViewById(R.id.contact_name);
        mUserPhoneText = (TextView) findViewById(R.id.contact_phone);
        mNemoManager = (TextView) findViewById(R.id.contact_detail_user_name_text);
        mContactPicture = (ImageView) findViewById(R.id.contact_capture);
        mContatctBorder = (ImageView) findViewById(R.id.contact_border);
        mNemoPicture = (ImageView) findViewById(R.id.nemo_capture);
        mPictureBg = (ImageView) findViewById(R.id.bg_Operation_background);
        mPictureBgMark = (ImageView) findViewById(R.id.bg_Operation_background_black);
        mPermissionPrompt = (TextView) findViewById(R.id.permission_prompt);
        mManagerPicture = (ImageView) findViewById(R.id.manager_capture);
        mNemoManagerLayout = (LinearLayout) findViewById(R.id.nemo_manager);
        mAnthorityOperationArea = (LinearLayout) findViewById(R.id.anthority_operation);
        mCallButton = findViewById(R.id.call_button);
        // In view-and-call mode the authority area shows only for an admin looking at someone
        // else, and the call button only for another user. Example: isAdmin true, isSelf false,
        // mUser set shows both; isSelf true hides both. Outside this mode the area always shows
        // and the call button never does.
        if(isViewAndCall){
            mAnthorityOperationArea.setVisibility(isAdmin && !isSelf ?View.VISIBLE:View.GONE);
            mCallButton.setVisibility(mUser != null && !isSelf ? View.VISIBLE : View.GONE);
        }else {
            mAnthorityOperationArea.setVisibility(View.VISIBLE);
            mCallButton.setVisibility(View.GONE);
        }
        // Checks the network through the service before dialling. A RemoteException is swallowed,
        // and the call still goes ahead.
        mCallButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    if(!getAIDLService().isNetworkAvailable()){
                        AlertUtil.alertNoNetwork();
                        return;
                    }
                } catch (RemoteException e) {
                }
                onCallButtonPressed();
            }
        });
        mCircleNameText = (TextView) findViewById(R.id.circle_name);
        // The circle label names the requesting device, using its display name.
        if(mMyDevice!=null){
            mCircleNameText.setText(getResources().getString(R.string.prompt_permission_circle_name, mMyDevice.getDisplayName()));
        }
        // A user with a picture gets it twice: as the small avatar with a placeholder, and as the
        // background. On API levels above JELLY_BEAN_MR1 the background also gets the loader's
        // transformation. A user without a picture keeps the layout's default images.
        if (mType == Type.USER&&mUser.getProfilePicture()!=null) {
            imageLoader.loadWithPlaceholder(mUser.getProfilePicture(), mContactPicture, R.drawable.ic_contact_user_capture_no_border);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                options.transform(imageLoader.createTransformation());
            }
            imageLoader.loadWithOptions(mUser.getProfilePicture(), mPictureBg, options);
       } else if(mType==Type.NEMO){
            mPhonePromptText.setText(R.string.prompt_nemo_number);
            mNamePromptText.setText(R.string.prompt_nemo_name);
            mNemoManagerLayout.setVisibility(View.VISIBLE);
            mNemoPicture.setVisibility(View.VISIBLE);
            setNemoAvatar();
            mContatctBorder.setVisibility(View.GONE);
            mContactPicture.setVisibility(View.GONE);
            mPictureBgMark.setVisibility(View.GONE);
        }

        mOperationButton = (Button) findViewById(R.id.operation_button);
        mOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperationButtonPressed();
            }
        });

        // The switch starts from mPrivacy, which is false here. In the auth modes
        // onViewAndServiceReady later replaces it with the circle's stored value.
        mInCircleSlip = (SlipButton) findViewById(R.id.add_someone_in_circle);
        mInCircleSlip.setChecked(mPrivacy);

        // Every change updates mPrivacy, so a later button press sends the new value. A server
        // request is made only when mOpterationPermission is set.
        mInCircleSlip.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                mPrivacy = checkState;
                if(mOpterationPermission){
                    CommunityRules[] rules = {new  CommunityRules()};
                    rules[0].setAuthName("PRIVACY");
                    rules[0].setAuthValue(mPrivacy);
                    // OPT_NEMO_AUTH targets the device as type "nemo". Every other request type
                    // targets mUser as type "user", so mUser must be set in those cases.
                    if(mRequestType == OperationDetailActivity.REQUEST_TYPE_OPT_NEMO_AUTH){
                        requestOptPrivacy(mMyDevice.getId(), "nemo", mDevice.getId(), rules);

                    }else {
                        requestOptPrivacy(mMyDevice.getId(), "user", mUser.getId(), rules);
                    }
                }
            }
        });


        // The add and invite types show the button with a matching label. The two auth types keep
        // it INVISIBLE, still taking up layout space, because the switch sends changes by itself.
        if (mRequestType == REQUEST_TYPE_ADD_NEMO_CIRCLE) {
            if (mType == Type.NEMO) {
                mOperationButton.setText(R.string.add_nemo);
            } else if (mType == Type.USER) {
                mOperationButton.setText(R.string.nemo_circle_add_mem);
            }
            mOperationButton.setVisibility(View.VISIBLE);
            mInCircleSlip.setChecked(mPrivacy);
        } else if (mRequestType == REQUEST_TYPE_REQUEST_FRIEND_IN_NEMO_CIRCLE) {
            mOperationButton.setText(R.string.send_invite);
            mOperationButton.setVisibility(View.VISIBLE);
            mInCircleSlip.setChecked(mPrivacy);
        } else if (mRequestType == REQUEST_TYPE_REQUEST_NEMO_IN_NEMO_CIRCLE) {
            mOperationButton.setText(R.string.add_nemo);
            mOperationButton.setVisibility(View.VISIBLE);
            mInCircleSlip.setChecked(mPrivacy);
        } else if (mRequestType == REQUEST_TYPE_OPT_USER_AUTH) {
            mOperationButton.setText(R.string.sure);
            mOperationButton.setVisibility(View.INVISIBLE);
            mOpterationPermission = true;
        } else if (mRequestType == REQUEST_TYPE_OPT_NEMO_AUTH) {
            mOperationButton.setText(R.string.sure);
            mOperationButton.setVisibility(View.INVISIBLE);
            mOpterationPermission = true;
        }

        // Read-only mode is applied last so that it overrides the visibility chosen by both the
        // view-and-call and the request-type branches.
        if(mReadOnly){
            mAnthorityOperationArea.setVisibility(View.GONE);
            mOperationButton.setVisibility(View.GONE);
        }

    }

    /**
     * Stores a call record through the service, but only when the service is available. A
     * RemoteException is logged and otherwise ignored.
     */
    private void saveOrUpdateCallRecord(CallRecord record) {

        if (getAIDLService() != null) {
            try {
                getAIDLService().saveCallRecord(record);
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
        }

    }

    /**
     * Uses audio-video mode unless the debug preference for telephone calls is on. The user's cell
     * phone string is passed as stored, including any prefix before "-".
     */
    private void onCallButtonPressed(){
        DebugPreferences debugPreferences = new DebugPreferences(this);
        CallMode callMode = CallMode.CallMode_AudioVideo;
        if(debugPreferences.getEnableTel()){
            callMode = CallMode.CallMode_Tel;
        }
        new MakeCallManager(this).call(mUser.getCellPhone(),callMode);
    }
    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // For a device subject, the manager name comes from the contact found by the device's user
        // profile id. When no contact is found, it falls back to the admin name in
        // deviceNemoCircle.
        if(mType == Type.NEMO){
            if(mDevice!=null){
                String nemoNumber = mDevice.getNemoNumber();
                String name = mDevice.getDisplayName();
                UserProfile nemoProfile = null;
                try {
                    nemoProfile = getAIDLService().getContactById(mDevice.getUserProfileID());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                setTitle(mDevice.getDisplayName());
                if(nemoProfile !=null){
                    imageLoader.loadWithPlaceholder(nemoProfile.getProfilePicture(), mManagerPicture, R.drawable.ic_contact_user_capture_no_border);
                    mNemoManager.setText(nemoProfile.getDisplayName());
                }else if(deviceNemoCircle!=null){
                    mNemoManager.setText(deviceNemoCircle.getAdminDisplayName());
                }
                mUserNameText.setText(name);
                // An empty number on the device is replaced by the number held in
                // deviceNemoCircle, when that object was passed.
                if(TextUtils.isEmpty(nemoNumber)&&deviceNemoCircle!=null){
                    nemoNumber=deviceNemoCircle.getNemoNumber();
                }
                mUserPhoneText.setText(nemoNumber);

            }else if(mNemoInfo !=null) {
                String nemoNumber = mNemoInfo.getNemoNumber();
                String name = mNemoInfo.getCircleName();
                String manager = mNemoInfo.getAdmin();
                setTitle(mNemoInfo.getCircleName());
                if(mNemoInfo.getAdminPicture()!=null) {
                    imageLoader.loadWithPlaceholder(mNemoInfo.getAdminPicture(), mManagerPicture, R.drawable.ic_contact_user_capture_no_border);
                }
                mNemoManager.setText(manager);
                mUserNameText.setText(name);
                mUserPhoneText.setText(nemoNumber);
            }
        }else if(mType == Type.USER){
            mUserNameText.setText(mUser.getDisplayName());
            setTitle(mUser.getDisplayName());
            String cellPhone = mUser.getCellPhone();
            // Only the part after the first "-" is shown. Example: "86-12345" shows "12345". A
            // number without "-" leaves the text unchanged, and a null number clears it.
            if(cellPhone!=null) {
                // the phone number follows the country code, separated by "-"
                String[] strings = cellPhone.split("-");
                if (strings.length >= 2 && strings[1] != null) {
                    mUserPhoneText.setText(strings[1]);
                }
            }else{
                mUserPhoneText.setText("");
            }

        }
        // Each of these service lookups swallows RemoteException and leaves its field null.
        // addNemo treats a null device list as empty.
        try {
            mUserDevices = getAIDLService().getDevicesForDeviceList();
        } catch (RemoteException e) {

        }
        try {
            mLoginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {

        }
        try {
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
        }
        // Without a circle, the switch keeps its current state and no privacy value is loaded.
        if(nemoCircle==null) return;
        // Finds the circle member whose user id equals mUser's and copies its stored privacy into
        // both mPrivacy and the switch. Entries without a user are logged and skipped.
        if (mRequestType == REQUEST_TYPE_OPT_USER_AUTH) {
            for (UserNemoCircle up : nemoCircle.getUsers()) {
                if(up.getUser() == null) {
                    L.e("up.getUser() is null !, up:" + up);
                    continue;
                }
                if (up.getUser().getId() == mUser.getId()) {
                    mPrivacy = up.getPrivacy();
                    mInCircleSlip.setChecked(mPrivacy);
                }
            }
        }else if(mRequestType == REQUEST_TYPE_OPT_NEMO_AUTH){
            // Does the same for device members, matching on mDevice's id.
            for (DeviceNemoCircle ud : nemoCircle.getNemos()) {
                if(ud.getDevice() == null) {
                    L.e("ud.getDevice() is null !, ud:" + ud);
                    continue;
                }
                if(ud.getDevice().getId() == mDevice.getId()){
                    mPrivacy = ud.getPrivacy();
                    mInCircleSlip.setChecked(mPrivacy);
                }
            }
        }
    }

    /**
     * Unboxes mNemoIds into a primitive array of the same size. With the single id added in
     * onCreate, the result has length 1.
     */
    public long[] getNemosId() {

        long[] nemos = new long[mNemoIds.size()];
        for (int i = 0; i < mNemoIds.size(); i++) {
            nemos[i] = mNemoIds.get(i);
        }
        return nemos;
    }

    /**
     * The loading dialog opens only when the service call returns without a RemoteException. It is
     * hidden when BS_ADD_FREND_RESPONSE arrives in onMessage.
     */
    private void requestAddFriend(long userId, String message, long[] nemoIds, NemoPrivacy rule) {
        try {
            getAIDLService().addFriend(userId, message, nemoIds, rule);
            popupDialog(R.string.loading);
        } catch (RemoteException e) {
        }
    }

    /**
     * Adds a nemo by its number, with the request type set to DEVICEID. The result arrives as
     * BS_ADD_NEMO_BY_NUMBER, which hides the loading dialog opened here.
     */
    private void requestAddNemo(long nemoId, String content, String nemoNumber, CommunityRules[] rule) {
        try {
            getAIDLService().addNemoByNumber(nemoId, content, nemoNumber, Notification.NemoRequestType.DEVICEID.getType(),rule);
            popupDialog(R.string.loading);
        } catch (RemoteException e) {
        }
    }

    /**
     * The text typed into the dialog becomes the verification message. mRule must already have
     * been built by onOperationButtonPressed.
     */
    private void showAddFriendInputDialog() {
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
            @Override
            public void onCallback(String content) {
                inputDialog.dismiss();
                requestAddFriend(mUser.getId(), content, getNemosId(), mRule);
            }
        }, null, R.string.prompt_apply_for_verification_title, R.string.prompt_apply_for_verification_content_mgr, 1);
    }

    /**
     * The target number is taken from mNemoInfo first and from mDevice second, the same order
     * addNemo uses.
     */
    private void showAddNemoInputDialog(final CommunityRules[] rule) {
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
            @Override
            public void onCallback(String content) {
                inputDialog.dismiss();
                String toNemoNumber=null;
                if(mNemoInfo!=null){
                    toNemoNumber = mNemoInfo.getNemoNumber();
                }else if(mDevice!=null){
                    toNemoNumber = mDevice.getNemoNumber();
                }
                requestAddNemo(mMyDevice.getId(), content,toNemoNumber,rule);
            }
        }, null, R.string.prompt_apply_for_verification_title, R.string.prompt_apply_nemo_for_verification_content, 1);
    }

    /**
     * Shows no loading dialog. The outcome comes back as BS_OPT_CIRCLE_MEMBER_AUTH and is handled
     * in onMessage.
     */
    private void requestOptPrivacy(long nemoId, String targetType, long targetId, CommunityRules[] authRules) {
        try {
            getAIDLService().requestOptPrivacy(nemoId, targetType, targetId, authRules);
        } catch (RemoteException e) {
        }
    }

    /**
     * The dialog opens before the call so the RemoteException path can hide it and show a toast.
     * Otherwise the result arrives as BS_ADD_CIRCLE_MEMBER_RESULT.
     */
    private void addMember(CommunityRules[] authRules) {
        popupDialog(R.string.loading);
        long targetId;
        String type;
        if (mType == Type.NEMO) {
            targetId = mDevice.getId();
            type = "nemo";
        } else {
            targetId = mUser.getId();
            type = "user";
        }
        try {
            getAIDLService().addNemoCircleMember(mMyDevice.getId(), targetId, type, authRules);
        } catch (RemoteException e) {
            hideDialog();
            Toast.makeText(this, "add nemo failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the target's number matches, ignoring case, a listed device owned by the login user,
     * the add is sent at once with an empty message and isMyNemo is set. Otherwise the user is
     * asked for a verification message first.
     */
    private void addNemo(CommunityRules[] authRules){
        String nemoNumber= null;
        if(mNemoInfo!=null){
            nemoNumber = mNemoInfo.getNemoNumber();
        }else if(mDevice!=null){
            nemoNumber = mDevice.getNemoNumber();
        }
        // A null device list is treated as empty, so the input dialog is always shown in that
        // case.
        for (UserDevice ud : mUserDevices != null ? mUserDevices : new ArrayList<UserDevice>()) {
            if(ud.getNemoNumber().equalsIgnoreCase(nemoNumber)&&ud.getUserProfileID()==mLoginUser.getId()){
                requestAddNemo(mMyDevice.getId(), "", nemoNumber, authRules);
                isMyNemo  = true;
                break;
            }
        }
        if (!isMyNemo) {
            showAddNemoInputDialog(authRules);
        }
    }

    /**
     * Every branch builds its PRIVACY rule from the current mPrivacy. The friend invite instead
     * wraps the rule in a NemoPrivacy keyed by the requesting device's id and sends it after the
     * message dialog.
     */
    private void onOperationButtonPressed() {
        if (mRequestType == REQUEST_TYPE_ADD_NEMO_CIRCLE) {
            CommunityRules[] authRules = {new CommunityRules()};
            authRules[0].setAuthName("PRIVACY");
            authRules[0].setAuthValue(mPrivacy);
            if(mType == Type.NEMO){
                addNemo(authRules);
            }else {
                addMember(authRules);
            }
        } else if (mRequestType == REQUEST_TYPE_REQUEST_FRIEND_IN_NEMO_CIRCLE) {
            CommunityRules rule = new CommunityRules();
            rule.setAuthName("PRIVACY");
            rule.setAuthValue(mPrivacy);
            List<CommunityRules> rules = new ArrayList<CommunityRules>();
            rules.add(rule);
            mRule = new NemoPrivacy();
            mRule.put(mMyDevice.getId(),rules);
            showAddFriendInputDialog();
        } else if (mRequestType == REQUEST_TYPE_OPT_USER_AUTH) {
            CommunityRules[] rules = {new  CommunityRules()};
            rules[0].setAuthName("PRIVACY");
            rules[0].setAuthValue(mPrivacy);
            requestOptPrivacy(mMyDevice.getId(), "user", mUser.getId(), rules);

        } else if (mRequestType == REQUEST_TYPE_REQUEST_NEMO_IN_NEMO_CIRCLE) {
            CommunityRules[] authRules = {new CommunityRules()};
            authRules[0].setAuthName("PRIVACY");
            authRules[0].setAuthValue(mPrivacy);
            addNemo(authRules);
        } else if (mRequestType == REQUEST_TYPE_OPT_NEMO_AUTH) {
            CommunityRules[] rules = {new CommunityRules()};
            rules[0].setAuthName("PRIVACY");
            rules[0].setAuthValue(mPrivacy);
            requestOptPrivacy(mMyDevice.getId(), "nemo", mDevice.getId(), rules);
        }
    }

    /**
     * Confirms that the friend request was sent and closes the screen.
     */
    private void addFriendSent() {
        AlertUtil.toastText(R.string.prompt_add_friend_request_sent);
        finish();
    }

    /**
     * Chooses the same-owner toast when addNemo sent the request directly, and the request-sent
     * toast otherwise, then closes the screen.
     */
    private void addNemoSent() {
        if (isMyNemo) {
            AlertUtil.toastText(R.string.prompt_add_nemo_same_owner);
        } else {

            AlertUtil.toastText(R.string.prompt_add_nemo_request_sent);
        }
        finish();
    }

    /**
     * The device's avatar is preferred over the nemo-info avatar. When one exists, it loads into
     * the background first, and only after that succeeds is the big avatar loaded into
     * mNemoPicture. Both callbacks return false, so Glide still applies the loaded bitmap or the
     * error drawable itself.
     */
    private void setNemoAvatar(){
        String avatarId = "";
        if(mDevice!=null&&!CommonUtils2.isBlank(mDevice.getAvatar())){
            avatarId = mDevice.getAvatar();
        }else{
            if(mNemoInfo!=null&&!CommonUtils2.isBlank(mNemoInfo.getNemoAvatar())){
                avatarId = mNemoInfo.getNemoAvatar();
            }
        }
        if(!CommonUtils2.isBlank(avatarId)){
            RequestOptions options = new RequestOptions().placeholder(R.drawable.bg_contact_top_gray).error(R.drawable.bg_contact_top_gray);
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                options.transform(imageLoader.createTransformation());
            }
            final String nemoAvatar = avatarId;
            imageLoader.loadWithOptionsAndListener(nemoAvatar, mPictureBg, options, new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    nemoAvatarLoader.loadBigAvatar(OperationDetailActivity.this, nemoAvatar, mNemoPicture, R.drawable.ic_nemo_online, R.drawable.ic_nemo_online);
                    return false;
                }
            });
        }else{
            // With no avatar id, the default icon is shown and the background drawable is decoded
            // with inSampleSize 8. That makes it 1/8 of the width and height, or 1/64 of the
            // pixels.
            mNemoPicture.setImageResource(R.drawable.ic_nemo_online);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nemocircle_setting,opt);
            mPictureBg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (Msg.Business.BS_ADD_FREND_RESPONSE == msg.what) {
            hideDialog();
            // For the add-friend response, a null payload means success. The other three results
            // check for arg1 == 200 instead.
            if (msg.obj == null) {
                addFriendSent();
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    switch (restMessage.getErrorCode()) {
                        case 3060:
                            Toast.makeText(this, "Already be friends", Toast.LENGTH_SHORT).show();
                            break;
                        case 3061:
                            Toast.makeText(this, "Invalid user id", Toast.LENGTH_SHORT).show();
                            break;
                        case 5001:
                            goMainActivity();
                           break;
                        case 7003:
                            NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null,
                                    getString(R.string.dialog_alert_title), getString(R.string.error_7003),
                                    R.string.sure, 0);
                            break;
                        default:
                            Toast.makeText(this, "add friend fail", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }
        } else if (Msg.Business.BS_OPT_CIRCLE_MEMBER_AUTH == msg.what) {
            // Privacy updates opened no dialog, so this branch hides none.
            if (msg.arg1 == 200) {
                optMemeberAuthSuccess();
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    switch (restMessage.getErrorCode()) {
                        case 5001:
                            goMainActivity();
                            break;
                        default:
                            Toast.makeText(this, "Opt failed", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }
        } else if (Msg.Business.BS_ADD_NEMO_BY_NUMBER == msg.what) {
            hideDialog();
            if (msg.arg1 == 200) {
                addNemoSent();
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    switch (restMessage.getErrorCode()) {
                        case 4108:
                            RequestNemoUtils.alertDialogForCrossWorld(this,getSupportFragmentManager(),getString(R.string.scan_error_4108));
                            break;
                        case 5001:
                            goMainActivity();
                            break;
                        default:
                            Toast.makeText(this, "add nemo failed", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }
        } else if (Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT == msg.what) {
            hideDialog();
            // A successful member add closes the screen with no toast.
            if (msg.arg1 == 200) {
                finish();
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                if (restMessage != null) {
                    switch (restMessage.getErrorCode()) {
                        case 7003:
                            Toast.makeText(this, getString(R.string.error_7003), Toast.LENGTH_SHORT).show();
                            break;
                        case 5001:
                            goMainActivity();
                            break;
                        default:
                            Toast.makeText(this, "add nemo failed", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) msg.obj);
            }
        }
    }

    private void optMemeberAuthSuccess() {
    }

}
