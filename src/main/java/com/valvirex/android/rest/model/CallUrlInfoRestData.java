/*
 * Describes a callable address as returned by a lookup: URL, number, avatar, name, number type,
 * password flag, device id, dial number, device type string and aliases. getMoreDataDeviceType
 * translates the device type string into a DeviceType integer, and getAvatar substitutes ""
 * through CommonUtils2.
 */
package com.valvirex.android.rest.model;

import android.utils.CommonUtils2;

import com.valvirex.shared.DeviceType;

import java.util.ArrayList;

public class CallUrlInfoRestData {

    /**
     * Type names compared exactly and case-sensitively in getMoreDataDeviceType; only NEMO, BRUCE,
     * TVBOX, H323, APP and SOFT are mapped there.
     */
    public final static String CALL_URL_INFO_TYPE_VIRTUALNEMO = "VIRTUALNEMO";
    public final static String CALL_URL_INFO_TYPE_NEMO = "NEMO";
    public final static String CALL_URL_INFO_TYPE_SOFT = "SOFT";
    public final static String CALL_URL_INFO_TYPE_PSTN = "PSTN";
    public final static String CALL_URL_INFO_TYPE_APP = "APP";
    public final static String CALL_URL_INFO_TYPE_BRUCE = "BRUCE";
    public final static String CALL_URL_INFO_TYPE_H323 = "H323";
    public final static String CALL_URL_INFO_TYPE_CONFERENCE = "CONFERENCE";
    public final static String CALL_URL_INFO_TYPE_TVBOX = "TVBOX";
    public final static String CALL_URL_INFO_TYPE_UNKNOWN = "UNKNOWN";
    /**
     * These hold the same values as the ADD_MORE_TYPE constants in AddMoreDataModel; if either set
     * changes, the other must change with it.
     */
    public static final int ADD_MORE_TYPE_NEMO = 0;
    public static final int ADD_MORE_TYPE_USER = 1;
    public static final int ADD_MORE_TYPE_H323 = 2;
    public static final int ADD_MORE_TYPE_BRUCE = 3;
    public static final int ADD_MORE_TYPE_TVBOX = 4;
    private String callUrl;
    private String callNumber;

    private String avatar;
    private String displayName;
    private String numberType;
    private boolean enablePwd;
    /**
     * The field is a primitive long while getDeviceId and setDeviceId use Long, so the getter
     * never returns null and setDeviceId(null) throws NullPointerException when unboxing.
     */
    private long deviceId;
    private String dialNumber;
    private String deviceType;
    private ArrayList<String> alias;

    public String getAvatar() {
        // Goes through CommonUtils2.toStringOrDefault with "" as the default, while toString
        // prints the raw field.
        return CommonUtils2.toStringOrDefault((Object) avatar, "");
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCallUrl() {
        return callUrl;
    }

    public void setCallUrl(String callUrl) {
        this.callUrl = callUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isEnablePwd() {
        return enablePwd;
    }

    public void setEnablePwd(boolean enablePwd) {
        this.enablePwd = enablePwd;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public void setDialNumber(String dialNumber) {
        this.dialNumber = dialNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ArrayList<String> getAlias() {
        return alias;
    }

    public void setAlias(ArrayList<String> alias) {
        this.alias = alias;
    }

    public int getMoreDataDeviceType() {
        // A switch on a String throws NullPointerException when deviceType is null. APP and SOFT
        // both map to DeviceType.SOFT; for example "APP" returns DeviceType.SOFT.getValue().
        // VIRTUALNEMO, PSTN, CONFERENCE, UNKNOWN, lowercase spellings and any other string reach
        // the -1 fallback.
        switch (deviceType) {
            case CALL_URL_INFO_TYPE_NEMO: {
                return DeviceType.HARD.getValue();
            }
            case CALL_URL_INFO_TYPE_BRUCE: {
                return DeviceType.BRUCE.getValue();
            }
            case CALL_URL_INFO_TYPE_TVBOX: {
                return DeviceType.TVBOX.getValue();
            }
            case CALL_URL_INFO_TYPE_H323: {
                return DeviceType.H323.getValue();
            }
            case CALL_URL_INFO_TYPE_APP: {
                return DeviceType.SOFT.getValue();
            }
            case CALL_URL_INFO_TYPE_SOFT: {
                return DeviceType.SOFT.getValue();
            }
        }
        // -1 marks a type string with no DeviceType mapping; callers must check for it before
        // using the value as a device type.
        return -1;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Prints the raw avatar field, which may be null, and prints the alias list through its
        // own toString inside quotes.
        return "CallUrlInfoRestData {" +
                "callUrl='" + callUrl + '\'' +
                ", callNumber='" + callNumber + '\'' +
                ", avatar='" + avatar + '\'' +
                ", displayName='" + displayName + '\'' +
                ", numberType='" + numberType + '\'' +
                ", enablePwd=" + enablePwd +
                ", deviceId=" + deviceId +
                ", dialNumber='" + dialNumber + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", alias='" + alias + '\'' +
                '}';
    }
}
