// Stand-in for the glasses framework's screen states (not rebuilt).
package com.selvovel.glass3.framework.lcd;

public enum ScreenStatus {
    NONE,
    SYNC_SCREEN,
    OVERLAY_SCREEN
}
