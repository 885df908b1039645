/*
 * Shows one enterprise contact, passed in through the intent, and lets the user dial, call or join
 * a CMR meeting with them. onCreate picks one of two layouts by getType(). Type 0 shows phone,
 * email and avatar and seeds dialnumber from the phone. Any other type shows the device number and
 * a picture chosen by client type. onViewAndServiceReady asks the service for the contact's CMR
 * number and fetches the login user, which isMyself needs. onMessage then receives the CMR reply
 * and call-state changes.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.utils.CommonUtils2;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class EnterpriseContactDetailActivity extends BaseMobileActivity {

    /**
     * Intent extra key that must hold a serializable DepartmentsMumber; onCreate finishes the
     * activity when it is absent.
     */
    public static final String M_ENTERPRISE_CONTACT = "m_enterprise_contact";
    private static final String TAG = EnterpriseContactDetailActivity.class.getSimpleName();
    private View mCallButton;
    private ImageView mContactPicture;
    private ImageView mNemoPicture;
    private ImageView mPictureBg;
    private AvatarCache nemoAvatarLoader;
    private ImageView mPictureBgMark;
    public ImageLoader imageLoader;
    private DepartmentsMumber mEnterpriseContact;
    private TextView mUserNameText;
    private TextView mUserPhoneText;
    private UserProfile loginUser;
    private ImageView mContatctBorder;
    private RelativeLayout mDialCmrLayout;
    private TextView mCmrNumberTextView;
    private TextView mNamePromptText;
    private TextView mPhonePromptText;
    /**
     * For type 0 this starts as "9" plus the phone and is replaced by a successful CMR reply; for
     * other types it stays null until such a reply arrives. The dial_cmr click dials whatever it
     * holds at that moment.
     */
    private String dialnumber;
    private String dialPwd;
    private UserDevice destNemo;
    private TextView contactEmailAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_contact_detail);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle("");
        }

        imageLoader = ImageLoader.getInstance();
        nemoAvatarLoader = AvatarCache.getInstance();

        mEnterpriseContact = (DepartmentsMumber)getIntent().getSerializableExtra(M_ENTERPRISE_CONTACT);
        // Returning right after finish keeps the rest of onCreate from dereferencing a null
        // contact.
        if(mEnterpriseContact == null) {
            finish();
            return;
        }

        mNamePromptText = (TextView)findViewById(R.id.prompt_name);
        mPhonePromptText = (TextView)findViewById(R.id.prompt_phone);

        mUserNameText = (TextView) findViewById(R.id.contact_name);
        mUserPhoneText = (TextView) findViewById(R.id.contact_phone);
        mContactPicture = (ImageView) findViewById(R.id.contact_capture);
        mContatctBorder = (ImageView) findViewById(R.id.contact_border);

        mNemoPicture = (ImageView) findViewById(R.id.nemo_capture);
        mPictureBg = (ImageView) findViewById(R.id.bg_Operation_background);
        mPictureBgMark = (ImageView) findViewById(R.id.bg_Operation_background_black);
        mDialCmrLayout = (RelativeLayout) findViewById(R.id.dial_cmr);
        mCmrNumberTextView = (TextView) findViewById(R.id.cmr_number);
        contactEmailAddress = (TextView) findViewById(R.id.contact_email_address);
        mCallButton = findViewById(R.id.call_button);

        mCallButton.setOnClickListener(
                v -> {
                    onCallButtonPressed();
                }
        );
        // Without an email the view keeps whatever text the layout gives it.
        if(mEnterpriseContact.getEmail()!= null ) {
            contactEmailAddress.setText(mEnterpriseContact.getEmail());
        }

        // Type 0 branch: for phone "12345", dialnumber becomes "912345" and is shown in the CMR
        // row.
        if (mEnterpriseContact.getType() == 0){
            dialnumber = "9"+mEnterpriseContact.getPhone();

            // This is the same view as mCallButton, so type 0 contacts never show the call button.
            findViewById(R.id.call_button).setVisibility(View.GONE);

            TextView cmrNumber = (TextView)findViewById(R.id.cmr_number);
            cmrNumber.setText(dialnumber);

            ((TextView)findViewById(R.id.phone_number)).setText(mEnterpriseContact.getPhone());

            mUserNameText.setText(mEnterpriseContact.getName());
            mUserPhoneText.setText(mEnterpriseContact.getPhone());
            // The dark overlay is shown only when an avatar URL exists; the placeholders cover the
            // no-avatar case.
            if (CommonUtils2.isNotBlank(mEnterpriseContact.getAvatar())) {
                mPictureBgMark.setVisibility(View.VISIBLE);
            }
            imageLoader.loadWithPlaceholder(mEnterpriseContact.getAvatar(), mContactPicture, R.drawable.ic_contact_big);
            imageLoader.loadWithPlaceholderOptional(mEnterpriseContact.getAvatar(), mPictureBg, R.drawable.contact_detail_bg, true);

        }else{
            // Non-type-0 branch: shows the telephone layout and hides the dial row and its spacer.
            findViewById(R.id.telphone_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.dial).setVisibility(View.GONE);
            findViewById(R.id.gap15).setVisibility(View.GONE);

            mContactPicture.setVisibility(View.GONE);
            mContatctBorder.setVisibility(View.GONE);

            mUserNameText.setText(mEnterpriseContact.getName());

            mNemoPicture.setVisibility(View.VISIBLE);

            mUserPhoneText.setText(mEnterpriseContact.getNumber());

            mNamePromptText.setText(R.string.cmr_name);
            mPhonePromptText.setText(R.string.prompt_nemo_number);

            if (DeviceType.isH323(mEnterpriseContact.getClientType())) {
                mNemoPicture.setImageResource(R.drawable.ic_h323_big);
                String number = mEnterpriseContact.getNumber();

                // Drops everything from the last "##" on, e.g. "1001##x##y" becomes "1001##x";
                // numbers without "##" are shown unchanged.
                if(!TextUtils.isEmpty(number) && number.contains("##"))
                    number = number.substring(0, number.lastIndexOf("##"));
                mUserPhoneText.setText(number);
                setMainDeviceBackgroud();
            } else if(DeviceType.isBruce(mEnterpriseContact.getClientType())) {
                mNemoPicture.setImageResource(R.drawable.ic_me_big);
                setMainDeviceBackgroud();
            } else if(DeviceType.isTVBox(mEnterpriseContact.getClientType())) {
                imageLoader.loadResource(mNemoPicture, R.drawable.ic_ce_big, null);
                setMainDeviceBackgroud();
            }else{
                // Any client type not matched above falls back to the contact's avatar, or to
                // default drawables when there is none.
                setNemoAvatar();
            }
        }

        //电话拨打
        findViewById(R.id.dial_phone).setOnClickListener(v -> {
            // The isMyself check keeps the user from dialing themselves; it only blocks once
            // loginUser has been fetched.
            if(!isMyself()){
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mEnterpriseContact.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //语音通话
        findViewById(R.id.dial_voice_layout).setOnClickListener(v -> {
            if(!isMyself()){
                onCallVoiceButtonPressed();
            }
        });

        //视频通话
        findViewById(R.id.dial_video).setOnClickListener(v -> {
            if(!isMyself()){
                onCallButtonPressed();
            }
        });
        //cmr会议
        findViewById(R.id.dial_cmr).setOnClickListener(
                v -> new MakeCallManager((BaseMobileActivity)EnterpriseContactDetailActivity.this).call(dialnumber));
    }

    /**
     * Builds the audio-only call target: type 0 uses country code plus phone, e.g. "86" and
     * "5550100" give "865550100", and other types use getNumber() with an empty prefix. A blank
     * target places no call.
     */
    private void onCallVoiceButtonPressed(){
        String phone = "";
        String cCode = "";
        if(mEnterpriseContact.getType()==0){
            phone = mEnterpriseContact.getPhone();
            cCode = mEnterpriseContact.getcCode();
        }else{
            phone = mEnterpriseContact.getNumber();
        }
        if(CommonUtils2.isNotBlank(phone)){
            new MakeCallManager((BaseMobileActivity)EnterpriseContactDetailActivity.this).call(cCode + phone,CallMode.CallMode_AudioOnly);
        }
    }

    /**
     * True only for a type 0 contact whose id parses as a long equal to the login user's id. It is
     * false before loginUser is fetched and false for ids that are not numbers.
     */
    private boolean isMyself(){
        if (mEnterpriseContact.getType()!=0 || loginUser == null || mEnterpriseContact.getId() == null) return false;
        try {
            return Long.parseLong(mEnterpriseContact.getId()) == loginUser.getId();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The CMR query result is not returned here; it comes back later through onMessage as
     * BS_QUERY_USER_CMR.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAIDL serviceAIDL) {
        String contactId = mEnterpriseContact.getId();
        // A null id returns before loginUser is fetched, so isMyself stays false for this screen.
        if (contactId==null)return;

        if (mEnterpriseContact.getType()==0) {
            try {
                serviceAIDL.queryUserCmr(Long.parseLong(contactId));
            } catch (RemoteException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        try {
            loginUser = serviceAIDL.getLoginUser();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The button is hidden only after the login user is known, so it shows until the service
        // is ready.
        if (isMyself()) {
            mCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same target rules as onCallVoiceButtonPressed but in the default call mode; both call_button
     * and dial_video use it.
     */
    private void onCallButtonPressed(){
        String phone = "";
        String cCode = "";
        if(mEnterpriseContact.getType()==0){
            phone = mEnterpriseContact.getPhone();
            cCode = mEnterpriseContact.getcCode();
        }else{
            phone = mEnterpriseContact.getNumber();
        }
        if(CommonUtils2.isNotBlank(phone)){
            new MakeCallManager((BaseMobileActivity)EnterpriseContactDetailActivity.this).call(cCode + phone);
        }

    }

    private void setMainDeviceBackgroud() {
        mPictureBg.setImageResource(R.drawable.contact_detail_bg);
    }

    /**
     * A non-blank avatar is loaded twice: into the background with the loader's transformation,
     * and circle-cropped into the device picture. Each has its own placeholder and error drawable.
     * A blank avatar uses the static drawables instead.
     */
    private void setNemoAvatar() {
        String imageURI = mEnterpriseContact.getAvatar();
        if (!CommonUtils2.isBlank(imageURI)) {
            mPictureBgMark.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.bg_contact_top_gray)
                    .error(R.drawable.bg_contact_top_gray);
            // The extra background transformation is applied only above API 17.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                options.transform(imageLoader.createTransformation());
            }
            imageLoader.loadWithOptions(imageURI,mPictureBg, options);
            RequestOptions options2 = new RequestOptions();
            options2.transform(new CircleCrop())
                    .placeholder(R.drawable.ic_nemo_big)
                    .error(R.drawable.ic_nemo_big);
            imageLoader.loadWithOptions(imageURI, mNemoPicture, options2);
        } else {
            mNemoPicture.setImageResource(R.drawable.ic_nemo_big);
            mPictureBg.setImageResource(R.drawable.contact_detail_bg);
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (Msg.Business.BS_QUERY_USER_CMR == msg.what){
            // arg1 200 marks success; the CMR row is shown only when the returned number is
            // non-empty.
            if (msg.arg1 == 200){
                dialnumber = (String)msg.obj;
                if (!dialnumber.isEmpty()){
                    mCmrNumberTextView.setText(dialnumber);
                    mDialCmrLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (Msg.Call.CA_CALL_STATE_CHANGED == msg.what){
            handleCallStateChanged((CallState)msg.getData().getSerializable("state"), msg.getData().getString("reason"));
        }
    }

    /**
     * Only a disconnect is surfaced, as a toast of the reason; other states are ignored.
     */
    private void handleCallStateChanged(CallState state, String reason) {
        if (state == CallState.CALL_STATE_DISCONNECTED){
            AlertUtil.callToaseText(reason);
        }
    }
}
