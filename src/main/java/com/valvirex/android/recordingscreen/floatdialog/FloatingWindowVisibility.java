/*
 * Switches for the window's content, menu and head areas.
 */
package com.valvirex.android.recordingscreen.floatdialog;

public interface FloatingWindowVisibility {

    void setContentVisible(boolean enabled);

    void setMenuEnabled(boolean enabled);

    void setHeadEnabled(boolean enabled);
}
