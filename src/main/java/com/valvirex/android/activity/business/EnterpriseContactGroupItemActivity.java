/*
 * Shows the members of one enterprise contact group in a list and marks each member's online
 * state. The group id and title come from the launching intent. Once the base class reports that
 * the view and service are ready, members are fetched over the AIDL service and listed, and a
 * query is sent with their device ids. The reply arrives as a message on MyselfHandler, which
 * passes it to updateDevicesState to copy states onto matching members and refresh the adapter.
 * Tapping a member row opens the contact detail screen, and a reset message closes this screen.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.utils.SafeHandler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.DepartmentContactAdapter;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.Msg;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactGroupItemActivity extends BaseMobileActivity {
    private static final String TAG = EnterpriseContactGroupItemActivity.class.getSimpleName();
    private ListView sortListView;
    private DepartmentContactAdapter adapter;
    private IServiceAIDL serviceAIDL;
    private String groupId;
    private List<AllDepartments.GroupsBean> contacts = new ArrayList<>();
    /**
     * Stays null until onViewAndServiceReady fills it, and both queryContactOnline and
     * updateDevicesState return early while it is null or empty.
     */
    private List<DepartmentsMumber> departmentsMumberList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_contact_group);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
        sortListView = (ListView) findViewById(R.id.sortlist);

        sortListView.setDividerHeight(0);

        adapter = new DepartmentContactAdapter(this);
        sortListView.setAdapter(adapter);
        // Read here but only used later in onViewAndServiceReady, so the lookup relies on onCreate
        // having run first.
        groupId = getIntent().getStringExtra("groupItemData");
        String groupName = getIntent().getStringExtra("groupName");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(groupName);
        }
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                if (pos < 0) {
                    return;
                }

                // Only rows of view type 1 hold a member, so taps on rows of any other type do
                // nothing.
                switch (adapter.getItemViewType(pos)) {
                    case 1:
                        DepartmentsMumber departmentsMumber = (DepartmentsMumber) adapter
                                .getItem(pos);
                        if (departmentsMumber != null) {
                            goEnterpriseContactDetail(departmentsMumber);
                        }
                        break;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The cast needs DepartmentsMumber to be Parcelable, and the detail screen reads it back under
     * the same extra key.
     */
    private void goEnterpriseContactDetail(DepartmentsMumber departmentsMumber) {
        Intent detailIntent = new Intent(this,
                com.valvirex.android.activity.business.EnterpriseContactDetailActivity.class);
        detailIntent.putExtra("m_enterprise_contact",
                (Parcelable) departmentsMumber);
        startActivity(detailIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, even those onActionItemClicked ignores, and only the home
        // button acts, by closing the screen.
        onActionItemClicked(item.getItemId());
        return true;
    }

    public void onActionItemClicked(int itemId) {
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case Msg.Business.BS_ENTERPRISE_CONTACT_RESET:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        super.onViewAndServiceReady(aidlService);
        this.serviceAIDL = aidlService;
        try {
            departmentsMumberList = serviceAIDL.queryMembersByGroupId(groupId);
            queryContactOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Online-query replies tagged BS_QUERY_CONTACTONLINE_RESPONSE reach updateDevicesState
        // through the handler built here.
        return new Messenger(new MyselfHandler(this));
    }

    public void queryContactOnline(){
            try {
                if (departmentsMumberList == null || departmentsMumberList.size() <= 0) {
                    return;
                }
                // The members are shown before the online query, so the list still appears when
                // the service is missing or no device ids are found.
                adapter.updateItems(null, departmentsMumberList);
                if (getAIDLService() == null) {
                    return;
                }
                // The members' device ids are combined into one string; if that string is empty,
                // no query is sent.
                String uri = ContactUtils.getHardDeviceIds(departmentsMumberList);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (StringUtils.isEmpty(uri)) {
                    return;
                }
                getAIDLService().queryContactOnline(uri);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

    }

    public void updateDevicesState(Object obj){
        L.i(TAG,"updateDevicesState:obj="+obj);

        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse= (ContactOnlineResponse) obj;
            L.i(TAG,"updateDevicesState:contactOnlineResponse="+contactOnlineResponse);
            if(contactOnlineResponse==null){
                return;
            }

            List<ContactOnlineDevice> contactOnlineDevices = contactOnlineResponse.getPresenceInfoList();

            // With no reported devices or no members there is nothing to match, so the adapter is
            // not refreshed.
            if (contactOnlineDevices == null || contactOnlineDevices.size() == 0 || (departmentsMumberList == null || departmentsMumberList.size() == 0)) {
                return;
            }

            // Each reported device is compared with every member, for example 3 devices and 20
            // members give 60 comparisons. A member whose number equals a device id takes that
            // device's state, and devices with a null id never match.
            for (ContactOnlineDevice contactOnlineDevice : contactOnlineDevices) {
                for (DepartmentsMumber departmentsMumber : departmentsMumberList) {

                    if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(departmentsMumber.getNumber())) {
                        departmentsMumber.setState(contactOnlineDevice.getState());
                    }
                }
            }
        }
        // Runs even when obj is not a ContactOnlineResponse, redrawing the list with whatever
        // states the members already hold.
        adapter.updateItems(null, departmentsMumberList);
    }
    /**
     * Carries online-query replies from the service back to this activity and ignores every other
     * message type.
     */
    public static final class MyselfHandler extends
            SafeHandler<EnterpriseContactGroupItemActivity> {

        public MyselfHandler(EnterpriseContactGroupItemActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(EnterpriseContactGroupItemActivity activity,
                                  Message msg) {
            switch (msg.what) {
                case Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE:
                    activity.updateDevicesState(msg.obj);
                    break;
            }

        }
    }
}
