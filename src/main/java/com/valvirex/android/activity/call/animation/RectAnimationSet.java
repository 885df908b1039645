/*
 * Builds an AnimationSet that scales and moves a view so it goes from one rectangle to another. It
 * takes two Rects or two views' current layout bounds, and all parts share one decelerate
 * interpolator.
 */
package com.valvirex.android.activity.call.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Scales and moves a view from one rectangle to another.
 */
public class RectAnimationSet extends AnimationSet {

    public RectAnimationSet(Rect from, Rect to) {
        // Passing true makes the child animations use this set's interpolator.
        super(true);

        setupAnimations(from, to);
    }

    public RectAnimationSet(View from, View to) {
        // getLeft, getTop and related methods give each view's bounds relative to its parent.
        this(new Rect(from.getLeft(), from.getTop(), from.getRight(), from
                .getBottom()), new Rect(to.getLeft(), to.getTop(), to.getRight(),
                to.getBottom()));
    }

    protected void setupAnimations(Rect from, Rect to) {
        // Example: going from 100 px wide to 200 px wide gives scaleX 2.0. A zero-width from
        // rectangle gives an infinite or NaN float here, not an exception.
        float scaleX = (float)to.width() / (float)from.width();
        float scaleY = (float)to.height() / (float)from.height();
        float deltaX = (float) to.left - (float) from.left;
        float deltaY = (float)to.top - (float)from.top;

        // This constructor scales about the view's top-left corner, so the translate by the left
        // and top deltas puts that corner on the target's corner.
        ScaleAnimation scale = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY);
        TranslateAnimation translate = new TranslateAnimation(0.0f, deltaX, 0.0f, deltaY);

        addAnimation(scale);
        addAnimation(translate);
        setInterpolator(new DecelerateInterpolator());
    }
}
