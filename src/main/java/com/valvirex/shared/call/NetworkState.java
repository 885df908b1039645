/*
 * Holds a snapshot of the device's network link: type, IP, SSID, signal level, gateway, hidden-AP
 * flag and mobile class. It crosses process boundaries as one Java-serialized object inside a
 * Parcel. Every constructor ends in the seven-argument one, and the two shortest take the IP
 * before the SSID and swap them when delegating. equals and hashCode compare type, IP, SSID,
 * gateway and the hidden flag, with strings compared case-insensitively, so a change in signal
 * level or mobile class alone does not make two states differ. MobileNetworkClass turns telephony
 * network-type codes into a generation and asks the telephony service for the SIM operator only
 * for 3G codes.
 */
package com.valvirex.shared.call;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import java.io.Serializable;

/**
 * 网络状态的对象类
 */
public class NetworkState implements Parcelable,Serializable {
    private static final long serialVersionUID = -1455444092745093262L;
    /**
     * These initial values are overwritten by every constructor; the shorter constructors pass a
     * null gateway, so mGateWay ends up null rather than "" unless a gateway is given.
     */
    private NetworkType mType = NetworkType.UN_KNOWN;
    private String mIpaddr = "";
    private String mssid = "";
    /**
     * isWeak treats levels up to 1 as weak and isStrong treats levels above 1 as strong, both only
     * when the type is not UN_KNOWN.
     */
    private int mSignalLevel = 0;    //网络信号强度
    private String mGateWay = "";
    private boolean hiddenAP = false;
    private MobileNetworkClass mobileNetworkClass = MobileNetworkClass.CLASS_UNKNOWN;

    public final static String NETWORK_UNAVAILABLE = "Unavailable";

    // 注意：此构造方法的参数顺序为 ip 在前、ssid 在后
    public NetworkState(NetworkType type, String ipAddr, String ssid) {
        this(type, ssid, ipAddr, 0);
    }

    // 注意：此构造方法的参数顺序为 ip 在前、ssid 在后
    public NetworkState(NetworkType type, String ipAddr, String ssid, MobileNetworkClass mobileNetworkClass) {
        // Same swap as above, with signal level 0, a null gateway and hiddenAP false.
        this(type, ssid, ipAddr, 0, null, false, mobileNetworkClass);
    }

    public NetworkState(NetworkType type, String ssid, String ipAddr, int signalLevel) {
        this(type, ssid, ipAddr, signalLevel, null);
    }

    public NetworkState(NetworkType type, String ssid, String ipAddr, int signalLevel, String gateWay) {
        this(type, ssid, ipAddr, signalLevel, gateWay, false);
    }
    public NetworkState(NetworkType type, String ssid, String ipAddr, int signalLevel, String gateWay, boolean hiddenAP) {
        this(type, ssid, ipAddr, signalLevel, gateWay, hiddenAP, MobileNetworkClass.CLASS_UNKNOWN);
    }

    public NetworkState(NetworkType type, String ssid, String ipAddr, int signalLevel, String gateWay, boolean hiddenAP, MobileNetworkClass mobileNetworkClass) {
        mType = type;
        mssid = ssid;
        mIpaddr = ipAddr;
        mSignalLevel = signalLevel;
        mGateWay = gateWay;
        this.hiddenAP = hiddenAP;
        this.mobileNetworkClass = mobileNetworkClass;
    }
    public NetworkType getType() {
        return mType;
    }
    public String getIpAddr() {
        return mIpaddr;
    }
    public String getSSID() {
        return mssid;
    }
    public int getSignalLevel() {
        return mSignalLevel;
    }
    public String getGateWay() {
        return mGateWay;
    }
    public void setGateWay(String mGateWay) {
        this.mGateWay = mGateWay;
    }

    /**
     * 是否是隐藏WiFi
     */
    public boolean isHiddenAP() {
        return hiddenAP;
    }

    /**
     * 设置是否隐藏WiFi
     *
     */
    public void setHiddenAP(boolean hiddenAP) {
        this.hiddenAP = hiddenAP;
    }

    public void setIpAddr(String ipAddr) {
        mIpaddr = ipAddr;
    }
    /**
     * Delegates to equals, so it follows the same case-insensitive comparison that skips signal
     * level and mobile class.
     */
    public boolean isEqual(NetworkState otherNetWork) {
        return equals(otherNetWork);
    }

    public MobileNetworkClass getMobileNetworkClass() {
        return mobileNetworkClass;
    }

