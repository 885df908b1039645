/*
 * Shows one department of an organization contact directory: a breadcrumb row of the departments
 * walked through, and a list of its sub-departments followed by its members, which are loaded in
 * pages of 50 from the bound service. onCreate builds the breadcrumb from the department passed in
 * the intent, and the service-ready callback starts the first load through updataContactData.
 * Tapping a sub-department or an earlier crumb trims or extends the trail and reloads the list.
 * Reaching the bottom of the list fetches the next page. Each fetched page is appended, and its
 * members' device ids are sent in an online-state query whose reply comes back through the
 * Messenger handler and is written into the matching members.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactListAdapter;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends BaseMobileActivity implements View.OnClickListener {

    private IServiceAIDL serviceAIDL;
    private HorizontalScrollView horizontalScrollView;
    private ListView contactMemberList;
    /**
     * Every member loaded for the current department so far, page after page. The adapter is given
     * this accumulated list each time it is refreshed, and the list is cleared when a department
     * is loaded.
     */
    private List<DepartmentsMumber> departmentsMumberList = new ArrayList<>();
    private ContactListAdapter contactListAdapter;
    private AllDepartments.DepartmentsBean departmentsBean;
    /**
     * The page fetched most recently, kept until its online-state reply has been applied and then
     * set to null. Null means no page is pending. An empty list means the last fetch returned
     * nothing, which onScroll reads as the end of the data.
     */
    private List<DepartmentsMumber> scrollsMumberList;

    /**
     * page counts fetched pages from 0, and the offset sent is page * count, so page 2 asks for 50
     * members starting at offset 100.
     */
    private int page = 0, count =50;
    private LinearLayout dpartmentNameList, null_layout;
    /**
     * Breadcrumb trail: index 0 is the root entry named with the organization string, and the last
     * entry is the department on screen.
     */
    private List<AllDepartments.DepartmentsBean> dpments = new ArrayList<>();
    private int departmentBeanId;
    /**
     * Cleared while an online-state query for a new page is outstanding. This stops onScroll from
     * loading another page until updateDevicesState sets it again.
     */
    private boolean isCanNext = true;
    private static final String TAG = ContactListActivity.class.getSimpleName();
    private List<AllDepartments.DepartmentsBean> departments;
    private int firstVisibleItem;
    /**
     * Despite the name, this holds the exclusive end position of the visible rows, first plus
     * visible count, as onScroll stores it.
     */
    private int visibleItemCount;
    /**
     * Latch so that one arrival at the bottom triggers only one page load. It is reset once the
     * last row is no longer visible.
     */
    private boolean isLastVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contact_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        contactMemberList = (ListView) findViewById(R.id.contact_member_list);
        EditText textSearchKeyword = (EditText) findViewById(R.id.text_search_keyword);
        dpartmentNameList = (LinearLayout) findViewById(R.id.horizontal_view);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        null_layout = (LinearLayout) findViewById(R.id.null_layout);

        textSearchKeyword.setOnClickListener(this);
        // A local root crumb, separate from the field of the same name assigned just below. It
        // carries only a name, which onClick compares to decide whether to close the screen.
        AllDepartments.DepartmentsBean departmentsBean = new AllDepartments.DepartmentsBean();
        departmentsBean.setName(getResources().getString(R.string.jalrovik_text_organization));
        this.departmentsBean = getIntent().getParcelableExtra("departmentsBean");
        // Without a department there is nothing to show, so the screen closes before the list or
        // breadcrumb is set up.
        if (this.departmentsBean==null){
            finish();
            return;
        }

        departmentBeanId = this.departmentsBean.getId();
        dpments.add(0,departmentsBean);
        dpments.add(this.departmentsBean);
        getSupportActionBar().setTitle(this.departmentsBean.getName());
        contactMemberList.setOnItemClickListener(onItemClickListener);
        contactMemberList.setOnScrollListener(contactListViewScroll);
        contactListAdapter = new ContactListAdapter(this);
        contactMemberList.setAdapter(contactListAdapter);

        initDepartment();
    }

    /**
     * Rebuilds the breadcrumb row from dpments. Every crumb except the last gets an arrow, a click
     * listener and its bean as tag, so onClick can navigate back to it. The last crumb is the
     * current department; it is drawn in the muted color and is not clickable. The scroll to the
     * right edge is posted with a 100 ms delay so it runs after the new views are laid out,
     * keeping the current crumb in view.
     */
    private void initDepartment() {
        dpartmentNameList.removeAllViews();
        for (int i = 0; i <dpments.size() ; i++) {
            View view = View.inflate(this, R.layout.contact_dpment_item, null);
            TextView txtView = (TextView) view.findViewById(R.id.txt_dpname);
            ImageView contact_arrow = (ImageView) view.findViewById(R.id.contact_arrow);
            LinearLayout dpment_layout = (LinearLayout) view.findViewById(R.id.dpment_layout);
            if (i==dpments.size()-1){
                txtView.setTextColor(getResources().getColor(R.color.text_color_60393946));
                contact_arrow.setVisibility(View.GONE);
            }else {
                txtView.setTextColor(getResources().getColor(R.color.contact_text_color));
                contact_arrow.setVisibility(View.VISIBLE);
                dpment_layout.setOnClickListener(this);
                dpment_layout.setTag(dpments.get(i));
            }
            txtView.setText(dpments.get(i).getName());
            dpartmentNameList.addView(view);
        }
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);

    }

    /**
     * Makes dpbean the current department. A bean already in the trail cuts the trail back to just
     * before itself and is then re-added: with [Org, A, B, C], choosing B gives [Org, A] and then
     * [Org, A, B]. A bean not in the trail, such as a sub-department tapped in the list, is
     * appended. indexOf relies on the bean's equals.
     */
    private void onclickDepartment(AllDepartments.DepartmentsBean dpbean) {
        int i = dpments.indexOf(dpbean);
        if (i != -1) {
            // subList returns a view backed by the old list, so the add below writes through it
            // into that backing list.
            dpments = dpments.subList(0, i);
        }
        dpments.add(dpbean);

        setTitle(dpments.get(dpments.size()-1).getName());
        initDepartment();
        updataContactData(dpbean);
    }


    /**
     * Rows of view type 0 hold a sub-department bean and drill into it. Rows of type 1 hold a
     * member and open its detail screen. Other types are ignored.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (position < 0) {
                return;
            }
            int itemViewType = contactListAdapter.getItemViewType(position);
            switch (itemViewType) {
                case 0:
                    AllDepartments.DepartmentsBean dpbean = (AllDepartments.DepartmentsBean) contactListAdapter.getItem(position);
                    onclickDepartment(dpbean);
                    break;
                case 1:
                    DepartmentsMumber departmentsMumber = (DepartmentsMumber) contactListAdapter.getItem(position);
                    goEnterpriseContactDetail(departmentsMumber);
                    break;
            }
        }
    };

    private void goEnterpriseContactDetail(DepartmentsMumber item) {
        Intent i = new Intent(this, EnterpriseContactDetailActivity.class);
        i.putExtra("m_enterprise_contact", (Parcelable) item);
        startActivity(i);
    }

    /**
     * Loads the next page for the current department. page is pre-incremented before the offset is
     * computed, so from page 0 the request is count 50 at offset 50. The result replaces
     * scrollsMumberList and is appended through queryContactOnline. Does nothing until the service
     * is bound.
     */
    public void addDepartmentsMumberList() {
        if (getAIDLService() == null) {return;}
        try {
            L.i("AddDepartmentsMumberList：count："+count+"    page："+page);
            scrollsMumberList = getAIDLService().getDepartmentsMumberList("" + departmentBeanId, count, ++page * count);
            queryContactOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL serviceAIDL) {
        super.onViewAndServiceReady(serviceAIDL);

        this.serviceAIDL = serviceAIDL;
        updataContactData(departmentsBean);
    }

    @Override
    protected Messenger getMessenger() {
        // Replies from the service are delivered to this messenger. The handler routes
        // online-state responses to updateDevicesState.
        return new Messenger(new MyselfHandler(this));
    }

    public static final class MyselfHandler extends SafeHandler<ContactListActivity> {
        public MyselfHandler(ContactListActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(ContactListActivity ref, Message dlgMsg) {
            int i = dlgMsg.what;
            // online state result
            if (i == Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE) {
                ref.updateDevicesState(dlgMsg.obj);
            }
        }
    }

    /**
     * Loads one department: it resets paging, clears both member lists, and then asks the service
     * for the sub-departments one level below and the first page of members. When both come back
     * null or empty, the placeholder layout replaces the list. Otherwise the page goes through
     * queryContactOnline to be shown and queried for online state. Any exception is only printed,
     * and the lists stay cleared.
     */
    private void updataContactData(AllDepartments.DepartmentsBean departmentsBean) {
        page = 0;
        if (departmentsBean==null){return;}
        if (departmentsMumberList != null) {
            departmentsMumberList.clear();
        }
        //始终有数据更新的时候是  刷新 不是 追加。要先将 记录请掉。

        if (scrollsMumberList != null) {
            scrollsMumberList.clear();
        }

        try {
            departmentBeanId = departmentsBean.getId();
            departments = serviceAIDL.queryDepartmentData(departmentsBean.getLevel() + 1, departmentBeanId, false).getDepartments();

            scrollsMumberList = serviceAIDL.getDepartmentsMumberList(String.valueOf(departmentBeanId), count, page * count);
            if ((departments == null||departments.size()<=0)&&(scrollsMumberList == null||scrollsMumberList.size()<=0)){
                null_layout.setVisibility(View.VISIBLE);
                contactMemberList.setVisibility(View.GONE);
            }else {
                null_layout.setVisibility(View.GONE);
                contactMemberList.setVisibility(View.VISIBLE);
                queryContactOnline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends the pending page to the accumulated list and shows both lists before any service
     * call, so the rows appear even if no state query is sent. When the page's members yield
     * device ids, load-more is blocked and the query is sent, with the page left pending for
     * updateDevicesState. With no ids there is no reply to wait for, so load-more is re-enabled
     * and the page is dropped at once. With no pending page, the adapter is only refreshed, which
     * still shows the sub-departments.
     */
    public void queryContactOnline() {
        try {
            if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                departmentsMumberList.addAll(scrollsMumberList);
                contactListAdapter.setData(departments, departmentsMumberList);
                if (getAIDLService() == null) {return;}
                String uri = ContactUtils.getHardDeviceIds(scrollsMumberList);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    isCanNext = false;
                    getAIDLService().queryContactOnline(uri);
                } else {
                    isCanNext = true;
                    if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                        scrollsMumberList = null;
                    }
                }
            } else {
                contactListAdapter.setData(departments, departmentsMumberList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // A crumb whose name equals the organization string is taken as the root entry from
        // onCreate and closes this screen; because the match is by name, any crumb with that name
        // does the same. Other crumbs navigate back through onclickDepartment.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.text_search_keyword:
                Intent intent = new Intent(this, ContactSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.dpment_layout:
                AllDepartments.DepartmentsBean dpbean = (AllDepartments.DepartmentsBean) v.getTag();
                if (dpbean.getName().equals(getResources().getString(R.string.jalrovik_text_organization))){
                 finish();
                }else {
                    onclickDepartment(dpbean);
                }
                break;
        }
    }

    /**
     * Applies an online-state reply. If a page is still pending, the states are written into that
     * page's members, which are the same objects already appended to departmentsMumberList.
     * Otherwise only rows in the last visible range are updated. A device matches a member when
     * the device id equals the member number. Afterwards the page is released and the adapter
     * refreshed. A missing or empty presence list returns without refreshing the adapter or
     * touching isCanNext.
     */
    public void updateDevicesState(Object obj) {
        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) {
                return;
            }
            List<ContactOnlineDevice> presenceInfoList = contactOnlineResponse.getPresenceInfoList();
            if (presenceInfoList == null || presenceInfoList.size() == 0) {
                return;
            } else {
                for (ContactOnlineDevice contactOnlineDevice : presenceInfoList) {
                    if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                        addMoreListData(contactOnlineDevice);
                    } else {
                        refreshListData(contactOnlineDevice);
                    }
                }
                if (scrollsMumberList != null && scrollsMumberList.size()>0){
                    scrollsMumberList = null;
                }
            }
        }
        contactListAdapter.setData(departments, departmentsMumberList);
        isCanNext=true;
    }

    /**
     * Updates members from firstVisibleItem up to the stored end position. The guards keep subList
     * in bounds: with first 3, end 10 and 40 members, positions 3 to 9 are checked, while an end
     * past the list size skips the update.
     */
    private void refreshListData(ContactOnlineDevice contactOnlineDevice) {
        if (firstVisibleItem >= 0 && visibleItemCount > 0 &&
                firstVisibleItem < visibleItemCount &&
                visibleItemCount <= departmentsMumberList.size()) {
            List<DepartmentsMumber> subList = departmentsMumberList.subList(firstVisibleItem, visibleItemCount);
            for (DepartmentsMumber departmentsMumber : subList) {
                if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(departmentsMumber.getNumber())) {
                    departmentsMumber.setState(contactOnlineDevice.getState());
                }
            }
        }
    }

    /**
     * Scans only the pending page, matching on id and number in the same way as refreshListData.
     */
    private void addMoreListData(ContactOnlineDevice contactOnlineDevice) {
        for (DepartmentsMumber departmentsMumber : scrollsMumberList) {
            if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(departmentsMumber.getNumber())) {
                departmentsMumber.setState(contactOnlineDevice.getState());
            }
        }
    }

    AbsListView.OnScrollListener contactListViewScroll = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When scrolling stops, the visible rows are queried for online state. If no page is
            // pending, the reply updates that same range through refreshListData.
            if (scrollState == SCROLL_STATE_IDLE) {
                queryContactOnline(firstVisibleItem, visibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ContactListActivity.this.firstVisibleItem=firstVisibleItem;
            // Stores first plus visible count as an exclusive end. With first 5 and 8 visible it
            // stores 13, so the slice taken later is positions 5 to 12.
            ContactListActivity.this.visibleItemCount=firstVisibleItem + visibleItemCount;
            L.i("onScroll："+"firstVisibleItem："+firstVisibleItem+"    visibleItemCount："+visibleItemCount+"   totalItemCount："+totalItemCount);
            //滚动到底加载更多
            if (isCanNext&&totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
                // An empty pending list means the last fetch found no more members, so no further
                // page is requested.
                if (scrollsMumberList != null && scrollsMumberList.size() == 0) {
                    isLastVisible=true;
                    return;
                }
                if (getAIDLService() == null ||isLastVisible) {
                    return;
                }
                // Set before the request so that repeated onScroll calls at the same bottom
                // position do not load again.
                isLastVisible=true;
                addDepartmentsMumberList();
            }else {
                isLastVisible=false;
            }
        }
    };

    /**
     * Sends an online-state query for the accumulated members in the given slice; the second
     * argument is an exclusive end position, as onScroll stores it. Both values are also saved, so
     * refreshListData later updates the same range that the query covered.
     */
    public void queryContactOnline(int firstVisibleItem, int visibleItemCount) {
        try {
            this.firstVisibleItem =  firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            if (getAIDLService() == null) {return;}
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            if (firstVisibleItem >= 0 && visibleItemCount <= departmentsMumberList.size() &&
                    visibleItemCount > 0) {
                // The slice ends, exclusive, at the end. For example, first 2 and end 9 gives
                // positions 2 through 8.
                List<DepartmentsMumber> subList = departmentsMumberList.subList(firstVisibleItem, visibleItemCount);
                String uri = ContactUtils.getHardDeviceIds(subList);
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
