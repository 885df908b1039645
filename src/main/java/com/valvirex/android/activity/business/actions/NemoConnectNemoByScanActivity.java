/*
 * Turns a scanned QR string into one of three server requests and then handles the replies. The
 * capture fragment passes each scan to onScanResult. It Base64-decodes and AES-decrypts the text
 * after "obj=" and picks a branch by key: "sn=" binds a device, "cellphone=" or "owner=" looks up
 * a user, and "nemoNumber=" looks up a device by number. Requests go through the AIDL service
 * while a loading dialog shows. Replies arrive later in onMessage, which closes the dialog and
 * either opens a detail screen or shows a non-cancelable error dialog whose only button restarts
 * scanning.
 */
package com.valvirex.android.activity.business.actions;

import android.app.AlertDialog;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Base64;
import android.utils.AesUtil;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.ContactDetailActivity;
import com.valvirex.android.activity.business.NemoDetailActivity;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.RequestNemoUtils;
import com.valvirex.shared.Msg;
import com.common.zxing.CaptureFragment;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 扫码连接nemo
 */
public class NemoConnectNemoByScanActivity extends BaseMobileActivity {
    /**
     * Keys searched for in the decrypted scan text. Each value is the rest of the text after its
     * key; only the serial/device-type case splits on "&".
     */
    public static final String CONTACT_KEY = "cellphone=";
    public static final String NEMO_NUMBER = "nemoNumber=";
    public static final String NEMO_ONWER = "owner=";
    public static final String SN_KEY      = "sn=";
    public static final String KEY_DEVICE_TYPE = "deviceType=";

