/*
 * Searches contacts as the user types and shows matches with their department names and device
 * online state. Keyword changes are debounced, then the first page is fetched through the AIDL
 * service; scrolling to the bottom fetches later pages of count rows, and each page is appended to
 * departmentsMumberList, the list the adapter shows. After each page load or scroll stop, device
 * ids go to the service, whose reply comes back through MyselfHandler into updateDevicesState.
 * scrollsMumberList holds the newest page until its reply is applied; while it is non-empty,
 * replies update that page, otherwise they update the visible rows.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.utils.SafeHandler;
import android.utils.CommonUtils2;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.adapter.ContactSearchAdapter2;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ContactSearchActivity extends BaseMobileActivity implements View.OnClickListener {

    private String TAG = ContactSearchActivity.class.getSimpleName();
    private EditText keywords;
    private AllDepartments departments;
    private ListView contactSearchList;
    private ImageView clearSearchText;
    private String keyword = null;
    /**
     * Page index, reset to 0 for each new keyword and raised by one for each further page loaded.
     */
    private int page = 0;
    /**
     * Rows requested from the service per search call.
     */
    private int count = 50;
    private ContactSearchAdapter2 searchAdapter;
    private List<AllDepartments.DepartmentsBean> departmentsBeanList;
    private List<DepartmentsMumber> departmentsMumberList;
    private List<AllDepartments.DepartmentsBean> departmentsBeanListName;
    /**
     * Newest fetched page, kept only until its online-state reply is applied or it turns out to
     * have no device ids.
     */
    private List<DepartmentsMumber> scrollsMumberList;
    /**
     * Copy of the newest page; an empty list here makes onScroll stop paging.
     */
    private List<DepartmentsMumber> members;
    /**
     * Department name per member, keyed by getId() concatenated with getClientType(), handed to
     * the adapter with the rows.
     */
    private Map<String, String> map;
    private LinearLayout nullSearchLayout;
    /**
     * Start (inclusive) of the row range whose online state is queried and refreshed.
     */
    private int firstVisibleItem;
    /**
     * Despite the name, holds the end index (exclusive) of that range, not a count.
     */
    private int visibleItemCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        keywords = (EditText) findViewById(R.id.text_search_keyword);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        contactSearchList = (ListView) findViewById(R.id.contact_search_list);
        clearSearchText = (ImageView) findViewById(R.id.clear_search_text);
        nullSearchLayout= (LinearLayout) findViewById(R.id.null_search_layout);
        clearSearchText.setOnClickListener(this);
        searchAdapter = new ContactSearchAdapter2(this);
        contactSearchList.setAdapter(searchAdapter);
        departmentsMumberList = new ArrayList<>();
        departmentsBeanList = new ArrayList<>();
        members = new ArrayList<>();
        map = new HashMap<>();
        contactSearchList.setOnItemClickListener(itemClickListener);
        contactSearchList.setOnScrollListener(onScrollListener);
        // Emit keyword changes and search only after typing pauses for 200 ms
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                keywords.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        emitter.onNext(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(keyword -> {
            // An empty keyword clears the result lists and gives the adapter an empty list instead
            // of querying the service.
            if (keyword.toString().equals("")) {
                updateListView();
                searchAdapter.setData(null, departmentsMumberList, map);
            } else {
                try {
                    // Without a service the keyword is dropped and the previous results stay on
                    // screen.
                    if (getAIDLService() == null) return;

                    // Resets paging, scroll range and the end-of-list flag so the new keyword
                    // starts from page 0 with an empty list.
                    page = 0;
                    map.clear();
                    if (departmentsMumberList != null)departmentsMumberList.clear();
                    if (scrollsMumberList != null)scrollsMumberList.clear();
                    if (members != null)members.clear();
                    firstVisibleItem = 0;
                    visibleItemCount = 0;
                    isLastVisable = false;


                    this.keyword = keyword.toString();
                    // The first page passes page (still 0) as the third argument; the result goes
                    // through CommonUtils2.removeDuplicates.
                    scrollsMumberList = CommonUtils2.removeDuplicates(getAIDLService().searchMembersByKeyword(keyword.toString(), count, page));
                    members = scrollsMumberList != null ? new ArrayList<>(scrollsMumberList) : null;
                    queryContactOnline();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The argument must be non-null, since the loop reads its size first. Each member's
     * departmentId is matched by a linear search over departmentsBeanListName, and the first
     * match's name is stored; with no department list loaded, no names are added.
     */
    private void updateListViewData(List<DepartmentsMumber> members) {
        for (int i=0;i<members.size();i++){
            DepartmentsMumber departmentsMember = members.get(i);
            int id = departmentsMember.getDepartmentId();
            String idAndClientType = departmentsMember.getId() + departmentsMember.getClientType();

            for (int j=0;departmentsBeanListName != null && j<departmentsBeanListName.size();j++){
                AllDepartments.DepartmentsBean departmentsBean = departmentsBeanListName.get(j);
                if (departmentsBean.getId() == id){
                    map.put(idAndClientType,departmentsBean.getName());
                    break;
                }
            }


        }

        // && binds tighter than ||, so the list shows when there are members or any cached name;
        // the empty layout appears only when both are empty.
        if (members != null && members.size() > 0 || map != null && map.size() > 0) {
            nullSearchLayout.setVisibility(View.GONE);
            contactSearchList.setVisibility(View.VISIBLE);
            searchAdapter.setData(null, members, map);
        }else {
            nullSearchLayout.setVisibility(View.VISIBLE);
            contactSearchList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private boolean isLastVisable;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // Only rows of view type 1 are cast to DepartmentsMumber and open the detail screen;
            // other row types do nothing.
            if (position < 0) return;
            switch (searchAdapter.getItemViewType(position)) {
                case 1:
                    DepartmentsMumber object = (DepartmentsMumber) searchAdapter.getItem(position);
                    goEnterpriseContactDetail(object);
                    break;
            }
        }
    };

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is SCROLL_STATE_IDLE, so online state is queried once when scrolling stops,
            // for the range stored by onScroll.
            if (scrollState == 0) {
                queryContactOnline(firstVisibleItem, visibleItemCount);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ContactSearchActivity.this.firstVisibleItem = firstVisibleItem;
            // Stores the end index, not the count: first row 10 with 8 rows shown gives 18, later
            // used as the exclusive subList end.
            ContactSearchActivity.this.visibleItemCount = firstVisibleItem + visibleItemCount;

            L.i("onScroll：firstVisibleItem：" + firstVisibleItem + "    visibleItemCount：" + visibleItemCount + "   totalItemCount：" + totalItemCount);
            // Reached the end of the list: load the next page
            if (firstVisibleItem + visibleItemCount == totalItemCount) {

                // No paging before a keyword has been searched or while the service is missing.
                if (getAIDLService() == null || keyword == null) {
                    isLastVisable = false;
                    return;
                }

                // An empty last page means no more results, so the flag is set and no request is
                // sent.
                if (members != null && members.size() == 0){
                    isLastVisable = true;
                    return;
                }

                // The flag alternates while the end stays in view: the first callback loads a page
                // and sets it, the next only clears it, and the one after loads again.
                if (!isLastVisable) {
                    isLastVisable = true;
                    addDepartmentsMumberList();
                } else {
                    isLastVisable = false;
                }
            }

        }


    };

    private void goEnterpriseContactDetail(DepartmentsMumber object) {
        Intent intent = new Intent(this, EnterpriseContactDetailActivity.class);
        // The cast throws ClassCastException at runtime unless DepartmentsMumber implements
        // Parcelable.
        intent.putExtra("m_enterprise_contact", (Parcelable) object);
        startActivity(intent);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        super.onViewAndServiceReady(aidlService);
        if (aidlService != null) {
            try {
                // Department names are loaded once when the service is ready; if the call fails or
                // returns null, departmentsBeanListName stays null and no names are mapped.
                departments = aidlService.queryContactDpNameByDepartmentId();
                if (departments != null) {
                    departmentsBeanListName = departments.getDepartments();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears only the two lists; map, page and the scroll range are left as they are.
     */
    private void updateListView() {
        if (departmentsBeanList != null) departmentsBeanList.clear();
        if (departmentsMumberList != null) departmentsMumberList.clear();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.clear_search_text:
                // Setting empty text fires the text watcher, so the debounced pipeline also
                // receives an empty keyword and resets the adapter.
                keywords.setText("");
                updateListView();
                break;
            case R.id.txt_cancel:
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(keywords.getWindowToken(), 0);
                finish();
                break;
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger around a fresh MyselfHandler bound to this activity.
        return new Messenger(new MyselfHandler(this));
    }

    public static final class MyselfHandler extends SafeHandler<ContactSearchActivity> {

        public MyselfHandler(ContactSearchActivity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(ContactSearchActivity reference, Message msg) {
            switch (msg.what) {
                // Device online state update
                case Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE:
                    // msg.obj is passed unchecked; updateDevicesState checks its type.
                    reference.updateDevicesState(msg.obj);
                    break;
            }
        }

    }

    /**
     * Appends the newest page to the displayed list, renders it, then asks the service for the
     * page's device online state; the reply reaches updateDevicesState.
     */
    public void queryContactOnline() {
        try {
            if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                // addAll adds the same member objects, so states later set on scrollsMumberList
                // elements show up in the displayed list.
                departmentsMumberList.addAll(scrollsMumberList);
                updateListViewData(departmentsMumberList);

                // Rendering happens even without a service; only the online query is skipped.
                if (getAIDLService() == null) return;

                String uri = ContactUtils.getHardDeviceIds(scrollsMumberList);
                L.i(TAG, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) {
                    getAIDLService().queryContactOnline(uri);
                } else {
                    // With no device ids no reply will come for this page, so it is cleared and
                    // later replies target the visible range instead.
                    if (scrollsMumberList != null) scrollsMumberList.clear();
                }
            } else {
                // An empty page still re-renders, which switches to the empty layout when nothing
                // is found.
                updateListViewData(departmentsMumberList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies each presence entry to the pending page or, if none is pending, to the visible
     * range, then re-renders.
     */
    public void updateDevicesState(Object obj) {
        L.i(TAG, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) return;

            List<ContactOnlineDevice> presenceInfoList = contactOnlineResponse.getPresenceInfoList();

            // An empty reply returns before re-rendering and leaves any pending page in place.
            if (presenceInfoList == null || presenceInfoList.size() == 0) return;

            for (ContactOnlineDevice presenceInfo : presenceInfoList) {
                if (scrollsMumberList != null && scrollsMumberList.size() > 0) {
                    addMoreListData(presenceInfo);
                } else {
                    refreshListData(presenceInfo);
                }
            }
            // Clearing marks the pending page as handled, so the next replies go to the visible
            // range.
            if (scrollsMumberList != null && scrollsMumberList.size() > 0) scrollsMumberList.clear();
        }
        // Objects of another type skip the state update but still trigger a re-render.
        updateListViewData(departmentsMumberList);
    }

    private void refreshListData(ContactOnlineDevice presenceInfo) {
        // The stored range must lie inside the list: first row 10 and end 18 on a list of 15 rows
        // returns without changes.
        if (firstVisibleItem < 0 || visibleItemCount <= 0 || firstVisibleItem >= visibleItemCount || visibleItemCount > departmentsMumberList.size())
            return;
        List<DepartmentsMumber> subList = departmentsMumberList.subList(firstVisibleItem, visibleItemCount);
        for (DepartmentsMumber departmentsMumber : subList) {
            // A member matches when its number equals the presence id; ids that are null never
            // match.
            if (presenceInfo.getId() != null && presenceInfo.getId().equals(departmentsMumber.getNumber())) {
                departmentsMumber.setState(presenceInfo.getState());
            }
        }
    }

    private void addMoreListData(ContactOnlineDevice presenceInfo) {
        // Only the newest page is searched here, not the whole displayed list.
        for (DepartmentsMumber departmentsMumber : scrollsMumberList) {
            if (presenceInfo.getId() != null && presenceInfo.getId().equals(departmentsMumber.getNumber())) {
                departmentsMumber.setState(presenceInfo.getState());
            }
        }
    }

    /**
     * The second argument is the exclusive end index from onScroll; both values are stored so the
     * reply refreshes the same range.
     */
    public void queryContactOnline(int firstVisibleItem, int visibleItemCount) {
        try {
            ContactSearchActivity.this.firstVisibleItem = firstVisibleItem;
            ContactSearchActivity.this.visibleItemCount = visibleItemCount;

            if (getAIDLService() == null) return;
            L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount=" + visibleItemCount);
            if (firstVisibleItem < 0 || visibleItemCount > departmentsMumberList.size() || visibleItemCount <= 0)
                return;
            // With start 10 and end 18, this covers rows 10 to 17.
            List<DepartmentsMumber> subList = departmentsMumberList.subList(firstVisibleItem, visibleItemCount);
            // Device ids of the visible rows only; an empty id string sends no request.
            String uri = ContactUtils.getHardDeviceIds(subList);
            if (!StringUtils.isEmpty(uri)) {
                getAIDLService().queryContactOnline(uri);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }


    }

    /**
     * Fetches the next page for the current keyword and hands it to queryContactOnline for
     * appending and the online query.
     */
    public void addDepartmentsMumberList() {
        if (getAIDLService() == null)return;

        try {
            // page advances before the call, so it stays advanced even if the call throws
            // RemoteException.
            page += 1;
            // Page 1 with count 50 requests rows from offset 50 and page 2 from offset 100.
            // scrollsMumberList gets its own copy of members, so clearing it leaves members
            // intact.
            members = CommonUtils2.removeDuplicates(getAIDLService().searchMembersByKeyword(keyword, count, page * count));
            // A null result leaves scrollsMumberList null, so queryContactOnline only re-renders
            // the current list.
            scrollsMumberList = members != null ? new ArrayList<>(members) : null;
            queryContactOnline();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
