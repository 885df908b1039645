/*
 * Puts a badge over a corner of a target view by moving the target into a new FrameLayout that
 * takes its place in the parent, with the badge as the frame's second child. The position and
 * margin setters both rewrite the badge's FrameLayout.LayoutParams through applyPosition, so they
 * work at any time after construction. show and hide switch visibility, with an optional alpha
 * fade, and increment and decrement treat the badge text as an integer counter.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * A small count or label drawn over a corner of another view. The target view is wrapped in a
 * frame that also holds the badge; the badge starts hidden.
 */
public class BadgeView extends TextView {

    /**
     * Badge corners, as taken by setBadgePosition; any value outside 1 to 8 places the badge like
     * POSITION_TOP_RIGHT.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    public static final int POSITION_CENTER_RIGHT = 6;
    public static final int POSITION_CENTER_LEFT = 7;
    public static final int POSITION_TOP_CENTER = 8;

    /**
     * Length of the alpha fade used by show(true) and hide(true), in milliseconds.
     */
    private static final int FADE_MS = 200;

    private int position = POSITION_TOP_RIGHT;
    /**
     * Margins in pixels; the horizontal one goes on both left and right and the vertical one on
     * both top and bottom.
     */
    private int horizontalMargin;
    private int verticalMargin;

    /**
     * @param small a smaller badge, for menu entries and buttons
     */
    public BadgeView(Context context, View target, boolean small) {
        super(context);
        setTextColor(getResources().getColor(R.color.badge_text));
        setBackgroundResource(R.drawable.bg_badge);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, small ? 9 : 11);
        // The padding scales with screen density and is truncated: at density 1.5 a small badge
        // gets 4.5, so 4 px, and a large one gets 7.5, so 7 px.
        int padding = (int) (getResources().getDisplayMetrics().density * (small ? 3 : 5));
        setPadding(padding, 0, padding, 0);
        // The badge starts hidden; a caller sets its text and then calls show.
        setVisibility(GONE);
        attach(target);
    }

    private void attach(View target) {
        FrameLayout container = new FrameLayout(getContext());
        // If the target has a parent, the frame goes in at the target's old index with the
        // target's own layout params, so it fills the same slot. The target is removed first
        // because a view can have only one parent; with no parent the frame is left unattached.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        container.addView(target);
        // The frame is selected with the target, so that its parent's unselecting reaches the target.
        container.setSelected(target.isSelected());
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only now does the badge have FrameLayout.LayoutParams; before attach, getLayoutParams is
        // null and applyPosition returns without effect.
        applyPosition();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyPosition();
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        switch (position) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            case POSITION_CENTER_RIGHT:
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case POSITION_CENTER_LEFT:
                lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case POSITION_TOP_CENTER:
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        // Example: setBadgeMargin(4, 2) gives margins of 4 px on left and right and 2 px on top
        // and bottom.
        lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        // Setting the params again requests a new layout, so the new gravity and margins take
        // effect; changing the object alone would not.
        setLayoutParams(lp);
    }

    public void show() {
        show(false);
    }

    public void show(boolean animate) {
        // The fade runs only when the visibility actually changes, so a badge already shown does
        // not blink; either way the badge ends VISIBLE.
        if (animate && getVisibility() != VISIBLE) {
            fade(0, 1);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        hide(false);
    }

    public void hide(boolean animate) {
        if (animate && getVisibility() == VISIBLE) {
            fade(1, 0);
        }
        setVisibility(GONE);
    }

    private void fade(float from, float to) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(FADE_MS);
        startAnimation(animation);
    }

    /**
     * Adds to the number shown; text that is not a number counts as 0.
     */
    public void increment(int offset) {
        int count;
        try {
            // Parsing also fails for empty text and for values beyond int range, which restart the
            // count at 0. Text "7" with offset 3 gives "10"; text "new" with offset 3 gives "3".
            count = Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
            count = 0;
        }
        count += offset;
        setText(String.valueOf(count));
    }

    public void decrement(int offset) {
        // The offset is negated, so "5" with decrement(2) gives "3". A count can go below zero:
        // "1" with decrement(3) gives "-2".
        increment(-offset);
    }
}
