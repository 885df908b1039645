/*
 * Runs a screen where the user types a nemo number and asks the bound AIDL service to add or bind
 * it, then routes the reply. Intent extras read in onCreate and the login user, managed devices
 * and circle loaded in onViewAndServiceReady are shared fields that the reply handling reads
 * later. Submitting sends a first request with circle id 0 and the virtual flag set, and the reply
 * arrives asynchronously in onMessage. A success code returns to the main screen, and a found nemo
 * opens OperationDetailActivity in one of two modes. A device list prompts the user to repeat the
 * request without the virtual flag, and HTTP 400 errors become alerts.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import android.log.L;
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
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过号码添加设备
 */
public class NemoConnectNemoByNumberFromPlusActivity extends BaseMobileActivity {

    private Button searchBtn;
    /**
     * Trimmed text of the number field, captured on each submit; the reply handling compares it
     * against local circles and devices.
     */
    private String nemoNumber;
    private AutoCompleteTextView textNemoNumber;


    private String mCodeType;
    private long mRequesterId;
    /**
     * Compared with the DEVICEID and USERID request types in canAddNemo to choose how an
     * already-known nemo is judged.
     */
    private String mRequestType;
    /**
     * Circle id from the intent, 0 when the extra is absent; a value above 0 switches circle and
     * device matching from nemo numbers to device ids.
     */
    private long mCircleId;
    private UserProfile mLoginUser;
    /**
     * Operator's device from the intent; sent on as m_requestNemo, and used in place of the
     * circle's nemo wherever nemoCircle is null.
     */
    private UserDevice mUserDevice;
    /**
     * Devices of the circles whose manager is the login user; built in onViewAndServiceReady and
     * read by isCurrentUserNemo.
     */
    private List<UserDevice> nemosOfLoginUser;
    /**
     * Circle fetched by mCircleId once the service is ready; it stays null if that call throws.
     */
    private NemoCircle nemoCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nemo_connect_nemo_by_number_from_plus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Missing long extras default to 0, so a launch without m_circle_id takes the number-based
        // paths below.
        mRequesterId = getIntent().getLongExtra("m_requester_id", 0);
        mRequestType = getIntent().getStringExtra("m_request_type");
        mCircleId = getIntent().getLongExtra("m_circle_id", 0);
        mCodeType = getIntent().getStringExtra("m_code_type");
        mUserDevice = getIntent().getParcelableExtra("m_nemo_device");

