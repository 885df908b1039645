/*
 * Holds one call-history entry and lets it move three ways: ORMLite stores the annotated fields in
 * a table keyed by remoteUrl, Parcelable passes it between Android components, and Java
 * serialization covers the rest. The CALL_TYPE_* and CALL_STATUS_* integers are the codes kept in
 * callType and callStatus, and two helpers derive a call type from a device type. The Parcel
 * constructor and writeToParcel must list the same eleven fields in the same order, because a
 * parcel carries values without names.
 */
package com.valvirex.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.DeviceType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CallRecord implements Parcelable, Serializable {

    /**
     * Equals the hasRead field name, which ORMLite uses as the column name by default, so code can
     * name that column without repeating the literal.
     */
    public static final String HASREAD_FIELD = "hasRead";
    /**
     * Fixed so that serialized instances still load after the class changes; changing it makes
     * previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 4496082426191941095L;
    /**
     * 拨打nemo电话
     */
    public final static int CALL_TYPE_NEMO = 1;
    /**
     * 拨打app电话
     */
    public final static int CALL_TYPE_APP = 2;
    /**
     * 拨打conference电话
     */
    public final static int CALL_TYPE_CONFERENCE = 3;
    /**
     * Types 4 to 7 are set by setCallType(DeviceType), and getCallTypeByDevice can produce 5, 6 or
     * 7.
     */
    public final static int CALL_TYPE_GROUP = 4;
    public final static int CALL_TYPE_H323 = 5;
    public final static int CALL_TYPE_BRUCE = 6;
    public final static int CALL_TYPE_TVBOX = 7;
    /**
     * 主叫
     */
    public final static int CALL_STATUS_OUTGOING_CALL = 1;
    /**
     * 未接
     **/
    public final static int CALL_STATUS_MISS_CALL = 3;
    /**
     * 被叫
     **/
    public final static int CALL_STATUS_INCOMING_CALL = 2;
    /**
     * Android uses this static CREATOR to rebuild instances: createFromParcel delegates to the
     * Parcel constructor, and newArray returns a typed array of the requested length.
     */
    public static final Creator<CallRecord> CREATOR = new Creator<CallRecord>() {

        @Override
        public CallRecord createFromParcel(Parcel parcel) {
            return new CallRecord(parcel);
        }

        @Override
        public CallRecord[] newArray(int i) {
            return new CallRecord[i];
        }

    };
    /**
     * Primary key, so the table holds at most one row per remote URL.
     */
    @DatabaseField(id = true)
    private String remoteUrl;
    /**
     * 对方的显示者昵称
     **/
    @DatabaseField
    private String displayName;
    /**
     * 对方的账户号
     **/
    @DatabaseField
    private String dailNumber;
    /**
     * Holds a CALL_STATUS_* code: 1 is outgoing, 2 incoming, 3 missed.
     */
    @DatabaseField
    private int callStatus;
    /**
     * The isRead status of this conversation
     */
    @DatabaseField
    private int hasRead = 0;
    /**
     * Has no database annotation and is not written to a parcel.
     */
    private String callNumberType;
    /**
     * 设备类型
     **/
    @DatabaseField(defaultValue = "-1")
    private int deviceType = -1;

    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    /**
     * 呼叫的类型，取值见 CALL_TYPE_*
     **/
    @DatabaseField
    private int callType;
    @DatabaseField
    private String userPictureUrl;

    /**
     * 呼叫密码
     **/
    @DatabaseField
    private String roompwd;
    /**
     * checkstatus and incalling are neither stored nor parceled, so a copy read back from the
     * database or from a parcel starts with both false.
     */
    private boolean checkstatus = false;
    /**
     * 是否处于呼叫中
     **/
    private boolean incalling = false;

    @DatabaseField
    private long deviceId;

    /**
     * ORMLite needs a no-argument constructor to build the objects it reads back; each field keeps
     * its declared default until ORMLite fills it.
     */
    public CallRecord(){
    }

    /**
     * Sets exactly the eleven fields that travel through a parcel; deviceType stays -1 and both
     * flags stay false.
     */
    public CallRecord(String remoteUrl, String displayName, String dailNumber, int callStatus,
            long start, long end, int callType, String userIconUrl, String roompwd, long did, int hasRead) {
        this.remoteUrl = remoteUrl;
        this.displayName = displayName;
        this.dailNumber = dailNumber;
        this.callStatus = callStatus;
        this.startTime = start;
        this.endTime = end;
        this.callType = callType;
        this.userPictureUrl = userIconUrl;
        this.roompwd = roompwd;
        this.deviceId = did;
        this.hasRead = hasRead;
    }

    /**
     * Overrides type only for three device kinds, checked in the order H.323, Bruce, TV box, so
     * the first match wins; otherwise the caller's type is returned unchanged. Example: with type
     * 2 (CALL_TYPE_APP), a device that all three checks reject returns 2, and one that
     * DeviceType.isH323 accepts returns 5.
     */
    public static int getCallTypeByDevice(int deviceType, int type) {
        if (DeviceType.isH323(deviceType)) {
            type = CALL_TYPE_H323;
        } else if (DeviceType.isBruce(deviceType)) {
            type = CALL_TYPE_BRUCE;
        } else if (DeviceType.isTVBox(deviceType)) {
            type = CALL_TYPE_TVBOX;
        }
        return type;
    }

    /**
     * Reads in the order writeToParcel writes: three strings, an int, two longs, an int, two
     * strings, a long, an int. Java evaluates arguments left to right, so reordering either side
     * shifts every later value into the wrong field.
     */
    public CallRecord(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(),
                parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readString(),
                parcel.readString(), parcel.readLong(), parcel.readInt());
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDailNumber() {
        return dailNumber;
    }

    public void setDailNumber(String dailNumber) {
        this.dailNumber = dailNumber;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * Compares by identity against seven DeviceType values; any other value, including null,
     * leaves callType as it was.
     */
    public void setCallType(DeviceType callType) {
        if (callType == DeviceType.SOFT) {
            this.callType = CallRecord.CALL_TYPE_APP;
        } else if (callType == DeviceType.HARD) {
            this.callType = CallRecord.CALL_TYPE_NEMO;
        } else if (callType == DeviceType.NEMONO) {
            this.callType = CallRecord.CALL_TYPE_CONFERENCE;
        } else if (callType == DeviceType.BRUCE) {
            this.callType = CallRecord.CALL_TYPE_BRUCE;
        } else if (callType == DeviceType.H323) {
            this.callType = CallRecord.CALL_TYPE_H323;
        } else if(callType == DeviceType.TVBOX) {
            this.callType = CallRecord.CALL_TYPE_TVBOX;
        }else if(callType == DeviceType.CONFNO){
            this.callType = CallRecord.CALL_TYPE_GROUP;
        }
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public void setUserPictureUrl(String userIconUrl) {
        this.userPictureUrl = userIconUrl;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public void setRoompwd(String roompwd) {
        this.roompwd = roompwd;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isCheckstatus() {
        return checkstatus;
    }

    public void setCheckstatus(boolean checkstatus) {
        this.checkstatus = checkstatus;
    }

    public boolean isIncalling() {
        return incalling;
    }

    public void setIncalling(boolean incalling) {
        this.incalling = incalling;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor's read order; deviceType, checkstatus, incalling and
        // callNumberType are not written, so the receiving copy gets their declared defaults.
        dest.writeString(remoteUrl);
        dest.writeString(displayName);
        dest.writeString(dailNumber);
        dest.writeInt(callStatus);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(callType);
        dest.writeString(userPictureUrl);
        dest.writeString(roompwd);
        dest.writeLong(deviceId);
        dest.writeInt(hasRead);

    }

    /**
     * Each string equals a field name, which ORMLite uses as the column name, so these can name
     * columns in queries.
     */
    public static final String CALLRECORD_STARTTIME = "startTime";
    public static final String CALLRECORD_ROOM_USERPICTUREURL = "userPictureUrl";
    public static final String CALLRECORD_ROOM_REMOTEURL = "remoteUrl";
    public static final String CALLRECORD_ROOM_PWD = "roompwd";
    public static final String CALLRECORD_ROOM_NUMBER = "dailNumber";


    @Override
    public String toString() {
        return "CallRecord{" +
                "remoteUrl='" + remoteUrl + '\'' +
                ", dailNumber='" + dailNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", callStatus=" + callStatus +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", callType=" + callType +
                ", userPictureUrl='" + userPictureUrl + '\'' +
                ", roompwd='" + roompwd + '\'' +
                ", deviceId=" + deviceId +
                ", hasRead=" + hasRead +
                ", deviceType=" + deviceType +
                ", checkstatus=" + checkstatus +
                ", incalling=" + incalling +
                ", callNumberType='" + callNumberType + '\'' +
                '}';
    }
}
