package com.valvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid that shows all its rows (for use inside a scroll view) and tells its listener about a tap
 * outside every item.
 */
public class ExpandGridView extends GridView {

    public interface OnTouchBlankPositionListener {
        /**
         * Returns true when it has handled the tap.
         */
        boolean onTouchBlankPosition();
    }

    private OnTouchBlankPositionListener blankListener;

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.blankListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (blankListener != null && ev.getAction() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION
                && blankListener.onTouchBlankPosition()) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
