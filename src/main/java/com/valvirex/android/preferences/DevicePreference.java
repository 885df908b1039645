/*
 * Stores measured CPU details and a first-run guidance flag in a fixed "VulturePreferences" file
 * that does not depend on the package name; each accessor reads or asynchronously writes one key.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicePreference {

    private static final String emptyString = "";

    private SharedPreferences prefs;
    private String cpuFrequencyKey = "cpu_frequency";
    private String cpuCoreCountKey = "cpu_core_count";
    private String cpuNameKey = "cpu_name";

    private String noviceGuidanceKey = "novice_guidance";

    public DevicePreference(Context context) {
        this.prefs = context.getSharedPreferences("VulturePreferences", Context.MODE_PRIVATE);
    }

    public int getCpuFrequency() {
        // 0 is returned both when no value was stored and when 0 was stored, so callers cannot
        // tell the two apart; the same holds for the core count.
        return prefs.getInt(cpuFrequencyKey, 0);
    }

    public void setCpuFrequency(int frequency) {
        prefs.edit().putInt(cpuFrequencyKey, frequency).apply();
    }

    public int getCpuCoreCount() {
        return prefs.getInt(cpuCoreCountKey, 0);
    }

    public void setCpuCoreCount(int coreCount) {
        prefs.edit().putInt(cpuCoreCountKey, coreCount).apply();
    }

    public String getCpuName() {
        return prefs.getString(cpuNameKey, emptyString);
    }

    public void setCpuName(String name) {
        prefs.edit().putString(cpuNameKey, name).apply();
    }

    public void setNoviceGuidance(boolean guidance) {
        prefs.edit().putBoolean(noviceGuidanceKey, guidance).apply();
    }

    public boolean isNoviceGuidance() {
        // Defaults to true, so this reads true on a fresh install until setNoviceGuidance(false)
        // is called.
        return prefs.getBoolean(noviceGuidanceKey, true);
    }
}
