/*
 * Completes a registration whose parameters arrive in the launching intent, then logs in and sends
 * the new user onward. The name, password and email typed here are written into that same
 * RegisterParams object. That object goes to the service from getAIDLService() and is read again
 * later for the login identifier and password. Replies come back through onMessage in a fixed
 * chain: the registration response, then the login response, then a friend-invitation sync whose
 * list picks the invite screen or the main screen. A separate avatar path starts the camera or
 * gallery, hands the picture to a crop step, and deletes the shared temporary photo file
 * afterwards.
 */
package com.valvirex.android.activity.login;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.base.widget.ResizeLayout;
import com.valvirex.android.preferences.DevicePreference;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CheckUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PermissionUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.shared.Msg;
import com.jalrovik.util.file.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FillUserInfoActivity extends BaseMobileActivity {

    /**
     * Fixed name in the external storage root, so every camera capture writes to and later deletes
     * the same path.
     */
    private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    public static final int REQUEST_PICK_IMAGE = 1;

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText emailInput;
    private Button registerButton;
    /**
     * Filled by submitRegistration and read again by loginAfterRegister, so both calls depend on
     * the same object still being reachable here.
     */
    private WeakReference<RegisterParams> registerParamsRef;
    private ResizeLayout resizeLayout;
    private ScrollView scrollView;
    /**
     * Holds the size of the last friend-request list handled on this screen; nothing else reads
     * it.
     */
    private int friendRequestCount;
    /**
     * Set by openCamera only when storage is mounted, rebuilt on the camera result if still null,
     * and deleted once the crop result comes back.
     */
    private File tempPhotoFile;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fill_userinfo);
        // The parcelable under "register_param_key" is required; without it the activity finishes
        // at once and none of the views below are wired.
        registerParamsRef = new WeakReference<RegisterParams>(getIntent().getParcelableExtra(
                "register_param_key"));
        if (registerParamsRef.get() == null) {
            finish();
            return;
        }

        usernameInput = (EditText) findViewById(R.id.text_input_username);
        passwordInput = (EditText) findViewById(R.id.text_input_pwd);
        emailInput = (EditText) findViewById(R.id.text_input_email);
        registerButton = (Button) findViewById(R.id.reg_complete_button);
        resizeLayout = (ResizeLayout) findViewById(R.id.fill_userinfo_resize_layout);
        scrollView = (ScrollView) findViewById(R.id.fill_userinfo_scrollview);


        friendRequestCount = 0;

        // On every keyboard change, whether showing or hiding, the scroll view is moved to its
        // bottom edge.
        resizeLayout.setOnKeyboardChangeListener(new ResizeLayout.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChanged(boolean showing) {
                scrollToBottom();
            }
        });

        // The email field is not part of the enable check; its format is tested only when the
        // button is pressed.
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each edit to the name re-evaluates whether the register button may be pressed.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each password edit also re-runs the same check, since both fields must pass together.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateRegisterButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An email that fails isValidEmail only shows a toast, and nothing is sent.
                if (isValidEmail(emailInput.getText().toString())) {
                    submitRegistration();
                } else {
                    AlertUtil.toastText(R.string.jalrovik_set_email_error_email_address);

                }

            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_bg_color));
            getSupportActionBar().setLogo(R.drawable.jalrovik_blue_back_log);
        }
    }

    /**
     * The button is enabled only when the name is non-empty and CheckUtil.checkPassword accepts
     * the password; the text colour is switched to match so a disabled button looks dimmed.
     */
    private void updateRegisterButtonState() {
        boolean isAllInputReady = false;
        if (!CheckUtil.isEmpty(usernameInput.getText())
                && CheckUtil.checkPassword(passwordInput.getText())) {
            isAllInputReady = true;
        } else {
            isAllInputReady = false;
        }

        if (isAllInputReady) {
            registerButton.setEnabled(true);
            registerButton.setTextColor(getResources().getColor(R.color.valvirex_white));
        } else {
            registerButton.setEnabled(false);
            registerButton.setTextColor(getResources().getColor(R.color.white_50));
        }
    }



    private void scrollToBottom() {
        // Posting defers the scroll until the pending layout pass has run, so getBottom() reflects
        // the size after the keyboard change; ScrollView clamps the offset to its content range.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
    }

    private void submitRegistration() {
        // Disabled before the call so a second tap cannot send twice; on success it stays disabled
        // until a response handler turns it back on.
        registerButton.setEnabled(false);
        popupDialog(R.string.loading);
        registerParamsRef.get().setDisplayName(usernameInput.getText().toString());
        registerParamsRef.get().setPassword(passwordInput.getText().toString());
        registerParamsRef.get().setEmail(emailInput.getText().toString());
        try {
            getAIDLService().register(
                    registerParamsRef.get());
        } catch (RemoteException e) {
            // A failed remote call undoes the loading dialog and the disabled button, leaving the
            // form ready for another try.
            L.e("register failed", e);
            hideDialog();
            registerButton.setEnabled(true);
        }
    }

    @Override
    public void onMessage(Message msg) {

        // For the registration response, a null payload means success and triggers login. A
        // RestMessage is mapped to a message and re-enables the button. An Exception is only
        // logged and re-enables the button.
        if (Msg.Business.BS_REGISTRATION_RESPONSE == msg.what) {
            hideDialog();
            if (msg.obj == null) {
                loginAfterRegister();
            } else if (msg.obj instanceof RestMessage) {
                RestMessage restMsg = (RestMessage) msg.obj;
                L.e("register response: " + restMsg.toString());
                // Codes 700 and 600001 both show the email-exists text; any code not listed, for
                // example 9999, falls to the generic toast.
                switch (restMsg.getErrorCode()) {
                    case 700:

                        AlertUtil.toastText(R.string.jalrovik_set_email_reponse_email_exist);

                        break;
                    case 2030:
                        Toast.makeText(FillUserInfoActivity.this, "the format of phone is wrong",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2033:
                        Toast.makeText(FillUserInfoActivity.this,
                                " the format of activationCode is wrong", Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case 2034:
                        Toast.makeText(FillUserInfoActivity.this, " invalid activation code",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 3080:
                        AlertUtil.toastText(R.string.jalrovik_custom_password_unsuitable);
                        break;
                    case 4102:
                        AlertUtil.toastText(R.string.prompt_for_new_pwd_4101);
                        break;
                    case 600001:
                        AlertUtil.toastText(R.string.jalrovik_set_email_reponse_email_exist);
                        break;
                    default:
                        Toast.makeText(FillUserInfoActivity.this, " Register error, Please register latter.", Toast.LENGTH_SHORT).show();
                        break;

                }
                registerButton.setEnabled(true);
            } else if (msg.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) msg.obj);
                registerButton.setEnabled(true);
            }
        }

        // The login branch and the sync branch are exclusive. The sync list is handled here only
        // while this activity tops the task, so when the guide screen has been opened above it,
        // the guide consumes the list instead.
        if (Msg.Business.BS_LOGIN_RESPONSE == msg.what) {
            hideDialog();

            if (msg.obj instanceof Exception) {
                showNetworkError((Exception) msg.obj);
            } else if (msg.obj instanceof RestMessage) {
                showRegisterError((RestMessage) msg.obj);
            } else if (msg.obj instanceof LoginResponse) {
                onLoginSuccess((LoginResponse) msg.obj);
            }
        } else if (Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE == msg.what && isTopActivity(this, FillUserInfoActivity.class.getName())) {
            // The cast is unchecked; elements are taken to be FriendReqData.
            if(msg.obj instanceof List) {
                handleFriendRequests((List<FriendReqData>) msg.obj);
            }
        }

    }

    /**
     * The dialog closed by the registration handler is shown again for the login round trip.
     */
    private void loginAfterRegister() {
        popupDialog(R.string.loading);
        DevicePreference devicePreference = new DevicePreference(this);


        try {
            // Login reuses the just-registered identifier and password and adds CPU frequency,
            // core count and name from DevicePreference, the device serial number and a constant
            // 1.
            getAIDLService().login(
                    new LoginParams(registerParamsRef.get().getLoginIdentifier(), registerParamsRef.get().getPassword(),
                            devicePreference.getCpuFrequency(), devicePreference.getCpuCoreCount(),
                            devicePreference.getCpuName(), CommonUtils.getSerialNumber(this), 1));
        } catch (RemoteException re) {
            // When the call cannot be made, no login response will arrive, so the dialog is closed
            // here and the network alert shown.
            re.printStackTrace();
            hideDialog();
            showNetworkError(re);
        }
    }


    /**
     * The exception is not inspected; every failure shows the same no-network alert.
     */
    public void showNetworkError(Exception e) {
        AlertUtil.alertNoNetwork();
    }

    /**
     * The RestMessage content is not inspected; every login error shows the account/password
     * mismatch text.
     */
    public void showRegisterError(RestMessage msg) {
        AlertUtil.toastText(R.string.login_failure_accound_pwd_no_match);
    }

    /**
     * Order matters here. The service has asked for the server config with the login; the calling
     * thread is blocked for 500 ms before the cloud meeting room is read. The guide opens only if a
     * room came back; a null room skips it. Last, syncInviteFriends is requested, and its list
     * decides the next screen.
     */
    public void onLoginSuccess(LoginResponse loginResponse) {
        try {
            // An interrupt during the wait is only printed and the flow carries on.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();

        }
        CloudMeetingRoom cmr = null;
        try {
            // A RemoteException leaves cmr null, which takes the same path as no room being
            // returned.
            cmr = getAIDLService().getCmr();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (cmr != null) {
            openGuideAfterRegister(cmr.getMeetingNumber());
        }

        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        // Runs whether or not the guide was opened; the sync reply then reaches whichever screen
        // is on top.
        notifyRegistrationFinished();
    }

    public void openGuideAfterRegister(String cmrNumber) {

        // The number travels under "m_cmr_number", the key GuideAfterRegisterActivity reads; this
        // activity is not finished and stays beneath the guide.
        Intent i = new Intent(this, GuideAfterRegisterActivity.class);
        i.putExtra("m_cmr_number", cmrNumber);
        startActivity(i);
    }

    public void handleFriendRequests(List<FriendReqData> friendReqs) {

        // For example, a list of 3 opens the invite screen with 3 profiles, and an empty list goes
        // straight to the main activity.
        friendRequestCount = friendReqs.size();
        if (friendRequestCount > 0) {
            openInviteScreen(friendReqs);
        } else {
            goMainActivity();
        }
    }

    public void notifyRegistrationFinished() {
        try {
            getAIDLService().syncFriendInvitation();
        } catch (RemoteException e) {
            e.printStackTrace();
            // If the sync request cannot be sent, no list will ever arrive, so the user is sent to
            // the main activity directly.
            goMainActivity();
        }

    }

    private void openInviteScreen(List<FriendReqData> friendReqs) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<UserProfile> invitationList = new ArrayList<UserProfile>();
        // Each request becomes a UserProfile with id, phone, name and picture, and the request's
        // message id is stored in the extend field.
        for(FriendReqData friendReq : friendReqs) {
            UserProfile userProfile = new UserProfile();
            userProfile.setId(friendReq.getId());
            userProfile.setCellPhone(friendReq.getCellPhone());
            userProfile.setDisplayName(friendReq.getDisplayName());
            userProfile.setProfilePicture(friendReq.getProfilePicture());
            userProfile.setExtend(friendReq.getMsgId());
            invitationList.add(userProfile);
        }
        intent.putParcelableArrayListExtra("invitation_list", invitationList);
        startActivity(intent);

        // Finishing removes the registration form, so back from the invite screen does not return
        // to it.
        finish();
    }

    final void openGallery() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, CommonUtils.PHOTO_REQUEST_GALLERY);
    }

    private boolean isValidEmail(String email) {

        String str1 = "^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern pattern = Pattern.compile(str1);

        return pattern.matcher(email).matches();
    }

    final void openCamera() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without mounted storage no output URI is attached, but the camera is still launched; the
        // result handler then shows the no-SD-card toast.
        if (isSdCardMounted()) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
            Uri uri = FileUtils.getFileUri(this, tempPhotoFile);
            i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(i, CommonUtils.PHOTO_REQUEST_CAREMA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery result does not test resultCode; a missing intent or URI simply skips the
        // crop.
        if (requestCode == CommonUtils.PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    CommonUtils.cropJpeg(FillUserInfoActivity.this, uri, "type_gallery");
                }
            }
        } else if (requestCode == CommonUtils.PHOTO_REQUEST_CAREMA) {
            if (resultCode == RESULT_OK) {
                if (isSdCardMounted()) {
                    // The field can be null here if the activity was recreated while the camera
                    // was open; the same fixed path is rebuilt so the crop reads the captured
                    // file.
                    if (tempPhotoFile == null) {
                        tempPhotoFile = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                    }
                    Uri uri = FileUtils.getFileUri(this, tempPhotoFile);
                    CommonUtils.cropJpeg(FillUserInfoActivity.this, uri, "type_camera");
                } else {
                    Toast.makeText(FillUserInfoActivity.this, R.string.sdcard_not_found,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CommonUtils.PHOTO_REQUEST_CUT) {
            if (data != null) {
                // The crop result carries the image as a Bitmap under the "data" extra.
                Bitmap bmp = data.getParcelableExtra("data");
            }
            // remove the temp photo
            try {
                // After a gallery pick no temp file was ever set, so delete() throws on a null
                // field; the catch logs it and the result is still passed to super.
                tempPhotoFile.delete();
            } catch (Exception e) {
                L.e("del file error", e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only or any other state is treated as no storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public void selectCapture(View v) {
        // Each label carries a suffix, "::1" or "::2", matching the indexes onPopupItemSelected
        // tests.
        String[] modes = new String[]{
                getResources().getString(R.string.from_camera) + "::1",
                getResources().getString(R.string.from_local_gallery) + "::2"
        };


        new PopupUpSelect(this, modes, FillUserInfoSelectListener.create(this), null);
    }

    final void onPopupItemSelected(int index) {
        if (index == 1) {
            // The camera is not opened here; the permission result is delivered to a consumer
            // built for this activity.
            PermissionUtils.requestCameraPermission(this).subscribe(FillUserInfoBooleanConsumer.create(this));
        } else if (index == 2) {
            openGallery();
        }
    }

    final void onCameraPermission(boolean granted) {
        // A denied permission does nothing, with no message to the user.
        if (granted) {
            openCamera();
        }
    }

    /**
     * 判断相应的Activity是否处于栈顶
     */
    private boolean isTopActivity(Context freContext, String freName) {
        // Only the single most recent task is fetched, and its top activity's class name is
        // compared with the given name.
        if (freContext == null || TextUtils.isEmpty(freName))
            return false;
        ActivityManager manager = (ActivityManager) freContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTask = manager.getRunningTasks(1);
        return (runningTask != null
                && runningTask.size() > 0
                && freName.equals(runningTask.get(0).topActivity.getClassName()));

    }

}
