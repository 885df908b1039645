package com.valvirex.android.utils;

import android.content.Context;
import android.utils.VersionUtil;

/**
 * Application common definition
 */
public final class CommonDef {
    private static final String UPGRADE_TYPE_RELEASE = "release";
    private static final int NOTIFICATION_ID = 10;

    private CommonDef() {
    }

    /**
     * package upgrade type.
     *
     * @return release always.
     */
    public static String getUpgradeType() {
        return UPGRADE_TYPE_RELEASE;
    }

    /**
     * Get app version without buildNo.
     *
     * @param context current context
     * @return app version string
     */
    public static String getAppVersionName(Context context) {
        String versionName = VersionUtil.getVersionName(context);
        if(versionName.indexOf("-") > 0) {
            return versionName.split("-")[0];
        } else {
            return versionName;
        }
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
