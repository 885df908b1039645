/*
 * Stores a visitor's name in the "VisitorInfo" preferences file, returning "" until one is set.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class VisitorPreference {

    private static final String prefsName = "VisitorInfo";
    private SharedPreferences prefs;
    private static final String visitorNameKey = "VisitorName";

    public VisitorPreference(Context context){
        // Going through the application context opens the same file whichever context is passed
        // in.
        this.prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getVisitorName() {
        return prefs.getString(visitorNameKey, "");
    }

    public void setVisitorName(String name) {
        prefs.edit().putString(visitorNameKey, name).apply();
    }
}
