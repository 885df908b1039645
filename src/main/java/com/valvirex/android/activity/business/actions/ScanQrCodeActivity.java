/*
 * Reads QR codes through an embedded CaptureFragment and sends each decoded string to a handler
 * that depends on its content. Encrypted "obj=" payloads are decrypted and parsed into a device
 * serial, contact phone, device number or owner request, which is sent over the AIDL service
 * behind a loading dialog. Live-video, vote and other web URLs open WebBusinessActivity, and the
 * scanner closes. Service replies come back through onMessage, which hides the dialog and then
 * either moves to another screen or shows an error alert whose button restarts the capture
 * fragment. RequestType is stored when a request is sent and read later when the contact detail
 * screen opens. Replies that arrive between onPause and onResume are dropped.
 */
package com.valvirex.android.activity.business.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Patterns;
import android.utils.AesUtil;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.ContactDetailActivity;
import com.valvirex.android.activity.business.NemoDetailActivity;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.common.zxing.CaptureFragment;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanQrCodeActivity extends BaseMobileActivity {
    private static final String TAG = "ScanQrCodeActivity";

    /**
     * Each key includes its '=' so that indexOf plus the key length points at the value; for
     * example, "sn=A1" gives 0 + 3 and the substring "A1".
     */
    public static final String KEY_DEVICE_TYPE = "deviceType=";

    public static final String SN_KEY = "sn=";

    public static final String CONTACT_KEY = "cellphone=";

    public static final String OBJ = "obj=";

    public static final String NEMO_NUMBER = "nemoNumber=";

    public static final String NEMO_ONWER = "owner=";
    public static final String LIVE_VIDEO_URL = "liveVideoUrl=";

    /**
     * The vote prefixes have no scheme. isVoteUrl compares them against the lowercased host
     * followed by the path.
     */
    public static final String LIVE_VOTE_URL = "meeting.example/vote";

    public static final String LIVE_PRE_VOTE_URL = "meeting.example/pre/vote";

    private CaptureFragment captureFragment;

    private Button nemoNotHandyTextView = null;

    /**
     * Stays -1 until a contact, device-number or owner request sets it; goContactDetail passes it
     * on unchanged.
     */
    private int RequestType;
    /**
     * Atomic so that onMessage can read the pause state that the lifecycle methods write.
     */
    private AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Overwritten by every sn= payload. deviceType is reset to "" when the payload has no type.
     */
    private String devSN ="";
    private String deviceType = "";

    private byte[] encryptKey;

    private DatabaseAccessor mDBA;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RequestType = -1;
        // The key is built before any scan result can reach parseDecryptString.
        encryptKey = AesUtil.padKey();
        mDBA = new DatabaseAccessor();
        captureFragment = (CaptureFragment) getFragmentManager().findFragmentById(
                R.id.capture_fragment);
        captureFragment.setOnScanResultListener(new CaptureFragment.OnScanResultListener() {
            public void onResult(String result) {
                onScanResult(result);
            }
        });

        nemoNotHandyTextView = (Button) findViewById(R.id.scan_view_button);
        nemoNotHandyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanQrCodeActivity.this, AddNemoActivity.class);
                intent.putExtra("m_requester_id", getCurrentUserId());
                intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());
                startActivity(intent);
            }
        });
    }

    /**
     * Returns 0 when the remote call throws, so AddNemoActivity then receives 0 as the requester
     * id.
     */
    private long getCurrentUserId() {
        UserProfile lUser = null;
        try {
            lUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            return 0;
        }
        return lUser.getId();
    }


    /**
     * Returns the decrypted text after "obj=", or null when Base64 decoding or AES decryption
     * fails. When the marker is missing, or stands at index 0, null is also returned, because the
     * indexOf check must be greater than 0.
     */
    private String parseDecryptString(String result) {
        String decryptedString = null;
        byte[] decodedStr = null;
        byte[] decriptStr = null;
        if (null != result && result.indexOf(OBJ) > 0) {
            // For "x?obj=QUJD", the text after the marker is "QUJD"; it is then Base64-decoded and
            // decrypted with encryptKey.
            decryptedString = result.substring(result.indexOf(OBJ) + OBJ.length());
            try {
                decodedStr = Base64.decode(decryptedString, Base64.DEFAULT);
                decriptStr = AesUtil.decrypt(encryptKey, decodedStr);
            } catch (Exception e) {
                L.e("Base64 dec error", e);
            }
            // A null here makes onScanResult skip device binding and go on to the URL checks.
            if (decriptStr == null) {
                return null;
            }
            try {
                // If this conversion throws, the method returns the still-encoded text taken after
                // the marker.
                decryptedString = new String(decriptStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                L.e("String to byte error", e);
            }
        }
        return decryptedString;
    }

    /**
     * The checks run in a fixed order: decrypted payload, then live video, then vote URL, then any
     * web URL. Vote links must be tested before the generic URL branch, which would otherwise open
     * them without the appended parameters.
     */
    final void onScanResult(String result) {
        L.i(TAG, "onScanResult called, result= " + result);
        String parsedString = parseDecryptString(result);
        L.i("ScanQR onScanResult:parsed: "+parsedString);
        if (!StringUtils.isEmpty(parsedString)) {
            bindNemoDevice(parsedString);
        } else if (null != result && result.indexOf(LIVE_VIDEO_URL) >= 0) {
            // Everything after "liveVideoUrl=" is kept. Only the part after its first '?' is
            // reused as the query.
            String jsonString = result.substring(result.indexOf(LIVE_VIDEO_URL) + LIVE_VIDEO_URL.length());
            L.i("onScanResult live:"+jsonString);
            // nextInt(99999) gives a value from 0 to 99998, which is sent as the v parameter.
            int  randNum = new Random().nextInt(99999);
            if (jsonString != null) {
                String query = "";
                if (jsonString.contains("?")) {
                    try {
                        query = jsonString.split("\\?")[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                        L.e(TAG, "parse scan result liveVideoUrl error, e is " + e.getMessage());
                    }
                }
                // Continuing the example, the URL becomes the H5 header plus
                // "new-live.html?v=123&id=7". With an empty query it ends in "&".
                jsonString = H5PageManager.getInstance().getH5PageUrlHeader() + "new-live.html?v=" + randNum + "&" + query;
                L.i("onScanResult if live:"+jsonString);
                Intent scanIntent = new Intent(this, WebBusinessActivity.class);
                scanIntent.putExtra("web_business_url", jsonString);
                scanIntent.putExtra("web_business_title","\u65b0\u5efa\u76f4\u64ad");
                startActivity(scanIntent);
                // The scanner is finished so that going back from the web page skips it.
                finish();
                return;
            }
        }
       else if (isVoteUrl(result)) {
            Intent intent = new Intent(this, WebBusinessActivity.class);

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(result);
            // The login user and device come from the local DatabaseAccessor, not from the AIDL
            // service.
            stringBuffer.append("&h=" + UrlManager.getHost());
            stringBuffer.append("&uid=" + mDBA.getLoginUser().getId());
            stringBuffer.append("&sk=" + RestManager.getSecurityKey());
            stringBuffer.append("&deviceId=" + mDBA.getLoginDevice().getId());
            stringBuffer.append("&deviceType=" + DeviceType.SOFT.getValue());

            String title = "";

            // "answer" is checked before "sign"; when the result contains neither, the page gets
            // an empty title.
            if (result.contains("answer")) {
                title = getString(R.string.answer);
            }else if (result.contains("sign")) {
                title = getString(R.string.action_sign);
            }

            intent.putExtra("web_business_url", stringBuffer.toString());
            intent.putExtra("web_business_title", title);
            // the full url carries the security key, so only the scanned part is logged
            L.i("ScanQR onScanResult:LIVE_SIGN_URL: url" + result);
            startActivity(intent);
            finish();
           return;
        }else if (result != null && (Patterns.WEB_URL.matcher(result).matches() || URLUtil.isValidUrl(result))) {
           Intent intent = new Intent(this, WebBusinessActivity.class);
           intent.putExtra("web_business_url", result);
           L.i("ScanQR onScanResult:LIVE_SIGN_URL: url" + result);
           startActivity(intent);
           finish();
           return;
       } else {
           alertScanErrorMsg(R.string.prompt_scan_data_error);
       }
    }

    private static boolean isVoteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String path = uri.getPath();
        String target = host.toLowerCase(Locale.ROOT) + (path == null ? "" : path);
        return target.startsWith(LIVE_VOTE_URL) || target.startsWith(LIVE_PRE_VOTE_URL);
    }

    /**
     * The first key found wins, in the order sn, cellphone, nemoNumber, owner. Each branch returns
     * after its request is sent. The fallback alert at the end is reached when no key matches, or,
     * in the three non-sn branches, when the service is null or the remote call throws.
     */
    private void bindNemoDevice(String result) {
        if (result != null) {
            if (result.indexOf(SN_KEY) >= 0) {
                if (result.contains(KEY_DEVICE_TYPE)){
                    // For "sn=123&deviceType=2" the pieces give devSN "123" and deviceType "2". A
                    // piece matching neither key is ignored.
                    String [] decoded = result.split("&");
                    for(int i=0;i<decoded.length;i++){
                        String item=decoded[i];
                        if(item.contains(SN_KEY)){
                            devSN = item.substring(item.indexOf(SN_KEY) + SN_KEY.length());
                        }

                        if (item.contains(KEY_DEVICE_TYPE)){
                            deviceType = item.substring(item.indexOf(KEY_DEVICE_TYPE) + KEY_DEVICE_TYPE.length());
                        }
                    }
                } else {
                    deviceType = "";
                    // Without a type key, everything after "sn=" is taken as the serial, "&"
                    // pieces included.
                    devSN = result.substring(result.indexOf(SN_KEY) + SN_KEY.length());
                }
                L.i("sn:"+devSN +", deviceType:"+deviceType);
                // The sn branch returns even when bindNemo sends nothing, so it never reaches the
                // fallback alert below.
                bindNemo(0L, devSN, deviceType);
                return;
            } else if (result.indexOf(CONTACT_KEY) >= 0) {
                // Set before the query so that the BS_QUERY_USER_RESPONSE handler opens the
                // contact detail with the add-friend request type.
                RequestType = ContactDetailActivity.REQUEST_ADD_FRIEND;
                String userPhone = result
                        .substring(result.indexOf(CONTACT_KEY) + CONTACT_KEY.length());
                if (getAIDLService() != null) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryUser(userPhone);
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            } else if (result.indexOf(NEMO_NUMBER) >= 0) {
                RequestType = ContactDetailActivity.REQUEST_BIND_NEMO;
                String nemoNumber = result.substring(result.indexOf(NEMO_NUMBER)
                        + NEMO_NUMBER.length());
                // This device's own serial number is sent along with the scanned device number.
                String snNumber = CommonUtils.getSerialNumber(this);
                if (getAIDLService() != null) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().addOrBindNemoByCode(nemoNumber, -1L, snNumber, false);
                        return;
                    } catch (RemoteException e) {
                        L.e("aidl error", e);
                    }
                }
            } else if (result.indexOf(NEMO_ONWER) >= 0) {
                // This is the same user lookup as the cellphone branch, but goContactDetail will
                // pass REQUEST_BIND_NEMO instead of the add-friend type.
                RequestType = ContactDetailActivity.REQUEST_BIND_NEMO;
                String userPhone = result
                        .substring(result.indexOf(NEMO_ONWER) + NEMO_ONWER.length());
                if (getAIDLService() != null) {
                    popupDialog(R.string.loading);
                    try {
                        getAIDLService().queryUser(userPhone);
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
     * The reply comes back as BS_BIND_DEVICE_RESPONSE. On a RemoteException the dialog is hidden
     * here and the unknown-error alert is shown at once.
     */
    private void bindNemo(long ownerId, String sn, String deviceType) {
        if (getAIDLService() != null) {
            popupDialog(R.string.loading);
            try {
                getAIDLService().bindDevice(ownerId,sn,deviceType);
            } catch (RemoteException e) {
                L.e("aidl error",e);
                hideDialog();
                alertScanErrorMsg(R.string.bind_nemo_error_unknown);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // The flag is set before super.onPause, so messages handled from this point on are
        // dropped.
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
     * Needs the login user from the service for the requester id. If that call fails, the unknown
     * query error is shown instead.
     */
    private void goNemoDetailActivity(SimpleNemoInfo nemoInfo) {
        UserProfile loginUser = getLoginUser();
        if (loginUser == null) {
            alertScanErrorMsg(R.string.query_nemo_by_number_error_unknown);
            return;
        }
        Intent intent = new Intent(ScanQrCodeActivity.this, NemoDetailActivity.class);
        intent.putExtra("m_nemo", (Parcelable) nemoInfo);
        intent.putExtra("m_requester_id", loginUser.getId());
        intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());
        startActivity(intent);
    }

    private UserProfile getLoginUser() {
        try {
            return getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            L.e("aidl getLoginUser error");
            return null;
        }
    }

    /**
     * The alert cannot be cancelled, so its only button is the way back. It dismisses the alert
     * and calls restartScan(0L) on the capture fragment.
     */
    private void alertScanErrorMsg(int message) {
        AlertDialog messageDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dialog_Alert)
                .setTitle(R.string.dialog_alert_title).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.button_text_rescan, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        captureFragment.restartScan(0L);
                    }
                }).create();
        messageDialog.show();
    }

    /**
     * Device numbers are compared with equals against every circle from the service. A
     * RemoteException counts as not found.
     */
    private boolean isExistInLocalNemoCircle(SimpleNemoInfo nemoInfo) {
        try {
            List<NemoCircle> nemoCircleList = getAIDLService().queryNemoCircle();
            for (NemoCircle  nemoCircle: nemoCircleList) {
                if (nemoCircle.getNemo().getNemoNumber().equals(nemoInfo.getNemoNumber())) {
                    return true;
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onMessage(Message message) {
        // Replies that arrive while paused are discarded, including the hideDialog call each
        // branch would make.
        if (paused.get()) {
           return;
        }
        if (Msg.Business.BS_BIND_DEVICE_RESPONSE == message.what) {
            hideDialog();
            // arg1 carries the status. 200 goes to the main screen, 400 maps the RestMessage error
            // code to an alert, and 4108 shows the download prompt instead. Any other status only
            // hides the dialog.
            if (message.arg1 == 200) {
                AlertUtil.toastText(R.string.bind_nemo_succeed, 5000);
                goMainActivity("intent.nemo.bind.success");
            } else if (message.arg1 == 400) {
                int errorCode = ((RestMessage) message.obj).getErrorCode();
                switch (errorCode) {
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
                        alertDialogForCrossWorldScan();
                        break;
                    default:
                        alertScanErrorMsg(R.string.bind_nemo_error_unknown);
                }
            }
        } else if (Msg.Business.BS_QUERY_USER_RESPONSE == message.what) {
            hideDialog();
            // The reply's object type decides the outcome. A profile opens the contact detail,
            // error code 2070 shows "user not found", and any other RestMessage or an Exception
            // shows the generic scan error.
            if (message.obj instanceof UserProfile) {
                UserProfile lContact = (UserProfile) message.obj;
                goContactDetail(lContact);
            } else if (message.obj instanceof RestMessage) {
                RestMessage lRestObj = (RestMessage) message.obj;
                if (null != lRestObj && lRestObj.getErrorCode() == 2070) {
                    alertScanErrorMsg(R.string.prompt_scan_not_found_user);
                } else {
                    alertScanErrorMsg(R.string.prompt_scan_data_error);
                }
            } else if (message.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) message.obj);
                alertScanErrorMsg(R.string.prompt_scan_data_error);
            }
        } else if (Msg.Push.WS_KICKED_OUT == message.what) {
            hideDialog();
            finish();
        } else if (Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE == message.what) {
            hideDialog();
            // An Integer means the cloud bound a device that had no manager, as AddNemoActivity reads it.
            if (message.arg1 == 200 && message.obj instanceof Integer) {
                AlertUtil.toastText(R.string.bind_nemo_succeed, 5000);
                goMainActivity("intent.nemo.bind.success");
            } else if (message.arg1 == 200) {
                // A 200 reply whose object is not an Integer is cast to SimpleNemoInfo. It is
                // marked as in or out of the local circle before the detail screen opens.
                SimpleNemoInfo result = (SimpleNemoInfo) message.obj;
                result.setExistInMyNemoCircle(isExistInLocalNemoCircle(result));
                goNemoDetailActivity(result);
            } else if (message.arg1 == 400) {
                int errorCode = ((RestMessage) message.obj).getErrorCode();
                switch (errorCode) {
                    case 8001:
                        alertScanErrorMsg(R.string.query_nemo_by_number_error_8001);
                        break;
                    case 8002:
                        alertScanErrorMsg(R.string.query_nemo_by_number_error_8002);
                        break;
                    case 4108:
                        alertDialogForCrossWorldScan();
                        break;
                    default:
                        alertScanErrorMsg(R.string.query_nemo_by_number_error_unknown);
                }
            } else {
                alertScanErrorMsg(R.string.query_nemo_by_number_error_unknown);
            }
        }
    }

    /**
     * RequestType is whatever the most recent cellphone or owner scan set, or -1 if neither has
     * run.
     */
    private void goContactDetail(UserProfile profile) {
        Intent intent = new Intent(ScanQrCodeActivity.this, ContactDetailActivity.class);
        intent.putExtra("m_contact", (Parcelable) profile);
        intent.putExtra("m_requestType", RequestType);
        startActivity(intent);
    }

    /**
     * Shows a two-button prompt for error 4108. The first button opens a fixed web link with
     * ACTION_VIEW, and the second restarts the capture fragment.
     */
    private void alertDialogForCrossWorldScan() {
        NemoPromptDialog.newInstance(getSupportFragmentManager(),
                new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://dev.homeapp.example/app"));
                        startActivity(intent);
                    }
                }, new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        captureFragment.restartScan(0L);
                    }
                },
                getString(R.string.dialog_alert_title),
                getString(R.string.scan_error_4108),
                R.string.go_download, R.string.action_cancel);
    }

}
