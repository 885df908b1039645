/*
 * Moves a view's real layout bounds from a start rectangle to an end rectangle over time by
 * calling View.layout on each animation frame, instead of drawing through a matrix. The two
 * convenience constructors pass everything to the integer constructor: one takes the current
 * bounds of two views, the other takes two Rects. The caller sets the duration, and the
 * interpolator is always decelerating.
 */
package com.valvirex.android.activity.base.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ViewBoundsAnimation extends Animation {

    View mView;
    int mStartLeft;
    int mStartTop;
    int mStartRight;
    int mStartBottom;
    int mEndLeft;
    int mEndTop;
    int mEndRight;
    int mEndBottom;

    public ViewBoundsAnimation(View v, View endView, int duration) {
        // The end bounds are copied from endView once, here, so later layout changes of endView do
        // not change the target.
        this(v, v.getLeft(), v.getTop(), v.getRight(), v.getBottom(), endView.getLeft(), endView.getTop(), endView.getRight(), endView.getBottom(), duration);
    }
    public ViewBoundsAnimation(View v, Rect startBounds, Rect endBounds, int duration) {
        this(v, startBounds.left, startBounds.top, startBounds.right, startBounds.bottom, endBounds.left, endBounds.top, endBounds.right, endBounds.bottom, duration);
    }
    public ViewBoundsAnimation(View v, int startLeft, int startTop, int startRight,
            int startBottom, int endLeft, int endTop, int endRight, int endBottom, int duration
    ) {
        mView = v;
        mEndLeft = endLeft;
        mEndTop = endTop;
        mEndRight = endRight;
        mEndBottom = endBottom;
        mStartLeft = startLeft;
        mStartTop = startTop;
        mStartRight = startRight;
        mStartBottom = startBottom;
        setDuration(duration);
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear blend of each edge: start 0, end 100 and interpolatedTime 0.5 give 50.0, which
        // the int cast below truncates toward zero.
        float left = mStartLeft + (mEndLeft - mStartLeft) * interpolatedTime;
        float top = mStartTop + (mEndTop - mStartTop) * interpolatedTime;
        float right = mStartRight + (mEndRight - mStartRight) * interpolatedTime;
        float bottom = mStartBottom + (mEndBottom - mStartBottom) * interpolatedTime;
        // The bounds change directly, so the Transformation argument stays unused; the parent's
        // next layout pass may set the bounds again.
        mView.layout((int)left, (int)top, (int)right, (int)bottom);
    }
}
