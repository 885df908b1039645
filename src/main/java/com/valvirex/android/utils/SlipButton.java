/*
 * Draws a toggle switch from three bitmaps: an on or off track chosen by the checked state, and a
 * knob drawn over it. The view listens to its own touches. A press inside the track's bounds
 * starts a gesture, moves record the finger's x, and the release flips the checked state, calls
 * the listener if one is set, and repaints. setChecked changes the state without calling the
 * listener. The knob's resting positions come from two rectangles computed once in init from the
 * bitmap sizes.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvirex.android.R;

public class SlipButton extends View implements View.OnTouchListener {

    // implementation of a custom Switch button
    private Bitmap mOnBg, mOffBg, mSlipBg;
    /**
     * onDraw uses only the left edges: mBtnOn.left is the knob x when unchecked and mBtnOff.left
     * when checked.
     */
    private Rect mBtnOn, mBtnOff;

    private boolean mNowChecked = false;
    private boolean mOnSlip = false;
    /**
     * mNowX is the latest touch x, read while sliding; mDownX is the x where the press began.
     */
    private float mNowX, mDownX;
    private OnChangedListener mChgLsn;
    /**
     * Becomes true once a listener is registered; onTouch checks it before calling mChgLsn.
     */
    private boolean isChgLsnOn = false;

    /**
     * An identity matrix, so the track bitmaps are drawn at the view's top-left corner.
     */
    Matrix matrix = new Matrix();
    Paint paint = new Paint();

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        mOnBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_on);
        mOffBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_off);
        mSlipBg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch);
        // 2.2 dp converted to pixels; both knob rectangles are shifted left by this amount.
        int offset = SizeConvert.dp2px(getContext(), 2.2f);
        mBtnOn = new Rect(-offset, 0, mSlipBg.getWidth() - offset, mSlipBg.getHeight());
        // Right-end knob: track width minus knob width minus offset. For a 100 px track, a 40 px
        // knob and a 6 px offset, left is 54.
        mBtnOff = new Rect(mOffBg.getWidth() - mSlipBg.getWidth() - offset, 0, mOffBg.getWidth() - offset, mSlipBg.getHeight());
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = 0;
        // draw background
        if (!mNowChecked) {
            canvas.drawBitmap(mOffBg, matrix, paint);
        } else {
            canvas.drawBitmap(mOnBg, matrix, paint);
        }
        // While sliding, the knob is centred on the finger, and its position is capped once the
        // finger passes the track's right edge.
        if (mOnSlip) {
            if (mNowX >= mOnBg.getWidth()) {
                x = mOnBg.getWidth() - mSlipBg.getWidth() / 2;
            } else {
                x = mNowX - mSlipBg.getWidth() / 2;
            }

        } else {
            if (mNowChecked) {
                x = mBtnOff.left;
            } else {
                x = mBtnOn.left;
            }
        }
        // Keeps the knob inside the track: x runs from 0 to track width minus knob width, so 0 to
        // 60 for a 100 px track and a 40 px knob. This clamp also pulls mBtnOn's negative left
        // back to 0.
        if (x < 0) {
            x = 0;
        } else if (x > mOnBg.getWidth() - mSlipBg.getWidth()) {
            x = mOnBg.getWidth() - mSlipBg.getWidth();
        }

        // draw the front image
        canvas.drawBitmap(mSlipBg, x, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mNowX = event.getX();
                break;
            case MotionEvent.ACTION_DOWN:
                // A press to the right of or below the track bitmap returns false, leaving the
                // event unhandled by this listener.
                if (event.getX() > mOnBg.getWidth() || event.getY() > mOnBg.getHeight()) {
                    return false;
                }
                mDownX = event.getX();
                mNowX = mDownX;
                break;

            case MotionEvent.ACTION_UP:
                mOnSlip = false;
                boolean lastChecked = mNowChecked;
                // Every release flips the state, whatever the drag distance.
                mNowChecked = !mNowChecked;

                if (isChgLsnOn && lastChecked != mNowChecked) {
                    mChgLsn.onChanged(mNowChecked);
                }

                break;
            default:
                break;
        }
        // Each handled event repaints, and returning true on the press keeps the rest of the
        // gesture coming to this listener.
        invalidate();
        return true;
    }

    // sets the state and repaints when it changes
    public void setChecked(boolean islevel) {
        // The listener is not called here, so changes made in code do not fire onChanged.
        if (mNowChecked != islevel) {
            mNowChecked = islevel;
            invalidate();
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnChangedListener(OnChangedListener l) {
        isChgLsnOn = true;
        mChgLsn = l;
    }

    public interface OnChangedListener {
        void onChanged(boolean checkState);
    }

}
