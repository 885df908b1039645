/*
 * Reads the circle's current members, its device and its id from the intent. Once the view and the
 * service are ready, it asks the service for contacts and own devices and lists those that are not
 * yet members. Tapping a row starts OperationDetailActivity with an add request that carries the
 * chosen user or device, the circle's device and the circle id. A successful add reported by the
 * service closes this screen.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.CircleSelectMemberAdapter;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the friends and own devices that are not yet in the circle. A pick opens
 * OperationDetailActivity, which adds the member with its privacy choice.
 */
public class NemoCircleSelectMemberActivity extends BaseMobileActivity {

    private CircleSelectMemberAdapter adapter;
    /**
     * Only isMember reads this; when it is null, no candidate is excluded.
     */
    private ArrayList<NemoCircleCollModel> protectedList;
    private UserDevice nemoDevice;
    private long circleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_circle_select_member);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The members already in the circle, plus the circle's own device.
        protectedList = getIntent().getParcelableArrayListExtra("key_data_list");
        nemoDevice = getIntent().getParcelableExtra("m_nemo_device");
        // A missing circle id reads as 0.
        circleId = getIntent().getLongExtra("m_circle_id", 0L);

        // The list starts empty and gets rows only when onViewAndServiceReady fills it.
        adapter = new CircleSelectMemberAdapter(this, new ArrayList<>(), this::gotoOperationActivity);
        ((ListView) findViewById(R.id.select_member_list)).setAdapter(adapter);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // Users are listed before devices, each group in the order the service returns it.
        ArrayList<NemoCircleCollModel> candidates = new ArrayList<>();
        try {
            List<UserProfile> users = service.getContacts();
            if (users != null) {
                for (UserProfile user : users) {
                    // Membership matches type and id together, so a user and a device that share
                    // an id don't hide each other.
                    if (!isMember(NemoCircleCollModel.Type.USER, user.getId())) {
                        candidates.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, user, false));
                    }
                }
            }
            List<UserDevice> devices = service.getMyDevices();
            if (devices != null) {
                for (UserDevice device : devices) {
                    if (!isMember(NemoCircleCollModel.Type.NEMO, device.getId())) {
                        candidates.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, device, false));
                    }
                }
            }
        } catch (RemoteException e) {
            // If either call fails, the adapter keeps its earlier rows instead of showing a
            // partial set, and a toast reports the failure.
            e.printStackTrace();
            Toast.makeText(this, "Failed to load contacts and devices", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.setMembers(candidates);
    }

    private boolean isMember(NemoCircleCollModel.Type type, long id) {
        if (protectedList != null) {
            for (NemoCircleCollModel model : protectedList) {
                if (model.getType() == type && model.getDataId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private void gotoOperationActivity(NemoCircleCollModel model) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        // The picked model goes under m_user or m_nemo according to its type, so
        // OperationDetailActivity receives exactly one of the two.
        if (model.getType() == NemoCircleCollModel.Type.USER) {
            intent.putExtra("m_user", (Parcelable) model.getUserProfile());
        } else {
            intent.putExtra("m_nemo", (Parcelable) model.getUserDevice());
        }
        // The casts select the Parcelable overload of putExtra.
        intent.putExtra("m_requestNemo", (Parcelable) nemoDevice);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_ADD_NEMO_CIRCLE);
        intent.putExtra("m_circleId", circleId);
        startActivity(intent);
    }

    @Override
    protected void onMessage(Message msg) {
        // 4122 answers the add request; once a member is added the circle screen reloads.
        if (msg.what == Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT && msg.arg1 == 200) {
            // Only a result whose arg1 is 200 closes this screen; any other result leaves it open
            // for another pick.
            finish();
        }
    }
}
