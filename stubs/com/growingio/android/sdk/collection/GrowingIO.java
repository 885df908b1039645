// Stand-in for the analytics agent's page and variable tracking (not rebuilt): it keeps the
// page names and variables that the app sets and sends them nowhere.
package com.growingio.android.sdk.collection;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    private final Map<String, String> evars = new HashMap<>();
    private final Map<Activity, String> pageNames = new HashMap<>();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public synchronized void setPageName(Activity activity, String name) {
        pageNames.put(activity, name);
    }

    public synchronized void setEvar(String key, String value) {
        evars.put(key, value);
    }
}
