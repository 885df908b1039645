/*
 * Screen for joining a meeting by typing a number or picking a recent call. onCreate wires the
 * views, and callNumberView is the one field that the keyboard toggle, the recent-calls list and
 * the join button all read or fill. Recent calls load only once the service is bound, in
 * onViewAndServiceReady. Joining first rejects a blank number and the user's own address or phone,
 * then passes the number and the two switch flags to MakeCallManager. A phone button offers to
 * open the system dialer with the first configured PSTN number.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.utils.CommonUtils2;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.RecentCallsAdapter;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.view.SwitchView;
import com.valvirex.android.view.dialog.DoubleButtonDialog;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 *
 * 加入会议
 * JoinMeetingActivity
 *
 */
public class JoinMeetingActivity extends BaseMobileActivity {
    /**
     * Extra key for a CloudMeetingRoom parcelable, which onCreate reads into myCmr.
     */
    public final static String KEY_MY_CMR = "myCmr";
    private static final String TAG = "JoinMeetingActivity";
    

    private EditText callNumberView;

    /**
     * Mirrors the audio switch's opened state and is passed unchanged to callWithSettings.
     */
    private boolean isAudioMute;

    /**
     * Mirrors the video switch's opened state and is passed unchanged to callWithSettings.
     */
    private boolean isVideoMute;

    private InputMethodManager inputMethodManager;

    private RecentCallsAdapter recentListAdapter;

    private CloudMeetingRoom myCmr;

