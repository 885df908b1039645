/*
 * Keeps an administrator's name and phone number as strings in a private preferences file named
 * after the app package, plus a static helper that wraps text in parentheses.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import android.utils.CommonUtils2;

/**
 * 存储管理员信息
 */
public class AdminPreference {
    private SharedPreferences prefs;
    private final String prefsName = "_cmr_prefrences";
    private final String adminNameKey = "cmr_admin_name";
    private final String adminPhoneKey = "cmr_admin_phone";

    public AdminPreference(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName() + prefsName, Context.MODE_PRIVATE);
    }

    public String getAdminName() {
        return prefs.getString(adminNameKey, "");
    }

    public void setAdminName(String name) {
        prefs.edit().putString(adminNameKey, CommonUtils2.toStringOrDefault((Object) name, "")).apply();
    }

    public String getAdminPhone() {
        return prefs.getString(adminPhoneKey, "");
    }

    public void setAdminPhone(String phone) {
        prefs.edit().putString(adminPhoneKey, CommonUtils2.toStringOrDefault((Object) phone, "")).apply();
    }

    public void clearAdmin() {
        // Empty strings are written instead of removing keys, so the getters return "" just as if
        // nothing had been set.
        setAdminName("");
        setAdminPhone("");
    }

    public static String formatBracketed(String str) {
        String ret = "";
        // Blank input such as null or "  " yields ""; other text keeps its own spaces, so " a "
        // becomes "( a )".
        if(str != null && !str.trim().isEmpty()) {
            ret = "(" + str + ")";
        }
        return ret;
    }
}
