/*
 * Stores one configuration record both as a row in an ORMLite table and as a Parcelable. Each
 * @DatabaseField becomes a column named after its field, and the caller supplies the primary key.
 * The object crosses process boundaries by Java serialization of the whole instance. String codes
 * hold the type, use mode and auto-record settings, with nested enums and constants naming their
 * values. The boolean switches for incoming-call reminders, observer-only calls, auto mute and
 * recording under monitoring all default to false.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Config implements Parcelable,Resource {

    /** Common fields */
    @DatabaseField(id = true)
    private long    id;

    /**
     * Returns the key set through setId; since id uses id = true rather than generatedId, ORMLite
     * never assigns it, so an instance whose id was never set is saved under key 0.
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @DatabaseField
    private int     numInCircle;
    @DatabaseField
    private int     numInMultipleCall;
    @DatabaseField
    private String  autoRecord;
    /**
     * Starts as an empty string, so a new instance reports "" rather than null; passing null to
     * the setter still stores null.
     */
    @DatabaseField
    private String receiveCallNemoNotification = "";
    @DatabaseField
    private String receiveWatchNemoNotification = "";
    @DatabaseField
    //NemoAutoRecordType
    private String  enableAutoRecord;
    @DatabaseField
    //NemoType
    private String nemoType;
    /**
     * Defaults to NEMO_TYPE_HOME, that is "0"; static constants are initialised before any
     * instance, so this forward reference is valid.
     */
    @DatabaseField
    private String useMode = NEMO_TYPE_HOME;
    @DatabaseField
    private boolean hasObserverPermission = false;

    /**
     * Column names for ORMLite queries; they equal the field names because the annotations give no
     * columnName, so renaming enableAutoRecord or hasObserverPermission without updating these
     * breaks queries built from them.
     */
    public static final String FIELD_ENABLE_AUTO_RECORD = "enableAutoRecord";
    public static final String FIELD_HAS_OBSERVER_PERIMISSION = "hasObserverPermission";

    @DatabaseField
    //是否禁止呼入震铃提示，默认不禁止
    private boolean disableReminderIncall = false;

    @DatabaseField
    //是否只接受用户自己点选的nemo的来电，默认所有的nemo来电均接听
    private boolean contactObserverOnly = false;

    @DatabaseField
    //是否自动静音功能，默认关闭
    private boolean observerAutoMute = false;


    @DatabaseField
    //监控者关闭录制，如果关闭后，其它人监控该nemo需要提示"监控者关闭录制"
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

    // 0 : 家庭模式 ； 1:办公模式
    public static final String NEMO_TYPE_HOME = "0";
    public static final String NEMO_TYPE_ENTERPRISE = "1";

    public String getUseMode() {
        return useMode;
    }

    /**
     * Any string is accepted; the shown constants are "0" for home and "1" for enterprise.
     */
    public void setUseMode(String sysType) {
        this.useMode = sysType;
    }

    public boolean isHasObserverPermission() {
        return hasObserverPermission;
    }

    public void setHasObserverPermission(boolean hasObserverPermission) {
        this.hasObserverPermission = hasObserverPermission;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeSerializable takes this object directly, which compiles only because Resource makes
        // it Serializable; every field, including the database key, travels together.
        parcel.writeSerializable(this);
    }

    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {

        @Override
        public Config createFromParcel(Parcel parcel) {
            // Casts whatever object was serialized, so a parcel written by another type fails here
            // with ClassCastException.
            return (Config) parcel.readSerializable();
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    private static final long serialVersionUID = -2704786888425270806L;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lists every persisted field, which makes it suitable for logging a whole configuration.
     */
    @Override
    public String toString() {
        return "NetConfig{" +
                "id=" + id +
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
     * Keeps each code as a String, the same type as the nemoType field, so matching a stored value
     * goes through getType, e.g. "2" equals PUBLIC.getType().
     */
    public enum NemoType {
        PRIVATE("0"), EXPERIENCE("1"), PUBLIC("2");

        private String type;

        NemoType(String nemoType) {
            type = nemoType;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Same scheme for the auto-record codes: ONLY_CHILDREN "0", ALL "1", OFF "2", compared through
     * getType against the String enableAutoRecord.
     */
    public enum EnableAutoRecordType {
        ONLY_CHILDREN("0"), ALL("1"), OFF("2");

        private String type;

        EnableAutoRecordType(String enableAutoRecordType) {
            type = enableAutoRecordType;
        }

        public String getType() {
            return type;
        }
    }

    public boolean isDisableReminderIncall() {
        return disableReminderIncall;
    }

    // 设置是否禁止呼入震铃提示
    public void setDisableReminderIncall(boolean disableReminderIncall) {
        this.disableReminderIncall = disableReminderIncall;
    }

    //获取是否只接受用户点选的nemo的来电
    public boolean isContactObserverOnly() {
        return contactObserverOnly;
    }

    public void setContactObserverOnly(boolean contactObserverOnly) {
        this.contactObserverOnly = contactObserverOnly;
    }

    //获取是否自动静音功能
    public boolean isObserverAutoMute() {
        return observerAutoMute;
    }

    public void setObserverAutoMute(boolean observerAutoMute) {
        this.observerAutoMute = observerAutoMute;
    }

    //获取监控者是否关闭了录制
    public boolean isDisableRecordWhenMonitor() {
        return disableRecordWhenMonitor;
    }

    public void setDisableRecordWhenMonitor(boolean disableRecordWhenMonitor) {
        this.disableRecordWhenMonitor = disableRecordWhenMonitor;
    }
}
