/*
 * Shows the detail screen for a contact reached from a notification and lets the user act on it.
 * The user can add the contact as a friend, agree to a friend or nemo request, send a bind
 * request, or change which nemo circles hold the contact. onCreate reads the contact, notification
 * and flags from the launching intent, then picks one action layout by the contact's state and the
 * request type and wires its buttons. When the service is ready, onViewAndServiceReady fills the
 * device and circle lists from the AIDL service for whichever of those layouts is visible. Button
 * handlers call the service, show a loading dialog, and onMessage closes it and reacts when the
 * matching result message arrives.
 */
package com.valvirex.android.activity.business;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.utils.imagecache.ImageLoader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactDetailDeviceAdapter;
import com.valvirex.android.adapter.ContactDetailNemoCircleAdapter;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.model.ContactDetailDeviceModel;
import com.valvirex.android.model.ContactDetailNemoCircleModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoPrivacy;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.service.IServiceAIDL;
import vulture.call.DebugPreferences;

import java.util.ArrayList;
import java.util.List;

public class NemoNotificationDetailActivity extends BaseMobileActivity {


    /**
     * Intent extra keys: callers put the contact's UserProfile under M_CONTACT, the Notification
     * under M_NOTIFICATION and a boolean under M_HASNEMO.
     */
    public static final String M_CONTACT = "m_contact";
    public static final String M_NOTIFICATION = "m_notification";
    public static final String M_HASNEMO = "m_hasnemo";

    /**
     * Key of the int extra read into mRequestType; when the extra is absent onCreate uses -1,
     * which matches none of the constants below.
     */
    public static final String M_REQUEST_TYPE = "m_requestType";
    /**
     * onCreate only compares against REQUEST_TYPE_NEMO_OPT and REQUEST_BIND_NEMO; any other value
     * takes the other branch of the contact's state.
     */
    public static final int REQUEST_TYPE_CALL = 1;
    public static final int REQUEST_TYPE_NEMO_OPT = 2;
    public static final int REQUEST_ADD_FRIEND = 3;

    public static final int REQUEST_BIND_NEMO = 4;

    /**
     * Required: onCreate finishes at once without it, so every later method reads it without a
     * null check.
     */
    private UserProfile mContact;
    private Notification mNotification;
    /**
     * Defaults to true when the extra is absent, and is only read for state 4 with
     * REQUEST_TYPE_NEMO_OPT.
     */
    private boolean mHasNemo;

    private TextView mUserNameText;
    private TextView mUserPhoneText;
    private TextView mNemoNameText;
    private TextView mNemoNumberText;

    private ImageButton mCallButton;
    private Button mSureButton;
    private Button mAddToFrendsButton;
    private Button mAgreeFrendsButton;
    private Button mRequestBindNemoButton;
    private TextView mNoNemoText;
    private TextView mRequestBindNemoText;

    private ImageView mProfilePicture;
    private View mNemoListLayout;
    private View mNemoCircleListLayout;
    private ListView mNemoList;
    private ListView mNemoCircleList;

    /**
     * Set only when the service returns a non-empty device list; getMyNemoByDeviceID searches it,
     * so until onViewAndServiceReady has loaded it, agreeing to a nemo request ends with the
     * error_op toast.
     */
    private List<UserDevice> myDevices;
    private ContactDetailDeviceAdapter nemoListAdapter;
    private ContactDetailNemoCircleAdapter nemoCircleListAdapter;
    /**
     * These lists are handed to the adapters in onCreate and later cleared and refilled in place
     * by onViewAndServiceReady.
     */
    private List<ContactDetailDeviceModel> nemoListData = new ArrayList<ContactDetailDeviceModel>();
    private List<ContactDetailNemoCircleModel> nemocircleListData = new ArrayList<ContactDetailNemoCircleModel>();

    private int mRequestType;

    /**
     * Number of circle add or delete results still awaited after the Sure click; onMessage
     * decrements it and leaves the screen once it reaches zero. Example: 2 checked and 1 unchecked
     * circle set it to 3, and the third successful result takes it to 0.
     */
    private int mNemoCircleOptCount;

