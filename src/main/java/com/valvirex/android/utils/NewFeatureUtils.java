/*
 * Tracks whether a new-feature notice should be shown, as an int flag in the "newfeature"
 * preferences file. checkPostAppUpgrade compares the installed version code and build number with
 * those stored in VersionPrefs. On first run or upgrade it writes the flag and records the new
 * version. hasNewFeature reads the flag and updateNewfeature2Read clears it.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.utils.VersionUtil;

import com.valvirex.android.AppConfig;
import com.valvirex.android.preferences.VersionPrefs;

public class NewFeatureUtils {



    private static  final String  TAG = "NewFeature";
    private Context mContext;
    private static final int HAS_NEW_FEATURE = 0;
    private static final int NO_NEW_FEATURE = 1;
    /**
     * This value is written on first run and on upgrade; because it equals NO_NEW_FEATURE, those
     * writes mark the notice as already read.
     */
    private static final int WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION = NO_NEW_FEATURE;


    public NewFeatureUtils(Context context) {
        this.mContext = context;
    }

    public boolean hasNewFeature() {

        SharedPreferences preferences = mContext.getSharedPreferences("newfeature", mContext.MODE_PRIVATE);

        // A missing key defaults to HAS_NEW_FEATURE, so this returns true until something writes
        // the flag.
        return preferences.getInt("newfeature", HAS_NEW_FEATURE) == HAS_NEW_FEATURE;
    }


    public  void updateNewfeature2Read(){
        setNewFeature(mContext, NO_NEW_FEATURE);
    }

    public static void checkPostAppUpgrade(Context context) {


        VersionPrefs versionPrefs = new VersionPrefs(context);

        int newVersion = VersionUtil.getVersionCode(context);
        int newRevision = AppConfig.BUILD_NUMBER;
        int oldVersion = versionPrefs.getVersionCode();
        int oldRevision = versionPrefs.getRevision();
        L.i(TAG, "oldVersion: " + oldVersion + ", newVersion: " + newVersion
                + ", oldRevision: " + oldRevision + ", newRevision:" + newRevision);
        SharedPreferences preferences = context.getSharedPreferences("count", context.MODE_PRIVATE);
        // A default of -1 marks a missing "count" value, which is taken as a first run.
        int count = preferences.getInt("count", -1);
        if (count < 0) { // first run
            setNewFeature(context, WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION);
            versionPrefs.setVersionCode(newVersion);
            versionPrefs.setRevision(newRevision);
        } else {if (newVersion > oldVersion || (newVersion == oldVersion && newRevision > oldRevision)) {
            setNewFeature(context, WHETHER_HAS_NEWFEATURE_ON_CURRENT_VERSION);
            versionPrefs.setVersionCode(newVersion);
            versionPrefs.setRevision(newRevision);
        }
        }

    }

    private static void setNewFeature(Context context, int hasNew) {
        SharedPreferences preferences = context.getSharedPreferences("newfeature", context.MODE_PRIVATE);
        // apply() writes to disk asynchronously; a read right after sees the new value from
        // memory, but the disk write may lag.
        preferences.edit().putInt("newfeature", hasNew).apply();

    }
}
