/*
 * Lists the enterprise's department groups and opens one group's members when a row is tapped. The
 * list stays empty until onViewAndServiceReady fetches the data from the service and hands it to
 * the adapter. Taps on rows of view type 0 start EnterpriseContactGroupItemActivity with the
 * group's id and name. The screen closes on the home action or on an enterprise-contact reset
 * message.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.DepartmentContactAdapter;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.view.widget.SideBar;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseContactGroupActivity extends BaseMobileActivity {

    public static final String M_ENTERPRISE_CONTACT_GROUP_NAME = "m_enterprise_contact_group_name";
    public static final String M_ENTERPRISE_CONTACT_GROUP_ITEMS = "m_enterprise_contact_group_items";

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private DepartmentContactAdapter adapter;
    private MenuItem searchItem;
    private TextView contactTitle;
    /**
     * Starts empty and is replaced by the service's groups.
     */
    private List<AllDepartments.GroupsBean> contacts = new ArrayList<>();
    private IServiceAIDL serviceAIDL;
    private AllDepartments allDepartments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_contact_group);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar()!=null){
            getSupportActionBar().setElevation(0);
        }

        sideBar = (SideBar)findViewById(R.id.sidrbar);
        dialog = (TextView)findViewById(R.id.dialog);
        sortListView = (ListView)findViewById(R.id.sortlist);
        sortListView.setDividerHeight(0);
        adapter = new DepartmentContactAdapter(this);
        sortListView.setAdapter(adapter);
        getSupportActionBar().setTitle(R.string.enterprise_xiaoyu_group);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
                VdsAgent.onItemClick(this, adapterView, view, position, arg3);
                // Negative positions are ignored before the adapter is touched.
                if (position < 0)
                    return;
                // Only view type 0 rows are cast to GroupsBean; rows of any other type do nothing
                // on click.
                if (adapter.getItemViewType(position) == 0) {
                    AllDepartments.GroupsBean groupsBean = (AllDepartments.GroupsBean)adapter.getItem(position);
                    goEnterpriseItemDetail(groupsBean);
                }
            }
        });
    }

    /**
     * The receiver must read the id from "groupItemData" and the name from "groupName".
     */
    private void goEnterpriseItemDetail(AllDepartments.GroupsBean groupsBean) {
        Intent intent = new Intent(this, EnterpriseContactGroupItemActivity.class);
        intent.putExtra("groupItemData", groupsBean.getId());
        intent.putExtra("groupName", groupsBean.getName());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so the framework never handles a menu item itself; only home
     * has an effect.
     */
    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        onActionItemClicked(item.getItemId());
        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }

    public void onActionItemClicked(int id){
        if(id == android.R.id.home){
            finish();
        }
    }

    /**
     * A reset means the loaded groups are stale, so the screen closes rather than reloading.
     */
    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        case Msg.Business.BS_ENTERPRISE_CONTACT_RESET:
            finish();
            break;
        }

    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL serviceAIDL) {
        super.onViewAndServiceReady(serviceAIDL);
        try {
            this.serviceAIDL = serviceAIDL;
            // Loaded with the arguments 0, 0 and true. On a RemoteException the adapter keeps its
            // previous, initially empty, items.
            allDepartments = serviceAIDL.queryDepartmentData(0, 0, true);
            contacts = allDepartments.getGroups();
            adapter.updateItems(contacts, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