    public ImageLoader imageLoader;
    /**
     * Holds the last input dialog shown, so its callback can dismiss it before sending the
     * request.
     */
    private DialogFragment inputDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemoreq_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A missing contact finishes the activity and returns before any view lookup, which the
        // rest of onCreate and the handlers rely on.
        mContact = (UserProfile) getIntent().getSerializableExtra(M_CONTACT);
        if (mContact == null) {
            finish();
            return;
        }

        mNotification = (Notification) getIntent().getSerializableExtra(M_NOTIFICATION);
        mHasNemo = getIntent().getBooleanExtra(M_HASNEMO, true);
        // -1 when absent, so neither REQUEST_TYPE_NEMO_OPT nor REQUEST_BIND_NEMO branches are
        // taken.
        mRequestType = getIntent().getIntExtra(M_REQUEST_TYPE, -1);
        setTitle(mContact.getDisplayName());
        imageLoader = ImageLoader.getInstance();

        mUserNameText = (TextView) findViewById(R.id.contact_detail_user_name_text);
        mUserPhoneText = (TextView) findViewById(R.id.contact_detail_user_phone_text);
        mNemoNameText = (TextView) findViewById(R.id.prompt_nemo_name_text);
        mNemoNumberText = (TextView) findViewById(R.id.prompt_nemo_number_text);
        mCallButton = (ImageButton) findViewById(R.id.contact_detail_call_button);
        mSureButton = (Button) findViewById(R.id.contact_detail_sure_button);
        mAddToFrendsButton = (Button) findViewById(R.id.contact_detail_add_button);
        mRequestBindNemoButton = (Button) findViewById(R.id.contact_detail_request_bind_nemo_button);

        mRequestBindNemoText = (TextView) findViewById(R.id.requst_bind_nemo_prompt);
        mNoNemoText = (TextView) findViewById(R.id.no_nemo_prompt);
        mAgreeFrendsButton = (Button) findViewById(R.id.contact_detail_agree_button);

        mProfilePicture = (ImageView) findViewById(R.id.contact_capture);
        mNemoListLayout = findViewById(R.id.nemo_list_layout);
        TextView mNemoListPrompt = (TextView) findViewById(R.id.nemo_list_prompt);
        // Both list prompts use the same string resource filled with the contact's display name.
        mNemoListPrompt.setText(this.getString(R.string.prompt_nemo_list, mContact.getDisplayName()));
        mNemoList = (ListView) findViewById(R.id.nemo_list);

        mNemoCircleListLayout = findViewById(R.id.nemocircle_list_layout);
        TextView mNemoCircleListPrompt = (TextView) findViewById(R.id.nemocircle_list_prompt);
        mNemoCircleListPrompt.setText(this.getString(R.string.prompt_nemo_list, mContact.getDisplayName()));
        mNemoCircleList = (ListView) findViewById(R.id.nemocircle_list);

        mNemoNameText.setText(mNotification.getRequesterNemoDisplayName());
        mNemoNumberText.setText(mNotification.getRequesterNemoNumber());
        mUserNameText.setText(mContact.getDisplayName());

        // The cell phone is split on "-" and only the second part is shown, so "prefix-number"
        // shows "number"; with fewer than two parts the text is left untouched, and a null phone
        // clears it.
        String phone = mContact.getCellPhone();
        if (phone != null) {
            String[] phones = phone.split("-");
            if (phones.length >= 2 && phones[1] != null) {
                mUserPhoneText.setText(phones[1]);
            }
        } else {
            mUserPhoneText.setText("");
        }
        // The adapters wrap the same list instances that onViewAndServiceReady refills, so they
        // start empty.
        nemoListAdapter = new ContactDetailDeviceAdapter(this, nemoListData);
        mNemoList.setAdapter(nemoListAdapter);

        nemoCircleListAdapter = new ContactDetailNemoCircleAdapter(this, nemocircleListData);
        mNemoCircleList.setAdapter(nemoCircleListAdapter);

