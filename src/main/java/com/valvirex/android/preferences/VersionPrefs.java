/*
 * Wraps a private SharedPreferences file named version_prefs with three keys. Each getter reads
 * its key with a default of false or 0, so a fresh install reports no new version, version code 0
 * and revision 0. Each setter writes one key with apply, which updates memory at once and writes
 * to disk in the background.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录版本信息：是否有新版本、上次运行的版本号和修订号
 */
public class VersionPrefs {

    private SharedPreferences prefs;
    private final String prefsName = "version_prefs";
    private final String hasNewVersionKey = "has_new_version";
    private final String versionCodeKey = "version_code";
    private final String revisionKey = "revision";

    public VersionPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app. Asking for the same name returns the same
        // preferences, so separate VersionPrefs instances share their values.
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean hasNewVersion() {
        return prefs.getBoolean(hasNewVersionKey, false);
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        prefs.edit().putBoolean(hasNewVersionKey, hasNewVersion).apply();
    }

    public int getVersionCode() {
        return prefs.getInt(versionCodeKey, 0);
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt(versionCodeKey, versionCode).apply();
    }

    public int getRevision() {
        return prefs.getInt(revisionKey, 0);
    }

    public void setRevision(int revision) {
        prefs.edit().putInt(revisionKey, revision).apply();
    }
}
