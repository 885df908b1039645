/*
 * Describes one site entry: sitecode parts, an int network type, a tool server address, a display
 * name, an enterprise id and a detail string. It travels either as a Parcelable, written field by
 * field, or inside a Java-serialized NetServerConfig. A parcel stores values without names, so the
 * Parcel constructor and writeToParcel must list the same fields in the same order.
 */
package com.jalrovik.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The only constructor takes a Parcel, so outside this package and its subclasses instances come
 * from CREATOR or from Java deserialization, which builds Serializable objects without running
 * this class's constructors. No serialVersionUID is declared, so changing the field set makes
 * previously serialized copies unreadable.
 */
public class NetSitePath implements Parcelable, Serializable {
    private String id;
    private String enterpriseOfSitecode;
    private String locationOfSitecode;
    private String sublocationOfSitecode;
    private String providerOfSitecode;
    private int networkType;
    private String netToolServer;
    private String displayName;
    private String enterpriseId;
    private String detail;

    /**
     * Reads in the exact order writeToParcel writes: five strings, one int, four strings. Adding a
     * string before networkType in only one of the two methods would make readInt read bytes of
     * that string and shift every later value.
     */
    protected NetSitePath(Parcel source) {
        id = source.readString();
        enterpriseOfSitecode = source.readString();
        locationOfSitecode = source.readString();
        sublocationOfSitecode = source.readString();
        providerOfSitecode = source.readString();
        // As an int, an unset value is written as 0 and read back as 0, whereas unset strings
        // round-trip as null.
        networkType = source.readInt();
        netToolServer = source.readString();
        displayName = source.readString();
        enterpriseId = source.readString();
        detail = source.readString();
    }

    public static final Creator<NetSitePath> CREATOR = new Creator<NetSitePath>() {
        @Override
        public NetSitePath createFromParcel(Parcel in) {
            return new NetSitePath(in);
        }

        @Override
        public NetSitePath[] newArray(int size) {
            return new NetSitePath[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readString returns null for a string written as null, so null fields survive a parcel
        // round trip.
        dest.writeString(id);
        dest.writeString(enterpriseOfSitecode);
        dest.writeString(locationOfSitecode);
        dest.writeString(sublocationOfSitecode);
        dest.writeString(providerOfSitecode);
        dest.writeInt(networkType);
        dest.writeString(netToolServer);
        dest.writeString(displayName);
        dest.writeString(enterpriseId);
        dest.writeString(detail);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEnterpriseOfSitecode() {
        return enterpriseOfSitecode;
    }

    public void setEnterpriseOfSitecode(String enterpriseOfSitecode) {
        this.enterpriseOfSitecode = enterpriseOfSitecode;
    }

    public String getLocationOfSitecode() {
        return locationOfSitecode;
    }

    public void setLocationOfSitecode(String locationOfSitecode) {
        this.locationOfSitecode = locationOfSitecode;
    }

    public String getSublocationOfSitecode() {
        return sublocationOfSitecode;
    }

    public void setSublocationOfSitecode(String sublocationOfSitecode) {
        this.sublocationOfSitecode = sublocationOfSitecode;
    }

    public String getProviderOfSitecode() {
        return providerOfSitecode;
    }

    public void setProviderOfSitecode(String providerOfSitecode) {
        this.providerOfSitecode = providerOfSitecode;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public String getNetToolServer() {
        return netToolServer;
    }

    public void setNetToolServer(String netToolServer) {
        this.netToolServer = netToolServer;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Quotes every string field but prints networkType bare, so id null and networkType 2 give
        // id='null' and networkType=2.
        return "NetSitePath{" +
                "id='" + id + '\'' +
                ", enterpriseOfSitecode='" + enterpriseOfSitecode + '\'' +
                ", locationOfSitecode='" + locationOfSitecode + '\'' +
                ", sublocationOfSitecode='" + sublocationOfSitecode + '\'' +
                ", providerOfSitecode='" + providerOfSitecode + '\'' +
                ", networkType=" + networkType +
                ", netToolServer='" + netToolServer + '\'' +
                ", displayName='" + displayName + '\'' +
                ", enterpriseId='" + enterpriseId + '\'' +
                ", detail='" + detail + '\'' +
                '}';
    }
}
