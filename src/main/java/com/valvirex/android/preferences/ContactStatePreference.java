/*
 * Keeps per-account contact bookkeeping in one "contactstate" preferences file: whether data was
 * inserted, whether contacts were synced, version numbers and enterprise details. Each key is the
 * account id followed by a suffix, and one lazily created instance serves the whole app.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

/**
 * 记录联系人数据状态，包括是否插入数据库、是否同步过联系人
 *
 */
public class ContactStatePreference {

    private static class ContactStateHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance and its
         * preferences file are created then, and MobileApplication.getAppContext() must already
         * return a context at that point.
         */
        private static ContactStatePreference instance = new ContactStatePreference();
    }

    public static ContactStatePreference getInstance(){
        return ContactStateHolder.instance;
    }

    private ContactStatePreference() {
    }

    private SharedPreferences prefs = MobileApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE) ;

    public static final String prefsName = "contactstate";

    public static final String insertedFlagSuffix = "_isInsertData";
    public static final String versionSuffix = "_version";
    /**
     * These three suffixes have no leading underscore, so account 42 gives keys such as
     * "42rule_version", "42enterpriseId" and "42enterpriseName".
     */
    public static final String ruleVersionSuffix = "rule_version";
    public static final String enterpriseIdSuffix = "enterpriseId";
    public static final String enterpriseNameSuffix = "enterpriseName";
    public static final String syncContactSuffix = "_isSyncContact";


    public boolean isDataInserted(long accountId){
        return prefs.getBoolean(accountId + insertedFlagSuffix, false);
    }

    public boolean setDataInserted(long accountId, boolean inserted) {
        // commit writes synchronously and returns whether the write succeeded; every setter here
        // does the same except setEnterpriseName.
        return prefs.edit().putBoolean(accountId + insertedFlagSuffix, inserted).commit();
    }

    public int getVersion(long accountId){
        return prefs.getInt(accountId + versionSuffix, 0);
    }

    public boolean setVersion(long accountId, int version) {
        return prefs.edit().putInt(accountId + versionSuffix, version).commit();
    }

    public int getRuleVersion(long accountId){
        return prefs.getInt(accountId + ruleVersionSuffix, 0);
    }

    public boolean setRuleVersion(long accountId, int ruleVersion) {
        return prefs.edit().putInt(accountId + ruleVersionSuffix, ruleVersion).commit();
    }

    public String getEnterpriseId(long accountId){
        return prefs.getString(accountId + enterpriseIdSuffix,"");
    }

    public boolean setEnterpriseId(long accountId, String enterpriseId) {
        return prefs.edit().putString((accountId + enterpriseIdSuffix), enterpriseId).commit();
    }


    public String getEnterpriseName(long accountId){
        return prefs.getString(accountId + enterpriseNameSuffix,"");
    }

    public void setEnterpriseName(long accountId, String enterpriseName) {
        // apply queues the write and returns nothing, so callers get no success result for the
        // enterprise name.
        prefs.edit().putString((accountId + enterpriseNameSuffix), enterpriseName).apply();
    }

    public boolean setContactSynced(long accountId, boolean synced) {
        return prefs.edit().putBoolean(accountId + syncContactSuffix, synced).commit();
    }
}
