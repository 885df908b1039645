/*
 * Holds a set of configuration values as plain fields with getters and setters. It moves the whole
 * object across Android parcels by Java serialization: writeToParcel writes this object as one
 * Serializable value, and CREATOR reads it back and casts it. Because of that round trip, the
 * serialVersionUID must stay the same for instances written earlier to be read back. Two nested
 * enums pair constants with fixed string codes, and toString renders every field as text.
 */
package com.jalrovik.net.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NetConfig implements Parcelable, Serializable {

    /**
     * The string equals the name of the field hasObserverPermission, as FIELD_ENABLE_AUTO_RECORD
     * below equals the field name enableAutoRecord.
     */
    public static final String FIELD_HAS_OBSERVER_PERIMISSION = "hasObserverPermission";
    public static final String FIELD_ENABLE_AUTO_RECORD = "enableAutoRecord";
    /**
     * Fixed stream version for Java serialization; changing it makes reading back any NetConfig
     * written with the old value fail, and CREATOR would hit that failure inside readSerializable.
     */
    private static final long serialVersionUID = -2704786888425270806L;
    public static final Parcelable.Creator<NetConfig> CREATOR = new Parcelable.Creator<NetConfig>() {
        @Override
        public NetConfig createFromParcel(Parcel source) {
            // Reads the single value that writeToParcel wrote; the cast holds only when the parcel
            // is positioned at a value written by that method.
            return (NetConfig) source.readSerializable();
        }

        @Override
        public NetConfig[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as the Parcelable
            // contract expects.
            return new NetConfig[size];
        }
    };
    private int numInCircle;
    private int numInMultipleCall;
    private String autoRecord;
    /**
     * These initial values, and those of useMode and the flags below, apply only when the
     * constructor runs; an instance restored by readSerializable takes whatever values were
     * written, including null for the strings.
     */
    private String receiveCallNemoNotification = "";
    private String receiveWatchNemoNotification = "";
    private String enableAutoRecord;
    private String nemoType;
    private String useMode = "0";

    private boolean hasObserverPermission = false;
    private boolean disableReminderIncall = false;
    private boolean contactObserverOnly = false;
    private boolean observerAutoMute = false;
    private boolean disableRecordWhenMonitor = false;

    public int getNumInCircle() {
        return numInCircle;
    }

    public void setNumInCircle(int numInCircle) {
        this.numInCircle = numInCircle;
    }

    public int getNumInMultipleCall() {
        return numInMultipleCall;
    }

    public void setNumInMultipleCall(int numInMultipleCall) {
        this.numInMultipleCall = numInMultipleCall;
    }

    public String getAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(String autoRecord) {
        this.autoRecord = autoRecord;
    }

    public String getReceiveCallNemoNotification() {
        return receiveCallNemoNotification;
    }

    public void setReceiveCallNemoNotification(String receiveCallNemoNotification) {
        this.receiveCallNemoNotification = receiveCallNemoNotification;
    }

    public String getReceiveWatchNemoNotification() {
        return receiveWatchNemoNotification;
    }

    public void setReceiveWatchNemoNotification(String receiveWatchNemoNotification) {
        this.receiveWatchNemoNotification = receiveWatchNemoNotification;
    }

    public String getEnableAutoRecord() {
        return enableAutoRecord;
    }

    public void setEnableAutoRecord(String enableAutoRecord) {
        this.enableAutoRecord = enableAutoRecord;
    }

    public String getNemoType() {
        return nemoType;
    }

    public void setNemoType(String nemoType) {
        this.nemoType = nemoType;
    }

    public String getUseMode() {
        return useMode;
    }

    public void setUseMode(String useMode) {
        this.useMode = useMode;
    }

    public boolean isHasObserverPermission() {
        return hasObserverPermission;
    }

    public void setHasObserverPermission(boolean hasObserverPermission) {
        this.hasObserverPermission = hasObserverPermission;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object as one value, so all thirteen fields travel without being
        // listed one by one; a field added later is included automatically as long as its type is
        // Serializable.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "NetConfig{" +
                ", numInCircle=" + numInCircle +
                ", numInMultipleCall=" + numInMultipleCall +
                ", autoRecord='" + autoRecord + '\'' +
                ", receiveCallNemoNotification='" + receiveCallNemoNotification + '\'' +
                ", receiveWatchNemoNotification='" + receiveWatchNemoNotification + '\'' +
                ", enableAutoRecord='" + enableAutoRecord + '\'' +
                ", nemoType='" + nemoType + '\'' +
                ", useMode='" + useMode + '\'' +
                ", hasObserverPermission=" + hasObserverPermission +
                ", disableReminderIncall=" + disableReminderIncall +
                ", contactObserverOnly=" + contactObserverOnly +
                ", observerAutoMute=" + observerAutoMute +
                ", disableRecordWhenMonitor=" + disableRecordWhenMonitor +
                '}';
    }

    /**
     * 通话期间是否禁用通话提醒
     */
    public boolean isDisableReminderIncall() {
        return disableReminderIncall;
    }

    public void setDisableReminderIncall(boolean disableReminderIncall) {
        this.disableReminderIncall = disableReminderIncall;
    }

    /**
     * 联系人观察员是否只能够监视
     */
    public boolean isContactObserverOnly() {
        return contactObserverOnly;
    }

    public void setContactObserverOnly(boolean contactObserverOnly) {
        this.contactObserverOnly = contactObserverOnly;
    }

    /**
     * 观察员是否默认静音
     */
    public boolean isObserverAutoMute() {
        return observerAutoMute;
    }

    public void setObserverAutoMute(boolean observerAutoMute) {
        this.observerAutoMute = observerAutoMute;
    }

    /**
     * 正在被监视的时候，是否禁止设备进行本地录像
     */
    public boolean isDisableRecordWhenMonitor() {
        return disableRecordWhenMonitor;
    }

    public void setDisableRecordWhenMonitor(boolean disableRecordWhenMonitor) {
        this.disableRecordWhenMonitor = disableRecordWhenMonitor;
    }

    /**
     * getType returns the code string of a constant. No method maps a code back to a constant, so
     * turning a string into a NemoType needs a scan of values() comparing each getType() with
     * equals.
     */
    public enum NemoType {
        //private  0, experience 1,公有 2

        PRIVATE("0"), EXPERIENCE("1"), PUBLIC("2");
        private String type;

        NemoType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Same shape as NemoType: ALL.getType() gives "1" and OFF.getType() gives "2". With no reverse
     * lookup, a string has to be matched against these codes with equals.
     */
    public enum EnableAutoRecordType {
        ONLY_CHILDREN("0"), ALL("1"), OFF("2");

        private String type;

        EnableAutoRecordType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * These plain string codes are kept apart from NemoType. "0" here equals
     * NemoType.PRIVATE.getType(), and "1" equals NemoType.EXPERIENCE.getType(), so the same string
     * matches a constant in each set.
     */
    public static final String NEMO_TYPE_ENTERPRISE = "1";
    public static final String NEMO_TYPE_HOME = "0";
}
