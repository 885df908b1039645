/*
 * Shows one level of an enterprise organization tree for picking call participants: a breadcrumb
 * row of the departments entered so far, and a list of the current department's sub-departments
 * and members. initDepartment builds the views and seeds the breadcrumb, and setIServiceAIDL then
 * starts the first load through the service. Members arrive in pages of pageSize; each page is
 * appended to contactList, and its hardware devices are sent for an online-state query whose
 * answer comes back through updateDevicesState. Tapping a department row or an earlier breadcrumb
 * reloads through loadDepartment, while tapping a member toggles it and reports its first device
 * to the selection listener.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.utils.CommonUtils2;
import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本篮子数据 根据公司列表
 * 以及对公司人和设备列表的刷新 status
 */

public class AddMoreDepartmentView extends RelativeLayout implements View.OnClickListener {

    public static final String TAG = "AddMoreDepartmentView";

    /**
     * Id of the department whose members are being paged; loadDepartment sets it and loadNextPage
     * reuses it for every later page.
     */
    private int departmentId;
    // 部门列表
    private List<AllDepartments.DepartmentsBean> departments;
    // 人员列表
    private List<DepartmentsMumber> contacts;

    private EnterpriseContactAdapter adapter;
    private IServiceAIDL service;
    /**
     * Every member loaded so far for the current department, in page order; cleared on each
     * department load and handed to the adapter together with departments, while contacts holds
     * only the latest page until its online state has been applied.
     */
    private List<DepartmentsMumber> contactList = new ArrayList<>();
    //当前的部门
    private AllDepartments.DepartmentsBean currentDepartment;

    //可见item数量
    private int visibleCount;
    /**
     * Together with visibleCount, the window of list rows last reported by scrolling;
     * updateVisibleDevice only touches members inside this window.
     */
    private int firstVisible;

    private Context context;
    private View rootView;
    private ListView listView;

    //组织结构部门列表
    private List<AllDepartments.DepartmentsBean> departmentStack = new ArrayList<>();
    /**
     * Holds one inflated crumb view per departmentStack entry and is rebuilt from scratch by
     * refreshBreadcrumbs.
     */
    private LinearLayout breadcrumbContainer;
    private HorizontalScrollView breadcrumbScroll;


    private LinearLayout emptyLayout;

    /**
     * Root crumb carrying only the organization label; onClick recognizes it by that label and
     * returns to the contact view instead of loading a department.
     */
    private AllDepartments.DepartmentsBean organizationItem;
    private BackToContactCallback backCallback;
    private boolean showCheckbox;
    //选中监听
    private AddMoreAdapter.ContactSelectionListener selectionListener;


    public AddMoreDepartmentView(Context context) {
        super(context);
        this.context = context;
    }

    public AddMoreDepartmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AddMoreDepartmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setBackToContactView(BackToContactCallback backCallback){
        this.backCallback = backCallback;
    }

    /**
     * Inflates the layout into this view, resets the breadcrumb to the organization crumb followed
     * by the given department, and installs the list listeners and a new adapter. No data is
     * loaded here; members appear once setIServiceAIDL runs. With a null department the listeners,
     * adapter and breadcrumbs stay unset, so setModelList and addModel then do nothing.
     */
    public void initDepartment(AllDepartments.DepartmentsBean departmentsBean) {
        rootView = View.inflate(context, R.layout.activity_contact_addmore_list, this);
        listView = (ListView) findViewById(R.id.contact_member_list);
        breadcrumbContainer = (LinearLayout) rootView.findViewById(R.id.horizontal_view);
        breadcrumbScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.null_layout);

        // Clearing lets the view be initialized again without keeping crumbs from an earlier
        // department.
        if (departmentStack != null && departmentStack.size() > 0) {
            departmentStack.clear();
        }

        if (departmentsBean != null) {
            currentDepartment = departmentsBean;
            organizationItem = new AllDepartments.DepartmentsBean();
            organizationItem.setName(getResources().getString(R.string.jalrovik_text_organization));
            departmentId = departmentsBean.getId();

            departmentStack.add(0, organizationItem);
            departmentStack.add(departmentsBean);

            //监听事件
            listView.setOnItemClickListener(itemClickListener);

            //监听滑动
            listView.setOnScrollListener(scrollListener);

            adapter = new EnterpriseContactAdapter(context);
            // The row click listener reads the department from the clicked view's tag and flips
            // its checked flag, and it is installed only when showCheckbox is set.
            if (showCheckbox) {
                adapter.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) v.getTag();
                        if (department != null) {
                            department.setChecked(!department.isChecked());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            listView.setAdapter(adapter);
            refreshBreadcrumbs();
        }
    }

