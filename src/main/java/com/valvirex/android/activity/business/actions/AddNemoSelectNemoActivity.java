/*
 * Lists the Nemo circles the login user can act for and, on a tap, opens the screen that connects
 * another Nemo to the chosen circle. The list starts empty. Once the bound service is ready,
 * loadNemoCircles fetches the user and all circles and hands the filtered list to the adapter. The
 * tap sends the circle's Nemo and id with the DEVICEID request type and the "nemoid" code type,
 * under the extra keys AddNemoByNemoIdActivity reads.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.NemoCircleAdapter2;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.rest.model.UserProfile;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class AddNemoSelectNemoActivity extends BaseMobileActivity {

    private static final String TAG = "AddNemoSelectNemoActivity";

    private ListView sortListView;
    private NemoCircleAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_nemo_select_nemo);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The adapter starts with an empty list so the view can be bound before the service is
        // available.
        List<NemoCircle> nemoCircles = new ArrayList<>();
        adapter = new NemoCircleAdapter2(this, nemoCircles);
        sortListView = (ListView)findViewById(R.id.nemo_circle_list);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reports the click to the instrumentation agent before handling it.
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                if (i >= 0) {
                    NemoCircle nemoCircle = (NemoCircle)adapter.getItem(i);
                    goNemoConnectNemoFromPlusActivity(nemoCircle);
                }
            }
        });
        sortListView.setAdapter(adapter);
    }
    private void goNemoConnectNemoFromPlusActivity(NemoCircle nemoCircle) {
        Intent intent = new Intent(this, NemoConnectNemoFromPlusActivity.class);
        intent.putExtra("m_requester_id", nemoCircle.getNemo().getId());
        intent.putExtra("m_request_type", Notification.NemoRequestType.DEVICEID.getType());
        intent.putExtra("m_circle_id", nemoCircle.getId());
        intent.putExtra("m_code_type", "nemoid");
        intent.putExtra("m_nemo_device", (Parcelable) nemoCircle.getNemo());
        startActivity(intent);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        loadNemoCircles();
    }

    /**
     * Keeps the circles the user manages, plus any circle where the user appears among its users
     * with the privacy flag set. A remote failure is logged and leaves the adapter with an empty
     * list.
     */
    private void loadNemoCircles() {
        List<NemoCircle> circles = new ArrayList<>();
        try {
            UserProfile profile = null;
            try {
                profile = getAIDLService().getLoginUser();
            } catch (RemoteException e1) {
                e1.printStackTrace();
                // The exception is rethrown so the outer catch skips the circle query.
                throw e1;
            }
            List<NemoCircle> list = getAIDLService().queryNemoCircle();
            if (list != null && !list.isEmpty()) {
                for (NemoCircle circle : list) {
                    if (circle.getManager().getId() == profile.getId()) {
                        circles.add(circle);
                    } else {
                        for (UserNemoCircle userNemoCircle : circle.getUsers()) {
                            if (userNemoCircle.getUser().getId() == profile.getId() && userNemoCircle.getPrivacy()) {
                                circles.add(circle);
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            L.e(TAG, e);
        }

        adapter.setCircles(circles);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        int id = item.getItemId();

        // Home closes the screen. Every item, handled or not, returns true.
        if (id == android.R.id.home) {
            finish();
        }

        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }
}
