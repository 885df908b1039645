/*
 * A RelativeLayout overlay that builds a tabbed contact picker and keeps the chosen contacts in
 * selectedModels, shown in a horizontal grid along the bottom. Selecting a contact moves it from
 * the pager adapter into that list, and unselecting it or tapping it in the grid hands it back to
 * the pager. The add button puts the list into a Bundle, raises ACTION_ADD_OTHER and fades the
 * overlay out. Before refresh, setiServiceAIDL and setWindowManager must be called, because
 * refresh reads the service and updateSelectedGrid reads the window manager. refresh must run
 * before the setters that forward to pagerAdapter, since it creates that adapter.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.call.CallActionListener;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.shared.SDKLayoutInfo;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import app.service.IServiceAIDL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Picker for adding more participants to a call. Chosen contacts collect in a bottom grid and are
 * sent with ACTION_ADD_OTHER.
 */
public class AddMore extends RelativeLayout implements AddMoreSearchView.CancelAndConfirmAction,
        CallEnterpriseContactFragment.SearchCallback, AddMoreAdapter.ContactSelectionListener {
    /**
     * Fade durations in milliseconds, as Animation.setDuration takes them.
     */
    public static final int FADE_IN_DURATION = 150;
    public static final int FADE_OUT_DURATION = 300;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    /**
     * Holds the requested state. It flips at once in setVisible, before the fade-out has finished.
     */
    private boolean visible = false;
    private Context context;
    private AddMoreAdapter selectedAdapter;
    /**
     * The chosen contacts. They are pushed into selectedAdapter with replaceContacts and sent as
     * the ACTION_ADD_OTHER payload.
     */
    private ArrayList<AddMoreDataModel> selectedModels = new ArrayList<>();
    private CallActionListener actionListener;
    private AddMoreFragmentAdapter pagerAdapter;
    private AddMoreTabPageIndicator tabIndicator;
    private List<SDKLayoutInfo> layoutInfos = new ArrayList<>();
    private Button addMoreButton;
    private GridView selectedGrid;
    private RelativeLayout bottomBar;
    private LinearLayout addMoreView;
    private AddMoreSearchView searchView;
    private HorizontalScrollView contactScrollView;
    private WindowManager windowManager;
    private IServiceAIDL serviceAidl;


    public AddMore(Context context) {
        super(context);
        initAnimations();
        this.context = context;
    }

    public AddMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        this.context = context;
    }

    private void initAnimations() {

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(FADE_IN_DURATION);

        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(FADE_OUT_DURATION);
        // Fill-after keeps the view at alpha 0 once the fade ends, until onAnimationEnd sets it
        // GONE.
        fadeOut.setFillEnabled(true);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // setVisible(true) may run again while the fade-out is playing, so the view is
                // hidden only if it is still meant to be hidden.
                if (!visible) {
                    clearAnimation();
                    setVisibility(View.GONE);
                    pagerAdapter.setEnterpriseModels(selectedModels);
                }
            }
        });
    }

    /**
     * Removes all children, asks the service for department data, then re-inflates the layout and
     * rebuilds the pager. updateAll is passed on to setupViews unchanged.
     */
    public void refresh(boolean updateAll) {
        removeAllViews();
        List<AllDepartments.DepartmentsBean> departments = null;
        List<DepartmentsMumber> members = null;
        boolean isHasEnterpriseContact = true;
        AllDepartments groupList = null;
        try {
            // Queries the top-level departments and uses only the first one to load its
            // sub-departments and members.
            AllDepartments allDepartments = serviceAidl.queryDepartmentData(0, 0, false);
            AllDepartments.DepartmentsBean departmentsBean = null;
            // With a null or empty department list, departmentsBean stays null and departments and
            // members stay null.
            if(allDepartments.getDepartments() != null &&!allDepartments.getDepartments().isEmpty()){
                departmentsBean = allDepartments.getDepartments().get(0);
            }
            if (departmentsBean != null) {
                departments = serviceAidl.queryDepartmentData(1, departmentsBean.getId(), false).getDepartments();
                members = serviceAidl.getDepartmentsMumberList(String.valueOf(departmentsBean.getId()), 20, 0);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            // The same query with the last flag true supplies the group list.
            groupList = serviceAidl.queryDepartmentData(0, 0, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // enterprise tabs are only needed when there are groups, departments or members
        if ( (groupList == null || groupList.getGroups() == null || groupList.getGroups().size() <= 0)
                && ((departments == null || departments.size()<=0)&&(members ==null ||members.size()<=0))) {
            isHasEnterpriseContact = false;
        }
        // Inflates into this view, so the findViewById calls in setupViews resolve against the new
        // children.
        inflate(getContext(), R.layout.conversation_add_more, this);
        setupViews(isHasEnterpriseContact, updateAll);
        invalidate();
    }

    public void setActionListener(CallActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The two flags decide which tabs the pager adapter builds and on which page the bottom bar
     * hides.
     */
    private void setupViews(boolean isDepartmentWatchCircleShow, boolean isShowAll) {

        // context must be a BaseActivity, because its support FragmentManager hosts the pager
        // fragments.
        pagerAdapter = new AddMoreFragmentAdapter(((BaseActivity) context).getSupportFragmentManager(), context,isDepartmentWatchCircleShow, isShowAll);
        pagerAdapter.setSelectionListener(this);
        pagerAdapter.setEnterpriseListener(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        addMoreView = (LinearLayout) findViewById(R.id.addmore_view);
        searchView = (AddMoreSearchView) findViewById(R.id.rll_search_layout);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = (AddMoreTabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerAdapter.notifyPageChanged(position);
                if (bottomBar != null) {
                    // With both flags true the bar hides on page 2, and with only isShowAll true
                    // it hides on page 1. On every other page it shows.
                    if (isDepartmentWatchCircleShow && isShowAll && position == 2 || !isDepartmentWatchCircleShow && isShowAll && position == 1) {
                        bottomBar.setVisibility(GONE);
                    } else {
                        bottomBar.setVisibility(VISIBLE);
                    }
                }
                // Page 2 raises ACTION_204 with a null bundle whatever the flags are.
                // actionListener is not null-checked here, so it has to be set before the user can
                // change tabs.
                if(position == 2){
                    actionListener.onAction(CallActionListener.ACTION_204, null);
                }
            }
        });

        addMoreButton = (Button) findViewById(R.id.add_more);
        // A background alpha of 100 out of 255 dims the disabled button, and updateButton raises
        // it to 250 once a contact is chosen.
        addMoreButton.getBackground().setAlpha(100);
        addMoreButton.setEnabled(false);
        addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A click with nothing selected does nothing.
                if (selectedModels.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("CALL_EVENT_ADDOTHER", selectedModels);
                    if(actionListener!=null){
                        actionListener.onAction(CallActionListener.ACTION_ADD_OTHER,bundle);
                    }
                    // Hiding does not clear selectedModels; clearSelection does that separately.
                    setVisible(false);
                    if(addMoreButton !=null) {
                        addMoreButton.setEnabled(false);
                    }
                }
            }
        });
        selectedAdapter = new AddMoreAdapter();
        bottomBar = (RelativeLayout) findViewById(R.id.addmore_btom_bar);
        contactScrollView = (HorizontalScrollView) findViewById(R.id.add_contact_selectList);
        selectedGrid = (GridView) findViewById(R.id.selected_contact_gridview);
        selectedGrid.setAdapter(selectedAdapter);
        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);

                if (position >= 0) {
                    AddMoreDataModel model = (AddMoreDataModel) selectedAdapter.getItem(position);
                    model.setSelected(false);
                    // Gives the tapped contact back to the pager lists, then drops it from the
                    // grid adapter by position.
                    pagerAdapter.addModel(model);
                    selectedAdapter.removeContact(position);
                    updateButton();
                    updateSelectedGrid();
                    contactScrollView.setVisibility(selectedModels.size()>0?VISIBLE:GONE);
                }
            }
        });
        // The search view receives the service only if it was set before refresh. A later
        // setiServiceAIDL does not reach it.
        if(serviceAidl!=null){
            searchView.setAIDlService(serviceAidl);
        }
        searchView.setCancelAndConfirmAction(this);
        searchView.setContactSelectionListener(this);
    }

    /**
     * Gives each grid item a 50 dp column and lays all of them out in one row, so the grid grows
     * sideways inside the scroll view. Example: at density 2 with 3 items, each column is 100 px,
     * the grid is 300 px wide and has 3 columns.
     */
    private void updateSelectedGrid() {
        contactScrollView.setVisibility(selectedModels.size()>0?VISIBLE:GONE);
        int numItems = selectedAdapter.getCount();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        int squareWidth = (int) (50 * density);
        int totalWidth = (int) (50 * numItems * density);
        int columnWidth = squareWidth;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                totalWidth, LayoutParams.MATCH_PARENT);
        selectedGrid.setLayoutParams(params);
        selectedGrid.setColumnWidth(columnWidth);
        selectedGrid.setNumColumns(numItems);
        scrollToPosition(columnWidth);
    }

    public void scrollToPosition(final int titleWidth) {
        if (selectedAdapter.getCount() > 0) {
            // Scrolls to the grid's x plus count times column width, which brings the newest item
            // into view. HorizontalScrollView clamps a target beyond the end.
            contactScrollView.smoothScrollTo((int) selectedGrid.getX() + selectedAdapter.getCount() * titleWidth, contactScrollView.getScrollY());
        }
    }

    public boolean getVisible() {
        return visible;
    }


    /**
     * Empties the selection and refreshes the grid and the button.
     */
    public void clearSelection() {
        if (selectedModels.size() > 0) {
            selectedModels.clear();
            selectedAdapter.replaceContacts(selectedModels);
        }
        // Runs even when the list was already empty, so the adapter always ends up showing the
        // current empty list.
        selectedAdapter.replaceContacts(selectedModels);
        contactScrollView.setVisibility(selectedModels.size()>0?VISIBLE:GONE);
        updateButton();
    }

    public void setVisible(boolean visible) {
        // A repeated call with the same state returns early, so the running animation is not
        // restarted.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (this.visible) {
            // The view must be VISIBLE before it fades in. On hide it stays visible until the
            // fade-out listener sets GONE.
            setVisibility(View.VISIBLE);
        }
        startAnimation(visible ? fadeIn : fadeOut);
    }

    public void hide() {
        setVisible(false);
    }

    public void setNumber2AvatarsMap(Map<String, String> avatarsMap) {
        pagerAdapter.setExtras(avatarsMap);
    }

    public void setEnterpriseContacts(ArrayList<EnterpriseContact> enterpriseContacts) {
        pagerAdapter.setEnterpriseContacts(enterpriseContacts);
    }

    public void setCallRecords(ArrayList<CallRecord> records) {
        if (records == null) {
            // A null list becomes an empty one, so the adapter always receives a list.
            records = new ArrayList<>();
        }
        pagerAdapter.setRecentRecords(records);
    }

    public void setDevicesAndCircles(List<WrappedDevice> devices, List<NemoCircle> nemoCircles, long ownerUid) {
        pagerAdapter.setFavorites(devices, nemoCircles, ownerUid);
    }
    public void setCopyLinkModel(CopyLinkContentModel model){
        pagerAdapter.setCopyLinkContent(model);
    }
    @Override
    public void selectContact(AddMoreDataModel model) {
        boolean isExist = false;
        // Duplicates are found by a case-insensitive match on remote URL. A model whose URL is
        // null never matches, so it is added each time.
        for(Iterator<AddMoreDataModel> iterator = selectedModels.iterator();iterator.hasNext();){
            AddMoreDataModel tempModel = iterator.next();
            if (tempModel!= null && tempModel.getRemoteUrl()!=null && tempModel.getRemoteUrl().equalsIgnoreCase(model.getRemoteUrl())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            selectedModels.add(model);
            selectedAdapter.replaceContacts(selectedModels);
            updateSelectedGrid();
            // The model leaves the pager lists only when it was newly added to the selection.
            pagerAdapter.removeModel(model);
        }
        updateButton();
    }

    @Override
    public void unSelectContact(AddMoreDataModel model) {
        // The break after the removal is needed: calling next() on this iterator after
        // selectedModels.remove would throw ConcurrentModificationException.
        for(Iterator<AddMoreDataModel> iterator = selectedModels.iterator();iterator.hasNext();){
            AddMoreDataModel tempModel = iterator.next();
            if (tempModel!= null && tempModel.getRemoteUrl()!=null && tempModel.getRemoteUrl().equalsIgnoreCase(model.getRemoteUrl())) {
                selectedModels.remove(tempModel);
                selectedAdapter.replaceContacts(selectedModels);
                updateSelectedGrid();
                // The model passed in goes back to the pager, not the stored entry that matched
                // it.
                pagerAdapter.addModel(model);
                break;
            }
        }
        updateButton();
    }

    private void updateButton() {
        if (selectedModels.size() > 0) {
            // The button label is the call_somebody string formatted with the selection count.
            addMoreButton.setText(context.getResources().getString(R.string.call_somebody, selectedModels.size()));
            addMoreButton.getBackground().setAlpha(250);
            addMoreButton.setEnabled(true);
        } else {
            addMoreButton.setText(context.getResources().getString(R.string.action_add_more));
            addMoreButton.getBackground().setAlpha(100);
            addMoreButton.setEnabled(false);
        }
    }

    public void setLayoutInfos(List<SDKLayoutInfo> list) {
        layoutInfos = list;
        pagerAdapter.setLayoutInfos(layoutInfos);
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void setiServiceAIDL(IServiceAIDL iServiceAIDL) {
        // A null argument is ignored and the earlier service is kept.
        if(iServiceAIDL!=null){
            this.serviceAidl = iServiceAIDL;
        }
    }

    @Override
    public void onSearchClicked() {
        // The search view exists only after refresh has inflated the layout, so before that the
        // click does nothing.
        if(searchView!=null&&addMoreView!=null){
            searchView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSearchResult(Object o) {
        if(searchView!=null){
            searchView.updateDevicesState(o);
        }
    }
    @Override
    public void onCancel() {
        if(searchView!=null&&addMoreView!=null){
            // INVISIBLE hides the search view but keeps its layout space, unlike GONE.
            searchView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onConfirm() {

    }
}
