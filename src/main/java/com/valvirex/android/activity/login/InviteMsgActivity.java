/*
 * Shows the friend invitations passed in under KEY_INVITATION_LIST and lets the user choose which
 * to accept, then sends the choices through the AIDL service. Each UserProfile's state is the
 * selection flag: 4 means accept and 1 means skip. selectAll marks every entry as 4, and list taps
 * flip the flag. confirmInvite deletes the notifications of skipped entries and sends an accept
 * request for each selected one. onMessage then counts down selectedCount as
 * BS_AGREE_INVITE_FREND_RESPONSE replies arrive, and moves to the main screen when the count
 * reaches zero or an exception reply comes in.
 */
package com.valvirex.android.activity.login;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.NewInvitesAdapter;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class InviteMsgActivity extends BaseMobileActivity {

    /**
     * Extra key for a parcelable ArrayList of UserProfile.
     */
    public final static String KEY_INVITATION_LIST = "invitation_list";

    private ListView memberList;
    /**
     * onCreate replaces this empty list with the list from the intent.
     */
    private List<UserProfile> invitedUsers = new ArrayList<>();
    private List<UserProfile> selectedUsers = new ArrayList<>();
    private List<UserProfile> pendingUsers = new ArrayList<>();
    private NewInvitesAdapter adapter;
    private Animation rotateAnimation;
    private View nextButton;
    /**
     * The number of accept replies still awaited. collectSelection sets it, and it drops by one
     * for each failed send and each 200 reply.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_invite_select_memb);
        memberList = (ListView) findViewById(R.id.select_mem_list);
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirmInvite();
            }
        });
        invitedUsers = getIntent().getParcelableArrayListExtra(KEY_INVITATION_LIST);
        // Runs before the adapter is built, so every row starts out selected.
        selectAll();
        adapter = new NewInvitesAdapter(InviteMsgActivity.this, invitedUsers);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VdsAgent.onItemClick(this, adapterView, view, position, l);
                if (position >= 0) {
                    // toggleSelection finds the matching profile by id, not by this instance.
                    UserProfile profile = (UserProfile) adapter.getItem(position);
                    InviteMsgActivity.this.toggleSelection(profile);
                }
            }
        });
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        setTitle(R.string.new_invite_title);
    }

    /**
     * Splits the invitations into selected (state 4) and unselected (state 1) users.
     */
    private void collectSelection() {
        // Both lists are cleared first, so pressing confirm again rebuilds them without
        // duplicates.
        selectedUsers.clear();
        pendingUsers.clear();
        for (UserProfile profile : invitedUsers) {
            if (profile.getState() == 4) {
                //Go to accept all invite
                selectedUsers.add(profile);
            } else if (profile.getState() == 1) {
                //Remove pending from notification center
                pendingUsers.add(profile);
            }
        }
        // Example: states [4, 1, 4, 7] give 2 selected, 1 pending and selectedCount 2. The state-7
        // entry goes into neither list.
        selectedCount = selectedUsers.size();
    }

    private void confirmInvite() {
        //Collect selected
        collectSelection();
        for(UserProfile pendingUser: pendingUsers) {
            try {
                // Each failure is logged and the loop goes on to the next skipped user.
                getAIDLService().deleteNotification(pendingUser.getExtend());
            } catch (RemoteException e) {
                L.e("deleteUserNotification error", e);
            }
        }

        if (selectedUsers.isEmpty()) {
            // With nothing to accept, there is no reply to wait for, so it leaves at once without
            // a dialog.
            goMainActivity();
        } else {

            for (UserProfile profile : selectedUsers) {
                try {
                    getAIDLService().agreeFriendInvitation(profile.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A send that failed will never get a reply, so it is removed from the
                    // countdown. Example: 3 selected with 1 failure leaves 2 replies to wait for.
                    selectedCount--;
                }
            }

            try {
                // Contacts are synced once, after every accept request, whether or not any of them
                // failed.
                getAIDLService().syncContacts();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // If every send failed, no reply will come, so it leaves instead of showing the
            // dialog.
            if (selectedCount <= 0) {
                goMainActivity();
            } else {
                popupDialog(R.string.loading);
            }
        }
    }

    private void selectAll() {
        for (UserProfile profile : invitedUsers) {
            profile.setState(4);
        }
    }

    public void toggleSelection(UserProfile address) {
        // Only the first profile with a matching id is flipped, and only between 4 and 1; other
        // states stay as they are. The adapter is notified even when no id matches.
        for (UserProfile profile : invitedUsers) {
            if (profile.getId() == address.getId()) {
                if (profile.getState() == 4) {
                    profile.setState(1);
                } else if (profile.getState() == 1) {
                    profile.setState(4);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        adapter.setUsers(invitedUsers);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // Hands the current list to the adapter once the service is bound.
        refreshList();
    }

    @Override
    protected void onMessage(Message inMessage) {
        super.onMessage(inMessage);
        // 4073: result of an invitation accept request
        if (Msg.Business.BS_AGREE_INVITE_FREND_RESPONSE == inMessage.what) {
            // An exception reply ends the whole flow, even while other replies are still pending.
            if (inMessage.obj instanceof Exception) {
                hideDialog();
                goMainActivity();
            } else if (inMessage.arg1 == 200) {
                // Example: with selectedCount 2, the first 200 reply leaves 1, and the second
                // reaches 0, closes the dialog and moves on.
                selectedCount--;
                if (selectedCount <= 0) {
                    hideDialog();
                    goMainActivity();
                }
            } else if (inMessage.arg1 == 400) {
                // A 400 reply closes the dialog but stays on this screen and leaves the countdown
                // unchanged. Error 7003 gets its own message.
                hideDialog();
                RestMessage restMessage = (RestMessage) inMessage.obj;
                if (restMessage.getErrorCode() != 7003) {
                    Toast toast = Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT);
                    toast.show();
                    // The toast is already shown above. This only reports it to the GrowingIO
                    // agent when the class check passes.
                    if(VdsAgent.isRightClass("android/widget/Toast","show","()V","android/widget/Toast")){
                        VdsAgent.showToast(toast);
                    }
                } else {
                    Toast toast = Toast.makeText(this, getString(R.string.error_7003), Toast.LENGTH_SHORT);
                    toast.show();
                    if(VdsAgent.isRightClass("android/widget/Toast","show","()V","android/widget/Toast")){
                        VdsAgent.showToast(toast);
                    }                }
            } else {
                hideDialog();
                Toast toast = Toast.makeText(this, getString(R.string.error_op), Toast.LENGTH_SHORT);
                toast.show();
                if(VdsAgent.isRightClass("android/widget/Toast","show","()V","android/widget/Toast")){
                    VdsAgent.showToast(toast);
                }            }
        }
    }
}
