/*
 * Contract for fragments that are told about page-scroll changes and may consume key events.
 */
package com.valvirex.android.fragment;

import android.view.KeyEvent;

public interface FragmentPageListener {
    public void onPageChanged(int scrollState);
    public boolean onKeyEvent(int keyCode, KeyEvent event);
}