        // The action layout is chosen by the contact's state: 4, 0, 1 and 8 each get a branch, and
        // any other state wires no action buttons here.
        if (mContact.getState() == 4) {

            mAgreeFrendsButton.setVisibility(View.INVISIBLE);

            // With REQUEST_TYPE_NEMO_OPT the Sure button is shown; without a nemo it only goes
            // back to the main screen, otherwise the circle list is made visible so
            // onViewAndServiceReady loads it.
            if (mRequestType == REQUEST_TYPE_NEMO_OPT) {
                mSureButton.setVisibility(View.VISIBLE);
                if (!mHasNemo) {
                    mNoNemoText.setVisibility(View.VISIBLE);
                    mSureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goMainActivity();
                        }
                    });
                } else {
                    mNemoCircleListLayout.setVisibility(View.VISIBLE);
                    mSureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Both id sets come from the adapter's check states; the counter is
                            // set to their total before any call so each result can decrement it.
                            long[] checkedIds = nemoCircleListAdapter.getCheckedNemoIds();
                            long[] unCheckedIds = nemoCircleListAdapter.getUncheckedNemoIds();

                            mNemoCircleOptCount = checkedIds.length + unCheckedIds.length;
                            // With no ids at all no dialog opens and no call is made, so the click
                            // leaves the screen as it is.
                            if (mNemoCircleOptCount > 0)
                                popupDialog(R.string.loading);

                            if (checkedIds.length > 0) {
                                for (long id : checkedIds) {
                                    try {
                                        // Each result arrives later as
                                        // BS_ADD_CIRCLE_MEMBER_RESULT; a RemoteException hides the
                                        // dialog and toasts, and the loop goes on with the
                                        // remaining ids.
                                        getAIDLService().addNemoCircleMember(id, mContact.getId(),
                                                "user", null);
                                    } catch (RemoteException e) {
                                        L.e("NEMO_UI", "aidl error", e);
                                        hideDialog();
                                        AlertUtil.toastText(R.string.add_members_failed);
                                    }
                                }
                            }

                            if (unCheckedIds.length > 0) {
                                for (long id : unCheckedIds) {
                                    try {
                                        // Each removal result arrives later as
                                        // BS_DELETE_CIRCLE_MEMBER_RESULT.
                                        getAIDLService().deleteNemoCircleMember(id, mContact.getId(), "user");
                                    } catch (RemoteException e) {
                                        L.e("NEMO_UI", "aidl error", e);
                                        hideDialog();
                                        AlertUtil.toastText(R.string.error_op);
                                    }
                                }
                            }


                        }
                    });

                }
            } else {
                // In state 4 without REQUEST_TYPE_NEMO_OPT the agree-nemo button only gets its
                // listener; its visibility is left as the layout sets it.
                Button agreeNemo = (Button) findViewById(R.id.contact_detail_agree_nemo_button);
                agreeNemo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAgreeAddNemosButtonPressed();
                    }
                });
            }
        } else if (mContact.getState() == 0) {
            // A bind request in state 0 replaces the title, shows the bind prompt with the
            // contact's name, and the button opens the bind dialog.
            if (mRequestType == REQUEST_BIND_NEMO) {
                mRequestBindNemoButton.setVisibility(View.VISIBLE);
                setTitle(R.string.prompt_send_requst_bind_nemo_title);
                mRequestBindNemoText.setText(getResources().getString(R.string.prompt_bind_nemo_msg, mContact.getDisplayName()));
                mRequestBindNemoText.setVisibility(View.VISIBLE);
                mRequestBindNemoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBindNemoDialog();
                    }
                });
            } else {
                mAddToFrendsButton.setVisibility(View.VISIBLE);
                // INVISIBLE is not VISIBLE, so onViewAndServiceReady does not load devices in this
                // state.
                mNemoListLayout.setVisibility(View.INVISIBLE);
                mAddToFrendsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputDialog();
                    }
                });
            }
        } else if (mContact.getState() == 1) {
            // State 1 shows only the agree-friend button and, as above, leaves the device list
            // unloaded.
            mAgreeFrendsButton.setVisibility(View.VISIBLE);
            mNemoListLayout.setVisibility(View.INVISIBLE);
            mAgreeFrendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAgreeFriendButtonPressed();
                }
            });
        } else if (mContact.getState() == 8) {
            // State 8 shows the agree-nemo button and the device detail sections, filled from the
            // notification's title and requestee circle name.
            final Button agreeNemo = (Button) findViewById(R.id.contact_detail_agree_nemo_button);
            final Button back = (Button) findViewById(R.id.contact_detail_back);
            agreeNemo.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_device_detail_of_nemo_number).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.nemo_prompt_of_nemo_number)).setText(this.getString(R.string.prompt_nemo_list, mNotification.getTitle()));
            findViewById(R.id.layout_device_detail_of_nemo_number_prompt).setVisibility(View.VISIBLE);
            findViewById(R.id.view_device_detail_of_nemo_number).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.layout_new_invite_msg2)).setText(this.getString(R.string.new_invite_msg2, mNotification.getRequesteeNemoCircleName()));
            final SlipButton btn = (SlipButton) findViewById(R.id.add_someone_home);
            // The switch starts checked so the agree button shows first; turning it off swaps in
            // the back button and turning it on swaps back.
            btn.setChecked(true);
            btn.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void onChanged(boolean CheckState) {
                    if (CheckState) {
                        agreeNemo.setVisibility(View.VISIBLE);
                        back.setVisibility(View.GONE);
                    } else {
                        back.setVisibility(View.VISIBLE);
                        agreeNemo.setVisibility(View.GONE);
                    }
                }
            });
            agreeNemo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAgreeAddNemosButtonPressed();
                }
            });
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (mContact.getProfilePicture() != null) {
            // The placeholder drawable shows until the picture loads; with no picture the layout's
            // image stays.
            imageLoader.loadWithPlaceholder(mContact.getProfilePicture(), mProfilePicture, R.drawable.ic_contact_user_capture_no_border);
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidl) {
        // Devices load when the list is visible or in state 8, where the agree handler needs
        // myDevices to find the requestee device; an empty result hides the list and a
        // RemoteException leaves everything unchanged.
        if (mNemoListLayout.getVisibility() == View.VISIBLE || mContact.getState() == 8) {
            List<UserDevice> devices = null;
            try {
                devices = aidl.getMyDevices();
                if (devices == null || devices.size() == 0) {
                    mNemoListLayout.setVisibility(View.GONE);
                } else {
                    myDevices = devices;
                    nemoListData.clear();
                    for (UserDevice device : devices) {
                        // Each device becomes a list model built with true as its second argument.
                        ContactDetailDeviceModel nemoModel = new ContactDetailDeviceModel(device,
                                true);
                        nemoListData.add(nemoModel);
                    }

                    nemoListAdapter.setDevices(nemoListData);
                }
            } catch (RemoteException e1) {
            }
        }

        // A circle's model starts checked when the contact's id appears among that circle's users;
        // for example, with the contact in circle A only, A starts checked and B unchecked.
        if (mNemoCircleListLayout.getVisibility() == View.VISIBLE) {
            List<NemoCircle> nemoCircles = null;
            try {
                nemoCircles = aidl.getMyNemoCircles();
                if (nemoCircles == null || nemoCircles.size() == 0) {
                    mNemoCircleListLayout.setVisibility(View.GONE);
                } else {
                    nemocircleListData.clear();
                    for (NemoCircle nemoCircle : nemoCircles) {
                        boolean checked = false;
                        for (UserNemoCircle user : nemoCircle.getUsers()) {
                            //该联系人已在此圈中，在列表中默认应该被选中
                            if (user.getUser().getId() == mContact.getId()) {
                                checked = true;
                                break;
                            }
                        }
                        ContactDetailNemoCircleModel nemoCircleModel = new ContactDetailNemoCircleModel(nemoCircle, checked);
                        nemocircleListData.add(nemoCircleModel);
                    }

                    nemoCircleListAdapter.setCircles(nemocircleListData);
                }
            } catch (RemoteException e1) {
            }
        }
    }

    /**
     * Linear search by device id; returns null when the list is not loaded, is empty, or holds no
     * match.
     */
    private UserDevice getMyNemoByDeviceID(long deviceId) {
        if (myDevices == null || myDevices.size() == 0) return null;
        for (UserDevice device : myDevices) {
            if (device.getId() == deviceId) return device;
        }
        return null;
    }


    /**
     * The loading dialog opens first; if the notification's requestee device is not among the
     * user's devices it is closed and error_op is toasted.
     */
    private void onAgreeAddNemosButtonPressed() {
        try {
            popupDialog(R.string.loading);
            UserDevice myDevice = getMyNemoByDeviceID(mNotification.getRequesteeNemoDeviceId());
            if (myDevice == null) {
                hideDialog();
                AlertUtil.toastText(R.string.error_op);
                return;
            }
            // The agree request sends that device's nemo number with the notification's request
            // type and requester id; its result is handled outside the messages checked in
            // onMessage.
            String userDevicePhoneNumber = myDevice.getNemoNumber();
            getAIDLService().agreeAddNemoReq(userDevicePhoneNumber,
                    mNotification.getNemoRequestType(), mNotification.getRequesterId(), null);
        } catch (RemoteException e) {
            L.e("NEMO_UI", "aidl error", e);
        }
    }

    /**
     * Sends the contact id as a string with the device ids checked in the adapter; the reply comes
     * as BS_AGREE_FRIEND_RESPONSE.
     */
    private void onAgreeFriendButtonPressed() {
        try {
            popupDialog(R.string.loading);
            getAIDLService().agreeFriendReq(String.valueOf(mContact.getId()), nemoListAdapter.getCheckedDeviceIds());
        } catch (RemoteException e) {
            L.e("NEMO_UI", "aidl error", e);
        }
    }

    /**
     * Audio-video is the default mode; the debug preference switches it to Tel, and the whole cell
     * phone string is dialled unsplit.
     */
    private void onCallButtonPressed() {

        DebugPreferences debugPreferences = new DebugPreferences(this);
        CallMode mode = CallMode.CallMode_AudioVideo;
        if(debugPreferences.getEnableTel()) {
            mode = CallMode.CallMode_Tel;
        }
        new MakeCallManager(this).call(mContact.getCellPhone(), mode);
    }

    /**
     * The text the user types becomes the verification message of the friend request, sent with
     * the checked device ids and no privacy settings.
     */
    private void showInputDialog() {
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {

            @Override
            public void onCallback(String inputText) {
                inputDialog.dismiss();
                requestAddFriend(mContact.getId(), inputText, nemoListAdapter.getCheckedDeviceIds(), null);

            }
        }, null, R.string.prompt_apply_for_verification_title, R.string.prompt_apply_for_verification_content, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Sends the same add-friend request as showInputDialog; only the dialog title and content
     * differ.
     */
    private void showBindNemoDialog() {
        inputDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), new NemoInputDialog.InputCallback() {

            @Override
            public void onCallback(String inputText) {
                inputDialog.dismiss();
                requestAddFriend(mContact.getId(), inputText, nemoListAdapter.getCheckedDeviceIds(), null);

            }
        }, null, R.string.prompt_apply_for_bind_nemo_title, R.string.prompt_apply_for_bindnemo_content, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * The loading dialog opens only after the call returns, and message 4065 closes it. A
     * RemoteException is logged, a failure toast is shown and no dialog opens.
     */
    private void requestAddFriend(long id, String inputText, long[] deviceIds, NemoPrivacy np) {
        try {
            getAIDLService().addFriend(id, inputText, deviceIds, np);
            popupDialog(R.string.loading);
        } catch (RemoteException e) {
            L.e("NEMO_UI", "aidl error", e);
            Toast.makeText(this, "add friend fail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a successful add-friend result: toasts that the request was sent and goes to the
     * main screen.
     */
    private void addFriendSent() {
        AlertUtil.toastText(R.string.prompt_add_friend_request_sent);
        goMainActivity();
    }

    /**
     * name is used only in the confirmation text; on confirm the removal request uses mContact's
     * id.
     */
    private void removeFriend(final String name, final long friendUserId) {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {

            @Override
            public void onButtonClicked() {

                try {
                    popupDialog(R.string.loading);
                    getAIDLService().removeFriend(mContact.getId());
                } catch (RemoteException e) {
                    L.e("NEMO_UI", "aidl error", e);
                    // A failed call closes the loading dialog opened just before it and toasts the
                    // failure.
                    hideDialog();
                    AlertUtil.toastText(R.string.prompt_friend_removed_failed);
                }
            }
        }, null, getString(R.string.dialog_alert_title), getString(R.string.prompt_sure_delete, name),
                R.string.action_delete, R.string.action_cancel);

    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The VdsAgent calls wrap the handler; the Menu.FIRST item opens the removal prompt, the
        // superclass still handles every item, and its result is reported and returned.
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == Menu.FIRST) {
            removeFriend(mContact.getDisplayName(), mContact.getId());
        }
        boolean bool = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(bool));
        return bool;
    }


    @Override
    public void onMessage(Message message) {
        // result of an add friend request
        if (Msg.Business.BS_ADD_FREND_RESPONSE == message.what) {
            // A null obj means the request succeeded; a RestMessage picks a toast by its error
            // code, and an Exception is only logged.
            hideDialog();
            if (message.obj == null) {
                addFriendSent();
            } else if (message.obj instanceof RestMessage) {
                RestMessage restMessage = (RestMessage) message.obj;
                if (restMessage != null) {
                    // Codes 3060, 3061 and 7003 have their own toasts; any other code shows the
                    // generic failure text.
                    switch (restMessage.getErrorCode()) {
                        case 3060: {
                            Toast.makeText(this, "Already be friends", Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case 3061: {
                            Toast.makeText(this, "Invalid user id", Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case 7003:
                            Toast.makeText(this, getString(R.string.error_7003), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(this, "add friend fail", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (message.obj instanceof Exception) {
                L.e("failure with exception, unknown.", (Exception) message.obj);
            }

        // result of removing a friend
        } else if (Msg.Business.BS_RELOAD_CONTACT_AND_DEVICE == message.what) {
            // arg1 200 toasts the removal and finishes, 400 toasts the failure, and any other
            // value only closes the dialog.
            hideDialog();
            switch (message.arg1) {
                case 200: {
                    AlertUtil.toastText(R.string.prompt_friend_removed);
                    finish();
                }
                break;
                case 400: {
                    AlertUtil.toastText(R.string.prompt_friend_removed_failed);
                }
                break;
            }
        // result of agreeing to a friend request
        } else if (Msg.Business.BS_AGREE_FRIEND_RESPONSE == message.what) {
            hideDialog();
            // 200 finishes the screen; 400 reads the RestMessage from obj to pick a toast; any
            // other value shows "Agree error.".
            switch (message.arg1) {
                case 200: {
                    finish();
                }
                break;
                case 400: {
                    RestMessage restMessage = (RestMessage) message.obj;
                    switch (restMessage.getErrorCode()) {
                        case 2062: {
                            Toast.makeText(this, "No valid friend request.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case 3061: {
                            Toast.makeText(this, "Invalid user id.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case 7003:
                            Toast.makeText(this, getString(R.string.error_7003), Toast.LENGTH_SHORT).show();
                            break;

                        default: {
                            Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                default: {
                    Toast.makeText(this, "Agree error.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (Msg.Business.BS_REMOVE_FREND_RESPONSE == message.what) {
            hideDialog();
            // Only 400 toasts; any other arg1 just closes the dialog.
            switch (message.arg1) {
                case 400: {
                    AlertUtil.toastText(R.string.prompt_friend_removed_failed);
                }
                break;
            }
        // a nemo circle member was removed
        } else if (Msg.Business.BS_DELETE_CIRCLE_MEMBER_RESULT == message.what) {
            // Every delete result counts, whatever its arg1; once the count reaches zero the
            // dialog closes, the done toast shows and the app goes to the main screen.
            mNemoCircleOptCount--;
            if (mNemoCircleOptCount <= 0) {
                hideDialog();
                AlertUtil.toastText(R.string.prompt_nemocircle_opt_done);
                goMainActivity();
            }

        // result of adding a nemo circle member
        } else if (Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT == message.what) {
            // Only 200 counts toward the total; 400 and other codes close the dialog and toast a
            // failure without decrementing, so the screen stays open.
            switch (message.arg1) {
                case 200: {
                    mNemoCircleOptCount--;
                    if (mNemoCircleOptCount <= 0) {
                        hideDialog();
                        AlertUtil.toastText(R.string.prompt_nemocircle_opt_done);
                        goMainActivity();
                    }

                }
                break;
                case 400: {
                    RestMessage restMessage = (RestMessage) message.obj;
                    hideDialog();
                    switch (restMessage.getErrorCode()) {
                        case 7003:
                            Toast.makeText(this, getString(R.string.error_7003), Toast.LENGTH_SHORT).show();
                            break;
                        default: {
                            Toast.makeText(this, getString(R.string.add_members_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                default: {
                    hideDialog();
                    Toast.makeText(this, getString(R.string.add_members_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
