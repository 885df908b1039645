/*
 * Lets the user look up another user by phone number and routes to the next screen based on the
 * result. The input field offers suggestions from the phone contact list, and pressing enter or
 * picking a suggestion starts a search. The search shows a loading dialog and calls queryUser on
 * the AIDL service. The reply arrives later through onMessage, which either opens the found
 * profile in OperationDetailActivity with a request type chosen from the user's state, or opens
 * SearchNotFoundActivity for two specific error codes. The login user and the target circle,
 * loaded once the service is ready, feed that choice.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.utils.CommonUtils2;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.adapter.UserPhoneContactAdapter;
import com.valvirex.android.business.po.UserPhoneContactModel;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 添加好友
 *
 */
public class AddFriendActivity extends BaseMobileActivity {

    /**
     * Intent keys under which the caller passes the device and the circle id.
     */
    public static final String M_NEMO_DEVICE = "m_nemoDevice";

    public static final  String M_CIRCLE_ID ="m_circleId";

    /**
     * 通话请求的标识符
     */
    public static final int REQUEST_TYPE_CALL = 1;
    /**
     * NEMO通话请求的标识符
     */
    public static final int REQUEST_TYPE_NEMO_OPT = 2;
    /**
     * 请求的类型{@link #REQUEST_TYPE_CALL}，{@link #REQUEST_TYPE_NEMO_OPT}
     */
    public static final String M_REQUEST_TYPE = "m_requestType";
    /**
     * 手机号码搜索
     */
    private AutoCompleteTextView textPhoneNumber;

    /**
     * Set in onMessage from the found user's state and forwarded as the request type; it starts at
     * 0, and a state other than 0, 4 or 8 leaves the value from the previous search.
     */
    private int mRequestType;

    private UserDevice mNemoDevice;

    private UserProfile mLoginUser;

    private long mCircleId;
    private UserPhoneContactAdapter mAdapter;
    List<UserPhoneContactModel> mList;

