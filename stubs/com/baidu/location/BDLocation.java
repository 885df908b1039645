// Stand-in for the Baidu location SDK's location fix (not rebuilt). A fix without coordinates
// holds Double.MIN_VALUE in both.
package com.baidu.location;

public class BDLocation {
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;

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
