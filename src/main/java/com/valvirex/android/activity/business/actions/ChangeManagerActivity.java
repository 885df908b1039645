/*
 * Lists the members of the circle tied to one device and lets the user hand that device's manager
 * role to a chosen member. The device id comes from the launching intent, and the member list is
 * filled once the base class delivers the service. Tapping a row marks it as the only selected one
 * and opens a confirm/cancel prompt. Confirming asks the service to change the manager, and the
 * outcome arrives later as a message in onMessage. The activity-owned list is shared by the
 * adapter and both dialog callbacks, which clear the selection when the user cancels or the remote
 * call fails.
 */
package com.valvirex.android.activity.business.actions;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.CircleManagerAdapter;
import com.valvirex.android.model.WrappedUserNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.service.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

public class ChangeManagerActivity extends BaseMobileActivity {
    private CircleManagerAdapter adapter;
    /**
     * Owned by the activity and handed to the adapter once; onViewAndServiceReady refills this
     * same instance, and each wrapped item carries its own selected flag.
     */
    private List<WrappedUserNemoCircle> list = new ArrayList<>();
    private ListView listView;
    private long deviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_manager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Falls back to 0 when the extra is absent, and that 0 is then used for both the circle
        // query and the manager change.
        deviceId = getIntent().getLongExtra("key_device_id",0L);
        adapter = new CircleManagerAdapter(this, list);
        listView = (ListView) findViewById(R.id.members_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Leaves exactly one item selected: with three rows and a tap at position 1, the
                // flags become false, true, false.
                if (position >=0) {
                    for(int i = 0; i < list.size(); i++) {
                        if (position == i) {
                            list.get(i).setSelected(true);
                        } else {
                            list.get(i).setSelected(false);
                        }
                    }
                    // Redraws before the prompt opens, so the highlighted row stays visible while
                    // the user decides.
                    adapter.notifyDataSetChanged();

                    confirmChangeManager(list.get(position).getUserNemoCircle());
                }
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * The first callback is the confirm button and the second is cancel; the prompt text includes
     * the chosen member's display name.
     */
    private void confirmChangeManager(final UserNemoCircle circle) {
        NemoPromptDialog.newInstance(getSupportFragmentManager(), new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                try {
                    // Only a RemoteException is handled here; the result code of the change is
                    // handled in onMessage.
                    getAIDLService().changeManager(deviceId, circle.getUser().getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    AlertUtil.toastText(R.string.change_manager_result_fail);
                    for (WrappedUserNemoCircle uc : list) {
                        uc.setSelected(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                // On cancel, every selection flag is cleared so no row stays highlighted.
                for(WrappedUserNemoCircle uc : list) {
                    if(uc.isSelected()) {
                        uc.setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } , getString(R.string.dialog_alert_title), getString(R.string.change_manager_prompt, circle.getUser().getDisplayName()), R.string.sure, R.string.action_cancel);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL iServiceAIDL) {
        NemoCircle circle = null;
        try {
            circle = iServiceAIDL.queryNemoCircleByDeviceId(deviceId);
            // With no circle the screen closes; the later null check also stops a RemoteException
            // from reaching the list-building code.
            if(circle == null){
                finish();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (circle == null) {
            return;
        }
        // Rebuilds the list in place and skips null members, so the adapter's list and this field
        // stay the same object.
        list.clear();
        for (UserNemoCircle uc : circle.getUsers()) {
            if (uc != null) {
                list.add(new WrappedUserNemoCircle(uc));
            }
        }
        adapter.updateCircles(list);
    }

    @Override
    public void onMessage(Message msg) {
        // 4125: result of the manager change request
        if (msg.what == Msg.Business.BS_CHANGE_MANAGER_RESULT){
            // A 200 code leaves for the main screen; any other code only shows the failure toast.
            if(msg.arg1 == 200){
                goMainActivity();
            } else {
                AlertUtil.toastText(R.string.change_manager_result_fail);
            }
        }
    }

}
