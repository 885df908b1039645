/*
 * Shows one device's name, number and per-device config, and lets the user rename it, toggle two
 * notification switches, unbind it or leave its circle. onCreate wires the views and reads the
 * device from the intent. Once the AIDL service is bound, onViewAndServiceReady learns whether the
 * logged-in user owns the device and fetches its Config. Ownership decides which action button
 * shows and whether renaming is allowed. Each change is sent to the service, and its result
 * arrives later in onMessage, which hides the loading dialog, updates the view or cached state, or
 * returns to the main screen.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;

/**
 * 设备信息Activity
 *
 */
public class DeviceDetailActivity extends BaseMobileActivity {

    /**
     * Intent extra key under which callers put a parcelable UserDevice; onCreate finishes the
     * activity when it is absent.
     */
    public static final String M_DEVICE = "m_device";

    private TextView mTextDeviceName;
    private TextView mTextDeviceNumber;
    private Button mUnbindButton;
    private Button mExitCircleButton;

    private TextView mTextDeviceMaxFriends;
    private TextView mTextDeviceMaxConnector;
    private SlipButton mCallNotify;
    private SlipButton mObserverNotify;

    private UserDevice mDevice;
    /**
     * Cached config of this device, null until onViewAndServiceReady fetches it, then replaced by
     * the config carried in each successful update response.
     */
    private Config  mUserDeviceConfig;
    /**
     * True only when the device's user profile id equals the logged-in user's id; stays false
     * until the service is ready, so renaming is refused before then.
     */
    private boolean isMyDevice = false;
    /**
     * Kept in a field so the input callback can dismiss its own dialog after a non-empty name is
     * entered.
     */
    private DialogFragment inputDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTextDeviceName = (TextView) findViewById(R.id.text_device_detail_name);
        mTextDeviceNumber = (TextView) findViewById(R.id.text_device_nemo_number);
        mUnbindButton = (Button) findViewById(R.id.device_detail_unbind_btn);
        mExitCircleButton = (Button) findViewById(R.id.device_detail_exit_circle);
        mTextDeviceMaxFriends = (TextView)findViewById(R.id.text_device_max_friends);
        mTextDeviceMaxConnector = (TextView)findViewById(R.id.text_device_max_connector);
        mObserverNotify = (SlipButton) findViewById(R.id.observer_notify);
        mCallNotify = (SlipButton) findViewById(R.id.call_notify);
        // Each switch writes its state into the cached config in place as the string "true" or
        // "false" and sends the whole config. If the config has not arrived yet, a failure toast
        // is shown and nothing is sent.
        mObserverNotify.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isCheck) {
                if (mUserDeviceConfig == null) {
                    AlertUtil.toastText(R.string.device_detail_config_prompt_failed);
                    return;
                }
                mUserDeviceConfig.setReceiveWatchNemoNotification(isCheck ? "true":"false");
                updateUserDeviceConfig(mUserDeviceConfig);
            }
        });
        mCallNotify.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean isCheck) {
                if (mUserDeviceConfig == null) {
                    AlertUtil.toastText(R.string.device_detail_config_prompt_failed);
                    return;
                }
                mUserDeviceConfig.setReceiveCallNemoNotification(isCheck ? "true":"false");
                updateUserDeviceConfig(mUserDeviceConfig);
            }
        });

        // Tapping the name row opens the rename dialog only for the device's owner; for anyone
        // else the tap does nothing.
        findViewById(R.id.layout_nemo_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyDevice) {
                    showInputDialog();
                }
            }
        });

        // Without a device nothing else can be shown, so the activity finishes and skips the
        // remaining setup, including the unbind and exit listeners.
        mDevice = getIntent().getParcelableExtra(M_DEVICE);
        if (mDevice == null) {
            finish();
            return;
        }

        mUnbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindDevice();
            }
        });

        mExitCircleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCircle();
            }
        });

        setNemoName(mDevice.getDisplayName());
        mTextDeviceNumber.setText(mDevice.getNemoNumber());
        setTitle(R.string.circle_settings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for confirmation first; only the positive button of the prompt leads to doUnBindDevice.
     */
    private void unbindDevice() {

        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                doUnBindDevice();
            }
        }, null, getString(R.string.dialog_alert_title), getString(R.string.unbind_device_prompt), R.string.sure, R.string.action_cancel);

    }

    /**
     * The prompt is formatted with the name currently shown, so it reflects any rename made on
     * this screen.
     */
    private void exitCircle() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                doExitCircle();
            }
        }, null, getString(R.string.dialog_alert_title), getString(R.string.exit_circle_prompt,mTextDeviceName.getText()), R.string.sure, R.string.action_cancel);
    }

    /**
     * Shows a loading dialog and fires the request. The dialog stays up until
     * BS_UNBIND_DEVICE_RESPONSE arrives in onMessage, or is hidden at once if the remote call
     * throws.
     */
    private void doUnBindDevice(){
        try {
            popupDialog(R.string.loading);
            getAIDLService().unBindDevice(mDevice.getId());
        } catch (RemoteException e) {
            hideDialog();
        }
    }

    /**
     * Same pattern as doUnBindDevice, with the loading dialog closed by BS_EXIT_CIRCLE_RESPONSE.
     */
    private void doExitCircle(){
        try {
            popupDialog(R.string.loading);
            getAIDLService().exitCircle(mDevice.getId());
        } catch (RemoteException e) {
            hideDialog();
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        super.onViewAndServiceReady(service);
        try {
            UserProfile mine = getAIDLService().getLoginResponse().getUserProfile();
            mUserDeviceConfig = getAIDLService().getUserDeviceConfigById(mDevice.getId());
            // Owners get the unbind button and may rename; any other user only gets the exit
            // circle button. If one of the remote calls here throws, the remaining steps are
            // skipped without any message.
            isMyDevice = mDevice.getUserProfileID() ==  mine.getId() ? true : false;
            mUnbindButton.setVisibility(isMyDevice?View.VISIBLE:View.GONE);
            mExitCircleButton.setVisibility(isMyDevice?View.GONE:View.VISIBLE);
            setUserDevcieConfig(mUserDeviceConfig);
        } catch (RemoteException e) {
        }
    }

    /**
     * Only a failed remote call is reported here; a rejected update is reported later by onMessage
     * when its response arrives.
     */
    private void updateUserDeviceConfig(Config userDeviceConfig){
        try {
            getAIDLService().updateUserDeviceConfig(userDeviceConfig);
        } catch (RemoteException e) {
            AlertUtil.toastText(R.string.device_detail_config_prompt_failed);
        }
    }

    /**
     * The dialog is pre-filled with the current display name. Empty input only shows a toast and
     * does not dismiss the dialog. Otherwise the dialog is dismissed, a loading dialog appears,
     * and the new name is shown only after BS_UPDATE_NEMO_NAME reports success.
     */
    private void showInputDialog() {
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
            @Override
            public void onCallback(String content) {
                if (TextUtils.isEmpty(content)) {
                    AlertUtil.toastText(R.string.prompt_apply_for_new_nemo_name);
                } else {
                    popupDialog(R.string.loading);
                    inputDialog.dismiss();

                    try {
                        getAIDLService().updateNemoName(content, mDevice.getId());
                    } catch (RemoteException e) {
                        hideDialog();
                        AlertUtil.toastText(R.string.prompt_nemo_name_changed_failed);
                    }
                }
            }
        }, mDevice.getDisplayName(), R.string.prompt_apply_for_nemo_name, R.string.prompt_apply_for_new_nemo_name, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Messages from the service are matched by what. In responses, arg1 carries a status where 200
     * is treated as success, while 400 picks an error text by arg2. Every message is passed on to
     * super.onMessage afterwards.
     */
    @Override
    protected void onMessage(Message msg) {
        // 4102: unbind device response
        if (msg.what == Msg.Business.BS_UNBIND_DEVICE_RESPONSE) {
            hideDialog();
            if (msg.arg1 == 200) {
                AlertUtil.toastText(R.string.unbind_device_succeed);
                goMainActivity();
            } else if( msg.arg1 == 400 ){
                String prompt = null;
                // arg2 selects a fixed English message. An arg1 value other than 200 or 400 does
                // nothing beyond hiding the dialog.
                switch(msg.arg2){
                    case 2008:
                        prompt = "Invalid Device SN.";
                        break;
                    case 4002:
                        prompt = "Device this device binded to other user.";
                        break;
                    case 4003:
                        prompt ="Device not binded.";
                        break;
                }
                Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
            }
        // 4105: set device name response
        } else if (msg.what == Msg.Business.BS_UPDATE_NEMO_NAME) {
            hideDialog();
            if (msg.arg1 == 200) {
                // The response carries the new name in obj. Both the label and the cached device
                // are updated, so a later rename dialog starts from the new name.
                String deviceName = (String)msg.obj;
                setNemoName(deviceName);
                mDevice.setDisplayName(deviceName);
                AlertUtil.toastText(R.string.prompt_nemo_name_changed);
            } else {
                AlertUtil.toastText(R.string.prompt_nemo_name_changed_failed);
            }
        // 4106: device config response
        }else if(msg.what == Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE){
            // Config responses do not hide the loading dialog, because switch changes never show
            // one.
            if (msg.arg1 == 200) {
                // Applies the returned config to the view and caches it, so the next switch change
                // starts from the service's values rather than the locally edited ones.
                Config config = (Config)msg.obj;
                setUserDevcieConfig(config);
                mUserDeviceConfig = config;
            }else{
                AlertUtil.toastText(R.string.device_detail_config_prompt_failed);
            }
        // 4108: exit circle response
        }else if (msg.what == Msg.Business.BS_EXIT_CIRCLE_RESPONSE){
            hideDialog();
            if (msg.arg1 == 200) {
                AlertUtil.toastText(R.string.exit_circle_succeed);
                goMainActivity();
            }else if(msg.arg1 == 400){
                String prompt = null;
                switch(msg.arg2){
                    case 1001:
                        prompt = "Invalid parameter";
                        break;
                    case 5001:
                        prompt = "nemoId not exist.";
                        break;
                }
                Toast.makeText(this, prompt, Toast.LENGTH_SHORT).show();
            }
        // 4103: device list changed
        } else if(msg.what == Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE){
           // Any change to contacts or devices triggers a check of whether this device still
           // belongs to a circle.
           reloadDevice();
        }
        super.onMessage(msg);
    }

    /**
     * Looks up the circle by device id. If none is found, or the call throws, the device is
     * treated as gone and the screen closes.
     */
    private void reloadDevice(){
        NemoCircle circle = null;
        try {
            circle = getAIDLService().queryNemoCircleByDeviceId(mDevice.getId());
        } catch (RemoteException e) {
        }
        if(circle == null){
            finish();
        }
    }

    private void setNemoName(String name) {

        mTextDeviceName.setText(name);
    }

    /**
     * Fills both limit rows from the same format string. Each switch is turned off only for a
     * case-insensitive "false"; any other value, such as "true" or "TRUE", turns it on.
     */
    private void setUserDevcieConfig(Config config){
        mTextDeviceMaxFriends.setText(getResources().getString(R.string.device_detail_config,config.getNumInCircle()));
        mTextDeviceMaxConnector.setText(getResources().getString(R.string.device_detail_config,config.getNumInMultipleCall()));
        if(config.getReceiveCallNemoNotification().equalsIgnoreCase("false")){
            mCallNotify.setChecked(false);
        }else{
            mCallNotify.setChecked(true);
        }
        if(config.getReceiveWatchNemoNotification().equalsIgnoreCase("false")){
            mObserverNotify.setChecked(false);
        }else{
            mObserverNotify.setChecked(true);
        }
    }
}
