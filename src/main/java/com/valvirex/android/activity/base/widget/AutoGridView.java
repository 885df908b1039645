/*
 * Lays out children as equal-size cells in a grid centered within the view, and can animate one
 * child toward the center while pushing the others outward, then reverse that. onMeasure measures
 * every child unconstrained and keeps the largest size as the cell size. It also computes the
 * offsetX/offsetY that center the grid, and onLayout positions children only from those fields, so
 * a measure pass must come before layout. animateViewToCenter records each child's translation in
 * childStates, and restoreLayout plays those translations back to zero and empties the map.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.valvirex.android.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoGridView extends ViewGroup {

    /**
     * Declaration order is the sort order used by applyChanges: MOVE, then ADD, then REMOVE.
     */
    public enum CHILD_ACTION {
        MOVE,
        ADD,
        REMOVE
    };

    private static final int ANIMATION_DURATION = 250;
    /**
     * The centered child grows to 1.6 times its size, scaled around its own center.
     */
    private static final float SCALE_FACTOR = 1.6f;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private int columns = 3;
    private int maxRows = 2;
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    /**
     * These only grow, because each measure pass takes Math.max with the old value and they are
     * never reset.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Top-left corner of the grid, written by onMeasure and read by onLayout; negative when the
     * grid is larger than the view.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * When true, a grid with fewer children than columns or maxRows shrinks to fit them so it
     * stays centered; when false, the full columns by maxRows area is reserved.
     */
    private boolean forceCenter = true;

    private Map<View, ChildOffset> childStates = new HashMap<>();

    public AutoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices 0 to 3 follow the order of attributes in the AutoGridView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoGridView);

        columns = a.getInteger(0, columns);
        maxRows = a.getInteger(1, maxRows);
        verticalSpacing = a.getDimensionPixelSize(2, 0);
        horizontalSpacing = a.getDimensionPixelSize(3, 0);

        a.recycle();
    }

    public AutoGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No attributes are read here, so the grid keeps 3 columns, 2 rows and zero spacing.
     */
    public AutoGridView(Context context) {
        super(context);
    }

    public void setForceCenter(boolean forceCenter) {
        this.forceCenter = forceCenter;
    }

    /**
     * Find the size of this widget
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = getSuggestedMinimumWidth();
        int maxHeight = getSuggestedMinimumHeight();

        // Only the sizes are used and the spec modes are ignored; the view always reports the full
        // given size.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        final int childCount = getChildCount();

        if (childCount > 0) {
            // Always get full width, however height will be
            // decided by the number of rows.
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);

                // UNSPECIFIED lets each child report its natural size, which becomes a candidate
                // cell size.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                // find the largest item
                cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
            }

            // If the number of items is fewer than the number of columns, don't
            // reserve space for
            // columns that will never be used.
            int columnsUsed = childCount < columns && forceCenter ? childCount : columns;
            maxWidth = cellWidth * columnsUsed + horizontalSpacing * (columnsUsed - 1);

            // Ceiling division: 7 children in 3 columns need 3 rows.
            int rows = childCount % columns == 0 ? childCount / columns : childCount / columns + 1;
            // With forceCenter this is the smaller of rows and maxRows, so 7 children with maxRows
            // 2 give 2; without it, the value is always maxRows.
            rows = rows < maxRows && forceCenter ? rows : maxRows;
            maxHeight = cellHeight * rows + verticalSpacing * (rows - 1);
        }

        // calculate the offset of the first cell based on center grids
        offsetX = (measureWidth - maxWidth) >> 1;
        offsetY = (measureHeight - maxHeight) >> 1;
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * The caller's list is sorted in place, so it must be mutable. ADD changes run in ascending
     * index order, so each index is a position in the child list at that moment. REMOVE finds its
     * view by reference, and its index only sets the order.
     */
    public void applyChanges(List<ChildChange> changes) {
        // Changes with the same action are ordered by index. Changes with different actions
        // are grouped in the order the actions are declared.
        Collections.sort(changes, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareByIndex((ChildChange) o, (ChildChange) o2);
            }

            public int compareByIndex(ChildChange cc1, ChildChange cc2) {
                if (cc1.action.compareTo(cc2.action) == 0) {
                    // Ties on action are broken by index difference, ascending.
                    return cc1.index - cc2.index;
                }
                return cc1.action.compareTo(cc2.action);
            }
        });

        for (int i = 0; i < changes.size(); i++) {
            ChildChange change = changes.get(i);
            switch (change.action) {
                case ADD:
                    this.addView(change.child, change.index);
                    break;
                case REMOVE:
                    this.removeView(change.child);
                    break;
            }
        }

        // addView and removeView already request a layout; this call also redraws.
        this.invalidate();
    }

    /**
     * Position all children within this layout.
     */
    @Override
    protected void onLayout(
            boolean changed,
            int i, int j, int k, int l
    ) {
        // The bound parameters are ignored and positions come only from fields set in onMeasure.
        // Children past columns times maxRows still get further rows below the reserved height.
        for (int ii = 0; ii < getChildCount(); ii++) {

            final View child = getChildAt(ii);
            int rowNum = ii / columns;
            // Example: cell width 100, spacing 10, offsetX 20 and 3 columns put child 4 in column
            // 1 at left 130.
            int left = ii % columns * (cellWidth + horizontalSpacing) + offsetX;
            int top = rowNum * (cellHeight + verticalSpacing) + offsetY;
            // Every child is forced to the full cell size, whatever its own measured size.
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    /**
     * centerView is expected to be an already laid-out child. The listener is attached only to the
     * center view's animation. Earlier offsets are discarded, so calling twice without
     * restoreLayout loses the first set of offsets.
     */
    public void animateViewToCenter(View centerView, Animation.AnimationListener listener) {
        childStates.clear();

        // These locals shadow the fields and are the top-left corner a single cell needs to sit at
        // the exact center of the view.
        int offsetX = (getWidth() - cellWidth) >> 1;
        int offsetY = (getHeight() - cellHeight) >> 1;

        int centerViewLeft = centerView.getLeft();
        int centerViewTop = centerView.getTop();
        // In the set, the translation is applied first and then the scale around the view's
        // center, which multiplies the shift by SCALE_FACTOR. Dividing by it first makes the cell
        // land centered: a target 400 with left 80 gives a shift of 320 / 1.6 = 200.
        int deltaX = (int) ((offsetX - centerViewLeft) / SCALE_FACTOR);
        int deltaY = (int) ((offsetY - centerViewTop) / SCALE_FACTOR);

        AnimationSet set = new AnimationSet(true);
        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(INTERPOLATOR);
        set.setAnimationListener(listener);
        // Fill-after keeps the last frame drawn. The real bounds never move, so getLeft still
        // returns the grid position.
        set.setFillEnabled(true);
        set.setFillAfter(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, deltaX, 0, deltaY);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, SCALE_FACTOR, 1.0f, SCALE_FACTOR,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);

        centerView.startAnimation(set);

        // The scaled flag tells restoreLayout to undo the scale as well as the move.
        childStates.put(centerView, new ChildOffset(deltaX, deltaY, true));

        // Spread factors for children left, right, above and below the center view. With cell
        // width 100, no spacing, the center at left 100 and a width of 300: factorX is 2 and
        // factorXRight is 1.99.
        float factorX = (float) (centerViewLeft + cellWidth)
                / (cellWidth + horizontalSpacing);
        float factorXRight = (float) (this.getWidth() - 1 - centerViewLeft)
                / (cellWidth + horizontalSpacing);
        float factorY = (float) (centerViewTop + cellHeight)
                / (cellHeight + verticalSpacing);
        float factorYBelow = (float) (this.getHeight() - 1 - centerViewTop)
                / (cellHeight + verticalSpacing);

        // do animation on other conferees
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child != centerView) {
                int left = child.getLeft();
                int top = child.getTop();
                // Horizontal distances are measured from the center view's left edge. With the
                // numbers above, a child at 0 ends at -100 and a child at 200 ends at 299, pushed
                // toward the edges. A child in the same column stays put.
                int endLeft = left < centerViewLeft ? (int) ((left - centerViewLeft) * factorX)
                        + centerViewLeft : left > centerViewLeft ? (int) ((left - centerViewLeft) * factorXRight)
                        + centerViewLeft : left;
                int endTop = top < centerViewTop ? (int) ((top - centerViewTop) * factorY)
                        + centerViewTop : top > centerViewTop ? (int) ((top - centerViewTop) * factorYBelow)
                        + centerViewTop : top;
                // deltaX and deltaY are reused from the center view and overwritten for each other
                // child.
                deltaX = endLeft - left;
                deltaY = endTop - top;

                TranslateAnimation childAnimation = new TranslateAnimation(0, deltaX, 0,
                        deltaY);
                childAnimation.setDuration(ANIMATION_DURATION);
                childAnimation.setInterpolator(INTERPOLATOR);
                childAnimation.setFillEnabled(true);
                childAnimation.setFillAfter(true);
                child.startAnimation(childAnimation);

                childStates.put(child, new ChildOffset(deltaX, deltaY));
            }

        }
    }

    /**
     * Each child recorded in childStates animates from its stored offset back to zero. Children
     * that are not in the map are left alone. Because the map is then cleared, a second call does
     * nothing.
     */
    public void restoreLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (childStates.containsKey(child)) {
                ChildOffset childOffset = childStates.get(child);
                if (childOffset.scaled) {
                    AnimationSet set = new AnimationSet(true);
                    set.setDuration(ANIMATION_DURATION);
                    set.setInterpolator(INTERPOLATOR);
                    set.setFillEnabled(true);
                    set.setFillAfter(true);

                    // Starts from the same reduced offset used going in, so it pairs with the
                    // reverse scale.
                    TranslateAnimation translateAnimation = new TranslateAnimation(childOffset.dx, 0, childOffset.dy,
                            0);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            SCALE_FACTOR, 1.0f, SCALE_FACTOR, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    set.addAnimation(translateAnimation);
                    set.addAnimation(scaleAnimation);

                    child.startAnimation(set);
                } else {
                    TranslateAnimation animation = new TranslateAnimation(childOffset.dx, 0, childOffset.dy, 0);
                    animation.setDuration(ANIMATION_DURATION);
                    animation.setInterpolator(INTERPOLATOR);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    child.startAnimation(animation);
                }
            }
        }

        childStates.clear();
    }

    /**
     * The translation given to one child by animateViewToCenter; scaled is true only for the
     * centered child.
     */
    private static class ChildOffset {
        public boolean scaled = false;
        public int dx;
        public int dy;

        public ChildOffset(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        public ChildOffset(int dx, int dy, boolean scaled) {
            this.dx = dx;
            this.dy = dy;
            this.scaled = scaled;
        }
    }

    /**
     * One entry for applyChanges: the action, the view, and an index used for ordering and as the
     * ADD position. The two-argument constructor leaves the index at 0.
     */
    public static class ChildChange {
        public CHILD_ACTION action;
        public View child;

        public int index;
        public int targetIndex;

        public ChildChange(CHILD_ACTION action, View child) {
            this.action = action;
            this.child = child;
        }

        public ChildChange(CHILD_ACTION action, View child, int index) {
            this(action, child);
            this.index = index;
        }

        public ChildChange(CHILD_ACTION action, View child, int index, int targetIndex) {
            this(action, child, index);
            this.targetIndex = targetIndex;
        }
    }
}
