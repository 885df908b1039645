package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener when the soft keyboard shows or hides, seen as the layout's height shrinking
 * or growing by more than a quarter of it.
 */
public class ResizeLayout extends RelativeLayout {

    public interface OnKeyboardChangeListener {
        void onKeyboardChanged(boolean showing);
    }

    private OnKeyboardChangeListener listener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardChangeListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null && oldh != 0 && Math.abs(oldh - h) > oldh / 4) {
            listener.onKeyboardChanged(h < oldh);
        }
    }
}
