/*
 * Saves the last known location in the "nemo.preference.app.location" file and reads back the
 * coordinates or a joined place text.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPreference {
    private final String prefsName = "nemo.preference.app.location";
    private SharedPreferences prefs;

    private String longitudeKey = "longitude";
    private String latitudeKey = "latitude";
    private String countryCodeKey = "countryCode";
    private String countryKey = "country";
    private String provinceKey = "province";
    private String cityCodeKey = "cityCode";
    private String cityKey = "city";

    public LocationPreference(Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void saveLocation(double longitude, double latitude, String countryCode, String country, String province, String cityCode, String city) {
        // All seven values go into one editor and are applied together; coordinates are stored as
        // text, so 116.5 becomes "116.5".
        prefs.edit().putString(longitudeKey, Double.toString(longitude)).
                putString(latitudeKey, Double.toString(latitude)).
                putString(countryCodeKey, countryCode).
                putString(countryKey, country).
                putString(provinceKey, province).
                putString(cityCodeKey, cityCode).
                putString(cityKey, city).apply();

    }

    public String getLongitude() {
        // Returns the stored text, or "0" when no location was ever saved; getLatitude does the
        // same.
        return prefs.getString(longitudeKey, "0");
    }

    public String getLatitude() {
        return prefs.getString(latitudeKey, "0");
    }

    public String getLocationText() {
        // Text is built only when a country is stored, otherwise "" is returned. Parts join with
        // underscores, so "A", "B", "C" gives "A_B_C" and an empty province gives "A__C".
        if (!prefs.getString(countryKey, "").isEmpty()) {
            return prefs.getString(countryKey, "") + "_" + prefs.getString(provinceKey, "") + "_" + prefs.getString(cityKey, "");
        }

        return "";
    }
}