    public void setMobileNetworkClass(MobileNetworkClass mobileNetworkClass) {
        this.mobileNetworkClass = mobileNetworkClass;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj==null){
            return false;
        }
        if(! (obj instanceof NetworkState)){
            return false ;
        }
        NetworkState ns = (NetworkState)obj;
        // Signal level and mobileNetworkClass are not compared, so two snapshots that differ only
        // in them count as equal.
        return  ns.getType()==mType
                && stringEquals(ns.getIpAddr(),mIpaddr)
                && stringEquals(ns.getSSID(), mssid)
                && stringEquals(ns.getGateWay(), mGateWay)
                && ns.isHiddenAP() == hiddenAP;
    }

    private boolean stringEquals(String withoutNull, String mayNull) {
        // Compares without regard to case, and null matches only null; both branches handle a null
        // first argument, so the order of the arguments does not affect null safety.
        return withoutNull != null ? withoutNull.equalsIgnoreCase(mayNull) : mayNull == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares, so states that are equal under equals
        // get the same hash.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + stringHash(mIpaddr);
        result = 31 * result + stringHash(mssid);
        result = 31 * result + stringHash(mGateWay);
        result = 31 * result + (hiddenAP ? 1 : 0);
        return result;
    }

    private static int stringHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Folding each char through upper and then lower case maps every pair of chars that
            // equalsIgnoreCase treats as equal to the same value; for example "Home" and "HOME"
            // hash alike, which keeps hashCode consistent with equals.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public String toString() {
        // super.toString adds the class name and identity hash, so log lines can tell apart
        // separate instances that have the same fields.
        StringBuilder sbuilder = new StringBuilder(super.toString());
        sbuilder.append("{");
        sbuilder.append("type: ").append(mType).append(",");
        sbuilder.append(" mobileclass: ").append(mobileNetworkClass).append(",");
        sbuilder.append(" ssid: ").append(mssid).append(",");
        sbuilder.append(" ip: ").append(mIpaddr).append(",");
        sbuilder.append(" signalLevel: ").append(mSignalLevel);
        sbuilder.append(" gateway: ").append(mGateWay);
        sbuilder.append(" hidddenAP: ").append(hiddenAP);
        sbuilder.append("}");
        return sbuilder.toString();
    }

    public boolean isActive(){
        // Only UN_KNOWN counts as inactive; a null type counts as active.
        return mType!=NetworkType.UN_KNOWN;
    }

    public boolean isWeak(){
        // For example, a WIFI state at level 1 is weak and one at level 2 is strong; an UN_KNOWN
        // state is neither weak nor strong at any level.
        return this.isActive() && mSignalLevel<= 1;
    }

    public boolean isStrong(){
        return this.isActive() && mSignalLevel > 1;
    }

    public static enum NetworkType {
        UN_KNOWN,WIFI,MOBILE,ETHERNET;
        public static NetworkType fromString(String typeStr){
            // Null or empty input gives UN_KNOWN, and "wifi" or "mobile" match in any case; any
            // other text, including a misspelling, falls through to ETHERNET.
            if(typeStr==null || typeStr.equals("")) return NetworkType.UN_KNOWN;
            if(typeStr.equalsIgnoreCase("WIFI")){
                return NetworkType.WIFI;
            } else if (typeStr.equalsIgnoreCase("MOBILE")){
                return NetworkType.MOBILE;
            }else {
                return NetworkType.ETHERNET;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetworkState> CREATOR = new Creator<NetworkState>() {
        @Override
        public NetworkState createFromParcel(Parcel source) {
            return (NetworkState) source.readSerializable();
        }

        @Override
        public NetworkState[] newArray(int size) {
            return new NetworkState[size];
        }
    };

    /**
     * 移动网络类别
     */
    public static enum MobileNetworkClass {
        CLASS_UNKNOWN, CLASS_2G, CLASS_3G,CLASS_3G_CHINA_MOBILE, CLASS_4G;

        /**
         * 获取移动网络连接。
         * 
         * @return CLASS_2G, CLASS_3G, CLASS_3G_CHINA_MOBILE, CLASS_4G or CLASS_UNKNOWN
         */
        public static MobileNetworkClass getNetworkClass(Context context, int networkType) {
            // Only LTE maps to 4G; the 3G group is split by SIM operator, and any code not listed
            // returns CLASS_UNKNOWN. The context is used only in the 3G branch.
            switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return CLASS_4G;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                if (isChinaMobile(context)) {
                    return CLASS_3G_CHINA_MOBILE;
                }
                return CLASS_3G;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return CLASS_2G;
            default:
                return CLASS_UNKNOWN;
            }
        }

        private static boolean isChinaMobile(Context context) {
            // If the service returned is not a TelephonyManager, for example when it is null, the
            // method returns false. Otherwise it matches the trimmed SIM operator code against
            // three fixed codes.
            Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (service instanceof TelephonyManager) {
                TelephonyManager manager = (TelephonyManager) service;
                return ((manager.getSimOperator().trim().equals("46000"))
                        || (manager.getSimOperator().trim().equals("46002")) || (manager.getSimOperator().trim()
                        .equals("46007"))) ? true : false;
            }
            return false;
        }
    }

}
