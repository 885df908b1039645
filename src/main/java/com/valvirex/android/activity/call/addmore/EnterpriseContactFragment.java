/*
 * Shows an enterprise directory inside an add-more flow and lets the user pick members to pass on
 * as AddMoreDataModel objects. After onServiceConnected hands over the service, loadEnterpriseData
 * reads the first top-level department, its sub-departments and the first page of members, then
 * queryContactOnline shows them and asks the service for their online state. Replies come back as
 * messages through FragmentMessageHandler into handleFragmentMessage, which writes the state into
 * the members and redraws. Scrolling to the bottom calls loadNextPage for the next page. The
 * queryIdle and requestPending flags keep paging to one request at a time.
 */
package com.valvirex.android.activity.call.addmore;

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
 * 企业通讯录实现
 */

public class EnterpriseContactFragment extends BaseFragment
        implements AddMoreDepartmentView.BackToContactCallback, AddMoreGroupView.BackListener,
        AddMoreSearchView.CancelAndConfirmAction, AddMoreAdapter.ContactSelectionListener, AddMoreListener,
        FragmentPageListener {
    /**
     * Filled from the ImageLoader singleton in onCreateView, so it is null before the view exists.
     */
    public ImageLoader imageLoader;
    /**
     * 企业中联系人的视图分页显示的每次加载数量
     */
    private int pageSize = 50;
    /**
     * Built in onCreateView; selectContact, unSelectContact, onAddMore and onRemoveMore call it
     * without a null check, so they need the view to exist first.
     */
    private EnterpriseContactAdapter contactAdapter;
    private EnterpriseContact checkedContact;
    private ListView contactListView;
    private TextView entNameText;
    private EditText searchEditText;
    private View rootView;
    private LinearLayout nullLayout;
    private RelativeLayout emptyEnterpriseView;
    private RelativeLayout selfGroupView;
    /**
     * Result of the top-level department query in loadEnterpriseData.
     */
    private AllDepartments allDepartments;
    /**
     * The first department of the top-level result, whose members are paged. While it is null,
     * onScroll returns at once, so loadNextPage is never reached with a null department.
     */
    private AllDepartments.DepartmentsBean currentDepartment;
    /**
     * Children of currentDepartment. The adapter shows them before the members, so their count
     * shifts every member's list position.
     */
    private List<AllDepartments.DepartmentsBean> subDepartments = null;
    /**
     * 子列表联系人设置的加载页数
     */
    private int pageIndex = 0;
    /**
     * Holds only the most recently fetched page. It is cleared once that page's online states are
     * applied, so an empty list tells handleFragmentMessage that a reply belongs to a
     * visible-range query instead of a new page.
     */
    private List<DepartmentsMumber> departmentContacts;
    /**
     * Every page fetched so far, appended in order. This is the member list the adapter shows and
     * that the visible-range indexes point into.
     */
    private List<DepartmentsMumber> displayedContacts = new ArrayList<>();

    private SearchClickListener searchClickListener;
    /**
     * Gets models built by toDataModel. It is also handed to the department and group sub-views.
     */
    private AddMoreAdapter.ContactSelectionListener selectionListener;
    /**
     * Gets models built by toDataModelNoTypeMapping when a member row is tapped.
     */
    private ContactSelectionListener selectionCallback;
    private AddMoreSearchView searchView;
    private AddMoreDepartmentView departmentView;
    private View entNameContainer;
    private AddMoreGroupView groupView;
    /**
     * Compared with the adapter's getItemViewType to tell sub-department rows from member rows.
     */
    private static final int TYPE_DEPARTMENT = 0;
    private static final int TYPE_CONTACT = 1;
    /**
     * 第一个可以显示的Item的位置
     */
    private int firstVisiblePosition;
    /**
     * 可见的Item数量
     */
    private int visibleItemCount;
    /**
     * 是否有群组数据
     */
    private boolean hasGroup;
    /**
     * 是否有企业通讯录联系人或部门
     */
    private boolean hasEnterprise;
    private String logTag = EnterpriseContactFragment.class.getSimpleName();
    /**
     * Set in onServiceConnected; while null, taps on departments and on the group entry do
     * nothing.
     */
    private IServiceAIDL aidlService;
    /**
     * Set true in onAttach and false in onDetach.
     */
    private boolean attached = false;
    private ActivityResultListener activityResultListener;
    /**
     * onActivityResult compares the size of the returned selection with this count.
     */
    private int selectedCount;
    /**
     * Read by onCreateView and onRemoveMore to match entries against dial numbers.
     */
    private List<EnterpriseContact> enterpriseContacts = new ArrayList<>();
    /**
     * Kept here so onCreateView can give it to the adapter even when setLayoutInfos ran before the
     * view existed.
     */
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<>();

    /**
     * Called when the search field is tapped; onCreateView installs one that shows searchView.
     */
    public interface SearchClickListener {
        void onSearchClicked();
    }

    /**
     * Called by departmentView when the user leaves a department. The list comes back, and
     * nullLayout shows only when there are groups but no enterprise data, the same rule
     * updateListView uses.
     */
    @Override
    public void onBackToContact() {
        if (departmentView != null) {
            if (contactListView != null) {
                departmentView.setVisibility(View.INVISIBLE);
                contactListView.setVisibility(View.VISIBLE);
                if (nullLayout != null) {
                    nullLayout.setVisibility((hasEnterprise || !hasGroup) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same as onBackToContact, but for leaving groupView.
     */
    @Override
    public void onBackToContacts() {
        if (groupView != null) {
            if (contactListView != null) {
                groupView.setVisibility(View.INVISIBLE);
                contactListView.setVisibility(View.VISIBLE);
                if (nullLayout != null) {
                    nullLayout.setVisibility((hasEnterprise || !hasGroup) ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Closing search only hides the view; the list under it is left as it was.
     */
    @Override
    public void onCancel() {
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfirm() {
    }

    /**
     * 联系人选中监听方法
     *
     * @param dataModel 选中的联系人数据
     */
    @Override
    public void selectContact(AddMoreDataModel dataModel) {
        // The model from the search view goes unchanged to both listeners, unlike a row tap, which
        // builds a different model for each.
        if (selectionListener != null) {
            selectionListener.selectContact(dataModel);
        }

        if (selectionCallback != null) {
            selectionCallback.selectContact(dataModel);
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * 联系人取消监听方法
     *
     * @param dataModel 取消的联系人数据
     */
    @Override
    public void unSelectContact(AddMoreDataModel dataModel) {
        if (selectionListener != null) {
            selectionListener.unSelectContact(dataModel);
        }
        if (selectionCallback != null) {
            selectionCallback.unSelectContact(dataModel);
        }
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the list with a header row, wires the sub-views back to this fragment, and installs
     * tap and scroll handlers. It must run before onServiceConnected, because that method uses
     * searchView and the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance();
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.fragment_call_addmore_enterprise_contact, null);
        View headerView = inflater.inflate(R.layout.contact_frame_header, null);
        contactListView = rootView.findViewById(R.id.sortlist);
        groupView = rootView.findViewById(R.id.group_view);
        // Both sub-views report "back" through this fragment, which restores the list.
        groupView.setBackToContactView(this);
        departmentView = rootView.findViewById(R.id.department_view);
        departmentView.setBackToContactView(this);
        nullLayout = rootView.findViewById(R.id.null_layout);
        emptyEnterpriseView = rootView.findViewById(R.id.empty_enterprise_view);
        searchView = rootView.findViewById(R.id.rll_search_layout);
        // The search view reports cancel and selections here, and this fragment passes them on to
        // its own listeners.
        searchView.setCancelAndConfirmAction(this);
        searchView.setContactSelectionListener(this);

        contactListView.setDividerHeight(0);

        // The header parts start hidden, and updateListView shows them once the data is known.
        headerView.findViewById(R.id.self_nemo).setVisibility(View.GONE);
        entNameContainer = headerView.findViewById(R.id.ent_name_view);
        entNameContainer.setVisibility(View.GONE);
        selfGroupView = (RelativeLayout) headerView.findViewById(R.id.self_group);
        selfGroupView.setVisibility(View.GONE);

        // Opening groups needs the service. Only selectionListener is handed to groupView, not
        // selectionCallback.
        selfGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(groupView != null && aidlService != null) {
                    groupView.initView();
                    groupView.setIServiceAIDL(aidlService);
                    groupView.setVisibility(View.VISIBLE);
                    nullLayout.setVisibility(View.GONE);
                    groupView.setContactSelectionListener(selectionListener);
                }
            }
        });
        entNameText = (TextView) headerView.findViewById(R.id.ent_name);
        searchEditText = (EditText) rootView.findViewById(R.id.text_search_keyword);
        searchEditText.setVisibility(View.GONE);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (searchClickListener != null) {
                    searchClickListener.onSearchClicked();
                }
            }
        });

        // The header is added before setAdapter, because older platform versions reject headers
        // added after an adapter is set.
        contactListView.addHeaderView(headerView);

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
                int realPosition = position - contactListView.getHeaderViewsCount();
                if (realPosition < 0) {
                    return;
                }
                int type = contactAdapter.getItemViewType(realPosition);
                switch (type) {
                    case TYPE_DEPARTMENT:
                        // A department row opens departmentView with the service and
                        // selectionListener and hides the list behind it.
                        AllDepartments.DepartmentsBean item = (AllDepartments.DepartmentsBean) contactAdapter.getItem(realPosition);
                        if (departmentView != null) {
                            if (item != null && contactListView != null && aidlService != null) {
                                departmentView.initDepartment(item);
                                departmentView.setContactSelectionListener(selectionListener);
                                departmentView.setIServiceAIDL(aidlService);
                                departmentView.setVisibility(View.VISIBLE);
                                contactListView.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case TYPE_CONTACT:
                        DepartmentsMumber content = (DepartmentsMumber) contactAdapter.getItem(realPosition);
                        // The check is flipped before the remote lookup, so the row redraws at
                        // once and can be flipped back below.
                        content.setChecked(!content.isChecked());
                        contactAdapter.notifyDataSetChanged();
                        // For a member already in the call, the toggled check stays but neither
                        // listener is told.
                        if (!content.isInCall()) {// 如果不是已经在呼叫中的联系人 则走单个联系人的逻辑
                            List<DepartmentsMumber> mumbers = null;
                            try {
                                // The member is fetched again by id and the first result is used.
                                // If the query throws or returns nothing, the check mark is
                                // restored and the listeners are not told.
                                mumbers = aidlService.queryMembersByMemberId(content.getId());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            DepartmentsMumber mumber = null;
                            if (mumbers != null && mumbers.size() != 0) {
                                mumber = mumbers.get(0);
                            }
                            if (mumber == null) {
                                // The second flip undoes the first, so the row returns to its
                                // earlier state.
                                content.setChecked(!content.isChecked());
                                contactAdapter.notifyDataSetChanged();
                                break;
                            }
                            // The listeners are given the freshly queried member, not the row
                            // object, and each gets its own kind of model.
                            if (content.isChecked()) {// 选中
                                if (selectionListener != null) {
                                    selectionListener.selectContact(toDataModel(mumber));
                                }

                                if (selectionCallback != null) {
                                    selectionCallback.selectContact(toDataModelNoTypeMapping(mumber));
                                }
                            } else {
                                if (selectionListener != null) {
                                    selectionListener.unSelectContact(toDataModel(mumber));
                                }
                                if (selectionCallback != null) {
                                    selectionCallback.unSelectContact(toDataModelNoTypeMapping(mumber));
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
                // Online state is asked for only when scrolling stops, not for every frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // List positions count the header and the sub-department rows before the members.
                    int offset = contactListView.getHeaderViewsCount() + (subDepartments != null ? subDepartments.size() : 0);
                    // With 1 header, 3 sub-departments and positions 6 to 12 visible, the offset
                    // is 4 and the range is members 2 up to index 9, exclusive. The start is
                    // clamped at 0 while the header or departments are on screen.
                    queryVisibleContacts(Math.max(0, view.getFirstVisiblePosition() - offset), view.getLastVisiblePosition() + 1 - offset);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While an online query for a new page is outstanding, scroll positions are not
                // recorded and no further page is requested.
                if (currentDepartment == null || !queryIdle) {
                    return;
                }
                firstVisiblePosition = firstVisibleItem;
                EnterpriseContactFragment.this.visibleItemCount = visibleItemCount;
                // The last row is visible. requestPending blocks repeat loads while the list stays
                // at the bottom, and scrolling away clears it.
                if ((totalItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount)) {// ListView到达底部
                    if (getAIDLService() == null || requestPending) {
                        return;
                    }
                    loadNextPage();//下一页查询数据
                    requestPending = true;
                } else {//ListView没到到底部
                    requestPending = false;
                }
            }
        });

        // The adapter gets layoutInfos right away, even if setLayoutInfos was never called and the
        // list is still empty.
        contactAdapter = new EnterpriseContactAdapter(getActivity());
        contactListView.setAdapter(contactAdapter);

        contactAdapter.setLayoutInfos(layoutInfos);

        // The search field tap goes through this listener, which only makes searchView visible.
        searchClickListener = new SearchClickListener() {
            @Override
            public void onSearchClicked() {
                if (searchView != null) {
                    searchView.setVisibility(View.VISIBLE);
                }
            }
        };

        List<String> indexStrs = new ArrayList<>();

        for (int i = 0; i < enterpriseContacts.size(); i++) {
            if (!indexStrs.contains(enterpriseContacts.get(i).getWrappedNameCodeFirstLetter())) {
                indexStrs.add(enterpriseContacts.get(i).getWrappedNameCodeFirstLetter());
            }
        }

        return rootView;
    }

    /**
     * Does nothing until onCreateView has built the adapter.
     */
    public void refreshList() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    /**
     * Stores the list for a view built later and passes it on at once if the adapter exists.
     */
    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
        if (contactAdapter != null) {
            contactAdapter.setLayoutInfos(layoutInfos);
        }
    }


    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Only RESULT_OK is handled. checkedContact ends up checked only when the returned selection
     * has exactly selectedCount entries, and the listener is not called for other result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (checkedContact != null) {
                if (data.getParcelableArrayListExtra("selected_contact_result").size() == selectedCount) {
                    checkedContact.setChecked(true);
                } else {
                    checkedContact.setChecked(false);
                }
            }
            if (activityResultListener != null) {
                activityResultListener.onResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Receives models from toDataModelNoTypeMapping when member rows are tapped.
     */
    public void setSelectionCallback(ContactSelectionListener selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * Receives toDataModel models and is passed to the department and group sub-views.
     */
    public void setSelectionListener(AddMoreAdapter.ContactSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Clears every check in displayedContacts whatever model is given, then redraws.
     */
    @Override
    public void onAddMore(AddMoreDataModel dataModel) {
        if (displayedContacts == null) {
            return;
        }

        for (int i = 0, size = displayedContacts.size(); i < size; i++) {
            DepartmentsMumber contactToCheck = displayedContacts.get(i);
            if (contactToCheck.isChecked()) {
                contactToCheck.setChecked(false);
            }
        }

        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Checks enterpriseContacts entries again when their number matches the model. User entries
     * also need the model to be of user type and compare the phone; the other kind compares the
     * number alone.
     */
    @Override
    public void onRemoveMore(AddMoreDataModel dataModel) {
        for (int i = 0; i < enterpriseContacts.size(); i++) {
            EnterpriseContact item = enterpriseContacts.get(i);
            if (item.isEnterpriseContactUser()) {//用户联系人
                if (dataModel.getDeviceType() == AddMoreDataModel.ADD_MORE_TYPE_USER
                        && item.getUser().getPhone().equals(dataModel.getDialNumber())) {
                    item.setChecked(true);
                }
            } else if (item.isEnterpriseContactNemo()) {//nemo联系人
                if (item.getNemo().getNumber().equals(dataModel.getDialNumber())) {
                    item.setChecked(true);
                }
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the model sent to selectionListener and returns null for a null member. It is always
     * marked selected, and originDeviceType keeps the raw client type.
     */
    public AddMoreDataModel toDataModel(DepartmentsMumber contact) {
        if (contact == null) {
            return null;
        }
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(contact.getClientType());
        // Client type 0 takes the phone as dial number; a non-numeric id becomes -1.
        if (contact.getClientType() == 0) {// 用户端联系人
            model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_USER);
            model.setRemoteUrl(contact.getCallUri());
            model.setDialNumber(contact.getPhone());
            model.setDeviceId(CommonUtils2.toLongOrDefault(contact.getId(), -1l));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        } else {
            model.setRemoteUrl(contact.getCallUri());
            if (DeviceType.isH323(contact.getType())) {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_H323);
            } else if (DeviceType.isBruce(contact.getType())) {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_BRUCE);
            } else if (DeviceType.isTVBox(contact.getType())) {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_TVBOX);
            } else {
                model.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_NEMO);
            }
            model.setDeviceType(contact.getClientType());
            model.setDialNumber(contact.getNumber());
            model.setDeviceId(CommonUtils2.toLongOrDefault(contact.getId(), -1l));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        }

        return model;
    }


    /**
     * Like toDataModel, but client type 0 becomes DeviceType.SOFT's value and any other client
     * type is used as the device type directly.
     */
    public AddMoreDataModel toDataModelNoTypeMapping(DepartmentsMumber contact) {
        if (contact == null) {
            return null;
        }
        AddMoreDataModel model = new AddMoreDataModel();
        model.setSelected(true);
        model.setOriginDeviceType(contact.getClientType());
        if (contact.getClientType() == 0) {
            model.setDeviceType(DeviceType.SOFT.getValue());
            model.setRemoteUrl(contact.getCallUri());
            model.setDialNumber(contact.getPhone());
            model.setDeviceId(CommonUtils2.toLongOrDefault(contact.getId(), -1l));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        } else {
            model.setRemoteUrl(contact.getCallUri());
            model.setDeviceType(contact.getClientType());
            model.setDialNumber(contact.getNumber());
            // As in toDataModel, a non-numeric id here becomes -1 instead of throwing.
            model.setDeviceId(CommonUtils2.toLongOrDefault(contact.getId(), -1l));
            model.setDisplayName(contact.getName());
            model.setPictureUrl(contact.getAvatar());
        }
        return model;
    }

    @Override
    public void onPageChanged(int nextPosition) {

    }

    /**
     * Each call wraps this fragment in a new handler, so service replies reach
     * handleFragmentMessage.
     */
    @Override
    protected Messenger getMessenger() {
        return new Messenger(new FragmentMessageHandler(this));
    }

    /**
     * Only flips the attached flag around the base class calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    /**
     * A null service is ignored. Otherwise the search view gets the service and the directory
     * loads. A RemoteException is printed and leaves whatever state had been set by then.
     */
    @Override
    protected void onServiceConnected(IServiceAIDL iServiceAIDL) {
        super.onServiceConnected(iServiceAIDL);
        if (iServiceAIDL == null) {
            return;
        }
        aidlService = iServiceAIDL;
        try {
            searchView.setAIDlService(aidlService);
            loadEnterpriseData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载企业通讯录数据
     */
    private void loadEnterpriseData() throws RemoteException {
        // Resets paging and clears both member lists, so a reload starts again from page 0 with no
        // rows carried over.
        pageIndex = 0;
        if (displayedContacts != null) {
            displayedContacts.clear();
        }
        if (departmentContacts != null) {
            departmentContacts.clear();
        }
        subDepartments = null;
        hasGroup = false;
        // Only users who belong to an enterprise get departments, groups or members; everyone else
        // ends with hasEnterprise and hasGroup false.
        if (aidlService.getLoginResponse() != null && aidlService.getLoginResponse().getUserInEnterprise()) {
            allDepartments = aidlService.queryDepartmentData(0, 0, false);
            allDepartments = getAIDLService().queryDepartmentData(0, 0, false);
            // Only the first top-level department is shown; an empty or missing list leaves
            // currentDepartment null and loads no members.
            List<AllDepartments.DepartmentsBean> listDepartment = allDepartments.getDepartments();
            currentDepartment = (listDepartment != null && !listDepartment.isEmpty() ? allDepartments.getDepartments().get(0) : null);
            if (currentDepartment != null) {
                if (entNameText != null) {
                    // The department name is shown in parentheses, for example "(Sales)".
                    entNameText.setText("(" + currentDepartment.getName() + ")");
                }
                //查询当前部门下的子部门
                AllDepartments departmentAll = aidlService.queryDepartmentData(1, currentDepartment.getId(), false);
                // These become the rows shown above the members.
                subDepartments = departmentAll.getDepartments();
                //分页 每页50条 每次都把部门的全部加载完 然后再加载联系人
                departmentContacts = aidlService.getDepartmentsMumberList(String.valueOf(currentDepartment.getId()), pageSize, pageIndex * pageSize);
                if (departmentContacts != null) {
                    // queryIdle is cleared before the online query so onScroll cannot start paging
                    // until the reply arrives.
                    queryIdle = false;
                    queryContactOnline();
                }
            }

            // hasGroup needs at least one group in this result. A missing result or group list
            // counts as none.
            AllDepartments departmentGroups = getAIDLService().queryDepartmentData(0, 0, true);
            hasGroup = departmentGroups != null && departmentGroups.getGroups() != null
                    && departmentGroups.getGroups().size() > 0;
        }
        // Read after the first page has gone through queryContactOnline, which may already have
        // emptied departmentContacts.
        hasEnterprise = (subDepartments != null && subDepartments.size() > 0)
                || (departmentContacts != null && departmentContacts.size() > 0);
        updateListView();
    }

    /**
     * Picks one of three states. With enterprise data, the search field and name row show and both
     * empty views hide. With groups only, nullLayout and the group entry also show. With neither,
     * only emptyEnterpriseView shows.
     */
    public void updateListView() {
        L.i("updateListView:hasEnterprise=" + hasEnterprise + ",hasGroup=" + hasGroup);
        if (nullLayout != null) {
            nullLayout.setVisibility((!hasEnterprise && hasGroup) ? View.VISIBLE : View.GONE);
        }
        if (emptyEnterpriseView != null) {
            emptyEnterpriseView.setVisibility((!hasEnterprise && !hasGroup) ? View.VISIBLE : View.GONE);
        }
        if (selfGroupView != null) {
            selfGroupView.setVisibility(hasGroup ? View.VISIBLE : View.GONE);
        }
        if (searchEditText != null) {
            searchEditText.setVisibility((hasEnterprise || hasGroup) ? View.VISIBLE : View.GONE);
        }
        if (entNameContainer != null) {
            entNameContainer.setVisibility((hasEnterprise || hasGroup) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the fragment held by SafeHandler into dispatchMessage for each message.
     */
    public static final class FragmentMessageHandler extends SafeHandler {

        public FragmentMessageHandler(EnterpriseContactFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Object ref, Message msg) {
            EnterpriseContactFragment contact = (EnterpriseContactFragment) ref;
            dispatchMessage(contact, msg);
        }

        /**
         * Only online-state replies are acted on; every other message code is ignored.
         */
        public void dispatchMessage(EnterpriseContactFragment ac, Message msg) {
            switch (msg.what) {
                case Msg.Business.BS_QUERY_CONTACTONLINE_RESPONSE:// 设备状态更新
                    ac.handleFragmentMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The label sends a reply to the sub-view that asked for it. Any ContactOnlineResponse is then
     * also applied to this fragment's own members whatever its label, and queryIdle is set again
     * at the end so paging can resume.
     */
    public void handleFragmentMessage(Message msg) {
        Bundle data = msg.getData();
        String label = (String) data.get("label");
        Object obj = msg.obj;

        if (departmentView != null && "AddMoreDepartmentView".equals(label)) {
            departmentView.updateDevicesState(obj);
        }

        if (groupView != null && "AddMoreGroupView".equals(label)) {
            groupView.updateDevicesState(obj);
        }

        if (searchView != null && AddMoreSearchView.TAG.equals(label)) {
            searchView.updateDevicesState(obj);
        }

        L.i(logTag, "updateDevicesState:obj=" + obj);
        if (obj instanceof ContactOnlineResponse) {
            ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;
            L.i(logTag, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
            if (contactOnlineResponse == null) {
                return;
            }
            List<ContactOnlineDevice> contactOnlineDevices = contactOnlineResponse.getPresenceInfoList();
            if (contactOnlineDevices == null || contactOnlineDevices.size() == 0) {
                return;
            }
            // An empty page list means the reply answers a scroll-stop query, so only the visible
            // slice is updated. Otherwise every member of the new page is updated.
            for (ContactOnlineDevice contactOnlineDevice : contactOnlineDevices) {
                if (departmentContacts == null || departmentContacts.size() <= 0) {
                    updateVisibleDeviceState(contactOnlineDevice);
                } else {
                    updateAllDeviceState(contactOnlineDevice);
                }
            }
            // The page is cleared after use, so later replies take the visible-slice path.
            if (departmentContacts != null && departmentContacts.size() > 0) {
                departmentContacts.clear();
            }
        }
        // The adapter redraws only while departmentContacts is non-null, so before the first page
        // is fetched nothing is redrawn here.
        if (departmentContacts != null) {
            contactAdapter.updateData(displayedContacts, subDepartments);
        }
        queryIdle = true;
    }

    /**
     * 更新可见的Item的在线状态
     *
     * @param contactOnlineDevice
     */
    private void updateVisibleDeviceState(ContactOnlineDevice contactOnlineDevice) {
        // visibleItemCount holds an end position here, not a count: queryVisibleContacts stores
        // firstVisiblePosition + visibleItemCount in it. With first 10 and 8 visible it is 18, and
        // the sublist covers indexes 10 to 17.
        if (!(firstVisiblePosition >= 0 && visibleItemCount > 0
                && firstVisiblePosition < visibleItemCount
                && visibleItemCount <= displayedContacts.size())) {
            // Also rejects a range that runs past the members loaded so far, which can happen
            // before a new page has been appended.
            return;
        }
        List<DepartmentsMumber> tempMumbers = displayedContacts.subList(firstVisiblePosition, visibleItemCount);
        for (DepartmentsMumber mumber : tempMumbers) {
            // A device matches a member when its id equals the member's number; members without a
            // match keep their state.
            if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(mumber.getNumber())) {
                mumber.setState(contactOnlineDevice.getState());
            }
        }
    }

    /**
     * 更新departmentContacts的所有Item的在线状态
     *
     * @param contactOnlineDevice
     */
    private void updateAllDeviceState(ContactOnlineDevice contactOnlineDevice) {
        // Walks the whole latest page with the same id-to-number match as
        // updateVisibleDeviceState.
        for (DepartmentsMumber mumber : departmentContacts) {
            if (contactOnlineDevice.getId() != null && contactOnlineDevice.getId().equals(mumber.getNumber())) {
                mumber.setState(contactOnlineDevice.getState());
            }
        }
    }

    /**
     * 滚动停止时查询可见页中联系人数据在线状态
     *
     * @param firstVisiblePosition 可见页中第一个Item的索引
     * @param visibleItemCount     可见的页中Item的个数
     */
    public void queryVisibleContacts(int firstVisiblePosition, int visibleItemCount) {
        // Stores the range before the service check, so a later reply uses it for
        // updateVisibleDeviceState. The second value is an end index, not a count; the checks only
        // require a start of at least 0 and an end between 1 and the number of loaded members.
        try {
            this.firstVisiblePosition = firstVisiblePosition;
            this.visibleItemCount = visibleItemCount;
            if (getAIDLService() == null) {
                return;
            }
            L.i(logTag, "queryContactOnline:firstVisibleItem=" + firstVisiblePosition + "   visibleItemCount=" + visibleItemCount);
            if (!(firstVisiblePosition >= 0 && visibleItemCount <= displayedContacts.size() && visibleItemCount > 0)) {
                return;
            }
            // ContactUtils builds the query string from the slice; an empty string means nothing
            // there to ask about.
            String uri = ContactUtils.getHardDeviceIds(displayedContacts.subList(firstVisiblePosition, visibleItemCount));
            if (!StringUtils.isEmpty(uri)) {
                getAIDLService().queryContactOnline(uri);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * False while an online query for a new page is outstanding. handleFragmentMessage and the
     * empty-string branches set it back to true.
     */
    private boolean queryIdle = true;

    /**
     * Appends the page and shows it before asking for state, so rows appear without waiting for
     * the service. Without a service it returns after showing them, leaving queryIdle as it was.
     * An empty query string clears the page and sets idle, since no reply will come.
     */
    public synchronized void queryContactOnline() {
        try {
            if (departmentContacts != null && departmentContacts.size() > 0) { //第一步 先显示数据
                displayedContacts.addAll(departmentContacts);
                contactAdapter.updateData(displayedContacts, subDepartments);//第一位 先显示子部门
                if (getAIDLService() == null) {
                    return;
                }
                String uri = ContactUtils.getHardDeviceIds(departmentContacts);
                L.i(logTag, "queryContactOnline:uri:" + uri);
                if (!StringUtils.isEmpty(uri)) { //第二步查询在线
                    queryIdle = false;
                    getAIDLService().queryContactOnline(uri);
                } else {
                    if (departmentContacts != null && departmentContacts.size() > 0) {
                        departmentContacts.clear();
                    }
                    queryIdle = true;
                }
            } else {
                contactAdapter.updateData(displayedContacts, subDepartments);//第一位 先显示子部门
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True once a page load has started at the bottom; cleared when a scroll leaves the bottom.
     */
    private boolean requestPending;

    /**
     * 分页加载子联系人
     * 每次都会拉完 当前部门的子部门信息
     */
    public void loadNextPage() {
        if (getAIDLService() == null) {
            return;
        }
        try {
            departmentContacts = getAIDLService().getDepartmentsMumberList(String.valueOf(currentDepartment.getId()), pageSize, ++pageIndex * pageSize);
            if (departmentContacts != null && departmentContacts.size() > 0) {
                queryContactOnline();// 分页查询在线状态
            } else {
                contactAdapter.updateData(displayedContacts, subDepartments);
                queryIdle = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            queryIdle = true;
        }
    }

    /**
     * No key events are handled here; returning false leaves them to others.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onContactsSelected(ArrayList<EnterpriseContact> selectedList) {
    }

    public void onContactsUnselected(ArrayList<EnterpriseContact> selectedList) {
    }

    /**
     * Gets the models that toDataModelNoTypeMapping builds for tapped member rows, and the search
     * view's models as they stand.
     */
    public interface ContactSelectionListener {
        /**
         * 联系人选中方法
         *
         * @param dataModel 选中的联系人数据，内容包含设备类型、号码等信息
         */
        void selectContact(AddMoreDataModel dataModel);

        void unSelectContact(AddMoreDataModel dataModel);
    }
}
