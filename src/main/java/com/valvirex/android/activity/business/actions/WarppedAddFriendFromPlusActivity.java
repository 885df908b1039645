/*
 * Lists the user's contacts who are not yet in one circle and opens an add-to-circle request for
 * whichever contact is picked, or hands the circle id to AddFriendFromPlusActivity from the plus
 * button. onCreate reads the circle id from the intent and binds an adapter to the initially empty
 * modelColls list. When the service becomes ready, and again on each BS_NEMO_CIRCLE_LOADED
 * message, fillAdapter loads the circle over AIDL into nemoCircle, rebuilds the exclusion list of
 * members plus manager, and refills modelColls with the remaining contacts. The plus button and
 * the row callback both read nemoCircle, so they depend on fillAdapter having run first.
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
import com.valvirex.android.adapter.CircleSelectUserMemberAdapter;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.Msg;

import java.util.ArrayList;
import java.util.List;

public class WarppedAddFriendFromPlusActivity extends BaseMobileActivity {
    /**
     * The same key is read here for this screen's circle id and written when the id is forwarded
     * to AddFriendFromPlusActivity.
     */
    public static final String M_CIRCLE_ID = "m_circleId";
    public static final String M_REQUEST_TYPE = "m_requestType";
    public static final String M_NEMO_DEVICE = "m_nemoDevice";
    /**
     * Stays null until fillAdapter loads the circle; until then the plus button does nothing.
     */
    private NemoCircle nemoCircle;
    private ArrayList<NemoCircleCollModel> modelColls;
    /**
     * Rebuilt on every fill: it holds the members and the manager, whose ids are kept out of the
     * list.
     */
    private ArrayList<NemoCircleCollModel> selectedModelColls;
    private CircleSelectUserMemberAdapter adapter;
    private ListView listView;
    private long mCircleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warpped_add_friend_from_plus);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        listView = (ListView) findViewById(R.id.select_user_member_list);

        modelColls = new ArrayList<>();
        // The adapter holds the same list object that fillAdapter clears and refills; its callback
        // passes back the model of the chosen row.
        adapter = new CircleSelectUserMemberAdapter(this, modelColls, new CircleSelectUserMemberAdapter.SelectUserCallback() {
            @Override
            public void onCallback(NemoCircleCollModel data) {
                gotoOperationActivity(data.getUserProfile(), data.getUserDevice());
            }
        });
        listView.setAdapter(adapter);
        // Read before any fillAdapter call because that query uses it; a missing extra gives 0.
        mCircleId = getIntent().getLongExtra(M_CIRCLE_ID, 0);
        findViewById(R.id.add_friend_from_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nemoCircle != null) {
                    goAddFriendFromPlusActivity(nemoCircle);
                }
            }
        });
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlservice) {
        fillAdapter();
    }

    private void goAddFriendFromPlusActivity(NemoCircle nemoCircle) {
        Intent intent = new Intent(this, AddFriendFromPlusActivity.class);
        intent.putExtra(WarppedAddFriendFromPlusActivity.M_CIRCLE_ID, nemoCircle.getId());
        startActivity(intent);
    }

    private void gotoOperationActivity(UserProfile userProfile, UserDevice device) {
        Intent intent = new Intent(this, OperationDetailActivity.class);
        intent.putExtra("m_user", (Parcelable) userProfile);
        intent.putExtra("m_nemo", (Parcelable) device);
        // Rows exist only after fillAdapter has stored a non-null circle, so nemoCircle is set
        // when a row is picked.
        intent.putExtra("m_requestNemo", (Parcelable) nemoCircle.getNemo());
        // "m_requestType" and "m_circleId" are the same strings as M_REQUEST_TYPE and M_CIRCLE_ID.
        intent.putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_ADD_NEMO_CIRCLE);
        intent.putExtra("m_circleId", mCircleId);

        startActivity(intent);
    }

    public void fillAdapter(){
        // With no service yet it returns quietly; onViewAndServiceReady or a later load message
        // calls it again.
        if(getAIDLService() == null) {
            return;
        }

        try {
            // A RemoteException leaves nemoCircle at its previous value, which is null on the
            // first call.
            nemoCircle = getAIDLService().queryNemoCircleById(mCircleId);
        } catch (RemoteException e) {
        }
        // Without a circle there is nothing to list, so the user is sent to the main screen.
        if (nemoCircle == null) {
            goMainActivity();
            return;
        }
        selectedModelColls = new ArrayList<>();
        for (UserNemoCircle userNemoCircle : nemoCircle.getUsers()) {
            selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, userNemoCircle.getUser(), userNemoCircle.getPrivacy()));
        }
        // The manager is added as well, so the manager is never offered as a new member.
        selectedModelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, nemoCircle.getManager(), true, false));

        try {
            List<UserProfile> users = getAIDLService().getContacts();
            // Cleared before refilling so repeated calls from onMessage do not duplicate rows.
            modelColls.clear();
            if (users != null) {
                for (UserProfile user : users) {
                    boolean isIn = false;
                    for (NemoCircleCollModel selectedModelColl : selectedModelColls) {
                        // Match by id only. For example, with members 5 and 7, manager 9 and
                        // contacts 5, 8 and 9, only contact 8 is listed.
                        if (selectedModelColl.getDataId() == user.getId()) {
                            isIn = true;
                            break;
                        }
                    }
                    if (isIn) {
                        continue;
                    }
                    modelColls.add(new NemoCircleCollModel(NemoCircleCollModel.Type.USER, user, false));
                }
            }
        } catch (RemoteException e) {
            // On failure it stops before the visibility and adapter updates.
            return;
        }
        // The list is hidden when no contact is left to add.
        listView.setVisibility(modelColls.isEmpty() ? View.GONE : View.VISIBLE);
        adapter.setMembers(modelColls);
    }

    @Override
    protected void onMessage(Message msg) {
        if (msg.what == Msg.Business.BS_NEMO_CIRCLE_LOADED) {
            fillAdapter();
        }
    }
}
