/*
 * Lets the user type a Nemo number and asks the bound service to add or bind that Nemo, then
 * routes on the reply, which arrives later as a message. Intent extras fix the request context:
 * circle id, request type and requesting device. Once the service is ready, the login user's
 * managed Nemos and the target circle are cached for later checks. Enter validates the field and
 * sends a check-only request. onMessage then finishes the bind, offers an existing device for
 * reuse, opens an operation screen for the found Nemo, or maps an error code to an alert.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;

import java.util.ArrayList;
import java.util.List;

public class AddNemoByNemoIdActivity extends BaseMobileActivity {

    /**
     * Request context from the launching intent. Ids default to 0 when the extra is absent, and
     * mCircleId > 0 switches several lookups below from Nemo-number matching to device-id
     * matching.
     */
    private long mRequesterId;
    private String mRequestType;
    private long mCircleId;
    private String mCodeType;
    /**
     * Requesting device, passed on unchanged to the operation screen as m_requestNemo.
     */
    private UserDevice mUserDevice;

    private AutoCompleteTextView textNemoNumber;
    private Animation operatingAnim = null;
    /**
     * Trimmed input from the last attempt. The lookup helpers and the bind request read it, so it
     * must be set before a response is handled.
     */
    private String nemoNumber;
    private UserProfile mLoginUser;
    /**
     * Nemos of the circles whose manager is the login user. It is filled in onViewAndServiceReady
     * and is null until then.
     */
    private List<UserDevice> nemosOfLoginUser;
    /**
     * Circle for mCircleId, fetched once the service is ready. goNemoOperation sends its Nemo as
     * m_requestNemo.
     */
    private NemoCircle nemoCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nemo_by_nemoid);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mRequesterId = getIntent().getLongExtra("m_requester_id", 0);
        mRequestType = getIntent().getStringExtra("m_request_type");
        mCircleId = getIntent().getLongExtra("m_circle_id", 0);
        mCodeType = getIntent().getStringExtra("m_code_type");
        mUserDevice = getIntent().getParcelableExtra("m_nemo_device");

        textNemoNumber = (AutoCompleteTextView) findViewById(R.id.text_nemo_id);
        // Only the key-down half of Enter submits, so one press sends one request. Returning true
        // consumes the event.
        textNemoNumber.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                attemptAddNemo();
                return true;
            }
            return false;
        });
        // Only the "nemoid" code type changes the hint; any other or missing type keeps the
        // layout's default.
        if (null != mCodeType && mCodeType.equalsIgnoreCase("nemoid")) {
            textNemoNumber.setHint(R.string.bind_nemo_enter_nemo_id);
        }
        setTitle(R.string.bind_nemo);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        try {
            // A failed remote call leaves mLoginUser null, so nemosOfLoginUser stays empty.
            mLoginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e1) {
            L.e("aidl getLoginUser error");
        }
        List<NemoCircle> nemoCircles = null;
        try {
            nemoCircles = getAIDLService().queryNemoCircle();
        } catch (RemoteException e) {
            L.e("aidl queryNemoCircle error");
        }
        nemosOfLoginUser = new ArrayList<>();
        if (mLoginUser != null && nemoCircles != null && nemoCircles.size() > 0) {
            for (NemoCircle circle : nemoCircles) {
                // Only circles the login user manages count here, not circles the user merely
                // belongs to. isCurrentUserNemo relies on this list.
                if (circle.getManager().getId() == mLoginUser.getId()) {
                    nemosOfLoginUser.add(circle.getNemo());
                }
            }
        }
        try {
            // A RemoteException is ignored here and leaves nemoCircle as it was, null on the first
            // call.
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
        }

    }

    public void hideSoftKeyboard() {
        if (getSystemService(INPUT_METHOD_SERVICE) != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // A focused view is needed because its window token identifies the window whose
            // keyboard is hidden.
            if (imm != null && getCurrentFocus() != null) {
                // 强制隐藏键盘
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Only the show case does anything, by hiding the keyboard; passing false has no effect.
     */
    private void showProgress(boolean show) {
        if (show) {
            hideSoftKeyboard();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showProgress(false);
    }

    /**
     * Validates the field and starts the first, check-only request. The loading dialog opened here
     * is closed by hideDialog when the response reaches onMessage.
     */
    private void attemptAddNemo() {

        // Read the entered Nemo number.
        nemoNumber = textNemoNumber.getText().toString().trim();

        boolean cancel = false;
        int errorId = 0;
        View focusView = null;

        // The Nemo number must not be empty.
        if (TextUtils.isEmpty(nemoNumber)) {
            errorId = R.string.error_invalid_nemo_id;
            focusView = textNemoNumber;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt binding and focus the
            // field with the error.
            if (null != focusView) {
                focusView.requestFocus();
            }
            popupAlert(errorId);
        } else {
            checkVirtualNemo();
            popupDialog(R.string.loading);
        }
    }

    /**
     * 检查回家Nemo是否有虚拟usernemo绑定
     */
    private void checkVirtualNemo() {
        // Device id 0 plus the check-only flag make this the first of two requests; the second is
        // sent from onMessage with the flag false.
        addNemo(0, true);
    }
    /**
     * 检查Nemo是否可以加入Nemo圈
     * 
     * @param simpleNemoInfo
     * @return
     */
    private boolean canAddNemo(SimpleNemoInfo simpleNemoInfo) {
        // True means the Nemo may be added, and no local match gives true at once. For a DEVICEID
        // request the target circle decides: false if the device is already in it, otherwise false
        // only when the matched circle is the target and its own Nemo has the entered number.
        // Example: with mCircleId 5, a matched circle 5 owning the number gives false, while
        // circle 7 gives true. A USERID request with a local match gives false; other types, or a
        // failed remote call, give true.
        NemoCircle nemoCircle = isExistInLocalNemoCircle(simpleNemoInfo);
        if (null != nemoCircle) {
            if (Notification.NemoRequestType.DEVICEID.getType().equals(mRequestType)) {
                 try {
                 NemoCircle circle = getAIDLService().queryNemoCircleById(mCircleId);
                 // With no target circle there is nothing to clash with, so adding is allowed.
                 if (null == circle) {
                 return true;
                 }
                 boolean isExistNemo = false;
                 for (DeviceNemoCircle deviceNemoCircle : circle.getNemos()) {
                 // Membership is checked by device id when a target circle was given, otherwise by
                 // Nemo number.
                 if (mCircleId > 0) {
                 if (simpleNemoInfo.getDeviceId() == deviceNemoCircle.getDevice().getId()) {
                 isExistNemo = true;
                 break;
                 }
                 } else {
                 if(deviceNemoCircle.getDevice().getNemoNumber().equals(nemoNumber)) {
                 isExistNemo = true;
                 break;
                 }
                 }
                 }
                
                 if (isExistNemo) {
                 return false;
                 } else {
                 return !nemoCircle.getNemo().getNemoNumber().equals(nemoNumber)
                 || circle.getId() != nemoCircle.getId();
                 }
                
                 } catch (RemoteException e) {
                     e.printStackTrace();
                 }
            } else if (Notification.NemoRequestType.USERID.getType().equals(mRequestType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查本地是否存在关联Nemo
     * 
     * @param simpleNemoInfo
     * @return
     */
    private NemoCircle isExistInLocalNemoCircle(SimpleNemoInfo simpleNemoInfo) {
        // Scans the local circles in order. It returns the first circle whose own Nemo has the
        // entered number or, only when mCircleId > 0, the first with a member device matching the
        // response's device id. It returns null if nothing matches or the call fails.
        NemoCircle resultNemoCircle = null;
        try {
            List<NemoCircle> nemoCircles = getAIDLService().queryNemoCircle();
            for (NemoCircle nemoCircle : nemoCircles) {
                if (nemoCircle.getNemo().getNemoNumber().equals(nemoNumber)) {
                    resultNemoCircle = nemoCircle;
                    break;
                } else {
                    if (mCircleId > 0) {
                        boolean exist = false;
                        for (DeviceNemoCircle deviceNemoCircle : nemoCircle.getNemos()) {
                            if (simpleNemoInfo.getDeviceId() == deviceNemoCircle.getDevice().getId()) {
                                exist = true;
                                resultNemoCircle = nemoCircle;
                                break;
                            }
                        }
                        // The inner break only leaves the member loop; this one stops the outer
                        // scan at the first match.
                        if (exist) {
                            break;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return resultNemoCircle;
    }

    /**
     * 关联Nemo
     * @param userDeviceId
     */
    private void addNemo(long userDeviceId, boolean isJustCheckVirtual) {
        showProgress(true);
        // Each request carries this phone's serial number along with the entered number and the
        // chosen user-device id.
        String serialNumber = CommonUtils.getSerialNumber(this);
        try {
            // The result comes back as BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE in onMessage. A
            // RemoteException is only printed.
            getAIDLService().addOrBindNemoByCode(nemoNumber, userDeviceId, serialNumber, isJustCheckVirtual);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-button alert with no callbacks, used for validation and server errors.
     */
    private void popupAlert(int messageId) {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null,
                getResources().getString(R.string.dialog_alert_title), getString(messageId), R.string.button_text_reenter, -1);
    }

    /**
     * Opens the request screen for a Nemo not yet in the circle. It finishes this activity, so
     * Back skips the entry form.
     */
    private void goOperationDetail(SimpleNemoInfo simpleNemoInfo, boolean readOnly) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_nemoInfo", (Parcelable) simpleNemoInfo);
        intent.putExtra("m_requestNemo", (Parcelable) mUserDevice);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_REQUEST_NEMO_IN_NEMO_CIRCLE);
        intent.putExtra("m_mode_read_only", readOnly);
        startActivity(intent);
        finish();

    }

    /**
     * Opens the authorization screen for a Nemo found locally. Unlike goOperationDetail, it keeps
     * this activity on the back stack and needs nemoCircle loaded.
     */
    private void goNemoOperation(UserDevice userDevice, boolean readOnly) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_nemo", (Parcelable) userDevice);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_OPT_NEMO_AUTH);
        intent.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        intent.putExtra("m_circleId", mCircleId);
        intent.putExtra("m_mode_read_only", readOnly);
        startActivity(intent);
    }

    /**
     * 按Nemo号在本地查找对应的usernemo
     *
     * @param nemoNumber
     * @return
     */
    private UserDevice queryNemoByNemoNumberFromLoacl(String nemoNumber) {
        // Returns the first device whose Nemo number matches exactly, or null when none matches or
        // the call fails.
        try {
            List<UserDevice> nemos = getAIDLService().getDevicesForDeviceList();
            for (UserDevice nemo : nemos) {
                if (nemo.getNemoNumber().equals(nemoNumber)) {
                    return nemo;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 按设备ID在当前Nemo圈中查找usernemo，并设置其Nemo号
     *
     * @param simpleNemoInfo
     * @return
     */
    private UserDevice queryNemoByDeviceIdFromLoacl(SimpleNemoInfo simpleNemoInfo) {
        try {
            // Searches only the circle for mCircleId. The matching device object is returned with
            // its Nemo number overwritten from the response.
            NemoCircle circle = getAIDLService().queryNemoCircleById(mCircleId);
            for (DeviceNemoCircle deviceNemoCircle : circle.getNemos()) {
                if (simpleNemoInfo.getDeviceId() == deviceNemoCircle.getDevice().getId()) {
                    UserDevice device = deviceNemoCircle.getDevice();
                    device.setNemoNumber(simpleNemoInfo.getNemoNumber());
                    return device;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With a target circle, this is true only if the login user manages a Nemo with this number
     * and that number is also the target circle's Nemo. Without one, managing it is enough. The
     * result makes the next screen read-only.
     */
    private boolean isCurrentUserNemo(SimpleNemoInfo nemoInfo) {
        if (mCircleId > 0) {
            for (UserDevice userDevice : nemosOfLoginUser) {
                if (userDevice.getNemoNumber().equals(nemoInfo.getNemoNumber()) && nemoCircle.getNemo().getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                    return true;
                }
            }
            return false;
        } else {
            if (null != nemosOfLoginUser) {
                for (UserDevice userDevice : nemosOfLoginUser) {
                    if (userDevice.getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Only the add/bind response is handled; other messages are ignored.
        if (Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE == msg.what) {
            hideDialog();
            // arg1 holds the status: 200 is success, 400 is an error with a RestMessage in obj,
            // and anything else is an unknown error. On 200 the type of obj selects the branch.
            if (msg.arg1 == 200) {
                if (msg.obj instanceof Integer) {
                    AlertUtil.toastText(R.string.bind_nemo_succeed);
                    goMainActivity();
                } else if (msg.obj instanceof SimpleNemoInfo) {
                    SimpleNemoInfo simpleNemoInfo = (SimpleNemoInfo) msg.obj;
                    // The value is inverted, so a Nemo that cannot be added counts as already in
                    // one of the user's circles. The flag travels with the info to the next
                    // screen.
                    boolean isExistNemoCircle = !canAddNemo(simpleNemoInfo);
                    simpleNemoInfo.setExistInMyNemoCircle(isExistNemoCircle);
                    boolean isCurrentNemo = isCurrentUserNemo(simpleNemoInfo);
                    if (isExistNemoCircle) {
                        // With a target circle the device is found by id in that circle, otherwise
                        // by Nemo number in the device list. Either lookup may return null.
                        UserDevice userDevice = mCircleId > 0 ? queryNemoByDeviceIdFromLoacl(simpleNemoInfo) : queryNemoByNemoNumberFromLoacl(simpleNemoInfo.getNemoNumber());
                        goNemoOperation(userDevice, isCurrentNemo);
                    } else {
                        goOperationDetail(simpleNemoInfo, isCurrentNemo);
                    }
                } else {
                    // Any other payload, including null, is treated as the list of existing
                    // devices for this number.
                    List<UserDevice> userDeviceList = (List<UserDevice>) msg.obj;
                    if (userDeviceList == null || userDeviceList.size() <= 0) {
                        // With no existing device, the real bind is sent with device id 0.
                        addNemo(0, false);
                    } else {
                        // Picks the device with the latest bind time, and ties keep the earlier
                        // entry. Example: bind times 100, 300, 200 select the second.
                        UserDevice targetDevice = userDeviceList.get(0);
                        for (UserDevice userDevice : userDeviceList) {
                            if (targetDevice.getBindTime() < userDevice.getBindTime()) {
                                targetDevice = userDevice;
                            }
                        }

                        final UserDevice finalTargetDevice = targetDevice;
                        // Yes binds onto the chosen device's id and No binds with 0. Both send the
                        // second, non-check request.
                        NemoPromptDialog.newInstance(getSupportFragmentManager(), () -> addNemo(finalTargetDevice.getId(), false), () ->
                                        addNemo(0, false),
                                getString(R.string.dialog_alert_title),
                                getString(R.string.prompt_device_virtualnemo_exist, targetDevice.getDisplayName()), R.string.yes, R.string.no);
                    }
                }
            } else if (msg.arg1 == 400) {
                RestMessage message = (RestMessage) msg.obj;
                // Each listed error code gets its own message; unlisted codes fall to the
                // unknown-error alert.
                switch (message.getErrorCode()) {
                case 8001:
                    popupAlert(R.string.query_nemo_by_number_error_8001);
                    break;
                case 8002:
                    popupAlert(R.string.query_nemo_by_number_error_8002);
                    break;
                case 2037:
                    popupAlert(R.string.bind_nemo_error_2037);
                    break;
                case 2038:
                    popupAlert(R.string.bind_nemo_error_2038);
                    break;
                // These two cases use the R.string.sure button instead of popupAlert's reenter
                // button.
                case 4105:
                    NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null,
                            getResources().getString(R.string.dialog_alert_title), getString(R.string.bind_nemo_error_4105),
                            R.string.sure, -1);
                    break;
                case 4108:
                    NemoPromptDialog.newInstance(getSupportFragmentManager(), null,
                            null, getString(R.string.dialog_alert_title),
                            getString(R.string.officenemo_connect_homenemo_forbidden),
                            R.string.sure, 0);
                    break;
                default:
                    popupAlert(R.string.query_nemo_by_number_error_unknown);
                    break;
                }
                showProgress(false);
            } else {
                popupAlert(R.string.query_nemo_by_number_error_unknown);
                showProgress(false);
            }
        }
    }
}
