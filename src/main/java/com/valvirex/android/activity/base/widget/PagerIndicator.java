/*
 * Draws one dot per adapter page, centred in the view, and fills the dot of currentItem with the
 * selected colour. setViewPager makes this view the pager's page-change listener and copies its
 * current page. onPageSelected then updates currentItem and redraws, and every page event is
 * passed on to the listener given to setOnPageChangeListener. setCurrentItem moves both the dots
 * and the pager.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valvirex.android.R;

/**
 * A row of dots under a ViewPager, the current page's dot filled.
 */
public class PagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int currentItem;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels, e.g. 8px at density 2.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Takes the pager's page changes; setOnPageChangeListener passes them on.
     */
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener already on the pager, so other code must register through
        // setOnPageChangeListener to keep getting page events.
        viewPager.setOnPageChangeListener(this);
        currentItem = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter there is no page count, so nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = radius * 4;
        // Dot centres are 4 radii apart and the row is centred: with radius 8 on a 200px-wide
        // view, 3 dots give gap 32 and x = (200 - 64) / 2 = 68, so the centres fall at 68, 100 and
        // 132.
        float x = (getWidth() - gap * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == currentItem ? R.color.indicator_selected : R.color.indicator_normal));
            canvas.drawCircle(x + i * gap, y, radius, paint);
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
        currentItem = position;
        invalidate();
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