    private TextView switch_keyboard;
    private View rootView;
    /**
     * Characters the key listener accepts: digits, letters, '@' and '.' for addresses, and '-',
     * which isSelf treats as the prefix separator.
     */
    private static final String DIGITS = "1234567890.@+-*/#abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_meeting);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        myCmr = getIntent().getParcelableExtra(KEY_MY_CMR);
        rootView = findViewById(R.id.join_meeting_root);
        callNumberView = findViewById(R.id.call_number);
        callNumberView.setShowSoftInputOnFocus(true);
        callNumberView.setKeyListener(DigitsKeyListener.getInstance(DIGITS));//限制可输入的字符
        switch_keyboard = findViewById(R.id.switch_keyboard);
        // The keyboard is hidden before the input type flips, then forced open again so the new
        // keyboard appears.
        switch_keyboard.setOnClickListener(view -> {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(callNumberView.getWindowToken(), 0);
            }
            if (callNumberView.getInputType() == InputType.TYPE_CLASS_NUMBER) {
                switch_keyboard.setText(R.string.switch_keyboard_number);
                callNumberView.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                switch_keyboard.setText(R.string.switch_keyboard_text);
                callNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
                // setInputType installs a key listener that matches the type, so the DIGITS filter
                // is set again when returning to numeric input.
                callNumberView.setKeyListener(DigitsKeyListener.getInstance(DIGITS));//限制可输入的字符
            }
            callNumberView.setFocusable(true);
            callNumberView.requestFocus();
            callNumberView.invalidate();
            inputMethodManager.showSoftInput(callNumberView, InputMethodManager.SHOW_FORCED);
        });
        TextView voicePhoneView = findViewById(R.id.voice_phone);
        voicePhoneView.setVisibility(View.INVISIBLE);
        voicePhoneView.setOnClickListener(view -> {
            // A missing server config yields "", so no dialog is shown. For several
            // comma-separated numbers only the first is used, e.g. "4001,4002" gives "4001".
            String nums = UrlManager.getServerConfig() == null ? "" : UrlManager.getServerConfig().getPstnOutNumbers();
            if(nums.contains(",")){
                nums = nums.split(",")[0];
            }
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(callNumberView.getWindowToken(), 0);
            }
            if(StringUtils.isNotEmpty(nums)) {
                // The phone_tips format takes two arguments; the second is filled with an empty
                // string.
                String finalNums = String.format(getString(R.string.phone_tips), nums, "");
                showDialPhoneDialog(finalNums, nums);
            }
        });
        TextView textView = findViewById(R.id.join_meeting);
        textView.setOnClickListener(view -> onClickJoinMeeting());

        ListView recentsList = findViewById(R.id.list_recents);
        recentListAdapter = new RecentCallsAdapter(this);
        recentsList.setAdapter(recentListAdapter);
        // A tap only copies the record's number into the input field and does not place a call.
        // The position check guards against a list that changed under the adapter.
        recentsList.setOnItemClickListener((parent, view, position, id) -> {
            List<CallRecord> records1 = recentListAdapter.getRecords();
            if (position < records1.size() && position >= 0) {
                CallRecord record = records1.get(position);
                callNumberView.setText(record.getDailNumber());
            }
        });

        SwitchView audioSwitch =  findViewById(R.id.swithc_aduio);
        SwitchView videoSwitch =  findViewById(R.id.swithc_video);
        audioSwitch.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        videoSwitch.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        audioSwitch.setOnSwitchListener(isOpened -> isAudioMute = isOpened);
        videoSwitch.setOnSwitchListener(isOpened -> isVideoMute = isOpened);
    }

    /**
     * The text is parsed as HTML, with compact mode on Android N and later. The primary button
     * opens the dialer pre-filled with num rather than placing the call; the second button does
     * nothing.
     */
    private void showDialPhoneDialog(String text,final String num) {
        Spanned message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
        } else {
            message = Html.fromHtml(text);
        }

        DoubleButtonDialog doubleButtonDialog = new DoubleButtonDialog.Builder().setTitle(getString(R.string.phone_gomeeting)).setContent(message)
                .setPrimaryButton(getString(R.string.service_phone_daile)).setTag("PhoneCallMeeting").build();
        doubleButtonDialog.setOnDialogCallback(new DoubleButtonDialog.OnDialogCallback() {
            @Override
            public void onPrimaryButtonClicked(Button button) {
                Uri uri = Uri.parse("tel:" + num);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onSecondButtonClicked(Button button) {

            }
        });
        doubleButtonDialog.show(this);
    }
    @Override
    protected void onMessage(Message message) {
        
    }

    /**
     * Each time the screen returns, the input regains focus and the keyboard is forced open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        callNumberView.setShowSoftInputOnFocus(true);
        callNumberView.requestFocus();
        inputMethodManager.showSoftInput(callNumberView, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i(TAG,"hide input keyboard");
        // The keyboard is hidden using the root view's window token, so it closes whichever view
        // holds focus.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reverses the service's list in place before handing it to the adapter. A null list or
     * missing adapter leaves the shown records unchanged, and a RemoteException is only printed.
     */
    public void getRecentCallRecord () {
        try {
            if(getAIDLService() != null){
                List<CallRecord> records = getAIDLService().getCallRecord();
                L.i(TAG, "getRecentCallRecord:records:" + records);
                if (records != null) {
                    Collections.reverse(records);
                    if (recentListAdapter != null) {
                        recentListAdapter.setRecords(records);
                        recentListAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the trimmed input names the logged-in user. Input containing '@' is compared
     * whole with the email. Otherwise both the input and the cell phone are split at '-' into a
     * prefix and a rest. A failed or absent service gives false, so the call goes ahead.
     */
    private boolean isSelf(){
        String number = callNumberView.getText().toString().trim();
        if(number.length()==0){
            return false;
        }
        try {
            boolean result=false;
            IServiceAIDL aidl = getAIDLService();
            if (aidl == null) {
                return false;
            }
            LoginResponse loginResponse= aidl.getLoginResponse();
            String email=loginResponse.getUserProfile().getEmail();
            String cellPhone=loginResponse.getUserProfile().getCellPhone();
            if(number.contains("@")){
                if(email!=null&&email.equals(number)){
                    result=true;
                }
            }else {
                // 号码可能带有以"-"分隔的前缀，前缀和号码分别比较
                String n = null,n1 = number,c = null,c1 = cellPhone;
                if(cellPhone!=null){
                    if(cellPhone.contains("-")){
                        String[] ss= cellPhone.split("-");
                        c1=null;
                        if(ss.length==1){
                            c=ss[0];
                        }
                        if(ss.length>=2){
                            c=ss[0];
                            c1=ss[1];
                        }

                    }
                }
                // An input ending in '-' such as "86-" splits into ["86"], leaving n1 null, so it
                // never matches. An input "-1380" yields the empty prefix "".
                if(number.contains("-")){
                    String[] ss= number.split("-");
                    n1=null;
                    if(ss.length==1){
                        n=ss[0];
                    }
                    if(ss.length>=2){
                        n=ss[0];
                        n1=ss[1];
                    }

                }
                // With no prefix in the input, only the parts after the prefix are compared. With
                // a prefix, it must equal the phone's prefix and the rest must match too. For
                // "86-1380" against "86-1380", both parts match and the result is true.
                if(n==null){
                    if(n1!=null&&n1.equals(c1)){
                        result=true;
                    }
                }else if(n.equals(c)){
                    if(n1!=null&&n1.equals(c1)){
                        result=true;
                    }
                }
            }
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onClickJoinMeeting() {

        String number = callNumberView.getText().toString();
        // The blank check uses the untrimmed text, and the untrimmed text is also what gets
        // dialed; only isSelf trims it.
        if (CommonUtils2.isBlank(number)) {
            AlertUtil.toastText(R.string.dial_error_null_nemo_number);
            return;
        }
        if(isSelf()){
            AlertUtil.toastText(R.string.make_call_hint_call_self);
            return;
        }
        MakeCallManager makeCallManager = new MakeCallManager(this);
        makeCallManager.callWithSettings(number, isAudioMute, isVideoMute, false);
    }

    private void onClickJoinMyMeeting() {
        MakeCallManager makeCallManager = new MakeCallManager(this);
        makeCallManager.callWithPassword(myCmr.getMeetingNumber(), myCmr.getPassword());
    }

    private void saveOrUpdateCallRecord(CallRecord record) {
        if(getAIDLService() != null) {
            try {
                getAIDLService().saveCallRecord(record);
            } catch (RemoteException e) {
                L.e("aidl error",e);
            }
        }
    }

    /**
     * Recent calls are fetched here because getAIDLService is not usable before the service is
     * bound.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidl) {
        getRecentCallRecord();
    }
}
