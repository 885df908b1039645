/*
 * ScrollView whose own touch handling never consumes an event: each touch it receives only asks an
 * optional listener to hide the keyboard.
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NonScrollScrollView extends ScrollView {

    private HideKeyboardListener hideKeyboardListener;

    public NonScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollScrollView(Context context) {
        super(context);
    }

    public void setHideKeyboardListener(HideKeyboardListener hideKeyboardListener) {
        this.hideKeyboardListener = hideKeyboardListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (hideKeyboardListener != null) {
            hideKeyboardListener.hideKeyboard();
        }
        // Returning false marks the event as not consumed, and the base ScrollView handling is not
        // called.
        return false;
    }

    /**
     * Callback that the touch handler runs, when one is set.
     */
    public interface HideKeyboardListener {
        void hideKeyboard();
    }
}