        textNemoNumber = (AutoCompleteTextView) findViewById(R.id.text_search_nemo_number);
        searchBtn = (Button)findViewById(R.id.search_phone_button);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO agent before handling it.
                VdsAgent.onClick(this, view);
                attemptAddNemo();
            }
        });
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    /**
     * Runs once the view and AIDL service are available. Each of the three service calls has its
     * own catch, so one failing call still lets the others run.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        try {
            mLoginUser = getAIDLService().getLoginUser();
        } catch(RemoteException e) {
            L.e("aidl getLoginUser error");
        }

        List<NemoCircle> nemoCircleList = null;
        try {
            nemoCircleList = getAIDLService().queryNemoCircle();
        } catch(RemoteException e) {
            L.e("aidl queryNemoCircle error");
        }
        // Always assigned a fresh list, even when the login user or circle list is missing, so
        // after this method it is empty rather than null.
        nemosOfLoginUser = new ArrayList<>();
        if(mLoginUser != null && nemoCircleList != null && nemoCircleList.size() > 0) {
            for(NemoCircle nemoCircle: nemoCircleList) {
                // Keeps only the circles whose manager id equals the login user's id; for managers
                // 7 and 9 with login id 7, only the first circle's nemo is kept.
                if(nemoCircle.getManager().getId() == mLoginUser.getId()) {
                    nemosOfLoginUser.add(nemoCircle.getNemo());
                }
            }
        }

        try {
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
            // the circle stays unset if the service call fails
        }
    }

    //隐藏虚拟键盘
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard when progress is shown.
     */
    private void showProgress(final boolean show) {
        // Only showing acts, by hiding the keyboard; passing false makes no change to the screen.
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
     * Attempts to add the nemo specified by the entered number.
     * If the number is empty, an alert is shown and no request is made.
     */
    private void attemptAddNemo() {

        // Store the entered number.
        nemoNumber = textNemoNumber.getText().toString().trim();

        // Check for a valid nemoId, if the user entered one.
        boolean cancel = false;
        View focusView = null;
        int resId = 0;

         // The input was trimmed first, so a field holding only spaces counts as empty and shows
         // the invalid-id alert.
         if (TextUtils.isEmpty(nemoNumber)) {
            cancel = true;
            focusView = textNemoNumber;
           resId = R.string.error_invalid_nemo_id;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // field with an error.
            if(focusView != null){
                focusView.requestFocus();
            }
            popupAlert(resId);
        } else {
            // Sends the request before showing the loading dialog; onMessage hides that dialog
            // when the reply arrives.
            checkVirtualNemo();
            popupDialog(R.string.loading);
        }
    }


    private void checkVirtualNemo() {
        // First attempt, with circle id 0 and the virtual flag true; the service reply decides
        // whether a second, non-virtual call follows from onMessage.
        addNemo(0,true);
    }

    /**
     * Returns false when the nemo counts as already in the user's circles, and true when no local
     * circle matches. For USERID requests any local match gives false. For DEVICEID it re-queries
     * circle mCircleId and returns false when that circle holds the device or is the matched
     * circle itself. A missing circle, a RemoteException or another request type falls through to
     * true.
     */
    private boolean canAddNemo(SimpleNemoInfo nemoInfo){
        NemoCircle circle = isExistInLocalNemoCircle(nemoInfo);
        if(circle != null){
            if(Notification.NemoRequestType.DEVICEID.getType().equals(mRequestType)){
                try {
                    NemoCircle nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
                    if(nemoCircle == null){
                        return true;
                    }
                    boolean isCirleHadCurrentDevice = false;
                    // Device ids are compared when mCircleId is above 0, nemo numbers otherwise.
                    for(DeviceNemoCircle deviceNemoCircle : nemoCircle.getNemos()){
                        if(mCircleId > 0 ) { //是否因绑定有效圈的虚拟nemoId,有效圈邀请需要通过deviceID来判断nemo
                            if(nemoInfo.getDeviceId() == deviceNemoCircle.getDevice().getId()) {
                                isCirleHadCurrentDevice = true;
                                break;
                            }
                        } else { //是否因绑定有效圈的真实nemoId,需要通过nemonumber来判断
                            if(deviceNemoCircle.getDevice().getNemoNumber().equals(nemoNumber)){
                                isCirleHadCurrentDevice = true;
                                break;
                            }
                        }
                    }

                    if(isCirleHadCurrentDevice){
                        return false;
                    }
                    // Second test: the local match carries the entered number and has the same id
                    // as circle mCircleId, for example both 12.
                    if(circle.getNemo().getNemoNumber().equals(nemoNumber)
                            && nemoCircle.getId() == circle.getId()){
                        return false;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }else if(Notification.NemoRequestType.USERID.getType().equals(mRequestType)){
                return false;
            }
        }

        return true;
    }

    /**
     * 本地是否存在nemo
     */
    private NemoCircle isExistInLocalNemoCircle(SimpleNemoInfo nemoInfo){
        // Scans every local circle in list order and returns the first whose nemo has the entered
        // number or, when mCircleId is above 0, whose devices include nemoInfo's device id.
        // Returns null on no match or on RemoteException.
        try {
            List<NemoCircle> nemoCircles  = getAIDLService().queryNemoCircle();
            for(NemoCircle circle : nemoCircles){
                // Within each circle the number test runs before the device-id test, but a circle
                // earlier in the list still wins over a later number match.
                if(circle.getNemo().getNemoNumber().equals(nemoNumber)){
                    return circle;
                }
                if(mCircleId > 0 ) { //是否因绑定有效圈的虚拟nemoId,有效圈邀请需要通过deviceID来判断nemo是否存在
                    boolean isCircleHasDeviceId = false;
                    for(DeviceNemoCircle deviceNemoCircle : circle.getNemos()) {
                        if(nemoInfo.getDeviceId() == deviceNemoCircle.getDevice().getId()) {
                            isCircleHasDeviceId = true;
                            break;
                        }
                    }
                    if(isCircleHasDeviceId) {
                        return  circle;
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hides the keyboard, then asks the service to add or bind by the entered number, passing this
     * device's serial; the outcome comes back to onMessage, not as a return value.
     */
    private void addNemo(long circleId, boolean isVirtualNemo) {
        showProgress(true);
        String serialNumber = CommonUtils.getSerialNumber(this);
        try {
            getAIDLService().addOrBindNemoByCode(nemoNumber,circleId,serialNumber, isVirtualNemo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    private void popupAlert(int stringResId){
        // Shows the alert title, the given message and a re-enter button, with both callbacks
        // null.
        NemoPromptDialog.newInstance(this.getSupportFragmentManager(), null, null, getResources().getString(R.string.dialog_alert_title), getString(stringResId), R.string.button_text_reenter, -1);
    }

    /**
     * Opens OperationDetailActivity for a nemo not yet in the user's circles, passing the
     * looked-up info and the operator's device, with isMyNemo as the read-only flag.
     */
    private void goOperationDetail(SimpleNemoInfo nemoInfo, boolean isMyNemo) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_nemoInfo", (Parcelable) nemoInfo);
        intent.putExtra("m_requestNemo", (Serializable) mUserDevice); //操作者的nemo设备
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_REQUEST_NEMO_IN_NEMO_CIRCLE);
        intent.putExtra("m_mode_read_only",isMyNemo);
        startActivity(intent);
    }

    /**
     * Opens the same screen in auth mode for a device already known locally, also passing
     * mCircleId.
     */
    private void goNemoOperation(UserDevice userDevice, boolean isMyNemo) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_nemo", (Serializable) userDevice);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_OPT_NEMO_AUTH);
        // m_requestNemo is the nemo of the circle loaded at service start, or, when it is not
        // loaded, the operator's device from the intent that goOperationDetail passes.
        intent.putExtra("m_requestNemo", (Serializable) (nemoCircle != null ? nemoCircle.getNemo() : mUserDevice));
        intent.putExtra("m_circleId", mCircleId);
        intent.putExtra("m_mode_read_only", isMyNemo);
        startActivity(intent);
    }

    /**
     * Linear search of the service's device list by exact number; returns null when none match or
     * the call throws.
     */
    private UserDevice queryNemoByNemoNumberFromLoacl(String nemoNumber) {
        try {
            List<UserDevice> userDeviceList = getAIDLService().getDevicesForDeviceList();
            for(UserDevice userDevice : userDeviceList) {
                if(userDevice.getNemoNumber().equals(nemoNumber)) {
                    return userDevice;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Re-queries circle mCircleId and returns the member device whose id equals nemoInfo's device
     * id. Returns null on no match or RemoteException.
     */
    private UserDevice queryNemoByDeviceIdFromLoacl(SimpleNemoInfo nemoInfo) {
        try {
            NemoCircle nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
            for(DeviceNemoCircle circle: nemoCircle.getNemos()) {
                if(nemoInfo.getDeviceId() == circle.getDevice().getId()) {
                    UserDevice userDevice = circle.getDevice();
                    // Overwrites the returned device's number with the looked-up number before it
                    // is handed to the next screen.
                    userDevice.setNemoNumber(nemoInfo.getNemoNumber());
                    return userDevice;
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * With mCircleId above 0, the first managed nemo whose number matches decides. The result is
     * true only if that number also equals the reference nemo's (the circle nemo, else
     * mUserDevice). For example, managed numbers A and B, a lookup of B and circle nemo A give
     * false. Otherwise the result is true when any managed nemo has the number.
     */
    private boolean isCurrentUserNemo(SimpleNemoInfo nemoInfo) {
        if(mCircleId > 0) {
            for(UserDevice device: nemosOfLoginUser) {
                if(device.getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                    if((nemoCircle != null ? nemoCircle.getNemo() : mUserDevice).getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            return false;
        } else if(nemosOfLoginUser != null){
            for(UserDevice device: nemosOfLoginUser) {
                if(device.getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Handles only the add-or-bind reply; other message types are ignored, and every handled reply
     * hides the loading dialog first.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what){
            case Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE:
                hideDialog();
                // On HTTP 200 the payload type picks the path: an Integer means bound, a
                // SimpleNemoInfo a found nemo, and anything else is taken as a list of existing
                // devices.
                if (msg.arg1 == HttpURLConnection.HTTP_OK) {
                    if (msg.obj instanceof Integer) {
                        AlertUtil.toastText(R.string.bind_nemo_succeed);
                        goMainActivity();
                    } else if (msg.obj instanceof SimpleNemoInfo) {
                        SimpleNemoInfo nemoInfo = (SimpleNemoInfo) msg.obj;
                        //deviceid 绑定nemo之后chenk
                        boolean isExistInMyNemoCircle = !canAddNemo(nemoInfo);
                        nemoInfo.setExistInMyNemoCircle(isExistInMyNemoCircle);

                        boolean isMyNemo = isCurrentUserNemo(nemoInfo);
                        if(isExistInMyNemoCircle) {
                            // A known device is found by device id inside circle mCircleId when
                            // that id is set, else by number in the device list; either lookup may
                            // return null.
                            UserDevice userDevice = (mCircleId > 0) ? queryNemoByDeviceIdFromLoacl(nemoInfo) : queryNemoByNemoNumberFromLoacl(nemoInfo.getNemoNumber());
                            goNemoOperation(userDevice, isMyNemo);
                        } else {
                            goOperationDetail(nemoInfo, isMyNemo);
                        }
                    } else {
                        List<UserDevice> nemoCircles = (List<UserDevice>)msg.obj;
                        if(nemoCircles != null && nemoCircles.size() > 0){

                            // Keeps the device with the largest bind time, the earliest on ties;
                            // bind times 5, 9, 9 pick the first 9.
                            UserDevice nemoCirlce = nemoCircles.get(0);
                            for (UserDevice nemo : nemoCircles) {
                                if(nemoCirlce.getBindTime() < nemo.getBindTime()){
                                    nemoCirlce  = nemo;
                                }
                            }
                            final UserDevice ud = nemoCirlce;
                            // Yes repeats the request with the newest device's id as circle id, No
                            // repeats it with 0; both clear the virtual flag the first attempt
                            // set.
                            NemoPromptDialog.newInstance(this.getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    addNemo(ud.getId(),false);
                                }
                            }, new NemoPromptDialog.DialogCallback() {
                                @Override
                                public void onButtonClicked() {
                                    addNemo(0,false);

                                }
                            }, getString(R.string.dialog_alert_title),
                                    getString(R.string.prompt_device_virtualnemo_exist,nemoCirlce.getDisplayName()),R.string.yes,R.string.no);
                        }else{
                            // A null payload also lands here, since instanceof is false for null,
                            // and the request is retried at once without a circle.
                            addNemo(0,false);
                        }

                    }

                } else if (msg.arg1 == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // On HTTP 400 the payload is taken as a RestMessage whose error code selects
                    // the message text.
                    RestMessage error = (RestMessage) msg.obj;
                    int stringResId;
                    switch (error.getErrorCode()) {
                        case 8001:
                            stringResId = R.string.query_nemo_by_number_error_8001;
                            popupAlert(stringResId);
                            break;
                        case 8002:
                            stringResId = R.string.query_nemo_by_number_error_8002;
                            popupAlert(stringResId);
                            break;
                        case 4105:
                            stringResId = R.string.bind_nemo_error_4105;
                            popupAlert(stringResId);
                            break;
                        case 2037:
                            stringResId = R.string.bind_nemo_error_2037;
                            popupAlert(stringResId);
                            break;
                        case 2038:
                            stringResId = R.string.bind_nemo_error_2038;
                            popupAlert(stringResId);
                            break;
                        // Code 4108 uses a confirm dialog with a sure button instead of the
                        // re-enter alert.
                        case 4108:
                            stringResId = R.string.officenemo_connect_homenemo_forbidden ;
                            NemoPromptDialog .newInstance(this.getSupportFragmentManager(), null, null, getString(R.string.dialog_alert_title),
                                    getString(stringResId), R.string.sure, 0);
                            break;
                        default:
                            // Codes not listed fall back to the generic unknown-error text.
                            stringResId = R.string.query_nemo_by_number_error_unknown;
                             popupAlert(stringResId);
                            break;
                    }
                    showProgress(false);
                }
                // Replies with any status other than 200 or 400 end here after only hiding the
                // dialog.
                break;
        }

    }

}
