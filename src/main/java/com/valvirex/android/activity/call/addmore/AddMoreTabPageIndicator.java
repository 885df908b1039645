/*
 * Horizontal tab bar bound to a ViewPager, one tab per adapter page, that keeps the selected tab
 * highlighted and scrolled into view. setViewPager must come first: it registers the bar as the
 * pager's change listener and builds the tabs, and setCurrentItem throws until it has run. Page
 * events update the bar and are then forwarded to any listener given to setOnPageChangeListener.
 * Tab clicks move the pager, whose onPageSelected reaches setCurrentItem, and a click on the
 * current tab also calls the reselect listener. Centering runs from a posted runnable that is
 * reposted on attach and removed on detach.
 */
package com.valvirex.android.activity.call.addmore;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.view.BadgeView;
import com.valvirex.android.view.PageIndicator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 加人之选择排版标签栏
 */
public class AddMoreTabPageIndicator extends HorizontalScrollView implements PageIndicator {
    private  int indicatorColor = 0xFFFF8466;
    private   int dividerColor = 0x23000000;

    private   int tabCount;


    private   int scrollPosition = 0;
    private   float positionOffset = 0;
    private   int indicatorHeight = 2;
    private   int dividerWidth = 1;
    /**
     * Pixels subtracted from a tab's left edge by scrollToPosition; not scaled by density.
     */
    private   int tabScrollOffset = 52;
    private   int lastScrollX = 0;
    private   Paint paint;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private   ViewPager viewPager;
    private   int currentPosition;

    private   float density;

    public   interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private   OnTabReselectedListener onTabReselectedListener;

