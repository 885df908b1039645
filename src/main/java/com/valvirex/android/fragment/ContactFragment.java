/*
 * Shows the enterprise contact directory: departments and members in one ListView under a header
 * row, with loading, group-only and no-enterprise states. The presenter, created in the
 * constructor, holds the data and the service connection, and it calls back through the
 * ContactInterface methods to switch view visibility and feed the adapter. The views only exist
 * after onCreateView, so most callbacks check for null first. When the service connects, contacts
 * are queried. Reaching the list's end asks the presenter for more members, and each scroll stop
 * asks it to query online state for the visible rows.
 */
package com.valvirex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.ContactListActivity;
import com.valvirex.android.activity.business.ContactSearchActivity;
import com.valvirex.android.activity.business.EnterpriseContactDetailActivity;
import com.valvirex.android.activity.business.EnterpriseContactGroupActivity;
import com.valvirex.android.activity.business.NemosActivity;
import com.valvirex.android.adapter.EnterpriseContactAdapter3;
import com.valvirex.android.business.contact.ContactInterface;
import com.valvirex.android.business.contact.ContactPresenter;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.utils.ViewUtils;
import com.valvirex.android.view.widget.SideBar;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * Fragment page in the contact tab. It is the view side of ContactPresenter and receives its
 * results through the ContactInterface callbacks.
 */
public class ContactFragment extends BaseFragment implements ContactInterface, FragmentPageListener {

    private static final String  TAG              = "ContactFragment";

    /**
     * Compared with contactAdapter.getItemViewType in the click handler, so it must match the
     * value the adapter gives for department rows.
     */
    private static final int     ITEM_TYPE_DEPARTMENT = 0; //部门的布局类型

    /**
     * Must match the adapter's member row type. A type other than 0 or 1 falls through the switch,
     * and the click does nothing.
     */
    private static final int     ITEM_TYPE_MEMBER = 1;     //成员的布局类型

    private ContactPresenter   presenter;
    private ListView             listView;
    private EnterpriseContactAdapter3 contactAdapter;
    private TextView             entNameText;
    private View                 entNameView;

    private View                 selfNemoView;

    private View noContactSelfNemoView;// 我的视频终端选单

    private TextView             dialogView;
    private SideBar              sideBar;
    /** 公司列表loading */
    private ImageView            loadingImage;
    private Animation            rotateAnimation;
    /**
     * Raw ListView positions saved by onScroll and read when scrolling stops. They include the
     * header row, so they are one ahead of adapter positions.
     */
    private int                  firstVisibleItem = 0;
    private int                  visibleItemCount;
    /** 公司列表 是否正在载中 */
    private boolean              isEnterpriseLoading=false;
    /** 公司列表loading 的容器 */
    private RelativeLayout       loadingLayout;
    /** 刷新上滑动 是否正在加载*/
    private boolean isLoadingMore;


    private View hasEnterpriseView;
    private View nullLayout;
    private View contentView;
    private View emptyEnterpriseView;
    private View emptyEnterpriseTouchView;
    private View headerView;
    private EditText searchEditText;
    private RelativeLayout selfGroupLayout;

