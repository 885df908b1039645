/*
 * Debounces clicks with one timestamp shared by every caller in the process.
 */
package com.valvirex.android.utils;

public class UITools {
    private static long lastClickTime;

    /**
     * Returns true within 500 ms of the last accepted call, and only accepted calls move
     * lastClickTime. Calls at 1000, 1300 and 1600 ms return false, true and false.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if ( time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
