/*
 * Shows an enterprise directory as a browsable list of groups and members, with a tappable
 * breadcrumb bar, so members can be picked in an add-more flow. initView builds the layout, the
 * adapter and a two-entry path, and must run before setIServiceAIDL, which loads the top-level
 * groups through the service and uses the adapter unchecked. Tapping a group row or a breadcrumb
 * goes through enterGroup, which trims the path, redraws the bar and loads that group. Tapping a
 * member toggles its check and reports a model to the selection listener. refreshMembers shows
 * fetched members and sends a presence query, and updateDevicesState applies the answer to those
 * same member objects.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.log.L;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.utils.CommonUtils2;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.business.utils.ContactUtils;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.contact.ContactOnlineDevice;
import com.valvirex.android.rest.model.contact.ContactOnlineResponse;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddMoreGroupView extends LinearLayout implements View.OnClickListener {

  public static final String TAG = "AddMoreGroupView";
  private Context context;
  private View rootView;
  private LinearLayout departmentContainer;
  private HorizontalScrollView departmentScroll;
  private ListView memberListView;
  private LinearLayout nullLayout;

  /**
   * Breadcrumb path. Index 0 is the organization entry and the last entry is the group being
   * shown. Entries are located with indexOf, so equals decides matches.
   */
  private List<AllDepartments.GroupsBean> groupPath = new ArrayList<>();
  /**
   * Synthetic first breadcrumb. onClick recognizes it by its name and leaves the view through
   * backListener.
   */
  private AllDepartments.GroupsBean organizationGroup;

  private BackListener backListener;
  private EnterpriseContactGroupAdapter adapter;
  private IServiceAIDL contactService;

  /**
   * Rows handed to the adapter. refreshMembers refills it with addAll, so it shares member objects
   * with fetchedMembers but is a separate list.
   */
  private List<DepartmentsMumber> displayedMembers = new ArrayList<>();
  /**
   * Last result of queryMembersByGroupId. It is kept until presence states are applied, then
   * cleared; clearing does not empty displayedMembers.
   */
  private List<DepartmentsMumber> fetchedMembers;

  private AddMoreAdapter.ContactSelectionListener contactSelectionListener;
  private List<AllDepartments.GroupsBean> groups;

  /**
   * False while a presence query is outstanding, true once results are applied or no query was
   * needed.
   */
  private boolean membersOnlineReady = true;
  private AllDepartments departments;

  /**
   * 公司部门 联系人 点击监听
   */
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      VdsAgent.onItemClick(this, parent, view, position, id);

      // Negative positions are dropped before the adapter is asked for a row type.
      if (position < 0) {
        return;
      }
      switch (adapter.getItemViewType(position)) {

        // group row
        case EnterpriseContactGroupAdapter.TYPE_DEPARTMENT:
          AllDepartments.GroupsBean groupsBean =
              (AllDepartments.GroupsBean) adapter.getItem(position);

          enterGroup(groupsBean);
          break;
        // member row
        case EnterpriseContactGroupAdapter.TYPE_MEMBER:
          DepartmentsMumber dm = (DepartmentsMumber) adapter.getItem(position);
          // The check flips before the in-call test, so an in-call member still shows the toggle
          // but the listener hears nothing.
          dm.setChecked(!dm.isChecked());
          adapter.notifyDataSetChanged();
          if (dm.isInCall()) {
            return;
          }
          if (dm.isChecked()) {
            if (contactSelectionListener != null) {

              try {
                // The listener gets a model built from the service's record for this id (first
                // match), not from the row object. If no record comes back, selectContact is
                // skipped.
                List<DepartmentsMumber> departmentsMumberList = contactService.queryMembersByMemberId(dm.getId());
                DepartmentsMumber departmentsMumber = null;
                if (departmentsMumberList != null && departmentsMumberList.size() != 0) {
                  departmentsMumber = departmentsMumberList.get(0);
                }

                if (departmentsMumber != null) {
                  contactSelectionListener.selectContact(convertToModel(departmentsMumber));
                }
              } catch (RemoteException e) {
                e.printStackTrace();
              }
            }
          } else {
            try {
              if (contactSelectionListener != null) {
                List<DepartmentsMumber> departmentsMumberList = contactService.queryMembersByMemberId(dm.getId());
                DepartmentsMumber departmentsMumber = null;
                if (departmentsMumberList != null && departmentsMumberList.size() != 0) {
                  departmentsMumber = departmentsMumberList.get(0);
                }

                // With no record found, convertToModel returns null and that null is what
                // unSelectContact receives.
                contactSelectionListener.unSelectContact(convertToModel(departmentsMumber));
              }
            } catch (RemoteException e) {
              e.printStackTrace();
            }
          }
          break;
      }
    }
  };

  /**
   * None of the constructors inflates anything; initView does that.
   */
  public AddMoreGroupView(Context context) {
    super(context);
    this.context = context;
  }

  public AddMoreGroupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public AddMoreGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * back to contacts view
   */
  public void setBackToContactView(BackListener backToContactView) {
    this.backListener = backToContactView;
  }

  /**
   * Passed to the adapter's resetCallState; does nothing before initView has created the adapter.
   */
  public void setItems(ArrayList<AddMoreDataModel> list) {
    if (adapter != null) {
      adapter.resetCallState(list);
    }
  }

  /**
   * Forwards the model to the adapter's uncheckDevice; ignored before initView.
   */
  public void addItem(AddMoreDataModel addMoreDataModel) {
    if (adapter != null) {
      adapter.uncheckDevice(addMoreDataModel);
    }
  }

  public void initView() {
    rootView = View.inflate(context, R.layout.activity_contact_addmore_group_list, this);
    memberListView = (ListView) rootView.findViewById(R.id.contact_member_list);

    departmentContainer = (LinearLayout) rootView.findViewById(R.id.horizontal_view);
    departmentScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsv);
    nullLayout = (LinearLayout) rootView.findViewById(R.id.null_layout);

    // Clearing lets a repeated initView start again from exactly two entries.
    if (groupPath != null && groupPath.size() > 0) {
      groupPath.clear();
    }

    // initialize groupPath
    organizationGroup = new AllDepartments.GroupsBean();
    organizationGroup.setName(getResources().getString(R.string.jalrovik_text_organization));
    groupPath.add(0, organizationGroup);

    AllDepartments.GroupsBean rootGroup = new AllDepartments.GroupsBean();
    rootGroup.setName(getResources().getString(R.string.enterprise_xiaoyu_group));

    // Path is now [organization, root group]; loadGroupMembers recognizes the root by this same
    // name string.
    groupPath.add(rootGroup);

    // initialize listview
    memberListView.setOnItemClickListener(itemClickListener);
    adapter = new EnterpriseContactGroupAdapter(context);
    memberListView.setAdapter(adapter);

    refreshDepartmentBar();
  }

  private void refreshDepartmentBar() {
    departmentContainer.removeAllViews();

    // The last entry is the current group: muted colour, no arrow, no click listener. Earlier
    // entries get an arrow, this view as click listener and their bean as tag for onClick. With
    // three entries, the first two are tappable.
    for (int i = 0; i < groupPath.size(); i++) {
      View view = View.inflate(context, R.layout.contact_dpment_item, null);
      TextView textView = (TextView) view.findViewById(R.id.txt_dpname);
      ImageView arrow = (ImageView) view.findViewById(R.id.contact_arrow);
      LinearLayout dpLayout = (LinearLayout) view.findViewById(R.id.dpment_layout);

      if (i == groupPath.size() - 1) {
        textView.setTextColor(getResources().getColor(R.color.text_color_60393946));
        arrow.setVisibility(View.GONE);
      } else {
        textView.setTextColor(getResources().getColor(R.color.contact_text_color));
        arrow.setVisibility(View.VISIBLE);
        dpLayout.setOnClickListener(this);
        dpLayout.setTag(groupPath.get(i));
      }
      textView.setText(groupPath.get(i).getName());
      departmentContainer.addView(view);
    }

    // Scrolling is posted 100 ms later rather than run at once, so the views just added can be
    // measured before the bar jumps to its right end.
    departmentScroll.postDelayed(new Runnable() {
      @Override
      public void run() {
        departmentScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
      }
    }, 100);
  }

  public void setContactSelectionListener(
      AddMoreAdapter.ContactSelectionListener listener) {
    this.contactSelectionListener = listener;
  }

  /**
   * Null in, null out. Every returned model is marked selected and keeps the raw client type as
   * its origin type.
   */
  public AddMoreDataModel convertToModel(DepartmentsMumber dm) {
    if (dm == null) {
      return null;
    }
    AddMoreDataModel contactDataModel = new AddMoreDataModel();
    contactDataModel.setSelected(true);
    contactDataModel.setOriginDeviceType(dm.getClientType());
    // Client type 0 is reported as device type 1 and dials the phone. For every type, a
    // non-numeric id falls back to -1.
    if (dm.getClientType() == 0) {
      contactDataModel.setDeviceType(AddMoreDataModel.ADD_MORE_TYPE_USER);
      contactDataModel.setRemoteUrl(dm.getCallUri());
      contactDataModel.setDialNumber(dm.getPhone());
      contactDataModel.setDeviceId(CommonUtils2.toLongOrDefault(dm.getId(), -1L));
      contactDataModel.setDisplayName(dm.getName());
      contactDataModel.setPictureUrl(dm.getAvatar());
    } else {
      contactDataModel.setRemoteUrl(dm.getCallUri());
      contactDataModel.setDeviceType(dm.getClientType());
      contactDataModel.setDialNumber(dm.getNumber());
      contactDataModel.setDeviceId(CommonUtils2.toLongOrDefault(dm.getId(), -1L));
      contactDataModel.setDisplayName(dm.getName());
      contactDataModel.setPictureUrl(dm.getAvatar());
    }
    return contactDataModel;
  }

  /**
   * Opens the given group, trimming the breadcrumb path back to it if already present.
   *
   * @param groupsBean the group to open
   */
  private void enterGroup(AllDepartments.GroupsBean groupsBean) {
    // If the group is already on the path, everything from it onward is dropped and it is
    // re-added. Example: [org, root, A, B] entering A gives index 2, then [org, root], then [org,
    // root, A]. A new group C from [org, root] becomes [org, root, C].
    int index = groupPath.indexOf(groupsBean);
    if (index != -1) {
      groupPath = groupPath.subList(0, index);
    }
    groupPath.add(groupsBean);
    refreshDepartmentBar();
    loadGroupMembers(groupsBean);
  }

  public void setIServiceAIDL(IServiceAIDL iServiceAIDL) {
    this.contactService = iServiceAIDL;

    // Loads the top-level groups at once; updateData(null, groups) shows groups with no member
    // rows. RemoteException is only logged.
    try {
      if (contactService != null) {
        departments = contactService.queryDepartmentData(0, 0, true);
        groups = departments.getGroups();
        adapter.updateData(null, groups);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the members of the given group, or the top-level groups for the root group.
   */
  private void loadGroupMembers(AllDepartments.GroupsBean groupsBeans) {
    if (groupsBeans == null) {
      return;
    }
    // Emptied first so refreshMembers' addAll starts from nothing rather than appending to the
    // previous group.
    if (displayedMembers != null) {
      displayedMembers.clear();
    }
    try {
      if (contactService != null) {

        // The root is detected by display name only, so any group with the same name also reloads
        // the top-level groups.
        if (groupsBeans.getName()
            .equals(getResources().getString(R.string.enterprise_xiaoyu_group))) {

          departments = contactService.queryDepartmentData(0, 0, true);
          groups = departments.getGroups();
          adapter.updateData(null, groups);
        } else {
          fetchedMembers = contactService.queryMembersByGroupId(groupsBeans.getId());
          refreshMembers();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    // Only breadcrumb entries carry this id and this listener, and only non-last entries have a
    // tag.
    if (v.getId() == R.id.dpment_layout) {
      AllDepartments.GroupsBean groupsBean =
          null;
      try {
        groupsBean = (AllDepartments.GroupsBean) v.getTag();

        if (groupsBean.getName()
            .equals(getResources().getString(R.string.jalrovik_text_organization))) {
          // If no BackListener was set, the resulting NullPointerException is caught and logged
          // below.
          backListener.onBackToContacts();
        } else {
          enterGroup(groupsBean);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Synchronized so two refreshes cannot interleave their appends to displayedMembers.
   */
  public synchronized void refreshMembers() {
    try {
      if (fetchedMembers != null && fetchedMembers.size() > 0) {
        displayedMembers.addAll(fetchedMembers);
        // Members are shown right away with an empty group list, before any presence state
        // arrives.
        adapter.updateData(displayedMembers, new ArrayList<AllDepartments.GroupsBean>());
        String uri = null;
        if (contactService == null) {
          return;
        }

        // An empty id string means nothing to query, so fetchedMembers is cleared at once and the
        // ready flag stays true.
        uri = ContactUtils.getHardDeviceIds(fetchedMembers);

        L.i(TAG, "queryContactOnline:uri:" + uri);
        if (!StringUtils.isEmpty(uri)) {
          membersOnlineReady = false;
          // fetchedMembers must stay filled until updateDevicesState runs, because that method
          // matches the response against it.
          contactService.queryContactOnline(uri, TAG);
        } else {
          if (fetchedMembers != null && fetchedMembers.size() > 0) {
            fetchedMembers.clear();
          }
          membersOnlineReady = true;
        }
      } else {
        // No members fetched: the adapter gets the just-cleared displayedMembers and no groups, so
        // the list is empty.
        adapter.updateData(displayedMembers, null);
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Any argument is accepted, but only a ContactOnlineResponse changes states. Any other object
   * still clears fetchedMembers, refreshes the adapter and sets the ready flag.
   */
  public void updateDevicesState(Object obj) {

    L.i(TAG, "updateDevicesState:obj=" + obj);

    if (obj instanceof ContactOnlineResponse) {
      ContactOnlineResponse contactOnlineResponse = (ContactOnlineResponse) obj;

      L.i(TAG, "updateDevicesState:contactOnlineResponse=" + contactOnlineResponse);
      if (contactOnlineResponse == null) {
        return;
      }
      List<ContactOnlineDevice> presentInfoList = contactOnlineResponse.getPresenceInfoList();
      if (presentInfoList == null || presentInfoList.size() == 0
          || (fetchedMembers == null || fetchedMembers.size() == 0)) {
        // This early return leaves fetchedMembers and membersOnlineReady untouched.
        return;
      }
      for (ContactOnlineDevice presenceInfo : presentInfoList) {
        // A presence id is matched against each member's number, not its id. Example: presence id
        // "1001" sets the state of the member whose getNumber is "1001". Because the objects are
        // shared, displayedMembers shows the new state.
        for (DepartmentsMumber contactDataModel : fetchedMembers) {
          if (presenceInfo.getId() != null && presenceInfo.getId()
              .equals(contactDataModel.getNumber())) {
            contactDataModel.setState(presenceInfo.getState());
          }
        }
      }
    }
    // Clearing marks the pending query as consumed.
    if (fetchedMembers != null) {
      fetchedMembers.clear();
    }
    adapter.updateData(displayedMembers, null);
    membersOnlineReady = true;
  }

  /**
   * Called when the organization breadcrumb is tapped.
   */
  public interface BackListener {

    void onBackToContacts();
  }
}
