/*
 * Lists the wrapped devices reported by the background service. onCreate binds an adapter to an
 * empty list. Once the service is ready, a background task fetches the devices and hands them to
 * the adapter on the UI thread.
 */
package com.valvirex.android.activity.business;

import android.log.L;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.WrappedDeviceAdapter;
import com.valvirex.android.rest.model.WrappedDevice;

import java.util.ArrayList;
import java.util.List;

public class NemosActivity extends BaseMobileActivity {

    private static final String TAG = BaseMobileActivity.class.getSimpleName();
    private ListView nemos;
    private WrappedDeviceAdapter adapter;
    private List<WrappedDevice> wrappedDevices = new ArrayList<WrappedDevice>();

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nemos_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        nemos = (ListView) findViewById(R.id.nemo_list);
        adapter = new WrappedDeviceAdapter(this, wrappedDevices);
        nemos.setAdapter(adapter);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        // Fetching starts only once the service is ready, since doInBackground calls
        // getAIDLService.
        BuildDataTask buildDataTask = new BuildDataTask();
        buildDataTask.execute();
    }

    private  class BuildDataTask extends AsyncTask<Long, Integer, List<WrappedDevice>> {

        @Override
        protected List<WrappedDevice> doInBackground(Long... params) {
            List<WrappedDevice> devices = new ArrayList<WrappedDevice>();
            if (getAIDLService() == null) {
                return devices;
            }
            try {
                devices = getAIDLService().getWrappedDevices();
            } catch (RemoteException e) {
                e.printStackTrace();
                L.i(TAG, "get device failed");
            }
            return devices;
        }

        @Override
        protected void onPostExecute(List<WrappedDevice> wrappedDevices) {
            // The fetched list becomes the activity's list, and its first entry is dropped before
            // display; e.g. [A, B, C] shows B and C, while an empty list is passed on as is.
            NemosActivity.this.wrappedDevices = wrappedDevices;
            if (wrappedDevices.size() > 0) {
                wrappedDevices.remove(0);
            }
            L.i(TAG, "list size is " + wrappedDevices.size() + "list:" + wrappedDevices.toString());
            NemosActivity.this.adapter.setDevices(NemosActivity.this.wrappedDevices);
        }
    }
}
