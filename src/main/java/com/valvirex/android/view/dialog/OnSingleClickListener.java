package com.valvirex.android.view.dialog;

import android.view.View;

import com.valvirex.android.utils.UITools;

/**
 * A click listener that ignores a click coming within 500 ms of the last one it took.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!UITools.isFastDoubleClick()) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
