/*
 * Search list for choosing contacts, each pick reported as an AddMoreDataModel; keywords are
 * searched through the bound IServiceAIDL, results are paged into one growing contact list, and
 * presence for those rows is fetched and written back. Text edits pass through an RxJava debounce
 * into search, which resets paging and hands the first page to processSearchResults; scrolling to
 * the last row calls loadNextPage, which appends later pages the same way. A presence request from
 * processSearchResults sets queryDone to false until updateDevicesState runs, and onScroll ignores
 * scroll events in the meantime. Tapping a row toggles it and reports the matching member to the
 * selection listener. setAIDlService must run before any search, since searching, paging and
 * department-name lookup all depend on it.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.utils.CommonUtils2;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.adapter.ContactSearchAdapter;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import app.service.IServiceAIDL;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AddMoreSearchView extends RelativeLayout {


    public static final String TAG = AddMoreSearchView.class.getSimpleName();

    /**
     * Rows on screen: each page of results is appended here, and a new keyword or clearResults
     * empties it. Presence updates change the state of these same objects in place.
     */
    private List<DepartmentsMumber> contacts = new ArrayList<>();

    /**
     * False while a presence query started by processSearchResults is pending; onScroll ignores
     * events until updateDevicesState or a RemoteException sets it back to true.
     */
    private boolean queryDone = true;
  private String currentKeyword = null;
  /**
   * pageIndex counts pages of the current keyword from 0; loadNextPage sends pageIndex * pageSize
   * as the service's third argument, so with size 50 page 2 starts at 100.
   */
  private int pageIndex = 0, pageSize = 50;
  private boolean hasSelection = false;

  public interface CancelAndConfirmAction {
    void onCancel();

    void onConfirm();
  }

    private  ContactSearchAdapter adapter;
    private EditText searchEditText;
    private TextView cancelTextView;
    private ListView contactListView;
    private ImageView clearSearchButton;
    private AddMoreAdapter.ContactSelectionListener contactSelectionListener;

  private List<AllDepartments.DepartmentsBean> departments;
  private List<DepartmentsMumber> searchResults;
  /**
   * Department name per row, keyed by member id joined with client type; filled by showContacts
   * and cleared only when a new non-empty keyword is searched.
   */
  private Map<String, String> departmentNames;
  private List<AllDepartments.DepartmentsBean> departmentList;

  private CancelAndConfirmAction cancelAndConfirmAction;

    private LinearLayout nullSearchLayout;

    private IServiceAIDL aidlService;
    private AllDepartments allDepartments;
    /**
     * Set by onScroll and by queryVisibleContactStates; updateVisibleDeviceState reads them as a
     * start row and an end position.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
  /**
   * Set when the last row triggers loadNextPage and cleared once the last row is no longer
   * visible, so staying at the bottom loads only one page.
   */
  private boolean isLoadingMore;

    public AddMoreSearchView(Context context) {
        super(context);
        initView(context);
    }

    public AddMoreSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AddMoreSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Assigns every view field, so it must run before any other method; then wires the clear and
     * cancel buttons, the list listeners and the keyword stream.
     */
    private void initView(Context context) {
        final View view = View.inflate(context, R.layout.conversation_add_more_search_view, this);
        departmentList = new ArrayList<>();
    departmentNames = new HashMap<>();
        searchEditText = (EditText) view.findViewById(R.id.text_search_keyword);
        contactListView = (ListView) view.findViewById(R.id.contact_search_list);
        clearSearchButton = (ImageView) view.findViewById(R.id.clear_search_text);
        nullSearchLayout = (LinearLayout) view.findViewById(R.id.null_search_layout);
        cancelTextView = (TextView) view.findViewById(R.id.txt_cancel);
        clearSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (searchEditText != null) {
                    // Empty text fires the watcher, so after the debounce search also resets the
                    // adapter to the emptied list; clearResults empties the backing lists at once.
                    searchEditText.setText("");
          clearResults();
                }
            }
        });
        adapter = new ContactSearchAdapter(context);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(onItemClickListener);
        contactListView.setOnScrollListener(onScrollListener);

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
        if (cancelAndConfirmAction != null) {
          cancelAndConfirmAction.onCancel();
        }

        // The host is notified first, then results are dropped and the text cleared, which again
        // ends in an empty search after the debounce.
        clearResults();

                if (searchEditText != null && searchEditText.getText().toString() != null) {
                    searchEditText.setText("");
                }
            }
        });

        // Emit every keyword change and run the search on the main thread
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                // The watcher is added once, when the chain below is subscribed; every edit,
                // including setText from the buttons, becomes one emission, and debounce passes on
                // only text left unchanged for 200 ms, so typing three letters quickly runs a
                // single search.
                if (searchEditText != null) {
                    searchEditText.addTextChangedListener(new TextWatcher() {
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
            }
        }).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                search((String) o);
            }

            public void search(String keyword) throws Exception {
                // An empty keyword clears the lists and pushes the emptied contacts to the adapter
                // without calling the service.
                if (keyword.toString().equals("")) {
                    clearResults();
                    adapter.updateData(null, contacts, departmentNames);

        } else {
          try {
                    if (null != aidlService) {

                        // A new keyword restarts paging with no rows and no names, then fetches
                        // the first page of up to pageSize members synchronously on the main
                        // thread; without a service the keyword is ignored.
                        pageIndex = 0;
                        departmentNames.clear();
                        contacts.clear();
                        currentKeyword = keyword.toString();
                        searchResults =
                            CommonUtils2.removeDuplicates(aidlService.searchMembersByKeyword(keyword.toString(), pageSize, pageIndex));

                        processSearchResults();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    });
    }

  /**
   * Resolves each row's department name by scanning departments for a matching id, then shows the
   * list, or the empty-result layout when there are neither rows nor names.
   */
  private void showContacts(List<DepartmentsMumber> dateList) {
    for (int i = 0; i < dateList.size(); i++) {
      DepartmentsMumber member = dateList.get(i);
      int departmentId = member.getDepartmentId();
      // Key is the id string followed by the client type, e.g. id "12" with client type 1 gives
      // "121"; the first department with the same id wins.
      String key = member.getId() + member.getClientType();
      for (int j = 0; departments != null && j < departments.size(); j++) {
        AllDepartments.DepartmentsBean entity = departments.get(j);
        if (entity.getId() == departmentId) {
          departmentNames.put(key, entity.getName());
          break;
        }
      }
    }
        // The adapter is updated only in this branch, so an empty result leaves its previous data
        // behind the empty-result layout.
        if ((dateList != null && dateList.size() > 0) ||
                (departmentNames != null && departmentNames.size() > 0)) {
            nullSearchLayout.setVisibility(GONE);
            contactListView.setVisibility(VISIBLE);
        adapter.updateData(null, dateList, departmentNames);
        } else {
            nullSearchLayout.setVisibility(VISIBLE);
            contactListView.setVisibility(GONE);
        }
  }

  /**
   * Clears departmentList and contacts but not departmentNames or the adapter; callers redraw on
   * their own or through an empty search.
   */
  private void clearResults() {
    if (departmentList != null) {
      departmentList.clear();
    }

    if (contacts != null) {
      contacts.clear();
    }
  }

    public void setContactSelectionListener(AddMoreAdapter.ContactSelectionListener contactSelectionListener) {
        this.contactSelectionListener = contactSelectionListener;
    }

    /**
     * Returns null for null input, which onItemClick passes on when its member lookup finds
     * nothing. The model is always marked selected and keeps the raw client type as its origin
     * type.
     */
    public AddMoreDataModel convertToAddMoreModel(DepartmentsMumber item) {
        if (item == null) {
            return null;
        }
        AddMoreDataModel addMoreDataModel = new AddMoreDataModel();
        addMoreDataModel.setSelected(true);
        addMoreDataModel.setOriginDeviceType(item.getClientType());
        // Client type 0 becomes device type 1 and dials the phone field. An id that does not parse
        // falls back to -1.
        if (item.getClientType() == 0) {
            addMoreDataModel.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_USER);
            addMoreDataModel.setRemoteUrl(item.getCallUri());
            addMoreDataModel.setDialNumber(item.getPhone());
            addMoreDataModel.setDeviceId(CommonUtils2.toLongOrDefault(item.getId(), -1L));
            addMoreDataModel.setDisplayName(item.getName());
            addMoreDataModel.setPictureUrl(item.getAvatar());
        } else {
            addMoreDataModel.setRemoteUrl(item.getCallUri());
            addMoreDataModel.setDeviceType(item.getClientType());
            addMoreDataModel.setDialNumber(item.getNumber());
            addMoreDataModel.setDeviceId(CommonUtils2.toLongOrDefault(item.getId(), -1L));
            addMoreDataModel.setDisplayName(item.getName());
            addMoreDataModel.setPictureUrl(item.getAvatar());
        }
      return addMoreDataModel;
    }

  /**
   * Acts on rows of view type 1 only; taps on other types are ignored.
   */
  AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      VdsAgent.onItemClick(this, parent, view, position, id);
      if (position < 0) {
        return;
      }

      int itemType = adapter.getItemViewType(position);
      switch (itemType) {
        case 1: {
          DepartmentsMumber item = (DepartmentsMumber) adapter.getItem(position);
          // The checked flag lives on the row object, so it survives notifyDataSetChanged and
          // decides below whether to select or unselect.
          item.setChecked(!item.isChecked());
          adapter.notifyDataSetChanged();
          // While hasSelection is false, the cancel button is relabelled with the complete string
          // after a tap.
          if (!hasSelection) {
            cancelTextView.setText(getResources().getString(R.string.complete));
          }

          // Members already in the call change only their checkbox; no listener is told.
          if (!item.isInCall()) {
            List<DepartmentsMumber> contactOnPage = null;
            DepartmentsMumber dm = null;
            try {
              // The listener gets the first member the service returns for this id, not the tapped
              // row; an empty reply or a RemoteException leaves dm null, so null is passed on.
              contactOnPage = aidlService.queryMembersByMemberId(item.getId());
                        if (contactOnPage == null || contactOnPage.size() == 0) {
                            dm = null;
                        } else {
                            dm = contactOnPage.get(0);
              }
            } catch (RemoteException e) {
              e.printStackTrace();
            }
            if (item.isChecked()) {
              if (contactSelectionListener != null) {

                contactSelectionListener.selectContact(convertToAddMoreModel(dm));
              }
            } else {
              if (contactSelectionListener != null) {

                contactSelectionListener.unSelectContact(convertToAddMoreModel(dm));
              }
            }
          }

          break;
        }
      }
    }
  };

  public void setCancelAndConfirmAction(CancelAndConfirmAction cancelAndConfirmAction) {
    this.cancelAndConfirmAction = cancelAndConfirmAction;
  }

  /**
   * Null is ignored, keeping any earlier service. Departments are loaded once here, so names only
   * resolve if this lookup succeeded before the search.
   */
  public void setAIDlService(IServiceAIDL aidlService) {
    if (aidlService != null) {
      this.aidlService = aidlService;
      try {
        allDepartments = this.aidlService.queryContactDpNameByDepartmentId();
        if (allDepartments != null) {
          departments = allDepartments.getDepartments();
        }

      } catch (RemoteException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * 处理通过对应的查询查询出来的联系人搜索到的结果
   */
  public synchronized void processSearchResults() {

    // Appends the latest page to contacts and redraws, then requests presence for the page's hard
    // device ids, setting queryDone false while it is pending. With no ids the page is dropped
    // from searchResults, so a later presence reply updates the scroll window instead.
    try {

      if (searchResults != null && searchResults.size() > 0) {
        contacts.addAll(searchResults);
        showContacts(contacts);

        if (aidlService == null) {
          return;
        }
        final String uri = ContactUtils.getHardDeviceIds(searchResults);
        L.i(TAG, "queryContactOnline:uri:" + uri);

        if (!StringUtils.isEmpty(uri)) {
          queryDone = false;
          aidlService.queryContactOnline(uri, TAG);
        } else {
          if (searchResults != null && searchResults.size() > 0) {
            searchResults.clear();
          }

          queryDone = true;
        }

      } else {
        // An empty page still redraws, which shows the empty-result layout when nothing has been
        // collected.
        showContacts(contacts);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
      queryDone = true;
    }

  }

  /**
   * 利用新的状态更新相应列表中联系人的状态。
   */
  public void updateDevicesState(Object object) {
    // Applies a presence reply: while searchResults still holds the last page, states are matched
    // against it, otherwise against the rows in the scroll window. A device matches a row when its
    // id equals the row's number.
    L.i(TAG, "updateDevicesState:obj=" + object);

    if (object instanceof ContactOnlineResponse) {
      ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) object;
      L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);

      if (contactOnlineResponse == null) {
        return;
      }

      List<ContactOnlineDevice> presenceInfoList = contactOnlineResponse.getPresenceInfoList();
      if (presenceInfoList == null || presenceInfoList.size() == 0) {
        // An empty reply returns here without redrawing.
        queryDone = true;
        return;
      }
      for (ContactOnlineDevice promotedPerson : presenceInfoList) {
        if (searchResults != null && searchResults.size() > 0) {
          updateSearchDeviceState(promotedPerson);
        } else {
          updateVisibleDeviceState(promotedPerson);
        }
      }

      // Clearing the page makes the next reply, such as one for queryVisibleContactStates, update
      // the scroll window instead.
      if (searchResults != null && searchResults.size() > 0) {
        searchResults.clear();
      }
    }

    // Redraws with the new states; the page objects are the same ones held in contacts, so changes
    // made through searchResults show up here.
    if (searchResults != null) {
      showContacts(contacts);
    }
    // Reached for any object type, including non-responses. A null or empty presence list sets the
    // flag before returning.
    queryDone = true;
  }

  private void updateVisibleDeviceState(ContactOnlineDevice promotedPerson) {
    // Bounds keep subList in range. The second value is an end position, as onScrollStateChanged
    // passes first + count: 3 and 10 select indices 3 to 9.
    if (firstVisibleItem >= 0 && visibleItemCount > 0 && firstVisibleItem < visibleItemCount && visibleItemCount <= contacts
        .size()) {
      for (DepartmentsMumber contact : contacts.subList(firstVisibleItem, visibleItemCount)) {
        if (promotedPerson.getId() != null && promotedPerson.getId().equals(contact.getNumber())) {
          contact.setState(promotedPerson.getState());
        }
      }
    }
  }

  /**
   * Every row of the last page whose number equals the device id gets the state, so duplicate
   * numbers are all updated.
   */
  private void updateSearchDeviceState(ContactOnlineDevice promotedPerson) {
    for (DepartmentsMumber contact : searchResults) {
      if (promotedPerson.getId() != null && promotedPerson.getId().equals(contact.getNumber())) {
        contact.setState(promotedPerson.getState());
      }
    }
  }

  /**
   * 对正在显示的联系人的在线状态进行查询。
   */
  public void queryVisibleContactStates(int firstVisibleItem, int visibleItemCount) {
    // Stores the window for updateVisibleDeviceState, then requests presence for rows from the
    // start up to, not including, the end, e.g. 5 and 15 query rows 5 to 14; nothing is sent when
    // the end is past contacts.size() or not positive.
    try {
      this.firstVisibleItem = firstVisibleItem;
      this.visibleItemCount = visibleItemCount;

      if (aidlService == null) {
        return;
      }

      L.i(TAG, "queryContactOnline:firstVisibleItem=" + firstVisibleItem + "   visibleItemCount="
          + visibleItemCount);
      if (firstVisibleItem >= 0 && visibleItemCount <= contacts.size() && visibleItemCount > 0) {
        final List<DepartmentsMumber> dms = contacts.subList(firstVisibleItem, visibleItemCount);
        final String uri = ContactUtils.getHardDeviceIds(dms);
        if (!StringUtils.isEmpty(uri)) {
          // This request leaves queryDone unchanged, so scrolling stays enabled while it is
          // pending.
          aidlService.queryContactOnline(uri);
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }

  }

  /**
   * Fetches the page after the current one for currentKeyword and appends it through
   * processSearchResults.
   */
  public void loadNextPage() {

    if (null == aidlService) {
      return;
    }
    try {
      // pageIndex advances before the call, so a failed request is not retried at the same page;
      // with size 50, page 1 asks for offset 50.
      int newPageIndex = ++pageIndex;

      searchResults = CommonUtils2
          .removeDuplicates(aidlService.searchMembersByKeyword(currentKeyword, pageSize, newPageIndex * pageSize));

      if (searchResults != null && searchResults.size() > 0) {
        processSearchResults();
      } else {
        showContacts(contacts);
        // An empty page redraws the list and keeps scroll handling enabled.
        queryDone = true;
      }
    } catch (RemoteException e) {
      e.printStackTrace();
      queryDone = true;
    }
  }

  AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
      // When scrolling stops, presence is requested for the rows on screen, turning the stored
      // count into an end position.
      if (scrollState == SCROLL_STATE_IDLE) {

        queryVisibleContactStates(firstVisibleItem, firstVisibleItem + visibleItemCount);
      }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      L.i(TAG, "onScroll: firstVisibleItem" + firstVisibleItem
          + ":visibleItemCount:" + visibleItemCount + ":totalItemCount:"
          + totalItemCount);
      // While a presence query is pending, the scroll window and paging are left untouched.
      if (queryDone == false) {
        return;
      }

      AddMoreSearchView.this.firstVisibleItem = firstVisibleItem;
      AddMoreSearchView.this.visibleItemCount = visibleItemCount;

      // The last row is visible, e.g. 40 + 10 == 50 rows. isLoadingMore keeps a second call from
      // starting until the list is scrolled away from the end, which clears it.
      if (firstVisibleItem + visibleItemCount == totalItemCount) {
        // Without a service or a keyword there is nothing to page, e.g. before the first search.
        if (null == aidlService || null == currentKeyword) {
          isLoadingMore = false;
          return;
        }
        if (!isLoadingMore) {
                isLoadingMore = true;
          loadNextPage();
        }
      } else {
        isLoadingMore = false;
      }
    }
  };


}
