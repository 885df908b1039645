/*
 * Shows an enterprise's departments and members in a paged list so the user can pick people or
 * devices to add to a call, and reports each pick to the registered listeners. Once the service
 * connects, loadDepartments fetches the top department, its sub-departments and the first page of
 * members, and scrolling to the end fetches later pages through loadNextPage. Each page is
 * appended to contacts, and its hardware ids are sent to queryContactOnline. The reply comes back
 * through SyncHandler to dispatchMessage, which copies presence states onto the contacts and sets
 * loadFinished again. The department rows and the group header open AddMoreDepartmentView or
 * AddMoreGroupView over the list, and their back callbacks restore it.
 */
package com.valvirex.android.activity.call.addmore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.utils.CommonUtils2;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.fragment.FragmentPageListener;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.SDKLayoutInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the back callbacks of the department and group views, AddMoreListener for selection
 * changes made elsewhere, and FragmentPageListener so that switching to this page starts a contact
 * sync.
 */
@SuppressLint("ValidFragment")
public class CallEnterpriseContactFragment extends BaseFragment implements AddMoreDepartmentView.BackToContactCallback,
        AddMoreGroupView.BackListener,AddMoreListener,FragmentPageListener {

    /**
     * Row view types as returned by EnterpriseContactAdapter.getItemViewType; onItemClick switches
     * on them, so they must match the adapter's numbering.
     */
    private static final int TYPE_DEPARTMENT = 0 ;
    private static final int TYPE_MEMBER = 1 ;
    /**
     * Sub-departments of currentDepartment, shown as rows before the members; replaced on each
     * loadDepartments, and its size is part of the offset used to map list positions to contacts
     * indices.
     */
    private List<AllDepartments.DepartmentsBean> departments = null;
    /**
     * All member rows loaded so far for currentDepartment, in page order; each page from
     * pageContacts is appended here by reference, so both lists share the same row objects.
     */
    private List<DepartmentsMumber> contacts = new ArrayList<>();
    private String TAG = CallEnterpriseContactFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach; SyncHandler drops every message while it is false.
     */
    private boolean attached = false ;
    /**
     * Kept from onServiceConnected; loadDepartments and the click handlers use this copy, while
     * paging and presence queries ask getAIDLService each time.
     */
    private IServiceAIDL service;
    private EnterpriseContactAdapter contactAdapter;
    private ListView contactListView;
    private EditText searchEditText;
    private View rootView;
    private TextView enterpriseNameView;
    /**
     * Receives service replies on the Messenger built in getMessenger; SafeHandler passes the
     * fragment in as the first handleMessage argument.
     */
    private final class SyncHandler extends SafeHandler {

        private SyncHandler(CallEnterpriseContactFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Object o, Message msg) {
            handleSyncMessage((CallEnterpriseContactFragment) o, msg);
        }

        public void handleSyncMessage(CallEnterpriseContactFragment fragment, Message msg) {
            // Messages can still arrive after onDetach; ignoring them keeps loadDepartments and
            // showEmptyView from touching the views of a detached fragment.
            if (!fragment.attached) {
                return ;
            }
            L.i(TAG, "on sync CallEnterpriseContactFragment handleMessage : msg.what:" + msg.what);
            switch (msg.what) {
                case Msg.Business.BS_ENTERPRISE_CONTACT_RESPONSE:
                case Msg.Business.BS_ENTERPRISE_CONTACT_RESET:
                    // A fresh or reset contact set rebuilds the whole list from page zero.
                    loadDepartments();
                    L.i(TAG, "on sync CallEnterpriseContactFragment response, update data");
                    break;
                case Msg.Business.BS_DELETE_ENTERPRIS:
                    // With the enterprise gone, both model lists are emptied before the empty view
                    // replaces the list.
                    if (enterpriseContacts != null) {
                        enterpriseContacts.clear();
                    }
                    if (contacts != null) {
                        contacts.clear();
                    }
                    showEmptyView();
                    break;
                case Msg.Business.BS_INSTERT_CONTACT_DATA_TODB:
                    loadDepartments();
                    break;
                case Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE:
                    // Presence replies are routed by the label in their data bundle; see
                    // dispatchMessage.
                    fragment.dispatchMessage(msg);
                    break;
            }
        }
    }


    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
        // A null service leaves the list empty; loading starts only once a connection is
        // available.
        if(service != null) {
            this.service = service;
            loadDepartments();
        }
    }

    public ImageLoader imageLoader;
    private LinearLayout searchLayout;
    private RelativeLayout emptyEnterpriseView;
    private FrameLayout hasEnterpriseView;
    /**
     * False while a presence query for a freshly appended page is in flight; onScroll does no
     * paging until dispatchMessage, or an empty or failed load, sets it back to true.
     */
    private boolean loadFinished = true;
    /**
     * Last first visible list position from the scroll callbacks; with visibleCount it chooses
     * which contacts get presence updates.
     */
    private int firstVisibleIndex;
    /**
     * Visible row count from onScroll, but queryVisibleOnlineState stores its second argument
     * here, which is an end position when onScrollStateChanged calls it.
     */
    private int visibleCount;
    /**
     * Zero-based number of the last page fetched; loadNextPage pre-increments it, so with pageSize
     * 50 the second page starts at offset 1 * 50 = 50.
     */
    private int pageIndex;
    private int pageSize=50;
    /**
     * Set when a next page is requested at the bottom and cleared once the last row leaves the
     * screen, so one arrival at the end triggers one fetch.
     */
    private boolean loadingMore;
    private AddMoreSearchView searchView;
    private AddMoreDepartmentView departmentView;
    private AddMoreGroupView groupView;
    /**
     * The most recently fetched page, waiting for its presence reply; while it is non-empty,
     * dispatchMessage applies states to these rows instead of the visible range.
     */
    private List<DepartmentsMumber> pageContacts;
    private AllDepartments allDepartments;
    /**
     * First top-level department from queryDepartmentData; null until loaded, and onScroll does no
     * paging while it is null.
     */
    private AllDepartments.DepartmentsBean currentDepartment;

    private AddMoreAdapter.ContactSelectionListener contactSelectionListener;
    private SearchCallback searchCallback;

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }


    /**
     * Handed to the department and group views when they open, and told about member toggles in
     * this list.
     */
    public void setContactSelectionListener2(AddMoreAdapter.ContactSelectionListener contactSelectionListener) {
        this.contactSelectionListener = contactSelectionListener;
    }


    @Override
    public void onAddMore(AddMoreDataModel addMoreDataModel) {
        // Unchecks the first contact whose id equals the device id as text, e.g. device id 1024
        // matches id "1024"; later duplicates are left unchanged.
        if (contacts == null) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            DepartmentsMumber contact = contacts.get(i);
            if (contact.getId().equals(String.valueOf(addMoreDataModel.getDeviceId()))) {
                contact.setChecked(false);
                break;
            }
        }
        if (departmentView != null) {
            departmentView.addModel(addMoreDataModel);
        }
        if (groupView != null) {
            groupView.addItem(addMoreDataModel);
        }
        // contactAdapter is created in onCreateView, so this method expects the view to exist.
        contactAdapter.notifyDataSetChanged();

    }

    @Override
    public void onRemoveMore(AddMoreDataModel addMoreDataModel) {
        // Matches by dial number: user entries compare the user's phone only when the model is of
        // user type, device entries compare the device number, and each match is marked checked.
        for (int i = 0; i < enterpriseContacts.size(); i++) {
            EnterpriseContact enterpriseContact = enterpriseContacts.get(i);
            if (enterpriseContact.isEnterpriseContactUser()) {
                if (addMoreDataModel.getDeviceType() == AddMoreDataModel.ADD_MORE_TYPE_USER) {
                    if (enterpriseContact.getUser().getPhone().equals(addMoreDataModel.getDialNumber())) {
                        enterpriseContact.setChecked(true);
                    }
                }
            } else if (enterpriseContact.isEnterpriseContactNemo()) {
                if (enterpriseContact.getNemo().getNumber().equals(addMoreDataModel.getDialNumber())) {
                    enterpriseContact.setChecked(true);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
    }


    /**
     * reload contact data
     */
    public void reloadContactData() {
        L.i(TAG, "reload contact data");
        try {
            IServiceAIDL service = getAIDLService();
            // Does nothing when no service is bound; a RemoteException is only logged.
            if (service == null) return;
            service.syncEnterpriseContact();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void onContactsUpdated(
     ArrayList<EnterpriseContact> currentContactList) {

    }

    @Override
    protected Messenger getMessenger() {
        // Each call wraps a new SyncHandler around this fragment, so every returned Messenger
        // delivers to the same handling code.
        return new Messenger(new SyncHandler(this));
    }

    @Override
    public void onBackToContact() {
        // Does nothing before onCreateView has set both views.
        if (departmentView != null && contactListView != null) {
            departmentView.setVisibility(View.INVISIBLE);
            contactListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackToContacts() {
        if (groupView != null && contactListView != null) {
            groupView.setVisibility(View.INVISIBLE);
            contactListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the current call selection to the adapter and to both overlay views so their checked
     * states agree; views not yet created are skipped.
     */
    public void updateSelectedContacts(ArrayList<AddMoreDataModel> addMoreList) {
        if (contactAdapter != null) {
            contactAdapter.resetCallState(addMoreList);
        }
        if(departmentView != null) {
            departmentView.setModelList(addMoreList);
        }
        if(groupView != null) {
            groupView.setItems(addMoreList);
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event){
        // Returning false leaves every key event to the host.
        return false ;
    }


    /**
     * Synchronized on the fragment so that concurrent calls cannot append pages at the same time.
     * Appends the pending page to contacts, refreshes the adapter, then asks for the presence of
     * the page's hardware devices; with no ids the page is dropped at once and loading counts as
     * finished. With no pending page it only refreshes the adapter.
     */
    public synchronized void appendPendingContacts() {
        try {
            if (pageContacts != null && pageContacts.size() > 0) {
                contacts.addAll(pageContacts);
                contactAdapter.updateData(contacts,departments);

                IServiceAIDL appService = getAIDLService();
                // Without a service the page is already shown, but pageContacts stays filled and
                // loadFinished keeps its current value.
                if (appService == null) return ;
                String uri = ContactUtils.getHardDeviceIds(pageContacts);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    // Paging waits until the presence reply reaches dispatchMessage, which clears
                    // pageContacts and sets loadFinished back to true.
                    loadFinished = false;
                    appService.queryContactOnline(uri);
                }else{
                    if(pageContacts != null && pageContacts.size() > 0) {
                        pageContacts.clear();
                    }
                    loadFinished = true;
                }
            } else {
                contactAdapter.updateData(contacts,departments);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * dispatch messages to different views
     * @param msg
     */
    public void dispatchMessage(Message msg) {

        // The label names the view that asked for the data; the department view, the group view or
        // the search callback each get the object only when the label matches them.
        String label = (String) msg.getData().get("label");
        Object obj= msg.obj;
        if (departmentView != null && "AddMoreDepartmentView".equals(label)) {
            departmentView.updateDevicesState(obj);
        }
        if(groupView != null && "AddMoreGroupView".equals(label)) {
            groupView.updateDevicesState(obj);
        }
        if(searchCallback != null && AddMoreSearchView.TAG.equals(label)) {
            searchCallback.onSearchResult(obj);
        }

        L.i(TAG, "updateDevicesState:obj=" + obj);
        // Presence replies also update local rows. Because contacts holds the same objects as
        // pageContacts, setting the state on a pending row changes the row already shown. With a
        // pending page, a device whose id equals a row's number gives that row its state; with no
        // pending page, only the visible range is searched.
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) {
                return;
            }
            List<ContactOnlineDevice> devices = contactOnlineResponse.getPresenceInfoList();
            if (devices == null || devices.size() == 0) return;
            for (ContactOnlineDevice dev : devices) {
                if (pageContacts != null && pageContacts.size() > 0) {
                    updatePendingContactState(dev);
                } else {
                    updateVisibleContactState(dev);

                }
            }
            // Clearing the page ends its pending phase, so later replies go to the visible range.
            if (pageContacts != null && pageContacts.size() > 0) {
                pageContacts.clear();
            }
        }

        // Refreshes the adapter only after at least one page list exists; loadFinished is set in
        // every case, even for labels that carry no presence data.
        if (pageContacts != null) {
            contactAdapter.updateData(contacts, departments);
        }
        loadFinished = true;
    }

    private void updateVisibleContactState(ContactOnlineDevice dev) {
        // The same range as queryVisibleOnlineState: list positions are mapped to contact indices,
        // and the end index is exclusive.
        int offset = (contactListView != null ? contactListView.getHeaderViewsCount() : 0) + (departments != null ? departments.size() : 0);
        // Uses the positions saved by the last queryVisibleOnlineState or onScroll call, so a
        // reply is matched against the rows visible now rather than those visible when the query
        // was sent.
        int start = Math.max(firstVisibleIndex - offset, 0);
        int end = Math.min(visibleCount - offset, contacts.size());
        // An empty or inverted range, e.g. when only header and department rows are on screen,
        // updates nothing.
        if (start < end) {
            List<DepartmentsMumber> visibleContactsState = contacts.subList(start, end);
            for (DepartmentsMumber state : visibleContactsState) {
                // Matches by device number, and every matching row in the range gets the state,
                // not just the first.
                if (dev.getId() != null && dev.getId().equals(state.getNumber())) {
                    //found
                    state.setState(dev.getState());
                }
            }
        }
    }

    private void updatePendingContactState(ContactOnlineDevice dev) {
        // Searches the whole pending page; this is used instead of the visible range while a page
        // waits for its reply.
        for (DepartmentsMumber state : pageContacts) {
            if (dev.getId() != null && dev.getId().equals(state.getNumber())) {
                //found
                state.setState(dev.getState());
            }
        }
    }

    /**
     * Queries the online state of the contacts in the given index range.
     */
    public void queryVisibleOnlineState(int firstVisibleItem, int visibleItemCount) {
        try {
            // Saved so updateVisibleContactState can apply the reply to the same range; the second
            // argument is treated as an exclusive end position, which is what onScrollStateChanged
            // passes.
            this.firstVisibleIndex = firstVisibleItem;
            this.visibleCount = visibleItemCount;
            IServiceAIDL businessService = getAIDLService();
            if (businessService == null) return;
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            // List positions include the header and department rows; they are mapped to contact
            // indices, and the end index is exclusive.
            int offset = (contactListView != null ? contactListView.getHeaderViewsCount() : 0) + (departments != null ? departments.size() : 0);
            // Worked example: one header and three departments give offset 4, so list position 2
            // maps to start 0, and end position 10 maps to end min(6, contacts.size()).
            int start = Math.max(firstVisibleItem - offset, 0);
            int end = Math.min(visibleItemCount - offset, contacts.size());
            if (start < end) {
                List<DepartmentsMumber> subList = contacts.subList(start, end);
                String uri = ContactUtils.getHardDeviceIds(subList);
                // When the range yields no hardware ids, no query is sent.
                if (!StringUtils.isEmpty(uri)) {
                    businessService.queryContactOnline(uri);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        imageLoader = ImageLoader.getInstance();

        // Both layouts are inflated without a parent, and the header is added to the list before
        // the adapter is set.
        rootView = inflater.inflate(R.layout.fragment_call_addmore_enterprise_contact, null);

        View headerView = inflater.inflate(R.layout.contact_frame_header, null);

//         所有企业
        contactListView = (ListView) rootView.findViewById(R.id.sortlist);

        groupView = (AddMoreGroupView) rootView.findViewById(R.id.group_view);

        departmentView = (AddMoreDepartmentView) rootView.findViewById(R.id.department_view);
        // The fragment receives the department view's back callback, which restores the list.
        departmentView.setBackToContactView(this);
        contactListView.setDividerHeight(0);

        //我的NEMO
        View myNemo = headerView.findViewById(R.id.self_nemo);
        // The own-device entry of the shared header is hidden in this picker.
        myNemo.setVisibility(View.GONE);

        RelativeLayout selfContact = (RelativeLayout) headerView.findViewById(R.id.self_group);
        groupView.setBackToContactView(this);

        // The group header opens the group view over the list, but only after the service has
        // connected.
        selfContact.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (groupView != null && service != null) {
                    groupView.initView();
                    groupView.setIServiceAIDL(service);
                    groupView.setVisibility(View.VISIBLE);
                    groupView.setContactSelectionListener(contactSelectionListener);
                }
            }
        });

        enterpriseNameView = (TextView) headerView.findViewById(R.id.ent_name);

        hasEnterpriseView = (FrameLayout) rootView.findViewById(R.id.has_enterprise_view);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_layout);

        emptyEnterpriseView = (RelativeLayout) rootView.findViewById(R.id.empty_enterprise_view);

        searchEditText = (EditText) rootView.findViewById(R.id.text_search_keyword);

        // The host handles search through searchCallback; the field itself only reports the click.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(searchCallback !=null){
                    searchCallback.onSearchClicked();
                }
            }
        });

        // 添加头
        contactListView.addHeaderView(headerView);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                VdsAgent.onItemClick(this, parent, view, i, id);
                int position = i;
                // Adapter positions exclude header rows, so the header count is subtracted; a
                // click on the header gives a negative position and is ignored.
                position = position - contactListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }

                int type = contactAdapter.getItemViewType(position);
                switch (type) {
                    case TYPE_DEPARTMENT:
                        AllDepartments.DepartmentsBean bean = (AllDepartments.DepartmentsBean) contactAdapter.getItem(position);
                        // Opening a department replaces the list with the department view, passing
                        // on the selection listener and service; onBackToContact reverses this.
                        if (departmentView != null && bean != null && contactListView != null && service != null) {

                            departmentView.initDepartment(bean);
                            departmentView.setContactSelectionListener(contactSelectionListener);
                            departmentView.setIServiceAIDL(service);
                            departmentView.setVisibility(View.VISIBLE);
                            contactListView.setVisibility(View.GONE);
                        }
                        break;
                    case TYPE_MEMBER:
                        DepartmentsMumber model = (DepartmentsMumber) contactAdapter.getItem(position);
                        // The checked flag is toggled and shown before the service lookup, so the
                        // row changes even when the member is already in a call.
                        model.setChecked(!model.isChecked());
                        contactAdapter.notifyDataSetChanged();

                        // Members already in a call are not reported. Otherwise the member's
                        // devices are looked up by id and only the first is used; when the lookup
                        // throws or finds none, member stays null and both builders return null,
                        // which is passed on to the listeners.
                        if(!model.isInCall()){
                            List<DepartmentsMumber> alldevices = null;//设备只取第一个设备
                            try {
                               alldevices=service.queryMembersByMemberId(model.getId());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            DepartmentsMumber member = null ;
                            if(alldevices!=null&&alldevices.size()!=0){
                                member=alldevices.get(0);
                            }
                            // Checked rows go to selectContact and onDataSelected, unchecked rows
                            // to the unselect and deselect calls, each with the call model and the
                            // soft model of the same device.
                            if(model.isChecked()){
                                if(contactSelectionListener!=null){
                                    contactSelectionListener.selectContact(buildDataModel(member));
                                }
                                if(selectionCallback !=null){
                                    selectionCallback.onDataSelected(buildSoftDataModel(member));
                                }
                            }else{
                                if(contactSelectionListener!=null){
                                    contactSelectionListener.unSelectContact(buildDataModel(member));
                                }
                                if(selectionCallback !=null){
                                    selectionCallback.onDataDeselected(buildSoftDataModel(member));
                                }
                            }
                        }


                        break;
                }

            }
        });

        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the presence of the rows on screen is requested; the
                // second argument is the end position, first plus count.
                if (scrollState == SCROLL_STATE_IDLE) {
                    queryVisibleOnlineState(firstVisibleIndex, firstVisibleIndex + visibleCount);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // No paging before a department is loaded or while a page waits for its presence
                // reply, and the saved positions are left unchanged then.
                if (currentDepartment == null || !loadFinished) {
                    return;
                }

                firstVisibleIndex = firstVisibleItem;
                visibleCount = visibleItemCount;

                // The last row is on screen when first plus visible equals total, e.g. 40 + 10 ==
                // 50; loadingMore stops a fetch on every further scroll event at the bottom.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (getAIDLService() != null && !loadingMore) {
                        loadNextPage();
                        loadingMore = true;
                    }

                } else {
                    loadingMore = false;
                }
            }
        });

        // The adapter is created here, so methods that update it expect onCreateView to have run.
        contactAdapter = new EnterpriseContactAdapter(getActivity());

        contactListView.setAdapter(contactAdapter);

        // Layout infos set earlier through updateLayoutInfos are passed on here.
        contactAdapter.setLayoutInfos(layoutInfos);

        List<String> indexList = new ArrayList<String>();

        for (int i = 0; i < enterpriseContacts.size(); i++) {

            if (!indexList.contains(enterpriseContacts.get(i).getWrappedNameCodeFirstLetter())) {

                indexList.add(enterpriseContacts.get(i).getWrappedNameCodeFirstLetter());
            }

        }
        return rootView;
    }

    public void loadNextPage() {
        if(getAIDLService() == null) return;
        try {
            // Fetches pageSize rows from the next page offset, e.g. pageIndex 1 becomes 2 and
            // gives offset 100 with pageSize 50. A non-empty page goes through
            // appendPendingContacts, while an empty page ends the department and marks paging
            // finished.
            pageContacts = getAIDLService().getDepartmentsMumberList(String.valueOf(currentDepartment.getId()), pageSize, ++pageIndex * pageSize);
            if (pageContacts != null && pageContacts.size() > 0) {
                appendPendingContacts();
            } else {
                contactAdapter.updateData(contacts, departments);
                loadFinished = true;
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed call also ends loading, so the next scroll to the bottom can try again.
            loadFinished = true;
        }
    }


    private void loadDepartments() {

        try {
            if (service == null) return;
            // Starts again from page zero with all three lists emptied, so a reload keeps no rows
            // from an earlier load.
            pageIndex = 0;
            if(departments != null) {
                departments.clear();
            }
            if(contacts != null) {
                contacts.clear();
            }
            if(pageContacts != null) {
                pageContacts.clear();
            }
            // The query with arguments 0 and 0 gives the top departments, and the first becomes
            // currentDepartment; when it returns nothing, the method returns with the lists empty
            // and the views unchanged.
            allDepartments  = service.queryDepartmentData( 0, 0, false);
            if (allDepartments == null || allDepartments.getDepartments() == null || allDepartments.getDepartments().size() == 0) {
                return;
            }
            currentDepartment = allDepartments.getDepartments().get(0);

            AllDepartments.DepartmentsBean firstDepartment = allDepartments.getDepartments() != null && currentDepartment != null ? currentDepartment : null;

            if (firstDepartment != null) {
                if(enterpriseNameView != null) {
                    // The department name is shown in parentheses in the header.
                    enterpriseNameView.setText("(" + currentDepartment.getName() + ")");
                }
                // A second query with 1 and the department id gives the sub-departments shown
                // above the members; the first member page starts at offset 0 because pageIndex
                // was reset.
                AllDepartments departmentsMembers = service.queryDepartmentData( 1, firstDepartment.getId(), false);
                departments = departmentsMembers.getDepartments();
                pageContacts = service.getDepartmentsMumberList(String.valueOf(firstDepartment.getId()), pageSize, pageIndex * pageSize);
                if (pageContacts != null) {
                    // Paging waits until the first page's presence reply arrives, or until
                    // appendPendingContacts finds no hardware ids.
                    loadFinished = false;
                    appendPendingContacts();
                }
            }
            contactAdapter.updateData(contacts,departments);

            // A successful load shows the search and list views and hides the empty view,
            // reversing showEmptyView.
            searchEditText.setVisibility(View.VISIBLE);
            hasEnterpriseView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            emptyEnterpriseView.setVisibility(View.GONE);


        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    /**
     * Used when the enterprise is deleted: hides search and list and clears the adapter, while the
     * handler has already emptied the model lists.
     */
    private void showEmptyView() {
        searchEditText.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        hasEnterpriseView.setVisibility(View.GONE);
        emptyEnterpriseView.setVisibility(View.VISIBLE);
        if (contactAdapter != null) {
            contactAdapter.clearData();
        }
    }


    private List<EnterpriseContact> enterpriseContacts = new ArrayList<>();
    private int selectedTotal;
    private EnterpriseContact enterpriseContact;

    private List<SDKLayoutInfo> layoutInfos = new ArrayList<>();

    private ActivityResultCallback activityResultCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (enterpriseContact != null) {
                // The contact stays checked only when the returned selection has exactly
                // selectedTotal entries, e.g. 3 of 3; any other count unchecks it.
                if (data.getParcelableArrayListExtra("selected_contact_result").size() == selectedTotal) {
                    enterpriseContact.setChecked(true);
                } else {
                    enterpriseContact.setChecked(false);
                }
            }

            // The result is forwarded only when resultCode is RESULT_OK.
            if (activityResultCallback != null) {
                activityResultCallback.handleActivityResult(requestCode, resultCode, data);
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false ;
    }

    @Override
    public void onPageChanged(int index) {
        // Switching to this page asks the service for a fresh contact sync.
        reloadContactData();
    }

    /**
     * Implemented by the host: the search field's click and the search-labelled replies from
     * dispatchMessage are forwarded through it.
     */
    public interface SearchCallback{
        /**
         * on search key word clicked
         */
        void onSearchClicked();

        /**
         * handle search result
         * @param obj
         */
        void onSearchResult(Object obj);
    }


    /**
     * Receives each RESULT_OK activity result after this fragment has updated enterpriseContact.
     */
    public interface ActivityResultCallback {
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
    /**
     * Replaces the stored list and, once the adapter exists, passes it on; before that,
     * onCreateView passes the stored list.
     */
    public void updateLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        if (contactAdapter != null) {
            contactAdapter.setLayoutInfos(layoutInfos);
        }
    }

    /**
     * Builds the call model for a member. clientType 0 uses device type 1 and the phone number.
     * Other client types map H323, Bruce and TV box to 2, 3 and 4 and anything else to 0. For
     * every member the id falls back to -1 when it cannot be parsed.
     */
    public AddMoreDataModel buildDataModel(DepartmentsMumber member) {
        if(member == null){
            return null ;
        }
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(member.getClientType());
        if(member.getClientType() == 0){
            model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_USER);
            model.setRemoteUrl(member.getCallUri());
            model.setDialNumber(member.getPhone());
            model.setDeviceId(CommonUtils2.toLongOrDefault(member.getId(), -1L));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());
        }else{
            model.setRemoteUrl(member.getCallUri());
            //硬件设备
            if(DeviceType.isH323(member.getType())) {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_H323);
            } else if(DeviceType.isBruce(member.getType())) {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_BRUCE);
            } else if(DeviceType.isTVBox(member.getType())) {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_TVBOX);
            }else{
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_NEMO);
            }
            model.setDialNumber(member.getNumber());
            model.setDeviceId(CommonUtils2.toLongOrDefault(member.getId(), -1L));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());

        }
        return model;

    }
    /**
     * Same as buildDataModel, but clientType 0 uses DeviceType.SOFT's value and other members keep
     * their own type.
     */
    public AddMoreDataModel buildSoftDataModel(DepartmentsMumber member) {
        if(member == null){
            return null ;
        }
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(member.getClientType());
        if(member.getClientType() == 0){
            model.setDeviceType(DeviceType.SOFT.getValue());
            model.setRemoteUrl(member.getCallUri());
            model.setDialNumber(member.getPhone());
            model.setDeviceId(CommonUtils2.toLongOrDefault(member.getId(), -1L));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());
        }else{
            model.setRemoteUrl(member.getCallUri());
            model.setDeviceType(member.getType());
            model.setDialNumber(member.getNumber());
            model.setDeviceId(CommonUtils2.toLongOrDefault(member.getId(), -1L));
            model.setDisplayName(member.getName());
            model.setPictureUrl(member.getAvatar());

        }
        return model;

    }

    /**
     * Told about each member toggle whose member is not in a call, with the model from
     * buildSoftDataModel.
     */
    private SelectionCallback selectionCallback;


    /**
     * Selection events carry buildSoftDataModel's models, so their device types are DeviceType
     * values or the member's own type rather than AddMoreDataModel types.
     */
    public interface SelectionCallback {
        void onDataSelected(AddMoreDataModel model);
        void onDataDeselected(AddMoreDataModel model);
    }

}