    /**
     * Marks where the encrypted payload starts in the raw scan string; parseDecryptString takes
     * everything after its first occurrence.
     */
    public static final String OBJ         = "obj=";
    private CaptureFragment captureFragment;
    /**
     * Set by onScanResult before a user or device lookup and read by goContactDetail when the user
     * reply arrives; -1 until a lookup starts.
     */
    private int RequestType;
    /**
     * True between onPause and onResume. onMessage drops every message while it is set, so replies
     * that arrive then are never handled later.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Serial and device type from the latest "sn=" scan. Both are assigned before bindNemo is
     * called.
     */
    private String devSN = "";
    private String deviceType = "";
    /**
     * Built once in onCreate and reused by parseDecryptString for every scan.
     */
    private byte[] encryptKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_connect_nemo_by_scan);
        captureFragment =
                (CaptureFragment) getFragmentManager().findFragmentById(R.id.capture_fragment);
        // Every scan result reaches onScanResult through this listener.
        captureFragment.setOnScanResultListener(scanned -> onScanResult(scanned));
        RequestType = -1;
        encryptKey = AesUtil.padKey();
    }

    /* Base64 decode and decrypt the obj part of the scanned string */
    private String parseDecryptString(String content){
        String parsedStr = null;
        // Null content, or content where "obj=" is missing or is the very first text, skips
        // decryption, and null is returned, which onScanResult treats as a scan error.
        if(content != null && content.indexOf(OBJ) > 0) {

            // For "ab?obj=PAYLOAD" this gives "PAYLOAD", which is then Base64-decoded.
            parsedStr = content.substring(content.indexOf(OBJ) + OBJ.length());

            byte[] byteSrcStr = null;
            byte[] byteDecStr = null;

            // Decode and decrypt share one try block, so a failure in either leaves byteDecStr
            // null and the method returns null just below.
            try {
                byteSrcStr = Base64.decode(parsedStr, Base64.DEFAULT);
                byteDecStr = AesUtil.decrypt(encryptKey, byteSrcStr);
            } catch (final Exception e) {
                L.e("Base64 dec error", e);
            }

            if (byteDecStr == null) {
                return null;
            }

            try {
                // The decrypted bytes become the plain query string that onScanResult searches for
                // its keys.
                parsedStr = new String(byteDecStr, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                L.e("String to byte error", e);
            }
        }
        return parsedStr;
    }




    /**
     * Each branch that sends a request returns early. Every other path falls through to the scan
     * error dialog at the end: undecryptable text, no known key, no bound service, or a failed
     * remote call.
     */
    final void onScanResult(String scanResult) {
        //scanResult 解码Base64并解密
        scanResult = parseDecryptString(scanResult);
        L.i("NemoConnNemo onScanResult:parsed: " + scanResult);

        if (null != scanResult) {
            // Keys are tested in this order, so text that holds both "sn=" and "cellphone=" is
            // treated as a device bind.
            if (scanResult.contains(NemoConnectNemoByScanActivity.SN_KEY)) {//发现nemo机器的sn

                if(scanResult.contains(KEY_DEVICE_TYPE)) {
                    // With a device type present, the text is split on "&": "sn=S1&deviceType=T1"
                    // gives devSN "S1" and deviceType "T1".
                    String[] splitStrs = scanResult.split("&");
                    for (int ii=0; ii< splitStrs.length; ii++){
                        String curStr = splitStrs[ii];
                        if(curStr.contains(SN_KEY)) {
                            devSN = curStr.substring(curStr.indexOf(SN_KEY) + SN_KEY.length());
                        }
                        if(curStr.contains(KEY_DEVICE_TYPE)) {
                            deviceType = curStr.substring(curStr.indexOf(KEY_DEVICE_TYPE) + KEY_DEVICE_TYPE.length());
                        }
                    }
                } else{
                    // Without deviceType, everything after "sn=" becomes the serial, and
                    // deviceType is reset to empty.
                    devSN = scanResult.substring(scanResult.indexOf(SN_KEY) + SN_KEY.length());
                    deviceType = "";
                }
                // Returns here because bindNemo shows the error dialog itself when no service is
                // bound or the call fails; otherwise the bind outcome is reported through message 4101.
                bindNemo(0L, devSN, deviceType);
                return;

            } else if (scanResult.contains(CONTACT_KEY)) {//发现是联系人的手机号码
                // Both "cellphone=" and "owner=" call queryUser. RequestType is what tells
                // ContactDetailActivity which kind of scan led there.
                RequestType = ContactDetailActivity.REQUEST_ADD_FRIEND;//By 用户查询
                // Everything after the key, to the end of the text, is taken as the phone number.
                scanResult = scanResult.substring(scanResult.indexOf(CONTACT_KEY) + CONTACT_KEY.length());
                if (null != getAIDLService()) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryUser(scanResult);//通过扫码phone查询用户
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            } else if (scanResult.contains(NEMO_NUMBER)) {
                RequestType = ContactDetailActivity.REQUEST_BIND_NEMO;//NEMO查询
                // The number is the rest of the text. The reply comes back to onMessage as
                // BS_QUERY_NEMO_BY_NUMBER.
                scanResult = scanResult.substring(scanResult.indexOf(NEMO_NUMBER) + NEMO_NUMBER.length());
                if (null != getAIDLService()) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryNemoByNumber(scanResult, false);
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }

            } else if (scanResult.contains(NEMO_ONWER)) {
                RequestType = ContactDetailActivity.REQUEST_BIND_NEMO;//NEMO查询
                scanResult = scanResult.substring(scanResult.indexOf(NEMO_ONWER) + NEMO_ONWER.length());
                if (null != getAIDLService()) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryUser(scanResult);//通过扫码owner查询用户
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            }
        }
        alertScanErrorMsg(R.string.prompt_scan_data_error);

    }

    /**
     * nemoId is always 0L when called from onScanResult, so the device is identified only by
     * serial and type. On success the loading dialog stays up until onMessage gets
     * BS_BIND_DEVICE_RESPONSE. A RemoteException closes it and shows the scan error, and so does a
     * missing service.
     */
    private void bindNemo(final long nemoId, final String sn, final String deviceType) {
        if (null != getAIDLService()) {
            popupDialog(R.string.loading);
            try {
                getAIDLService().bindDevice(nemoId, sn, deviceType);
                return;
            } catch (RemoteException e) {
                L.e("aidl error", e);
            }
            hideDialog();
        }
        alertScanErrorMsg(R.string.prompt_scan_data_error);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        paused.set(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused.set(false);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens device details with the logged-in user as requester of type USERID. Without a login
     * user the intent is dropped and an error dialog shows instead.
     */
    private void goNemoDetailActivity(SimpleNemoInfo nemo) {
        final Intent intent = new Intent(this,NemoDetailActivity.class);
        intent.putExtra("m_nemo", (Parcelable) nemo);
        final UserProfile loginUser = getLoginUser();
        if (null == loginUser) {
            alertScanErrorMsg(R.string.query_nemo_by_number_error_unknown);
            return;
        }
        intent.putExtra("m_requester_id", loginUser.getId());
        intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());

        startActivity(intent);
    }

    /**
     * Returns null when the remote call throws, which goNemoDetailActivity treats as no logged-in
     * user.
     */
    private UserProfile getLoginUser(){
        try {
            return getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            L.e("aidl getLoginUser error");
        }
        return null;
    }


    /**
     * Back or an outside touch cannot dismiss the dialog. Its only button closes it and restarts
     * the capture fragment's scan, so each error leads back to scanning.
     */
    private void alertScanErrorMsg(final int msgId) {

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_alert_title)
                .setMessage(msgId)
                .setCancelable(false)
                .setPositiveButton(R.string.button_text_rescan, (dialog, which) -> {
                    dialog.dismiss();
                    captureFragment.restartScan(0L);
                })
                .create();
        alertDialog.show();
    }

    /**
     * Matches by nemo number against every circle returned by queryNemoCircle; a RemoteException
     * counts as not found.
     */
    private boolean isExistInLocalNemoCircle(final SimpleNemoInfo nemo) {
        try {
            for (final NemoCircle circle : getAIDLService().queryNemoCircle()) {
                if (circle.getNemo().getNemoNumber().equals(nemo.getNemoNumber())) {
                    return true;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onMessage(final Message message) {
        if (paused.get()){
            return;
        }

        // An arg1 other than 200 or 400 only closes the loading dialog.
        if (Msg.Business.BS_BIND_DEVICE_RESPONSE == message.what) {
            hideDialog();
            switch (message.arg1){
                case 200:
                    // A successful bind leaves for the main screen with this action string.
                    goMainActivity("intent.nemo.bind.success");
                    break;
                case 400:
                    // On 400, obj is cast to RestMessage and its error code picks the message.
                    // 4108 uses a separate dialog helper instead of the rescan dialog, and any
                    // code not listed gets the generic bind error.
                    int errId = ((RestMessage) message.obj).getErrorCode();
                    switch (errId) {
                        case 4001:
                            alertScanErrorMsg(R.string.bind_nemo_error_4001);
                            break;
                        case 4002:
                            alertScanErrorMsg(R.string.bind_nemo_error_4002);
                            break;
                        case 2008:
                            alertScanErrorMsg(R.string.bind_nemo_error_2008);
                            break;
                        case 4108:
                            RequestNemoUtils.alertDialogForCrossWorld(this, getSupportFragmentManager(),
                                    getString(R.string.scan_error_4108));
                            break;
                        default:
                            alertScanErrorMsg(R.string.bind_nemo_error_unknown);
                            break;
                    }

                    break;
            }


        } else if (Msg.Business.BS_QUERY_USER_RESPONSE == message.what) {
            // A RestMessage with a code other than 2070, or an Exception, shows the scan error
            // dialog.
            hideDialog();
            // An obj of any type not tested here only closes the loading dialog.
            if (message.obj instanceof UserProfile) {
                goContactDetail((UserProfile) message.obj);
            } else if (message.obj instanceof RestMessage) {
                final RestMessage restError = (RestMessage) message.obj;

                if (null != restError && 2070 == restError.getErrorCode()) {
                    alertScanErrorMsg(R.string.prompt_scan_not_found_user);
                } else {
                    alertScanErrorMsg(R.string.prompt_scan_data_error);
                }
            }
            else if (message.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) message.obj);
                alertScanErrorMsg(R.string.prompt_scan_data_error);
            }
        }
        else if (Msg.Push.WS_KICKED_OUT == message.what) {
            hideDialog();
            finish();
        }
        else if(Msg.Business.BS_QUERY_NEMO_BY_NUMBER == message.what) {
            hideDialog();
            if (200 == message.arg1) {
                // On 200, obj is cast to SimpleNemoInfo and marked with whether any of the user's
                // circles already contains it before the details screen opens.
                SimpleNemoInfo nemo = (SimpleNemoInfo) message.obj;
                nemo.setExistInMyNemoCircle(isExistInLocalNemoCircle(nemo));
                goNemoDetailActivity(nemo);
            }
            else if (400 == message.arg1) {
                // Codes 8001 and 8002 have their own messages; any other code on 400 gets the
                // generic lookup error.
                int errorCode = ((RestMessage)message.obj).getErrorCode();
                switch (errorCode) {
                    case 8001:
                        alertScanErrorMsg(R.string.query_nemo_by_number_error_8001);
                        break;
                    case 8002:
                        alertScanErrorMsg(R.string.query_nemo_by_number_error_8002);
                        break;
                    default:
                        alertScanErrorMsg(R.string.query_nemo_by_number_error_unknown);
                        break;
                }
            }
        }
    }

    /**
     * Passes the found user together with the RequestType set by the scan branch that started the
     * lookup.
     */
    private void goContactDetail(final UserProfile userProfile) {

        Intent intent = new Intent(this,ContactDetailActivity.class);
        intent.putExtra("m_contact", (Parcelable) userProfile);
        intent.putExtra("m_requestType", RequestType);
        startActivity(intent);
    }



}
