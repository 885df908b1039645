/*
 * Supplies the pages of the add-participant pager: a recent-calls page always, an
 * enterprise-contact page when enterprise contacts exist, and a favorites page for shared lines,
 * in that order. The constructor fixes the fragment list and a matching title array, and the
 * length of that array is the page count. Page-change, key and add/remove events go to each
 * fragment in the list that implements the matching interface, while the data setters call the
 * three fragment fields directly, including fragments that were never added as pages.
 */
package com.valvirex.android.activity.call.addmore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallActionListener;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.fragment.FragmentPageListener;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMoreFragmentAdapter extends FragmentPagerAdapter {

    private static final String TAG = "AddMoreFragmentAdapter";

    /**
     * Pages in display order; after the four-argument constructor this list has the same length as
     * titles.
     */
    private List<Fragment> fragments = new ArrayList<>();

    public static final int PAGE_RECENT = 0;

    public static final int PAGE_ENTERPRISE = 1;

    public static final int PAGE_FAVORITE = 2;

    private RecentFragment recentFragment;
    private FavoriteFragment favoriteFragment;
    private CallEnterpriseContactFragment enterpriseFragment;
    public static final String ARGS_KEY = "args";
    private String[] titles;
    String[] singleTitles = new String[1];
    String[] enterpriseTitles = new String[2];
    String[] favoriteTitles = new String[2];
    String[] allTitles = new String[3];
    /**
     * Handed to the recent page together with call records, so setExtras must run before
     * setRecentRecords for the values to take effect.
     */
    private Map<String, String> extras = new HashMap<>();

    public AddMoreFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public AddMoreFragmentAdapter(FragmentManager fm, Context context, boolean hasEnterpriseContacts, boolean isSharedline) {
        super(fm);

        // All three fragments are created in every case, so the setters below can reach each of
        // them whether or not its page is shown.
        recentFragment = new RecentFragment();
        favoriteFragment = new FavoriteFragment();
        enterpriseFragment = new CallEnterpriseContactFragment();

        fragments.add(recentFragment);

        singleTitles[0] = context.getResources().getString(R.string.call_recent);
        enterpriseTitles[0] = context.getResources().getString(R.string.call_recent);
        enterpriseTitles[1] = context.getResources().getString(R.string.enterprise_contact);
        favoriteTitles[0] = context.getResources().getString(R.string.call_recent);
        favoriteTitles[1] = context.getResources().getString(R.string.call_favorite_contacts);
        allTitles[0] = context.getResources().getString(R.string.call_recent);
        allTitles[1] = context.getResources().getString(R.string.enterprise_contact);
        allTitles[2] = context.getResources().getString(R.string.call_favorite_contacts);

        // For example, hasEnterpriseContacts true and isSharedline false gives titles [recent,
        // enterprise] and fragments [recent, enterprise].
        if (!hasEnterpriseContacts && !isSharedline) {
            titles = singleTitles;
        } else if (hasEnterpriseContacts && !isSharedline) {
            titles = enterpriseTitles;
            fragments.add(enterpriseFragment);
        } else if (!hasEnterpriseContacts && isSharedline) {
            titles = favoriteTitles;
            fragments.add(favoriteFragment);
        } else {
            titles = allTitles;
            fragments.add(enterpriseFragment);
            fragments.add(favoriteFragment);
        }
        // Tells each listening fragment at construction that the recent page is the current one.
        notifyPageChanged(PAGE_RECENT);
    }

    public void setEnterpriseModels(ArrayList<AddMoreDataModel> orgModelList){
        if(enterpriseFragment != null){
            enterpriseFragment.updateSelectedContacts(orgModelList);
        }
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so the
     * pages are re-added instead of being kept.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public CharSequence getPageTitle(int position) {

        return titles[position];
    }

    @Override
    public int getCount() {
        // The count comes from titles, which each constructor branch sizes to match the fragment
        // list.
        return titles.length;
    }

    /**
     * 通知当前界面切换
     *
     * @param pageIndex int 切换至第N页
     */
    public void notifyPageChanged(int pageIndex) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentPageListener) {
                ((FragmentPageListener) fragment).onPageChanged(pageIndex);
            }
        }
    }

    /**
     * Offers the key event to each listening fragment in page order and returns true as soon as
     * one consumes it, or false when none does.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        boolean res;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentPageListener) {
                res = ((FragmentPageListener) fragment).onKeyEvent(keyCode, event);
                if (res) {
                    return res;
                }
            }
        }
        return false;
    }
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setEnterpriseContacts(ArrayList<EnterpriseContact> enterpriseContacts) {

        enterpriseFragment.onContactsUpdated(enterpriseContacts);
    }

    public void setRecentRecords(ArrayList<CallRecord> records) {
        recentFragment.updateRecords(records, extras);
    }

    public void setFavorites(List<WrappedDevice> wrappedDevices, List<NemoCircle> circleList , long currentLocalNemo) {

        favoriteFragment.buildContactList(wrappedDevices, circleList,currentLocalNemo);

    }

    public void setCopyLinkContent(CopyLinkContentModel copyLinkContent) {
        favoriteFragment.showLinkInfo(copyLinkContent);

    }

    /**
     * The same listener goes to all three fragments, so a selection made on any page reaches a
     * single handler.
     */
    public void setSelectionListener(final   AddMoreAdapter.ContactSelectionListener listener) {

        enterpriseFragment.setContactSelectionListener2(listener);
        recentFragment.setSelectionListener(listener);
        favoriteFragment.setSelectionListener(listener);
    }

    public void setEnterpriseListener(CallEnterpriseContactFragment.SearchCallback searchCallback){
        enterpriseFragment.setSearchCallback(searchCallback);
    }

    public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
        enterpriseFragment.updateLayoutInfos(layoutInfos);
        recentFragment.updateLayoutInfo(layoutInfos);
        favoriteFragment.onLayoutInfoUpdated(layoutInfos);
    }

    //向全部添加
    public void addModel(AddMoreDataModel addMoreDataModel){

        // Adding or removing a participant is broadcast so that each page implementing
        // AddMoreListener can update its own selection state; removeModel works the same way.
        for(Fragment f : fragments){
            if(f instanceof AddMoreListener){
                ((AddMoreListener)f).onAddMore(addMoreDataModel);
            }
        }
    }
    //从全部移除
    public void removeModel(AddMoreDataModel addMoreDataModel){

        for(Fragment f : fragments){
            if(f instanceof AddMoreListener){
                ((AddMoreListener)f).onRemoveMore(addMoreDataModel);
            }
        }
    }


    public void onCallEvent( CallActionListener callActionListener) {
    }



}
