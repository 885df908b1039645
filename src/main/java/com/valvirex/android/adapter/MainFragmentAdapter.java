/*
 * Backs the main pager with four fragments that the three-argument constructor creates once, in
 * the order given by the PAGE_ constants; page count and titles come from the titles array.
 * dispatchPageSelected tells every fragment implementing FragmentPageListener which page is
 * current. dispatchKeyEvent offers a key event to those fragments in page order until one consumes
 * it. titles must have at most four entries, since each position below its length indexes the
 * fragment list.
 */
package com.valvirex.android.adapter;

import android.content.Context;
import android.log.L;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;

import com.valvirex.android.fragment.CircleAlbumListProxyFragment;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.FragmentPageListener;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {
    private String[] titles;
    /**
     * These positions match the order in which the constructor adds the fragments: main, contact,
     * circle album list, my-self.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_CONTACT = 1;
    public static final int PAGE_CIRCLE = 2;
    public static final int PAGE_MY_SELF = 3;

    private List<Fragment> fragments = new ArrayList<>();

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainFragmentAdapter(String[] titles, FragmentManager fm, Context context) {
        super(fm);
        this.titles = titles;
        fragments.add(new MainFragment());
        fragments.add(new ContactFragment());
        fragments.add(new CircleAlbumListProxyFragment());// 圈子列表
        fragments.add(new MySelfFragment());
        // Runs after all four fragments are in the list, so every listening fragment is told at
        // construction that page 0 is selected.
        dispatchPageSelected(0);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    /**
     * 返回 POSITION_NONE，notifyDataSetChanged 时重建页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Every listening fragment is called with the same selected index, not only the selected page;
     * fragments that do not listen are skipped.
     */
    public void dispatchPageSelected(int selected) {
        L.i("MainFragmentAdapter, onPageChanged, selected:" + selected);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentPageListener) {
                L.i("MainFragmentAdapter, onPageChanged, index:" + i + ", selected:" + selected);
                ((FragmentPageListener) fragment).onPageChanged(selected);
            }
        }
    }

    /**
     * Returns true as soon as one fragment reports it handled the key, so later fragments are not
     * asked. Returns false when no fragment handles it or no fragment listens.
     */
    public boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof FragmentPageListener) {
                boolean back = ((FragmentPageListener) fragment).onKeyEvent(keyCode, event);
                if (back) {
                    return back;
                }
            }
        }
        return false;
    }

}
