/*
 * Lets the user type a device number and asks a bound service to add or bind it, then reacts to
 * the service's answer. A click on the search button validates the text, stores it in nemoNumber
 * and sends the first request with device id 0 and the cloud flag set, while showing a loading
 * dialog. The answer arrives later in onMessage, where its status and payload type decide the next
 * step: a success toast, the detail screen, a prompt to retry with a bound device, or an error
 * alert. Retries call addNemo again with the cloud flag cleared and reuse the stored number, so
 * nemoNumber is shared state between the request and the response handling.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.NemoDetailActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.android.view.dialog.PicturePromptDialogInterface;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;

public class AddNemoActivity extends BaseMobileActivity implements PicturePromptDialogInterface {

    private EditText textNemoNumber;

    /**
     * Trimmed input captured at each attempt; addNemo, canAddNemo and isExistInLocalNemoCircle all
     * read this value, so the response is checked against the number sent, not the current text
     * field.
     */
    private String nemoNumber;

    /**
     * Only compared case-insensitively with "nemoid" to choose the hint; null or any other value
     * keeps the layout's hint.
     */
    private String mCodeType; // 绑定类型

    /**
     * Compared with the NemoRequestType type strings in canAddNemo and forwarded unchanged to the
     * detail screen.
     */
    private String mRequestType; // userid 或 deviceid 申请绑定

    private UserDevice mUserDevice; // 代表一个Device

    /**
     * Defaults to 0 when the launching intent lacks the extra; only forwarded to the detail
     * screen.
     */
    private long mRequesterId; // 申请人的用户id

    /**
     * Defaults to 0 when absent; used in canAddNemo to query the requested circle from the
     * service.
     */
    private long mCircleId; // 申请的圈子的id

    private Animation operatingAnim;

    private RelativeLayout searchBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nemo_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each extra is optional here: missing longs become 0L and missing strings or parcelables
        // become null.
        this.mRequesterId = getIntent().getLongExtra("m_requester_id", 0L);
        this.mRequestType = getIntent().getStringExtra("m_request_type");
        this.mCircleId = getIntent().getLongExtra("m_circle_id", 0L);
        this.mCodeType = getIntent().getStringExtra("m_code_type");
        mUserDevice = getIntent().getParcelableExtra("m_nemo_device");

        // 页面初始化
        textNemoNumber = (EditText) findViewById(R.id.text_search_nemo_number);

        this.searchBtn = (RelativeLayout) findViewById(R.id.search_phone_button);
        this.searchBtn.setOnClickListener((v) -> {
            attemptAddNemo();
        });

        // The null check comes first because the code-type extra may be absent.
        if(mCodeType != null && mCodeType.equalsIgnoreCase("nemoid")) {
            textNemoNumber.setHint(R.string.bind_nemo_enter_nemo_id);
        }

        // A linear interpolator makes the rotation run at constant speed instead of the default
        // easing.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        findViewById(R.id.layout_whatis_nemo).setOnClickListener(v -> {
            // The help page address comes from UrlManager and is passed to WebPageActivity under
            // its url extra key.
            String url = UrlManager.getInstance().getHelpPageUrl();
            Intent intent_web = new Intent(AddNemoActivity.this, WebPageActivity.class);
            intent_web.putExtra("webpageactivity.key.url", url);
            startActivity(intent_web);

        });
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle(R.string.bind_nemo);

        }
    }

    /**
     * Hiding the keyboard needs the focused view's window token, so nothing happens when no view
     * has focus.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }




    /**
     * Only the true case does anything, which hides the keyboard before a request is sent.
     */
    private void showProgress(final boolean show) {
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
     * 添加Nemo
     */
    private void attemptAddNemo() {

        // Reset errors
        View focusView = null;
        boolean cancel = false;
        int errorMessage = 0;

        // Store values at the time of the regist attempt.
        this.nemoNumber = this.textNemoNumber.getText().toString()
                .trim();

        // Nemo号码是必填项
        if (TextUtils.isEmpty(this.nemoNumber)) {
            // An empty or whitespace-only entry is rejected before any service call.
            errorMessage = R.string.error_invalid_nemo_id;
            focusView = this.textNemoNumber;
            cancel = true;
        }
        if (cancel) {
            if(focusView!=null){
                focusView.requestFocus();
            }
            // The alert offers only a re-enter button, leaving the user on this screen to correct
            // the number.
            popupAlert(errorMessage);

        } else {
            // The request is asynchronous, so the loading dialog opened next stays up until
            // onMessage calls hideDialog.
            checkVirtualNemo();
            popupDialog(R.string.loading);
        }
    }

    private void checkVirtualNemo() {
        // The first lookup uses device id 0 with the cloud flag set; every retry from onMessage
        // clears the flag.
        addNemo(0, true);
    }

    /**
     * Returns false when the number is already held. With no local circle owning this number it
     * returns true. For a device-id request, a null queried circle gives true; the number among
     * that circle's members gives false; the local circle's own device being this number and the
     * two ids matching gives false. A user-id request with a local match gives false. A
     * RemoteException falls through to true.
     */
    private boolean canAddNemo(SimpleNemoInfo mSimpleNemoInfo){
        NemoCircle nemoCircle = isExistInLocalNemoCircle();
        if (nemoCircle != null) {
            // 是否申请二维码显示的nemo
            if (Notification.NemoRequestType.DEVICEID.getType().equals(mRequestType)) {
                try {
                    NemoCircle myCircle = getAIDLService().queryNemoCircleById(mCircleId);
                    // 所申请的圈子不在我的nemo圈列表内
                    if(myCircle == null) {
                        return true;
                    }
                    // 检查是否已经在该nemo圈里
                    boolean isExistCircle = false;
                    Collection<DeviceNemoCircle> deviceNemoCircleList = myCircle.getNemos();
                    // Each member's device number is compared with equals, so a member without a
                    // number would throw here.
                    for (DeviceNemoCircle deviceNemoCircle : deviceNemoCircleList) {
                        String numberToCirlce = deviceNemoCircle.getDevice().getNemoNumber();
                        if (numberToCirlce.equals(nemoNumber)) {
                            isExistCircle = true;
                            break;
                        }
                    }
                    if (isExistCircle) {
                        return false;
                    }
                    // 当前扫描二维码申请绑定的Nemo圈存在于本地
                    // 并且 1、申请绑定的Nemo就是本地Nemo圈的Nemo 2、申请绑定的Nemo圈就是本地Nemo圈
                    if (nemoCircle.getNemo().getNemoNumber().equals(nemoNumber)
                            && (myCircle.getId() == nemoCircle.getId())) {
                        return false;
                    }
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            } else if (Notification.NemoRequestType.USERID.getType().equals(mRequestType)) {
                // 直接申请绑定新手机或新电脑上登录的用户id
                // 此Nemo已经被该用户添加
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first circle whose own device number equals nemoNumber, or null when none
     * matches or the service call fails.
     */
    private NemoCircle isExistInLocalNemoCircle() {
        try {
            List<NemoCircle> myNemoCircles = getAIDLService().queryNemoCircle();
            for (NemoCircle nCircle : myNemoCircles) {
                if (nCircle.getNemo().getNemoNumber().equals(nemoNumber)) {
                    return nCircle;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The outcome is not returned here; the service answers through onMessage with
     * BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE.
     */
    private void addNemo(long deviceId, boolean useCloud){

        showProgress(true);

        // The serial number from CommonUtils goes with every request, including retries.
        String serialNumber = CommonUtils.getSerialNumber(AddNemoActivity.this);

        try {
            getAIDLService().addOrBindNemoByCode(nemoNumber, deviceId, serialNumber, useCloud);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void popupAlert(@StringRes int msgId){


        // Both button callbacks are null and -1 is passed for the second button, so only the
        // re-enter button is shown.
        NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null, getResources().getString(R.string.dialog_alert_title),
                getString(msgId), R.string.button_text_reenter, -1);

    }

    private void goNemoDetail(SimpleNemoInfo nemo){
        Intent intent = new Intent(AddNemoActivity.this,
                NemoDetailActivity.class);
        // The cast to Parcelable lets the info travel as an intent extra that NemoDetailActivity
        // reads under m_nemo.
        intent.putExtra("m_nemo", (Parcelable) nemo);
        intent.putExtra("m_requester_id",
                mRequesterId);
        intent.putExtra("m_request_type",
                mRequestType);
        startActivity(intent);
    }


    @Override
    public void onMessage(Message msg) {
        // 4111: result of adding a nemo
        if(Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE==msg.what){

            // The loading dialog is dismissed before any branch, so each outcome below starts
            // without it.
            hideDialog();

            if(msg.arg1== HttpURLConnection.HTTP_OK){

                if(msg.obj instanceof Integer){ //Add physical nemo successfully, goto main activity

                    AlertUtil.toastText(R.string.bind_nemo_succeed);
                    goMainActivity();

                } else if(msg.obj instanceof SimpleNemoInfo){ // virtual nemo, show detail information
                    SimpleNemoInfo nemoInfo = (SimpleNemoInfo) msg.obj;
                    // The flag is the inverse of canAddNemo, so true means the number is already
                    // present in the user's circles.
                    nemoInfo.setExistInMyNemoCircle(!canAddNemo(nemoInfo));
                    goNemoDetail(nemoInfo);
                }else{ // 已有绑定的设备：询问是否使用最近绑定的设备
                    List<UserDevice> localUserDevice = (List<UserDevice>) msg.obj;
                    // Picks the device with the largest bind time. For bind times 5, 9 and 7 the
                    // choice starts at 5, moves to 9, and keeps 9 because 7 is smaller. On equal
                    // times the earlier entry stays.
                    if(localUserDevice != null && localUserDevice.size() > 0){
                        UserDevice latestUserDevice = localUserDevice.get(0);
                        for(UserDevice userDevice : localUserDevice){
                            if(latestUserDevice.getBindTime() < userDevice.getBindTime()){
                                latestUserDevice = userDevice;
                            }
                        }

                        final UserDevice finalUserDevice = latestUserDevice;


                        // Yes retries with the chosen device's id and No retries with id 0; both
                        // pass false for the cloud flag.
                        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                                () -> addNemo(finalUserDevice.getId(), false),
                                () -> addNemo(0, false), getString(R.string.dialog_alert_title),
                                getString(R.string.prompt_device_virtualnemo_exist, latestUserDevice.getDisplayName()),
                                R.string.yes, R.string.no);

                    }else {
                        // A null or empty list skips the prompt and retries at once with id 0 and
                        // the cloud flag cleared.
                        addNemo(0, false);
                    }

                }

            } else if(msg.arg1==HttpURLConnection.HTTP_BAD_REQUEST){

                // A 400 answer is expected to carry a RestMessage; its error code picks the alert
                // text.
                RestMessage restMessage = (RestMessage) msg.obj;
                switch (restMessage.getErrorCode()) {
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
                    case 4105:
                        popupAlert(R.string.bind_nemo_error_4105);
                        break;
                    case 4108:
                        // This code uses RequestNemoUtils' dedicated dialog instead of the plain
                        // alert.
                        RequestNemoUtils.alertDialogForCrossWorld(this, getSupportFragmentManager(), getString(R.string.scan_error_4108));
                        break;
                    // Unlisted codes fall back to the generic error text.
                    default:
                        popupAlert(R.string.query_nemo_by_number_error_unknown);
                        break;
                }
                showProgress(false);
                return;
            } else{ // System exception: server crash, 403, 401

                // Every status other than 200 and 400 ends up here with the generic error text.
                popupAlert(R.string.query_nemo_by_number_error_unknown);
                showProgress(false);
                return;
            }

        }
    }

    /**
     * Required by PicturePromptDialogInterface; this screen takes no action for it, nor for
     * onGoAway.
     */
    @Override
    public void onDispear() {

    }

    @Override
    public void onGoAway() {

    }
}