    //设置初值
    public void setModelList(ArrayList<AddMoreDataModel> addMoreDeviceList){
       // Both this method and addModel delegate to the adapter and are ignored until
       // initDepartment has created it.
       if(adapter != null)
           adapter.resetCallState(addMoreDeviceList);
     }

     //添加信息项
    public void addModel(AddMoreDataModel addMoreDataModel){
       if(adapter != null)
           adapter.uncheckDevice(addMoreDataModel);
     }


    /**
     * Every crumb except the last gets an arrow, a click handler and its department as tag; the
     * last one is the current department and is not clickable. The scroll to the right end is
     * posted 100 ms later so that the newest crumb ends up in view.
     */
    private void refreshBreadcrumbs() {
        breadcrumbContainer.removeAllViews();
        for (int i = 0; i < departmentStack.size(); i++) {
            View view = View.inflate(context, R.layout.contact_dpment_item, null);
            TextView txt_dpname = (TextView) view.findViewById(R.id.txt_dpname);
            ImageView contact_arrow = (ImageView) view.findViewById(R.id.contact_arrow);
            LinearLayout dpment_layout = (LinearLayout) view.findViewById(R.id.dpment_layout);

            if (i == departmentStack.size() - 1) {
                txt_dpname.setTextColor(getResources().getColor(R.color.text_color_60393946));
                contact_arrow.setVisibility(View.GONE);
            } else {
                txt_dpname.setTextColor(getResources().getColor(R.color.contact_text_color));
                contact_arrow.setVisibility(View.VISIBLE);
                dpment_layout.setOnClickListener(this);
                dpment_layout.setTag(departmentStack.get(i));
            }
            txt_dpname.setText(departmentStack.get(i).getName());
            breadcrumbContainer.addView(view);

        }
        breadcrumbScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                breadcrumbScroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);


    }



    public void setContactSelectionListener(AddMoreAdapter.ContactSelectionListener listener) {
        selectionListener = listener;
    }

    // 转换成 AddMoreDataModel
    public AddMoreDataModel toAddMoreDataModel(DepartmentsMumber contact) {
        // Builds a selected participant model from a member's device record, or returns null for
        // null input, which the item click passes when the member has no device. Client type 0 is
        // treated as a user and dials the phone number; any other type is kept as the device type
        // and dials getNumber. An id that cannot be parsed becomes -1.
        if (contact == null) {
            return null;
        }

        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);

        if (contact.getClientType() == 0) {
            model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_USER);

            model.setRemoteUrl(contact.getCallUri());
            model.setDialNumber(contact.getPhone());
            model.setDeviceId(CommonUtils2.toLongOrDefault(contact.getId(), -1L));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());

        } else {
            model.setRemoteUrl(contact.getCallUri());
            model.setDeviceType(contact.getClientType());
            model.setDialNumber(contact.getNumber());
            model.setDeviceId(CommonUtils2.toLongOrDefault(contact.getId(), -1L));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        }
        model.setOriginDeviceType(contact.getClientType());

        return model;
    }



    /**
     * Moves the breadcrumb to the department: if it is already on the stack, it and every crumb
     * after it are dropped before it is appended again, and then the list is reloaded. For [Org,
     * A, B, C], entering B finds index 2, keeps [Org, A] and ends as [Org, A, B]; a new
     * sub-department is simply appended.
     */
    private void enterDepartment(AllDepartments.DepartmentsBean department) {
        int index = departmentStack.indexOf(department);
        if (index != -1) {
            departmentStack = departmentStack.subList(0, index);
        }
        departmentStack.add(department);
        refreshBreadcrumbs();
        loadDepartment(department);

    }

    /**
     * Stores the service and loads currentDepartment; loading uses the views created by
     * initDepartment and returns at once while no department has been set.
     */
    public void setIServiceAIDL(IServiceAIDL serviceAIDL) {
        this.service = serviceAIDL;
        loadDepartment(currentDepartment);
    }

    private void loadDepartment(AllDepartments.DepartmentsBean department) {

        // Paging restarts, so the first member query of a department always uses offset 0.
        pageIndex = 0;
        if (department == null) return;
        // 每次重新加载 都要 清空列表
        if (contactList != null) {
            contactList.clear();
        }
        try {
            if (service != null) {
                departmentId = department.getId();
                // Sub-departments are requested one level below this department, and the first
                // member page follows at offset pageIndex * pageSize.
                departments = service.queryDepartmentData(department.getLevel() + 1, departmentId, false).getDepartments();
                contacts = service.getDepartmentsMumberList(String.valueOf(departmentId), pageSize, pageIndex * pageSize);
                // The empty layout is shown only when both the sub-department list and the member
                // page are empty, and refreshList is skipped in that case.
                if ((departments != null && departments.size() > 0) || (contacts != null && contacts.size() > 0)) {
                    emptyLayout.setVisibility(GONE);
                    listView.setVisibility(VISIBLE);
                    refreshList();

                } else {
                    emptyLayout.setVisibility(VISIBLE);
                    listView.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the list is refreshed with the cleared members.
            e.printStackTrace();
            adapter.updateData(contactList, departments);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_search_keyword:
                //搜索
                break;
            case R.id.dpment_layout:
                AllDepartments.DepartmentsBean bean = (AllDepartments.DepartmentsBean) v.getTag();
                // The organization crumb is recognized by its label text and hands control back
                // through backCallback instead of loading a department.
                if (bean.getName().equals(getResources().getString(R.string.jalrovik_text_organization))) {
                    backCallback.onBackToContact();
                } else {
                    enterDepartment(bean);
                }

                break;
            default:
                break;
        }
    }

    private int pageIndex = 0;
    private int pageSize = 50;

    /**
     * False while a page load or an online-state subscription is pending. onScroll ignores events
     * until updateDevicesState, an empty page, a failed page load or a failed subscription sets it back.
     */
    private boolean canLoad = true;

    /**
     * Appends the page held in contacts to contactList, refreshes the adapter, then asks the
     * service for the online state of that page's hardware devices. When the page has no such
     * devices it is cleared at once, so later responses in updateDevicesState go to the visible
     * window. A null or empty page only refreshes the adapter.
     */
    public synchronized void refreshList() {

        try {

            if (contacts != null && contacts.size() > 0) {
                contactList.addAll(contacts);
                adapter.updateData(contactList, departments);

                if (service == null) return;

                String uri = ContactUtils.getHardDeviceIds(contacts);
                L.i(TAG, "queryContactOnline:uri:" + uri);

                if (!StringUtils.isEmpty(uri)) {
                    canLoad = false;
                    service.queryContactOnline(uri, TAG);
                } else {
                    if (contacts != null && contacts.size() > 0) {
                        contacts.clear();
                    }
                    canLoad = true;
                }

            } else {
                adapter.updateData(contactList, departments);
            }


        } catch (RemoteException e) {
            e.printStackTrace();
            canLoad = true;
        }

    }


    /**
     * While contacts still holds the page sent from refreshList, states go to that page's members,
     * which are the same objects that addAll put into contactList; otherwise only rows in the
     * visible window are updated. The page is then cleared so that later responses, such as those
     * for queryVisibleDevices, take the visible-window path. Loading is re-enabled even when the
     * object is not a ContactOnlineResponse.
     */
    public void updateDevicesState(Object object) {
        L.i(TAG, "updateDevicesState:obj=" + object);
        if (object instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) object;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) return;

            List<ContactOnlineDevice> presenceInfoList = contactOnlineResponse.getPresenceInfoList();
            if (presenceInfoList == null) presenceInfoList = new ArrayList<>();

            for (ContactOnlineDevice contactOnlineDevice : presenceInfoList) {

                if (contacts != null && contacts.size() > 0) {
                    updateDevice(contactOnlineDevice);
                } else {
                    updateVisibleDevice(contactOnlineDevice);
                }

            }

            if (contacts != null && contacts.size() > 0) {
                contacts.clear();
            }
        }
        if (contacts != null) {
            adapter.updateData(contactList, departments);
        }
        canLoad = true;
    }

    private void updateVisibleDevice(ContactOnlineDevice contactOnlineDevice) {
        // These guards keep the subList range inside contactList. visibleCount is a count, so the
        // exclusive end index is firstVisible + visibleCount.
        if (firstVisible >= 0 && visibleCount > 0 && firstVisible + visibleCount <= contactList.size()) {
            List<DepartmentsMumber> visibleContacts = contactList.subList(firstVisible, firstVisible + visibleCount);
            for (DepartmentsMumber contact : visibleContacts) {
                // A device matches a member when its id equals the member's number, so several
                // members sharing a number all receive the same state.
                if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(contact.getNumber())) {
                    contact.setState(contactOnlineDevice.getState());
                }
            }
        }
    }

    private void updateDevice(ContactOnlineDevice contactOnlineDevice) {
        for (DepartmentsMumber contact : contacts) {
            if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(contact.getNumber())) {
                contact.setState(contactOnlineDevice.getState());
            }
        }
    }

    // 查询可见联系人的在线状态
    public void queryVisibleDevices(int firstVisibleItem, int visibleItemCount) {

        // The second argument is used as an exclusive end index rather than a count:
        // onScrollStateChanged passes firstVisible + visibleCount, and subtracting
        // firstVisibleItem recovers the count. With first row 10 and 8 rows visible it receives
        // 18, stores visibleCount 8 and queries subList(10, 18).
        try {
            firstVisible = firstVisibleItem;
            visibleCount = visibleItemCount - firstVisibleItem;

            if (service == null) return;
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            // The range is checked against contactList first because subList throws when the end
            // index passes the list size.
            if (firstVisibleItem >= 0 && visibleItemCount <= contactList.size() && visibleItemCount > 0) {
                List<DepartmentsMumber> visibleContacts = contactList.subList(firstVisibleItem, visibleItemCount);
                String uri = ContactUtils.getHardDeviceIds(visibleContacts);
                if (!StringUtils.isEmpty(uri)) {
                    service.queryContactOnline(uri);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A department row opens that department. A member row flips its checked flag and redraws,
     * stopping there if the member is in a call. Otherwise the member's devices are fetched, and
     * the first one (or null if there is none or the fetch fails) is converted and passed to
     * selectContact or unSelectContact according to the new checked state.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0) return;
            int itemViewType = adapter.getItemViewType(position);
            switch (itemViewType) {
                case EnterpriseContactAdapter.TYPE_DEPARTMENT: // 部门
                    AllDepartments.DepartmentsBean department = (AllDepartments.DepartmentsBean) adapter.getItem(position);
                    //进入下一级部门
                    enterDepartment(department);
                    break;
                case EnterpriseContactAdapter.TYPE_MEMBER: // 人员
                    DepartmentsMumber departmentsMumber = (DepartmentsMumber) adapter.getItem(position);
                    departmentsMumber.setChecked(!departmentsMumber.isChecked());
                    adapter.notifyDataSetChanged();
                    if (departmentsMumber.isInCall()) {
                        break;
                    }

                    List<DepartmentsMumber> memberDevices = null;
                    try {
                        memberDevices = service.queryMembersByMemberId(departmentsMumber.getId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    DepartmentsMumber departmentsMumberDevice = null;
                    if (memberDevices != null && memberDevices.size() != 0) {
                        departmentsMumberDevice = memberDevices.get(0);
                    }

                    if (departmentsMumber.isChecked()) {
                        if (selectionListener != null) {
                           selectionListener.selectContact(toAddMoreDataModel(departmentsMumberDevice));
                        }
                    } else {
                        if (selectionListener != null) {
                            selectionListener.unSelectContact(toAddMoreDataModel(departmentsMumberDevice));
                        }
                    }
                    break;
                default:
                    break;
            }


        }
    };


    public interface BackToContactCallback{
        void onBackToContact();
    }


    /**
     * When scrolling stops, the stored window is queried for online state. onScroll records the
     * window and fetches the next page once the last row is visible; loadingMore allows this only
     * once per arrival at the bottom and is reset when the last row leaves view, while canLoad
     * blocks it during a pending load or query.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                queryVisibleDevices(firstVisible, firstVisible + visibleCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!canLoad) return;


            firstVisible = firstVisibleItem;
            visibleCount = visibleItemCount;
            // For 120 rows with row 112 first and 8 rows visible, 112 + 8 == 120 triggers the next
            // page.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
              if (service != null && contactList != null) {
                    if (!loadingMore) {
                        loadingMore = true;
                        canLoad = false;
                        loadNextPage();
                    }
                }
            } else {
                 loadingMore = false;
            }
        }
    };

    private boolean loadingMore;


    /**
     * Advances the page and fetches the next pageSize members at offset pageIndex * pageSize; with
     * pageSize 50, the second call after a department load asks for offset 100. A non-empty page
     * goes through refreshList, while an empty page or a remote failure re-enables scroll loading
     * and leaves pageIndex advanced.
     */
    public void loadNextPage() {
        if (service == null) return;
        try {
            pageIndex++;
            contacts = service.getDepartmentsMumberList(String.valueOf(departmentId), pageSize, pageIndex * pageSize);
            if (contacts != null && contacts.size() > 0) {
                refreshList();
            } else {
                adapter.updateData(contactList, departments);
                canLoad = true;
            }


        } catch (RemoteException e) {
            e.printStackTrace();
            canLoad = true;
        }
    }





}