    public   void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.onTabReselectedListener = listener;
    }

    /**
     * Holds the TabItemView children in page order; child index equals page position, which
     * scrollToPosition and setCurrentItem rely on.
     */
    private   final LinearLayout tabContainer;

    public   AddMoreTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(getContext());
        // WRAP_CONTENT width lets the row grow past the bar and scroll; onMeasure turns on
        // fillViewport so it stretches when the bar has an exact width.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        density = context.getResources().getDisplayMetrics().density;
        indicatorHeight *= density;
        dividerWidth *= density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public   AddMoreTabPageIndicator(Context context) {
        this(context, null);
    }

    @Override protected   void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            return;
        }


    }

    @Override public   void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact width the tab row is stretched to the viewport, so tab widths follow the
        // bar's width; when that width changes the current tab is selected again to re-center it.
        boolean lockExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockExpanded);

        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newWidth = getMeasuredWidth();


        if (lockExpanded && oldWidth != newWidth) {

            setCurrentItem(currentPosition);
        }
    }

    @Override public   void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts a centering request that is still pending; the runnable clears the field once it
        // has run, so a finished one is not repeated.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override public   void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending centering so it does not run while detached; the field stays set, so
        // onAttachedToWindow can post it again.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private   static   final CharSequence EMPTY_TITLE = "";

    private   final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public   void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Every tab uses this listener, so the view is always a TabItemView. Reselect fires
            // only when the tapped tab is already the pager's item; otherwise the page change
            // selects it.
            TabItemView tabView = (TabItemView) v;
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabView.getPosition();
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && onTabReselectedListener != null) {
                onTabReselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * Zero width with weight 1 gives equal tab widths when the row is stretched; iconResId 0 means
     * no icon, which notifyDataSetChanged always passes.
     */
    private   void addTab(CharSequence text, int position, int iconResId) {
        TabItemView tabView = new TabItemView(getContext());
        tabView.position = position;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setTitle(text);
        if (iconResId > 0) {
            tabView.setIconResource(iconResId);
        }
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public   void onPageScrollStateChanged(int state) {
        // On settling, snaps to the current tab with no drag offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollToPosition(viewPager.getCurrentItem(), 0);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public   void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        this.positionOffset = positionOffset;
        // Offset is the drag fraction of the current tab's width, e.g. 0.5 of a 200 px tab scrolls
        // 100 px past its left edge.
        scrollToPosition(position, (int) (tabContainer.getChildAt(position).getWidth() * positionOffset));
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    private   void scrollToPosition(int position, int offset) {
        // Targets the tab's left edge plus offset, less tabScrollOffset, e.g. left 400 with offset
        // 0 gives 348; the first tab with no offset stays at its own left edge. Does nothing
        // without tabs and skips a target equal to lastScrollX.
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= tabScrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            smoothScrollTo(newScrollX, 0);
        }
    }

    @Override
    public   void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public   void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; a previous pager is unhooked first so it stops
        // calling this bar.
        if (this.viewPager == view) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            // An adapter is required because notifyDataSetChanged reads its count and titles.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = view;
        this.viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        // Replaces any listener already on the pager; other code should register through
        // setOnPageChangeListener to keep receiving events.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public   void notifyDataSetChanged() {
        // Rebuilds every tab from the adapter, so call it after the pager's pages change; null
        // titles become empty text.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0;i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(title, i, 0);
        }
        // Keeps the selection in range after pages are removed, e.g. 5 with 3 pages becomes 2, and
        // 0 with no pages.
        if (currentPosition >= tabCount) {
            currentPosition = Math.max(0, tabCount - 1);
        }
        setCurrentItem(currentPosition);
        requestLayout();
    }

    @Override
    public   void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public   void setCurrentItem(int item) {
        // Throws until setViewPager has bound a pager. Moves the pager as well as the tabs and
        // marks only the tab at item as selected.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentPosition = item;
        viewPager.setCurrentItem(item);

        // Counts actual children rather than the tabCount field; an item with no tab selects
        // nothing and does not scroll.
        int tabCount = tabContainer.getChildCount();
        for (int i = 0;i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTabCentered(item);
            }
        }
    }

    private   Runnable scrollRunnable;

    /**
     * Centering runs from a posted runnable, so it reads the tab's position when it runs rather
     * than now; a newer request removes the pending one.
     */
    private   void scrollToTabCentered(int position) {
        final View selectedView = tabContainer.getChildAt(position);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public   void run() {
                // Centers the tab: its left edge minus half the spare width, e.g. a 200 px tab at
                // 600 in a 400 px bar scrolls to 500.
                int scrollPos = selectedView.getLeft() - (getWidth() - selectedView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public   void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private   static   final int OFFSCREEN_PAGE_LIMIT = 3;

    /**
     * One tab: a title, a divider view that shows selection, a badge image and a count badge
     * created on first use.
     */
    private   class   TabItemView extends RelativeLayout {
        private   static   final int TEXT_COLOR_NORMAL = 0xffffffff;
        private   static   final int TEXT_COLOR_SELECTED = 0xff44b5ff;
        private   TextView titleView;
        private   ImageView dividerView;
        private BadgeView badge = null;
        private   ImageView badgeImageView;
        private   int position;

        public   TabItemView(Context context) {
            super(context);
            inflate(context, R.layout.tab_bar_item_for_call_addmore, this);
            titleView = (TextView) findViewById(R.id.tab_bar_text_field);
            dividerView = (ImageView)findViewById(R.id.divider);
            badgeImageView = (ImageView) findViewById(R.id.badge_field);
        }

        @Override
        public   void setSelected(boolean selected) {
            super.setSelected(selected);
            titleView.setTextColor(selected ? TEXT_COLOR_SELECTED :  TEXT_COLOR_NORMAL);
            ViewGroup.LayoutParams lp = dividerView.getLayoutParams();
            // Divider spans the title plus 100 px once the title has been measured, and 0 before
            // the first layout.
            lp.width = titleView.getWidth() > 0 ? titleView.getWidth()+100 : 0;
            dividerView.setLayoutParams(lp);
            // 0xf8f8f8 has a zero alpha byte, so the unselected divider is transparent.
            dividerView.setBackgroundColor(selected ? TEXT_COLOR_SELECTED :  0xf8f8f8);
            // Selection clears compound drawables, so an icon from setIconResource is removed on
            // the next selection change.
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        public   void updateBadge(Context context, long k) {

            // Clamps the count to 0..99, e.g. 150 shows 99, while -3 becomes 0 and hides the
            // badge.
            long k2 = k <= 0 ? 0 : Math.max(0, Math.min(k, 99));
            if (badge == null) {
                // Created on first use and reused for later counts, with its margin and corner set
                // only once.
                badge = new BadgeView(context, titleView, false);
                badge.setBadgeMargin(0, 0);
                badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            }
            badge.setText(String.valueOf(k2));
            if (k2 > 0) {
            badge.show();
                // GrowingIO tracking of the shown badge
                boolean tracked = false;
                // The checks run in order, and tracked stops further VdsAgent reports once one has
                // been made.
                if (VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/app/Dialog")) {
                    VdsAgent.showDialog((Dialog) (Object) badge);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/widget/Toast")) {
                    VdsAgent.showToast((Toast) (Object) badge);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/app/TimePickerDialog")) {
                    VdsAgent.showDialog((TimePickerDialog) (Object) badge);
                    tracked = true;
                }
                if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/BadgeView", "show", "()V",
                        "android/widget/PopupMenu")) {
                    VdsAgent.showPopupMenu((PopupMenu) (Object) badge);
                }
            } else {
              badge.hide();
            }
        }

        public   TextView getTitleView() {
            return titleView;
        }

        public   ImageView getBadgeImageView() {
            return badgeImageView;
        }

        public   void setTitle(CharSequence text) {
            titleView.setText(text);
        }

        /**
         * Non-positive ids are ignored; the icon is set as the title's top drawable.
         */
        public   void setIconResource(int resId) {
            if (resId > 0) {
                Drawable dr = getResources().getDrawable(resId);
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, dr, null, null);
            }
        }

        public   int getPosition() {
            return position;
        }

    }

}
