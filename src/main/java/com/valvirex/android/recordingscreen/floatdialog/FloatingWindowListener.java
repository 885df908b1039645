/*
 * Callback for floating-window actions: dismiss (0) or open main (1).
 */
package com.valvirex.android.recordingscreen.floatdialog;

public interface FloatingWindowListener {

    public static final int ACTION_DISMISS = 0;
    public static final int ACTION_OPEN_MAIN = 1;

    void onFloatingAction(int action);
}
