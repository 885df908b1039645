package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen of the main screen's "+": QR-code scanning, a download page, adding a friend to a
 * device's circle and connecting a device to one. It closes itself when no logged-in user can be
 * read.
 */
public class MultiPlusActivity extends BaseMobileActivity {

    private UserProfile loginUser;

    private ArrayList<NemoCircle> managedNemoCircles = new ArrayList<>();
    private ArrayList<NemoCircle> joinedPrivacyNemoCircles = new ArrayList<>();

    private long countAllSeenNemoCircles;

    @Override
    protected void onMessage(Message msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_plus);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.add_nemo).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO agent before navigating.
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(MultiPlusActivity.this, ScanQrCodeActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.add_public_nemo).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Intent intent = new Intent(MultiPlusActivity.this, RecommendDownloadActivity.class);
                startActivity(intent);
            }
        });
        // A friend is added to the circle of a device that the user manages; of several, the user
        // picks one.
        findViewById(R.id.add_friend).setOnClickListener(view -> {
            if (!buildData()) {
                return;
            }
            if (managedNemoCircles.size() == 1) {
                goAddFriendActivity(managedNemoCircles.get(0));
            } else if (managedNemoCircles.size() > 1) {
                Intent intent = new Intent(this, AddMemberSelectNemoActivity.class);
                intent.putParcelableArrayListExtra(AddMemberSelectNemoActivity.M_CIRCLES, managedNemoCircles);
                startActivity(intent);
            } else {
                AlertUtil.toastText(R.string.prompt_have_no_nemo);
            }
        });
        // A device is connected to a circle that the user manages or sees in privacy; of several,
        // the user picks one.
        findViewById(R.id.nemo_connect_nemo).setOnClickListener(view -> {
            if (!buildData()) {
                return;
            }
            if (managedNemoCircles.size() + joinedPrivacyNemoCircles.size() == 1) {
                goNemoConnectNemoFromPlusActivity(managedNemoCircles.isEmpty() ? joinedPrivacyNemoCircles.get(0) : managedNemoCircles.get(0));
            } else if (managedNemoCircles.size() + joinedPrivacyNemoCircles.size() > 1) {
                startActivity(new Intent(this, AddNemoSelectNemoActivity.class));
            } else {
                AlertUtil.toastText(R.string.prompt_have_no_nemo);
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL iServiceAIDL) {
        try {
            loginUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Also reached after a RemoteException, which leaves loginUser null.
        if (loginUser == null) {
            finish();
        }
    }

    /**
     * Sorts circles into those the user manages and those where the user's entry has privacy set.
     * loginUser must already be set. A null or empty result returns early and keeps the previous
     * lists and count; a failed one is reported and gives false.
     */
    private boolean buildData() {
        List<NemoCircle> nemoCircleList = new ArrayList<>();
        try {
            nemoCircleList = getAIDLService().queryNemoCircle();
        } catch (RemoteException e) {
            e.printStackTrace();
            AlertUtil.toastText(R.string.error_op);
            return false;
        }
        if (nemoCircleList == null || nemoCircleList.isEmpty()) {
            return true;
        }
        countAllSeenNemoCircles = nemoCircleList.size();
        managedNemoCircles.clear();
        joinedPrivacyNemoCircles.clear();
        for (NemoCircle nemoCircle : nemoCircleList) {
            if (nemoCircle.getManager().getId() == loginUser.getId()) {
                managedNemoCircles.add(nemoCircle);
            } else {
                // No break: a circle is added once for every matching user entry.
                for (UserNemoCircle userCircle : nemoCircle.getUsers()) {
                    if (userCircle.getUser().getId() == loginUser.getId() && userCircle.getPrivacy()) {

                        joinedPrivacyNemoCircles.add(nemoCircle);
                    }
                }
            }
        }
        return true;
    }

    private void goAddFriendActivity(NemoCircle nemoCircle) {
        Intent intent = new Intent(this, WarppedAddFriendFromPlusActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("m_nemoDevice", (Parcelable) nemoCircle.getNemo());
        intent.putExtra("m_circleId", nemoCircle.getId());
        startActivity(intent);
    }

    private void goNemoConnectNemoFromPlusActivity(NemoCircle nemoCircle) {

        Intent intent = new Intent(this, NemoConnectNemoFromPlusActivity.class);
        intent.putExtra("m_requester_id",nemoCircle.getNemo().getId());
        // The request is sent as a device-ID request with code type "nemoid".
        intent.putExtra("m_request_type",Notification.NemoRequestType.DEVICEID.getType());
        intent.putExtra("m_circle_id",nemoCircle.getId());
        intent.putExtra("m_code_type","nemoid");
        intent.putExtra("m_nemo_device", (Parcelable) nemoCircle.getNemo());
        startActivity(intent);
    }
}
