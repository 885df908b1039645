/*
 * Builds one equal-width tab per adapter page, marks the current one selected, and keeps tabs and
 * pager in step both ways: a tab tap moves the pager, and the pager's page changes come back
 * through onPageSelected. It registers itself as the pager's page listener, so another listener
 * must be set through setOnPageChangeListener, which receives each forwarded event. setViewPager
 * must run before notifyDataSetChanged or setCurrentItem, since both use the pager without
 * checking it.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * The main screen's tab bar: one tab per page title, each with a count badge or a dot for news.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    private static final long MAX_COUNT = 99;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int currentPosition;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so any badges or dots set by updateNotification are lost
        // and must be set again.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflate(getContext(), R.layout.tab_page_indicator_item, null);
            ((TextView) tab.findViewById(R.id.tab_title)).setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The kept position is clamped to the new page range: with 3 pages a former position 4
        // becomes 2, and with no pages it becomes 0.
        setCurrentItem(Math.min(currentPosition, Math.max(adapter.getCount() - 1, 0)));
    }

    @Override
    public void setCurrentItem(int item) {
        currentPosition = item;
        // When the page changes, the pager calls onPageSelected, which comes back here with the
        // same position, so the selected flags end up the same either way.
        viewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Shows news on a tab: with showCount the count (at most 99) in a badge, else a dot; a count
     * of 0 hides either.
     */
    public void updateNotification(Context context, int index, boolean showCount, long count) {
        View tab = getChildAt(index);
        if (tab == null) {
            return;
        }
        ImageView dot = (ImageView) tab.findViewById(R.id.tab_dot);
        if (showCount) {
            // The badge is kept in the tab's tag so it is created only once per tab. It wraps the
            // title view, which moves the title into a new frame inside the tab.
            BadgeView badge = (BadgeView) tab.getTag();
            if (badge == null) {
                badge = new BadgeView(context, tab.findViewById(R.id.tab_title), true);
                badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                tab.setTag(badge);
            }
            // Example: a count of 150 shows "99". A count of 0 sets "0" but hides the badge, and
            // negative counts hide it too.
            badge.setText(String.valueOf(Math.min(count, MAX_COUNT)));
            if (count > 0) {
                badge.show();
            } else {
                badge.hide();
            }
            // The badge and the dot are never shown together: showing by count hides the dot.
            dot.setVisibility(GONE);
        } else {
            dot.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
