/*
 * Lets the user pick one of their own devices to add to a circle, or move on to connecting by
 * number or by scan. The circle id and the requesting device come from the starting intent.
 * fillAdapter reloads the circle from the AIDL service, collects its member devices and its own
 * device, and lists only the user's devices not among them. It runs once when the service is ready
 * and again on each BS_NEMO_CIRCLE_LOADED message. Tapping a listed device opens
 * OperationDetailActivity with the add-to-circle request type.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.adapter.CircleSelectNemoMemberAdapter;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Nemo connect Nemo from plus
 */
public class NemoConnectNemoFromPlusActivity extends BaseMobileActivity {

    /**
     * Null until fillAdapter loads the circle; the by-number button ignores taps while it is null.
     */
    private NemoCircle nemoCircle;
    private ListView listView;
    private ArrayList<NemoCircleCollModel> modelColls;
    private CircleSelectNemoMemberAdapter adapter;
    /**
     * Defaults to 0L when the intent has no "m_circle_id". fillAdapter reads it, and it is passed
     * on to OperationDetailActivity.
     */
    private long mCircleId;//选择的
    /**
     * Devices already in the circle, rebuilt by each fillAdapter call and used only to filter what
     * goes into modelColls.
     */
    private ArrayList<NemoCircleCollModel> selectedModelColls;
    /**
     * Taken from the starting intent and sent on as the requesting device, separate from the
     * device the user taps.
     */
    private UserDevice mUserDevice;
    private String mCodeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemo_connect_nemo_from_plus);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        listView = (ListView) findViewById(R.id.select_nemo_member_list);
        modelColls = new ArrayList<NemoCircleCollModel>();
        // Tapping a row passes that row's owner profile and device to gotoOperationActivity.
        adapter = new CircleSelectNemoMemberAdapter(this, modelColls, (nemoCircleCollModel -> {

            gotoOperationActivity(nemoCircleCollModel.getUserProfile(), nemoCircleCollModel.getUserDevice());
        }));
        listView.setAdapter(adapter);

        mCircleId = getIntent().getLongExtra("m_circle_id", 0L);

        mCodeType = getIntent().getStringExtra("m_code_type");

        mUserDevice = getIntent().getParcelableExtra("m_nemo_device");

        findViewById(R.id.nemo_connent_nemo_by_nemo_number).setOnClickListener(v -> {
            if (nemoCircle == null) {
                return;
            }
            goNemoConnectNemoByNumberFromPlusActivity(nemoCircle);
        });

        // The scan screen starts with no extras, so the circle id is not carried there.
        findViewById(R.id.nemo_connent_nemo_by_scan).setOnClickListener(v -> {
            Intent intent = new Intent(NemoConnectNemoFromPlusActivity.this,
                    NemoConnectNemoByScanActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        fillAdapter();
    }

    /**
     * Here the requester is the circle's own device, of type DEVICEID, with code type "nemoid".
     */
    private void goNemoConnectNemoByNumberFromPlusActivity(NemoCircle circle) {
        Intent intent = new Intent(NemoConnectNemoFromPlusActivity.this,
                NemoConnectNemoByNumberFromPlusActivity.class);
        intent.putExtra("m_requester_id", circle.getNemo().getId());
        intent.putExtra("m_request_type", Notification.NemoRequestType.DEVICEID.getType());
        intent.putExtra("m_circle_id", circle.getId());
        intent.putExtra("m_code_type", "nemoid");
        intent.putExtra("m_nemo_device", (Parcelable) circle.getNemo());
        startActivity(intent);
    }

    private void gotoOperationActivity(UserProfile userProfile, UserDevice userDevice) {
        Intent intent = new Intent(NemoConnectNemoFromPlusActivity.this,
                OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) userProfile);
        intent.putExtra("m_nemo", (Parcelable) userDevice);
        // "m_nemo" is the tapped device, while "m_requestNemo" is the device this screen was
        // started for.
        intent.putExtra("m_requestNemo", (Parcelable) mUserDevice);
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_ADD_NEMO_CIRCLE);
        intent.putExtra("m_circleId", mCircleId);

        startActivity(intent);
    }



    public void fillAdapter() {

        try {
            // A RemoteException or a missing circle stops here and leaves the list as it was.
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
            return;
        }
        if (nemoCircle == null) {
            return;
        }
        selectedModelColls = new ArrayList<NemoCircleCollModel>();
        for(DeviceNemoCircle rt:nemoCircle.getNemos()) {
            selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, rt.getDevice(),
                    rt.getPrivacy()));
        }
        // The circle's own device joins the exclusion set, so it is never offered as a candidate.
        selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, nemoCircle.getNemo(), true));
        // Cleared before rebuilding, so the calls from service-ready and from circle-loaded do not
        // add rows twice.
        modelColls.clear();
        try {
            List<UserDevice> userDevices = getAIDLService().getMyDevices();
            if (null != userDevices) {
                for(UserDevice userDevice:userDevices){
                    boolean exists = false;
                    // Example: circle device 7 with member 8, and own devices 7, 8 and 9, lists
                    // only 9.
                    for(NemoCircleCollModel selected:selectedModelColls){
                        if(selected.getDataId() == userDevice.getId()){
                            exists = true;
                            break;
                        }
                    }
                    if(!exists){
                        modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.NEMO, userDevice, false));
                    }
                }
            }

        } catch (RemoteException e) {

        }

        // With no candidates the list is hidden and the adapter is not given the new list.
        if (modelColls.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            adapter.setMembers(modelColls);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        if(msg.what == Msg.Business.BS_NEMO_CIRCLE_LOADED){
            fillAdapter();
        }
    }
}