    /**
     * The presenter is built before any view exists and is never reassigned here. The onAttach and
     * onDetach calls can therefore reach it.
     */
    public ContactFragment() {
        presenter = new ContactPresenter(ContactFragment.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. The header is inflated separately and attached to the list at
        // addHeaderView below.
        contentView = inflater.inflate(R.layout.activity_enterprise_contact, null);
        headerView = inflater.inflate(R.layout.contact_frame_header, null);
        hasEnterpriseView = contentView.findViewById(R.id.has_enterprise_view);
        nullLayout = contentView.findViewById(R.id.null_layout);
        emptyEnterpriseView = contentView.findViewById(R.id.empty_enterprise_view);
        emptyEnterpriseTouchView = contentView.findViewById(R.id.empty_enterprise_touch_view);
        searchEditText = (EditText) contentView.findViewById(R.id.text_search_keyword);
        selfNemoView = headerView.findViewById(R.id.self_nemo);
        noContactSelfNemoView = contentView.findViewById(R.id.no_contact_self_nemo);
        selfGroupLayout = (RelativeLayout) headerView.findViewById(R.id.self_group);
        // 公司列表loading
        loadingImage = (ImageView) contentView.findViewById(R.id.img_loading);
        loadingLayout  = (RelativeLayout) contentView.findViewById(R.id.loading_layout);
        //加载动画

        rotateAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        // The spinner starts right away. It runs until refreshListView, an insert result or
        // deleteEnterpris stops it.
        loadingImage.startAnimation(rotateAnimation);
        // The group entry lives in the separately inflated header, so the lookup is checked before
        // a listener is set.
        if (selfGroupLayout != null) {
            selfGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent mIntent = new Intent(getActivity(), EnterpriseContactGroupActivity.class);
                    startActivity(mIntent);
                }
            });
        }
        selfNemoView.setOnClickListener(v -> startActivity(new Intent(getActivity(), NemosActivity.class)));
        noContactSelfNemoView.setOnClickListener(v -> startActivity(new Intent(getActivity(), NemosActivity.class)));

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The listener does nothing itself, but it makes the empty-enterprise overlay clickable.
        // Taps on it are then consumed and do not reach the views beneath.
        emptyEnterpriseTouchView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
        sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
        dialogView = (TextView) contentView.findViewById(R.id.dialog);
        listView = (ListView) contentView.findViewById(R.id.sortlist);
        listView.setDividerHeight(0);
        // The side bar shows its current letter in this dialog text view.
        sideBar.setTextView(dialogView);
        entNameText = (TextView) headerView.findViewById(R.id.ent_name);
        entNameView = headerView.findViewById(R.id.ent_name_view);
        // The header is added before setAdapter, so it sits at list position 0 and shifts every
        // adapter row down by one.
        listView.addHeaderView(headerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Converts a list position to an adapter position. With one header, tapping the
                // header gives -1 and returns early, while list row 3 maps to adapter item 2.
                position -= listView.getHeaderViewsCount();
                if(position <0){
                    return;
                }
                switch (contactAdapter.getItemViewType(position)) {
                    case ITEM_TYPE_DEPARTMENT://点击的部门
                        // A department row is opened only when its item is non-null. A member row
                        // goes to openContactDetail without that check.
                        AllDepartments.DepartmentsBean departmentsBean = (AllDepartments.DepartmentsBean)contactAdapter.getItem(position);
                        if(departmentsBean != null){
                            openDepartment(departmentsBean);
                        }
                        break;
                    case ITEM_TYPE_MEMBER: //点击的成员
                        DepartmentsMumber contact = (DepartmentsMumber) contactAdapter.getItem(position);
                        openContactDetail(contact);
                        break;
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                L.i("onScrollStateChanged:scrollState:" + scrollState);
                // SCROLL_STATE_IDLE 空闲状态 滑动停止
                if(scrollState == 0){
                    // Scroll state 0 means the list is idle. The range comes from fields saved by
                    // onScroll. For example, first=4 and visible=8 query rows 4 to 12.
                    presenter.queryContactOnline(firstVisibleItem,firstVisibleItem + visibleItemCount);
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no company data yet, the method returns before saving positions. The idle
                // query then uses the previously saved values, which start as 0 and 0.
                if(presenter == null ||presenter.getCompanyBean() == null){
                    return;
                }
                // 保存当前可见的位置
                ContactFragment.this.firstVisibleItem = firstVisibleItem;
                ContactFragment.this.visibleItemCount = visibleItemCount;
                L.i("onScroll：firstVisibleItem：" + firstVisibleItem + "    visibleItemCount：" + visibleItemCount + "   totalItemCount：" + totalItemCount );
                // 滑到最底部加载更多数据。
                if (totalItemCount > 0
                        && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (presenter != null) {
                        // For example, first=10, visible=8 and total=18 means the last row is on
                        // screen, so more members are requested once. The else branch clears the
                        // flag when the list moves off the bottom.
                        if (!isLoadingMore) {
                            isLoadingMore = true;
                            presenter.AddDepartmentsMumberList();
                        }
                    }
                } else {
                    isLoadingMore = false;
                }

            }
        });
        // The click handler reads contactAdapter when a click happens. Creating the adapter after
        // registering the listeners is therefore fine.
        contactAdapter = new EnterpriseContactAdapter3(getActivity());
        listView.setAdapter(contactAdapter);

        return contentView;
    }

    /**展开列表*/
    private void openDepartment(AllDepartments.DepartmentsBean departmentsBean){
        //跳转到部门列表
        Intent intent = new Intent(getActivity(), ContactListActivity.class);
        // The bean is sent under the key "departmentsBean". The cast fails at runtime if the bean
        // is not Parcelable.
        intent.putExtra("departmentsBean",(Parcelable) departmentsBean);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public entry point that asks the presenter to reload. It is a no-op only if the presenter is
     * null.
     */
    public void reloadContactData() {
        L.i(TAG, "reload contact data");
        if (presenter != null) {
            presenter.reloadData();
        }
    }

    private void openContactDetail(DepartmentsMumber contact) {
        Intent intent = new Intent(getActivity(), EnterpriseContactDetailActivity.class);
        // The member is sent under the key "m_enterprise_contact" and needs the same Parcelable
        // cast as departments.
        intent.putExtra("m_enterprise_contact", (Parcelable) contact);
        startActivity(intent);
    }

    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        // The service is handed over before the query, because queryContactData runs through the
        // presenter's service.
        presenter.setService(service);
        presenter.queryContactData();
        // With fewer than two wrapped devices, both "my video terminal" entries are hidden. These
        // are the one in the header and the one in the no-contact layout.
        if (presenter.getWrappedDevices().size() < 2) {
            selfNemoView.setVisibility(View.GONE);
            noContactSelfNemoView.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the loading spinner and picks the layout from two flags. Enterprise present shows the
     * list and hides the null layout. Group only shows the list plus the null layout. Neither
     * shows the empty-enterprise view and hides search. The side bar is hidden in every case.
     */
    @Override
    public void refreshListView() {
        L.i(TAG, "refreshListView:contactPresenter=" + presenter);
        if (loadingImage != null) {
            loadingImage.clearAnimation();
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        boolean hasEnterprise = presenter == null ? false : presenter.isHasEnterprise();
        boolean hasGroup = presenter == null ? false : presenter.isHasGroup();
        L.i(TAG, "refreshListView:hasEnterprise=" + hasEnterprise + "   hasGroup=" + hasGroup);
        if (hasEnterprise || hasGroup) {
            if (entNameView != null) {
                entNameView.setVisibility(View.VISIBLE);
            }
            if (sideBar != null) {
                sideBar.setVisibility(View.GONE);
            }

            if (hasEnterpriseView != null) {
                hasEnterpriseView.setVisibility(View.VISIBLE);
            }
            if (emptyEnterpriseView != null) {
                emptyEnterpriseView.setVisibility(View.GONE);
            }

            if (nullLayout != null) {
                nullLayout.setVisibility(!hasEnterprise && hasGroup? View.VISIBLE : View.GONE);
            }

            if (searchEditText != null) {
                searchEditText.setVisibility(View.VISIBLE);
            }
        } else {

            if (entNameView != null) {
                entNameView.setVisibility(View.GONE);
            }
            if (sideBar != null) {
                sideBar.setVisibility(View.GONE);
            }

            if (hasEnterpriseView != null) {
                hasEnterpriseView.setVisibility(View.GONE);
            }
            if (emptyEnterpriseView != null) {
                emptyEnterpriseView.setVisibility(View.VISIBLE);
            }

            if (searchEditText != null) {
                searchEditText.setVisibility(View.GONE);
            }
        }

        L.i(TAG, "refreshListView:getContacts=" + presenter.getContacts() + "   getDepartmentsMumberList=" + presenter.getDepartmentsMumberList());
        if (contactAdapter != null) {
            // Departments and members are pushed together. A null presenter gives the adapter null
            // for both.
            contactAdapter.setData(presenter == null ? null : presenter.getContacts(),
                    presenter == null ? null : presenter.getDepartmentsMumberList());
        }
        if (listView != null) {
            // Jumps back to list position 0, which is the header row.
            listView.setSelection(0);
        }

    }

    @Override
    public void updateListData(List<DepartmentsMumber> departmentUsers) {
        if (contactAdapter != null) {
            contactAdapter.setData(null, departmentUsers);
        }
    }

    @Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger around a new handler bound to the presenter. Messages
        // sent to it are handled on the presenter's side.
        return new Messenger(new ContactPresenter.MyselfHandler(presenter));
    }

    @Override
    public void showEntName(String name) {
        // Writes the enterprise name into the header's name text view through ViewUtils.
        ViewUtils.showText(entNameText, name);
    }

    @Override
    public void instertcontactDataToDb() {
        // Runs only once both loading views exist. Before onCreateView the flag stays unchanged.
        if (loadingImage != null && loadingLayout != null) {
            loadingImage.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            isEnterpriseLoading = false;
        }
    }

    @Override
    public void instertContactDataTodbFailed() {
        // On failure the spinner stops and the list is swapped for the empty-enterprise view. This
        // needs all four views to exist, otherwise nothing changes.
        if(loadingImage != null && loadingLayout != null && hasEnterpriseView != null && emptyEnterpriseView != null){
            loadingImage.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
            hasEnterpriseView.setVisibility(View.GONE);
            emptyEnterpriseView.setVisibility(View.VISIBLE);
            isEnterpriseLoading = false;
        }
    }

    @Override
    public void addEnterprise() {
        Log.i(TAG, "BS_ADD_ENTERPRISE:" + rotateAnimation + "  " + isEnterpriseLoading);
        // The flag is set before the null check, so it turns true even when no animation exists
        // yet.
        isEnterpriseLoading = true;
        if (rotateAnimation != null) {
            loadingImage.startAnimation(rotateAnimation);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deleteEnterpris() {
        // Unlike the insert callbacks, this one uses the loading views without null checks.
        loadingImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        isEnterpriseLoading = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(presenter!=null){
            // Tells the presenter the fragment is attached. The flag is cleared again in onDetach.
            presenter.setOnAttached(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(presenter!=null){
            presenter.setOnAttached(false);
        }
    }

    @Override
    public void onPageChanged(int index) {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {

        // Returning false leaves every key event unconsumed for the caller to handle.
        return false;
    }
}
