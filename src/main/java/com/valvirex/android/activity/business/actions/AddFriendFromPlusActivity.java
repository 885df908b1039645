/*
 * Looks up a user by phone number for one circle and opens the follow-up screen that fits the
 * result. onCreate reads the circle id from the intent, wires the search box and back button, and
 * fills the box's contact suggestions from a background thread. onViewAndServiceReady then loads
 * the logged-in user and the circle through the AIDL service. search() sends the query, and
 * onMessage handles the BS_QUERY_USER_RESPONSE message by picking a request type and starting
 * OperationDetailActivity or SearchNotFoundActivity. A search is refused until nemoCircle has been
 * loaded, because both follow-up screens take the circle's nemo.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import android.log.L;
import android.utils.CommonUtils2;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.adapter.UserPhoneContactAdapter;
import com.valvirex.android.business.po.UserPhoneContactModel;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;

import java.util.Collection;
import java.util.List;

public class AddFriendFromPlusActivity extends BaseMobileActivity {

    /**
     * Extra keys; onCreate reads the circle id through the literal "m_circleId" rather than
     * M_CIRCLE_ID, so the two strings must stay equal.
     */
    public static final String M_REQUEST_TYPE = "m_requestType";
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_NEMO_DEVICE = "m_nemoDevice";

    private AutoCompleteTextView textPhoneNumber;
    private Button searchBtn;
    private NemoCircle nemoCircle;
    private UserProfile mLoginUser;
    private String searchPhoneNumber;
    private UserPhoneContactAdapter mAdapter;
    /**
     * Set in onMessage from the found user's state; for a state other than 0, 4 or 8 the previous
     * value (0 at first) is passed on unchanged.
     */
    private int mRequestType;
    /**
     * Defaults to 0 when the intent carries no circle id, and nemoCircle is then queried with id
     * 0.
     */
    private long mCircleId;
    private List<UserPhoneContactModel> mList;

    public void onCreate(Bundle paramBundle) {
        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_add_frend_from_plus);
        Toolbar localToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(localToolbar);
        this.textPhoneNumber = ((AutoCompleteTextView)findViewById(R.id.text_search_phone));
        this.searchBtn = ((Button)findViewById(R.id.search_phone_button));
        searchBtn.setOnClickListener(view -> search());

        mCircleId = getIntent().getLongExtra("m_circleId", 0L);
        // The contact list is read off the UI thread and the adapter is attached back on the UI
        // thread; until then, or if the list is null, the box offers no suggestions.
        new Thread(() -> {
            mList = ContactUtils.userPhoneContact;
            runOnUiThread(() -> {
                if (mList != null){
                    mAdapter = new UserPhoneContactAdapter(AddFriendFromPlusActivity.this,mList);
                    textPhoneNumber.setAdapter(mAdapter);
                }
            });
        }).start();
        // Suggestions start after a single typed character.
        this.textPhoneNumber.setThreshold(1);
        // Picking a suggestion puts its phone in the box, moves the cursor to the end and searches
        // at once, without a tap on the search button.
        textPhoneNumber.setOnItemClickListener((parent, view, position, id) -> {
            UserPhoneContactModel contact = mAdapter.getContact(position);
            if (contact != null){
                textPhoneNumber.setText(contact.getPhone());
                textPhoneNumber.setSelection(textPhoneNumber.getText().length());
                search();
            }
        });
        textPhoneNumber.addTextChangedListener(new TextWatcher() {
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
        findViewById(R.id.action_back).setOnClickListener(view -> finish());
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        try {
            mLoginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
        }
        try {
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
        }
    }


    /**
     * flag opens the detail screen read-only, and onMessage sets it when the found user is the
     * logged-in user. nemoCircle is dereferenced here without a check; search() only sends a query
     * once it is set.
     */
    private void goContactOperation(UserProfile user, boolean flag) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) user);
        intent.putExtra("m_requestType", mRequestType);
        intent.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        intent.putExtra("m_circleId", mCircleId);
        intent.putExtra("m_mode_read_only", flag);
        startActivity(intent);
    }


    private void search() {
        // Spaces are removed, so "123 456 7890" is searched as "1234567890"; the stripped value is
        // kept for onMessage to forward and to match against saved contacts.
        searchPhoneNumber = textPhoneNumber.getText().toString().replace(" ", "");
        if (CommonUtils2.isBlank(searchPhoneNumber)) {
            popupAlert(R.string.input_text_empty);
        } else if (nemoCircle == null) {
            // Every screen that a result opens needs the circle's nemo.
            popupAlert(R.string.error_op);
        } else {
            // The loading dialog stays up until onMessage handles the response, or is hidden here
            // if the remote call throws.
            popupDialog(R.string.loading);
            try {
                getAIDLService().queryUser(searchPhoneNumber);
            } catch (RemoteException e) {
                L.e("failure with exception, unknown.", e);
                hideDialog();
            }
        }
    }

    /**
     * Scans the circle's members for one whose user id equals the given user's, skipping members
     * with no user; gives false when no circle is loaded.
     */
    private boolean exitsInCurrentCircle(UserProfile user) {
        if(nemoCircle == null){
            return false;
        }
        Collection<UserNemoCircle> users = nemoCircle.getUsers();
        boolean exitsInCircle = false;
        for (UserNemoCircle nemoCircle : users) {
            if(nemoCircle.getUser() != null && nemoCircle.getUser().getId() == user.getId()){
                exitsInCircle = true;
                break;
            }
        }
        return exitsInCircle;
    }


    public void onMessage(Message message) {
        // Only query responses are handled, and the dialog is hidden after any payload, including
        // ones that open no screen.
        if (Msg.Business.BS_QUERY_USER_RESPONSE == message.what) {
            if (message.obj instanceof UserProfile) {
                UserProfile user = (UserProfile) message.obj;
                // States 0 and 8 lead to a friend request; state 4 leads to user authorization
                // when the user is already a member of this circle and to adding to the circle
                // otherwise. For example, a state-4 user whose id is among nemoCircle's members
                // gets REQUEST_TYPE_OPT_USER_AUTH.
                if (user.getState() == 0
                        || user.getState() == 8) {
                    mRequestType = OperationDetailActivity.REQUEST_TYPE_REQUEST_FRIEND_IN_NEMO_CIRCLE;
                } else if (user.getState() == 4) {
                    if(exitsInCurrentCircle(user)){
                        mRequestType = OperationDetailActivity.REQUEST_TYPE_OPT_USER_AUTH;
                    }else{
                        mRequestType = OperationDetailActivity.REQUEST_TYPE_ADD_NEMO_CIRCLE;
                    }
                }
                goContactOperation(user, mLoginUser != null && user.getId() == mLoginUser.getId());
            } else if (message.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) message.obj;
                // Error code 2070 opens the not-found screen, adding the contact's name when a
                // saved contact's phone equals the stripped search number exactly; the first match
                // wins.
                if ((restMessage != null) && restMessage.getErrorCode() == 2070) {
                    Intent intent = new Intent(this, SearchNotFoundActivity.class);
                    if (mList != null) {
                        for (UserPhoneContactModel model:mList){
                            if (model.getPhone().equals(searchPhoneNumber)){
                                intent.putExtra("m_name",model.getName());
                                break;
                            }
                        }
                    }
                    // SINGLE_TOP reuses the not-found screen if it is already on top instead of
                    // stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("m_phone", searchPhoneNumber);
                    intent.putExtra("m_device", (Parcelable) nemoCircle.getNemo());
                    startActivity(intent);
                } else if ((restMessage != null) && (message.arg1 == 404) && (restMessage.getErrorCode() == 2039)) {
                    Intent intent = new Intent(this, SearchNotFoundActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("m_phone", searchPhoneNumber);
                    intent.putExtra("m_in_diffent_world", true);
                    intent.putExtra("m_device", (Parcelable) nemoCircle.getNemo());
                    startActivity(intent);
                }
            } else if(message.obj instanceof Exception){
                L.e("failure with exception, unknown.", (Exception)message.obj);
            }
            hideDialog();
        }
    }

    /**
     * Shows a titled alert with a re-enter button, used for empty input and for a search made
     * before the circle has loaded.
     */
    private void popupAlert(int text) {
        NemoPromptDialog.newInstance(this.getSupportFragmentManager(),null, null, this.getResources().getString(R.string.dialog_alert_title), getString(text),
                R.string.button_text_reenter, -1);

    }
}
