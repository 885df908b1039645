// Stand-in for the USB camera library's Android version checks (not rebuilt).
package com.serenegiant.utils;

import android.os.Build;

public class BuildCheck {

    /** Android 6 or later. */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
