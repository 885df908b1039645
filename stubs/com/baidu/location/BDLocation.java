// Stand-in for the Baidu location SDK's location fix (not rebuilt). A fix without coordinates
// holds Double.MIN_VALUE in both.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private String time;
    private int locType;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private float radius;
    private String addrStr;
    private String countryCode;
    private String country;
    private String province;
    private String cityCode;
    private String city;

    public BDLocation() {
    }

    BDLocation(int locType) {
        this.locType = locType;
    }

    /** A fix of the phone's location service. */
    BDLocation(Location fix) {
        // Coordinates are kept as the phone's location service gives them, unlike the Baidu SDK,
        // which converts them to the coordinate type set in the options.
        this(LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation);
        time = String.valueOf(fix.getTime());
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        radius = fix.getAccuracy();
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCity() {
        return city;
    }
}
