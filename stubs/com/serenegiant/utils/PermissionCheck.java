// Stand-in for the USB camera library's permission check (not rebuilt).
package com.serenegiant.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionCheck {

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
