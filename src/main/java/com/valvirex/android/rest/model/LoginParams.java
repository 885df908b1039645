/*
 * Carries the credentials and device and CPU details for a login, passes them between components
 * as a Parcelable, and builds the request JSON through the request bean of the same simple name
 * from another package. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them: string, string, int, int, string, string, int. A change to one side
 * needs the same change to the other. The two JSON builders differ only in the display name: the
 * device model for a login, the identity for an anonymous request.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.utils.SystemProperties;

import com.valvirex.json.JsonUtils;

public class LoginParams implements Parcelable {
    /**
     * Device type codes, copied unchanged into the request JSON by both builders below.
     */
    public final static int SOFT_DEVICE=1;
    public final static int HARD_DEVICE=2;
    public final static int BROWSER_DEVICE=3;

    private String indentity;
    private String password;
    private int cpuFreq;
    private int cpuCoreCount;
    private String cpuName;
    private String deviceSn;
    private int deviceType=SOFT_DEVICE;

    public LoginParams(String indentity, String password, int cpuFreq,
                       int cpuCoreCount, String cpuName, String deviceSn,
                       int deviceType) {
        super();
        this.indentity = indentity;
        this.password = password;
        this.cpuFreq = cpuFreq;
        this.cpuCoreCount = cpuCoreCount;
        this.cpuName = cpuName;
        this.deviceSn = deviceSn;
        this.deviceType = deviceType;
    }

    public LoginParams(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow writeToParcel's order:
        // indentity, password, cpuFreq, cpuCoreCount, cpuName, deviceSn, deviceType.
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt());
    }

    public String getIndentity() {
        return indentity;
    }

    public void setIndentity(String indentity) {
        this.indentity = indentity;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCpuFreq() {
        return cpuFreq;
    }

    public void setCpuFreq(int cpuFreq) {
        this.cpuFreq = cpuFreq;
    }

    public int getCpuCoreCount() {
        return cpuCoreCount;
    }

    public void setCpuCoreCount(int cpuCoreCount) {
        this.cpuCoreCount = cpuCoreCount;
    }

    public String getCpuName() {
        return cpuName;
    }

    public void setCpuName(String cpuName) {
        this.cpuName = cpuName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract for the Parcel constructor above; reordering either
        // side shifts every later field.
        dest.writeString(indentity);
        dest.writeString(password);
        dest.writeInt(cpuFreq);
        dest.writeInt(cpuCoreCount);
        dest.writeString(cpuName);
        dest.writeString(deviceSn);
        dest.writeInt(deviceType);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<LoginParams> CREATOR = new Parcelable.Creator<LoginParams>() {
        public LoginParams createFromParcel(Parcel in) {
            return new LoginParams(in);
        }

        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };

    @Override
    public String toString() {
        return "LoginParams [indentity=" + indentity + ", password="
                + password + ", cpuFreq=" + cpuFreq + ", cpuCoreCount="
                + cpuCoreCount + ", cpuName=" + cpuName + ", deviceSn="
                + deviceSn + ", deviceType=" + deviceType + "]";
    }

    public String getLoginRequestJson(){
        com.jalrovik.net.bean.request.LoginParams loginRequest = new com.jalrovik.net.bean.request.LoginParams();
        // Reads the system property ro.product.model once. The value fills both the display name
        // and the model fields.
        String model = SystemProperties.get("ro.product.model");
        loginRequest.setAccount(getIndentity());
        loginRequest.setPassword(getPassword());
        loginRequest.setDeviceSn(getDeviceSn());
        loginRequest.setFreq(getCpuFreq());
        loginRequest.setCores(getCpuCoreCount());
        loginRequest.setCpu(getCpuName());
        loginRequest.setDeviceDisplayName(model);
        loginRequest.setDeviceType(getDeviceType());
        loginRequest.setModel(model);

        // Serializes the populated bean with JsonUtils; the result is the request body string.
        return  JsonUtils.toJson(loginRequest);
    }

    public String getAnonymousRequestJson(){
        com.jalrovik.net.bean.request.LoginParams loginRequest = new com.jalrovik.net.bean.request.LoginParams();
        String model = SystemProperties.get("ro.product.model");
        loginRequest.setAccount(getIndentity());
        loginRequest.setPassword(getPassword());
        loginRequest.setDeviceSn(getDeviceSn());
        loginRequest.setFreq(getCpuFreq());
        loginRequest.setCores(getCpuCoreCount());
        loginRequest.setCpu(getCpuName());
        // Differs from getLoginRequestJson only here: the identity, not the model, becomes the
        // display name, while the model field still gets the system property.
        loginRequest.setDeviceDisplayName(getIndentity());
        loginRequest.setDeviceType(getDeviceType());
        loginRequest.setModel(model);
        return  JsonUtils.toJson(loginRequest);
    }
}
