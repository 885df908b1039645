/*
 * An EditText that turns off input suggestions and hides the soft keyboard whenever it changes
 * focus or is touched. It also rewrites text-change accessibility events so each change is
 * announced as one character at the end of the text.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DigitsEditText extends EditText {

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }
    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // ORs the flag into the input type already set from XML attributes rather than replacing
        // it.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Hides the keyboard on both gaining and losing focus, but only while the input method is
        // serving this view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is handled normally first, so focus and cursor placement still happen, then
        // any keyboard it raised is hidden.
        boolean returnValue = super.onTouchEvent(event);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive(this)) {
                imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
            }
        }
        return returnValue;
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        // Counts are rewritten to one character at the end of the old text: with before text 123,
        // a net addition is reported as one added at index 3, and a net removal as one removed at
        // index 2.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            int addSize = event.getAddedCount();
            int reSize = event.getRemovedCount();
            int beforeTextSize = event.getBeforeText().length();

            if (addSize > reSize) {
                //added
                event.setRemovedCount(0);
                event.setAddedCount(1);
                event.setFromIndex(beforeTextSize);
            } else if (addSize < reSize) {
                //deleted
                event.setRemovedCount(1);
                event.setAddedCount(0);
                event.setFromIndex(beforeTextSize - 1);
            } else {
                //one remove one added
                return;
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
            // Focus events are not sent, and neither are text changes with equal added and removed
            // counts.
            return;
        }
        super.sendAccessibilityEventUnchecked(event);
    }
}
