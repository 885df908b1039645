/*
 * Shows the new user's cloud meeting room number after registration and holds them there until
 * they tap the confirm button. Each friend-invitation sync response replaces the stored request
 * list, and the tap uses the current list to open the invite screen or the main activity. The back
 * key is swallowed, so that button is the only way forward.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;

import java.util.ArrayList;
import java.util.List;

public class GuideAfterRegisterActivity extends BaseMobileActivity {

    private TextView cmrNumberText;
    private String cmrNumber;

    public static final String EXTRA_CMR_NUMBER = "m_cmr_number";

    /**
     * Starts empty, so a tap before any sync response arrives goes to the main activity.
     */
    private List<FriendReqData> friendRequests = new ArrayList<FriendReqData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide_after_register);

        cmrNumber = getIntent().getStringExtra(EXTRA_CMR_NUMBER);
        cmrNumberText = (TextView) findViewById(R.id.cmr_number);
        if (cmrNumber.length() > 0) {
            // Joining the first character with the rest rebuilds the same text, e.g. "9012345"
            // becomes "9" + "012345"; an empty number shows "".
            cmrNumberText.setText(cmrNumber.substring(0, 1) + cmrNumber.substring(1, cmrNumber.length()));
        } else {
            cmrNumberText.setText("");
        }

        findViewById(R.id.iknown).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                proceedToNextScreen();
            }
        });
    }

    @Override public void onMessage(Message msg) {
        if (Msg.Business.BS_SYNC_INVITE_FREND_RESPONSE == msg.what) {
            if (msg.obj instanceof List) {
                // Each response replaces the list; the cast is unchecked and the elements are
                // taken to be FriendReqData.
                friendRequests = (List<FriendReqData>) msg.obj;
            }
        }
    }

    /**
     * Left empty so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    public void proceedToNextScreen() {
        int inviteCount = friendRequests.size();
        L.i("onSyncInviteFriendResult:inviteCount=" + inviteCount + "  friendReqs:" + friendRequests);

        if (inviteCount > 0) {
            // call invitation screen
            openInviteScreen(friendRequests);

        } else {
            goMainActivity();
        }
    }

    public void syncInviteStatus() {
        try {
            // On RemoteException no new response arrives and the stored list stays as it was.
            getAIDLService().syncFriendInvitation();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void openInviteScreen(List<FriendReqData> friendReqs) {
        Intent intent = new Intent(this, InviteMsgActivity.class);
        ArrayList<UserProfile> invitationList = new ArrayList<UserProfile>();
        // Same conversion as the registration screen: each request becomes a UserProfile with its
        // message id stored in extend.
        for(FriendReqData friendReq : friendReqs) {
            UserProfile userProfile = new UserProfile();
            userProfile.setId(friendReq.getId());
            userProfile.setCellPhone(friendReq.getCellPhone());
            userProfile.setDisplayName(friendReq.getDisplayName());
            userProfile.setProfilePicture(friendReq.getProfilePicture());
            userProfile.setExtend(friendReq.getMsgId());
            invitationList.add(userProfile);
        }
        intent.putParcelableArrayListExtra("invitation_list", invitationList);
        startActivity(intent);

        // Finishing keeps back from the invite screen from returning here.
        finish();
    }
}
