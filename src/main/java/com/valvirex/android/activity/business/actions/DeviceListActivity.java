/*
 * Shows the user's devices in a list and opens a detail screen for the one tapped. The adapter
 * starts with an empty list and gets its data only when the base class hands over the service. A
 * tap reads the row's device from the adapter and passes it to DeviceDetailActivity as a
 * Parcelable extra under "m_device".
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.DeviceDetailActivity;
import com.valvirex.android.adapter.DeviceListAdapter;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.utils.AlertUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.service.IServiceAIDL;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseMobileActivity {
    private ListView deviceListView;
    private DeviceListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // An empty list keeps the screen blank until onViewAndServiceReady supplies the devices.
        List<UserDevice> deviceList = new ArrayList<>();
        adapter = new DeviceListAdapter(this, deviceList);
        deviceListView = (ListView) findViewById(R.id.device_list);
        deviceListView.setOnItemClickListener(itemClickListener);
        deviceListView.setAdapter(adapter);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL iServiceAIDL) {
        if (null != iServiceAIDL) {
            try {
                List<UserDevice> userDeviceList = iServiceAIDL.getDevicesForDeviceList();
                // With no devices a prompt is shown, but the empty list is still passed to the
                // adapter.
                if (userDeviceList.size() == 0) {
                    AlertUtil.toastText(R.string.prompt_have_no_nemo);
                }

                adapter.setData(userDeviceList);
            } catch (RemoteException e) {
                // IGNORE
            }
        }

    }

    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (position >= 0) {
                // The cast relies on the adapter holding UserDevice items; a null item is skipped,
                // so nothing is launched.
                UserDevice device = (UserDevice) adapter.getItem(position);
                if (device != null) {
                    Intent intent = new Intent(DeviceListActivity.this, DeviceDetailActivity.class);
                    // The cast selects the Parcelable overload of putExtra, so UserDevice must be
                    // Parcelable or this line throws ClassCastException.
                    intent.putExtra("m_device", (Parcelable) device);
                    DeviceListActivity.this.startActivity(intent);
                }
            }
        }
    };



}