    private String searchPhoneNumber;
    private NemoCircle nemoCircle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_frend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textPhoneNumber = (AutoCompleteTextView) findViewById(R.id.text_search_phone);
        textPhoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of enter runs a search, so one press does not query
                // twice; returning true keeps the field from handling enter itself.
                if(keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });

        // A missing circle id becomes 0. The id is used to query the circle in
        // onViewAndServiceReady and is forwarded to the profile screen.
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, 0);
        mNemoDevice = getIntent().getParcelableExtra(M_NEMO_DEVICE);

        // The contact list is read off the main thread, but the adapter must be attached on the UI
        // thread; when the list is null the field simply shows no suggestions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mList = ContactUtils.userPhoneContact;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mList!=null){
                            mAdapter = new UserPhoneContactAdapter(AddFriendActivity.this,mList);
                            textPhoneNumber.setAdapter(mAdapter);
                        }
                    }
                });

            }
        }).start();

        /**
         * 设置输入一个字符时就弹出下拉菜单
         */
        textPhoneNumber.setThreshold(1);
        
        textPhoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Picking a suggestion fills the field with that contact's phone, moves the cursor
                // to the end and searches at once, just as if the number had been typed and enter
                // pressed.
                UserPhoneContactModel contact = mAdapter.getContact(position);
                if(contact!=null) {
                    textPhoneNumber.setText(contact.getPhone());
                    textPhoneNumber.setSelection(textPhoneNumber.getText().length());
                    search();
                }
            }
        });

        textPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // Each lookup has its own try, so a failed login-user call still lets the circle load; on
        // failure the field stays null, which onMessage tolerates.
        try {
            mLoginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            L.e("aidl getLoginUser error");
        }

        try {
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
            L.e("aidl queryNemoCircleById error,mCircleId is "+mCircleId);
        }
    }

    /**
     * 跳到个人资料页。
     *
     * @param userProfile 搜索到的用户资料
     * @param myCard 是否为当前登录用户自己（只读模式）
     */
    private void goContactOperation(UserProfile userProfile,boolean myCard) {
        Intent intent = null;
        intent = new Intent(AddFriendActivity.this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) userProfile);
        intent.putExtra("m_requestType", mRequestType);
        intent.putExtra("m_requestNemo", (Parcelable) mNemoDevice);
        intent.putExtra("m_circleId", mCircleId);
        intent.putExtra("m_mode_read_only",myCard);
        startActivity(intent);
        // Finishing after the start removes this search screen, so backing out of the profile does
        // not return here.
        finish();
    }

    /**
     * 按电话号码搜索，软键盘输入回车
     */
    private void search() {
        // Spaces are stripped, so "123 456" is sent as "123456"; the stripped value is kept for
        // the not-found screen and for matching a contact's phone.
        this.searchPhoneNumber = textPhoneNumber.getText().toString().replace(" ", "");

        if (CommonUtils2.isBlank(this.searchPhoneNumber)) {
            popupAlert(R.string.input_text_empty);
            return;
        }
        // The dialog stays up until onMessage handles the response. If the remote call itself
        // throws, no response will come, so the dialog is hidden here instead.
        popupDialog(R.string.loading);

        try {
            getAIDLService().queryUser(searchPhoneNumber);
        } catch (RemoteException e) {
            L.e("aidl queryUser error", e);
            hideDialog();
        }

    }

    /**
     * Returns true only when the circle was loaded and one of its members has the same id. Members
     * with no user are skipped, and a null circle counts as not a member.
     */
    private boolean exitsInCurrentCircle(UserProfile userProfile){
         if(this.nemoCircle==null){
             return false;
         }
         boolean result = false;
          for(UserNemoCircle userNemoCircle:this.nemoCircle.getUsers()){
              if(userNemoCircle.getUser()!=null && userNemoCircle.getUser().getId()==userProfile.getId()){
                  result = true;
                  break;
              }
          }
        return result;
    }

    @Override
    public void onMessage(Message msg) {
        // 按手机号搜索用户的结果
        if (Msg.Business.BS_QUERY_USER_RESPONSE == msg.what) {
            if(msg.obj instanceof UserProfile) {
                UserProfile userProfile = (UserProfile) msg.obj;
                // States 0 and 8 get the friend-request type. State 4 gets the user-auth type if
                // the user is already in this circle, otherwise the add-to-circle type.
                if(userProfile.getState() == 0 || userProfile.getState() == 8){
                    mRequestType = OperationDetailActivity.REQUEST_TYPE_REQUEST_FRIEND_IN_NEMO_CIRCLE;
                }else if(userProfile.getState() == 4){
                    if(exitsInCurrentCircle(userProfile)){
                        mRequestType = OperationDetailActivity.REQUEST_TYPE_OPT_USER_AUTH;
                    }else{
                        mRequestType = OperationDetailActivity.REQUEST_TYPE_ADD_NEMO_CIRCLE;
                    }
                }
                // Uses mLoginUser from onViewAndServiceReady. When the found id equals the
                // login user's id, the profile opens read-only.
                goContactOperation(userProfile,mLoginUser != null && userProfile.getId()== mLoginUser.getId());
            } else if(msg.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) msg.obj;
                // Error 2070 opens the not-found screen, adding a name when a contact's phone
                // exactly equals the searched number; SINGLE_TOP reuses that screen if it is
                // already on top rather than stacking another.
                if(restMessage != null && restMessage.getErrorCode() ==  2070) {
                    Intent intent = new Intent(AddFriendActivity.this, SearchNotFoundActivity.class);
                    if(mList!=null) {
                        for (UserPhoneContactModel model : mList) {
                            if (model.getPhone().equals(searchPhoneNumber)) {
                                intent.putExtra("m_name", model.getName());
                                break;
                            }
                        }
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("m_phone", searchPhoneNumber);
                    intent.putExtra("m_device", (Parcelable) mNemoDevice);
                    startActivity(intent);
                }else if(restMessage != null && msg.arg1 ==  404 && restMessage.getErrorCode() ==  2039) {
                    Intent intent = new Intent(AddFriendActivity.this, SearchNotFoundActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("m_phone", searchPhoneNumber);
                    intent.putExtra("m_in_diffent_world", true);
                    intent.putExtra("m_device", (Parcelable) mNemoDevice);
                    startActivity(intent);
                }
            }else if(msg.obj instanceof Exception){
                Exception e = (Exception) msg.obj;
                L.e("failure with exception, unknown.", e);
            }
            // The dialog is hidden for every outcome of this response, including unrecognized
            // ones.
            hideDialog();
        }
    }

    /**
     * 弹出一个提示错误的AlertDialog
     *
     * @param res 提示内容的字符串资源
     */
    private void popupAlert(int res) {
        // Shows a prompt with the alert title, the given message and a re-enter button; search
        // uses it for a blank number and returns before any service call.
        NemoPromptDialog.newInstance(getSupportFragmentManager(), null, null,
                getResources().getString(R.string.dialog_alert_title), getString(res), R.string.button_text_reenter, -1);
    }


}
