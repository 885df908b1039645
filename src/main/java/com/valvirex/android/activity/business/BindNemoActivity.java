/*
 * Offers two ways to bind a device, each as a tappable row. The owner-phone row opens
 * AddNemoByNemoIdActivity with the logged-in user's id as requester and the USERID request type;
 * the serial-number row has an empty handler.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.actions.AddNemoByNemoIdActivity;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserProfile;

/**
 * nemo binding
 */

public class BindNemoActivity extends BaseMobileActivity {

    private LinearLayout bindNemoByOwnerPhoneLayout;
    private LinearLayout bindNemoByNemoSnLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_nemo);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        bindNemoByOwnerPhoneLayout = (LinearLayout) findViewById(R.id.bind_nemo_by_owner_phone);
        bindNemoByOwnerPhoneLayout.setOnClickListener( v -> {
            Intent intent = new Intent(this, AddNemoByNemoIdActivity.class);
            // The user id is fetched from the service at tap time, not stored when the screen
            // opens.
            intent.putExtra("m_requester_id", getCurrentUserId());
            intent.putExtra("m_request_type", Notification.NemoRequestType.USERID.getType());
            startActivity(intent);
        });

        bindNemoByNemoSnLayout = (LinearLayout) findViewById(R.id.bind_nemo_by_sn);
        bindNemoByNemoSnLayout.setOnClickListener( v -> {

        });

        setTitle(R.string.bind_nemo);
    }

    /**
     * Asks the bound service for the logged-in user and returns its id; a RemoteException yields
     * 0.
     */
    private long getCurrentUserId() {
        UserProfile currentUser = null;
        try {
            currentUser = getAIDLService().getLoginUser();
        } catch (RemoteException e) {
            return 0;
        }
        return currentUser.getId();
    }
}
