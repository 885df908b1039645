/*
 * Stores one notification both as an ORMLite table row and as an object passed between Android
 * components. Each column is a field marked @DatabaseField, and the string id is the key. The
 * *_FIELD constants repeat field names so queries can name columns. The nested Type,
 * NemoRequestType and ReadStatus hold the string and int values that the type, nemoRequestType and
 * readStatus fields are compared against. Parcelling writes and reads the whole object in one Java
 * serialization step, so both the row shape and the parcel shape follow the field list.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No table name is given, so ORMLite derives it from the class name.
 */
@DatabaseTable
public class Notification implements Parcelable,Serializable {
    /**
     * Fixed stream version, so serialized Notifications stay readable after compatible field
     * changes; changing it breaks reading older serialized forms.
     */
    private static final long serialVersionUID = -687346979328674592L;

    /**
     * Each *_FIELD value equals the name of a field below. ORMLite uses the field name as the
     * column name when none is given, so these strings work as column names in queries. Renaming a
     * field without updating its constant leaves queries naming a column that no longer exists.
     */
    public static final String ID_FIELD = "id";

    public static final String READ_STATUS_FIELD = "readStatus";

    public static final String NEED_SYS_NOTIFY_FIELD = "needSysNotify";

    public static final String DISPLAY_ACTION_BUTTON_FIELD = "displayActionButton";

    public static final String ACTION_TEXT_FIELD = "actionText";

    public static final String TYPE_FIELD = "type";

    public static final String TIMESTAMP_FIELD = "timestamp";

    public static final String REQUESTERUSERID_FIELD = "requesterUserId";

    public static final String REQUESTEE_NEMO_DEVICE_ID_FIELD = "requesteeNemoDeviceId";

    public static final String CONTENT_FIELD = "content";

    public static final String PICTURE_FIELD = "picture";

    /**
     * Four prefixes, each a letter followed by an underscore; because they all differ, at most one
     * of them can begin a given string.
     */
    public final static String PREFIX_FRIEND_REQ = "f_";

    public final static String PREFIX_NEMO_REQ = "n_";

    public final static String PREFIX_MEMBER_REQ = "m_";

    public final static String PREFIX_FRIEND_INVITE = "i_";

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            // Reads back the single serialized Notification that writeToParcel wrote.
            return (Notification) in.readSerializable();
        }

        @Override
        public Notification[] newArray(int size) {
            // Returns an array of the requested length filled with nulls.
            return new Notification[size];
        }
    };

    /**
     * Holds the string codes of notification types, and the private constructor keeps the class
     * from being created. Match codes by their values, not by the constant names:
     * SCHEDULED_MEETING_DELETED, for example, holds "SCHEDULED_EVENT_DELETED", so a type string of
     * "SCHEDULED_MEETING_DELETED" equals none of these constants.
     */
    public static final class Type {
        private Type() {
        }

        /**
         * 添加Nemo
         */
        public static final String YOU_ENTER_A_CIRCLE = "YOU_ENTER_A_CIRCLE";

        /**
         * 删除Nemo
         */
        public static final String YOU_EXIT_A_CIRCLE = "YOU_EXIT_A_CIRCLE";

        /**
         * Nemo请求
         */
        public static final String NEMO_REQ = "NEMO_REQ";

        /**
         * Nemo请求处理完毕
         */
        public static final String NEMO_REQ_FINISHED = "NEMO_REQ_FINISHED";

        /**
         * 好友请求
         */
        public static final String FRIEND_REQ = "FRIEND_REQ";

        /**
         * 好友请求处理完毕
         */
        public static final String FRIEND_REQ_FINISHED = "FRIEND_REQ_FINISHED";

        /**
         * 企业成员请求处理完毕
         */
        public static final String MEMBER_REQ_FINISHED = "MEMBER_REQ_FINISHED";

        /**
         * 添加了新好友
         */
        public static final String FRIEND_NEW = "FRIEND_NEW";

        /**
         * 删除了一个好友
         */
        public static final String FRIEND_REMOVED = "FRIEND_REMOVED";

        /**
         * 好友信息变更
         */
        public static final String FRIEND_UPDATED = "FRIEND_UPDATED";

        /**
         * 添加了一个新设备
         */
        public static final String DEVICE_ADDED = "DEVICE_ADDED";

        /**
         * 定时会议日程删除
         */
        public static final String SCHEDULED_MEETING_DELETED = "SCHEDULED_EVENT_DELETED";

        /**
         * 定时会议日程更新
         */
        public static final String SCHEDULED_MEETING_UPDATED = "SCHEDULED_EVENT_UPDATED";

        /**
         * 定时会议日程创建
         */
        public static final String SCHEDULED_MEETING_CREATED = "SCHEDULED_EVENT_CREATED";

        /**
         * 删除了一个设备
         */
        public static final String DEVICE_REMOVED = "DEVICE_REMOVED";

        /**
         * 设备显示信息变更
         */
        public static final String DEVICE_UIDISPLAY_CHANGED = "DEVICE_UIDISPLAY_CHANGED";

        /**
         * 企业通讯录已经重置
         */
        public static final String ENTERPRISE_CONTACT_RESET = "ENTERPRISE_CONTACT_RESET";

        /**
         * 企业通讯录信息变更
         */
        public static final String ENTERPRISE_CONTACT_CHANGED = "ENTERPRISE_CONTACT_CHANGED";

        public static final String NEMO_CHANGED = "NEMO_CHANGED";
        /**
         * 圈子更换
         */
        public static final String NEMO_CIRCLE_CHANGE = "NEMO_CIRCLE_CHANGE";

        /**
         * 圈子刷新
         */
        public static final String NEMO_CIRCLE_REFRESH = "NEMO_CIRCLE_REFRESH";

        public static final String NEMO_AVATAR_CHANGED = "NEMO_AVATAR_CHANGED";

        public static final String DEVICE_PRESENCE = "DEVICE_PRESENCE";

        /**
         * 现场录制电影准备好了
         */
        public static final String MP4_FILE_READY = "MP4_FILE_READY";

        /**
         * 新的录像
         */
        public static final String VOD_NEW = "VOD_NEW";

        /**
         * 增加了vod元数据
         */
        public static final String METADATA_READY = "METADATA_READY";

        /**
         * 空间低于某个位置
         */
        public static final String VOD_STORAGE_SPACE = "VOD_STORAGE_SPACE";

        /**
         * 删除了vod元数据
         */
        public static final String VOD_METADATA_REMOVED = "VOD_METADATA_REMOVED";

        /**
         * 添加录像到相册
         */
        public static final String ADD_RECORD_TO_ALBUM = "ADD_RECORD_TO_ALBUM";

        /**
         * 从到相册删除录像
         */
        public static final String DELETE_RECORD_FROM_ALBUM = "DELETE_RECORD_FROM_ALBUM";

        /**
         * 清空会议室录像
         */
        public static final String CLEAR_MEETINGROOM_VOD = "CLEAR_MEETINGROOM_VOD";

        public static final String ADD_MEETINGROOM_VOD = "ADD_MEETINGROOM_VOD";

        public static final String REMOVE_MEETINGROOM_VOD = "REMOVE_MEETINGROOM_VOD";

        public static final String AUTHORITY_RULES_CHANGE = "AUTHORITY_RULES_CHANGE";

        /**
         * 修改Nemo
         */
        public static final String CHANGE_NEMO_CONFIG = "CHANGE_NEMO_CONFIG";

        /**
         * 修改Nemo用户
         */
        public static final String USER_CONFIG_CHANGE = "USER_CONFIG_CHANGE";
        /**
         * Nemo网络检测通知
         */
        public static final String NEMO_NETTOOL_ADVICE = "NEMO_NETTOOL_ADVICE";

        /**
         * 更新会议添加观察者权限
         */
        public static final String UPDATE_OBSERVER_PERMISSION = "UPDATE_OBSERVER_PERMISSION";
        /**
         * 进入了新的组织
         */
        public static final String ADDED_TO_ENTERPRISE = "ADDED_TO_ENTERPRISE";

        /**
         * 添加云議
         */
        public static final String ADD_CLOUD_CONFERENCE = "ADD_CLOUD_CONFERENCE";

        /**
         * 更新云議
         */
        public static final String UPDATE_CLOUD_CONFERENCE = "UPDATE_CLOUD_CONFERENCE";


        /**
         * 添加收藏的视频
         */
        public static final String ADD_FAVORITE_VOD = "ADD_FAVORITE_VOD";

        /**
         * 收藏的视频变化
         */
        public static final String FAVORITE_VOD_CHANGED = "FAVORITE_VOD_CHANGED";

        /**
         * 删除收藏的视频
         */
        public static final String REMOVE_FAVORITE_VOD = "REMOVE_FAVORITE_VOD";


        /**
         * 投票/问答
         */
        public static final String VOTE_ANSWER_PUBLISH = "VOTE_ANSWER_PUBLISH";

        /**
         * 签到，扫描用户
         */
        public static final String VOTE_SIGNATURE_SACN_USER = "VOTE_SIGNATURE_SACN_USER";

        /**
         * 投票开始
         */
        public static final String VOTE_SIGNATURE_START = "VOTE_SIGNATURE_START";

        /**
         * 投票结束
         */
        public static final String VOTE_SIGNATURE_STOP = "VOTE_SIGNATURE_STOP";

    }

    /**
     * Pairs each request source with a lowercase string. A nemoRequestType value should be
     * compared with getType(), not name(), because name() gives the uppercase USERID or DEVICEID
     * and so never equals "userid" or "deviceid".
     */
    public static enum NemoRequestType {

        USERID("userid"),

        DEVICEID("deviceid");

        private String type;

        private NemoRequestType(String type) {
            this.type = type;
        }

        public String getType() {
            return this.type;
        }

    }

    /**
     * NEW_MSG is 0, the same as readStatus's default, so a Notification that is created and saved
     * without setReadStatus counts as unread.
     */
    public final static class ReadStatus {

        private ReadStatus() {
        }

        public final static int NEW_MSG = 0;

        public final static int HAS_READ = 1;

    }

    /**
     * Primary key of the row; ORMLite looks rows up, updates them and deletes them by this value,
     * so each stored notification needs its own id.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String content;

    /**
     * content字段的拓展， 都可转码成json格式
     */
    @DatabaseField
    private String message;


    @DatabaseField
    private String picture;

    /**
     * Defaults to false, so the action button is off unless set.
     */
    @DatabaseField
    private boolean displayActionButton;

    /**
     * 一般提示的button值
     */
    @DatabaseField
    private String actionText;
    /**
     * 类型，取值见Type
     */
    @DatabaseField
    private String type;

    /**
     * 已读状态，取值见ReadStatus
     */
    @DatabaseField
    private int readStatus = 0;
    
    /**
     * Defaults to false when not set.
     */
    @DatabaseField
    private boolean needSysNotify;

    @DatabaseField
    private long requesterUserId;

    /**
     * No *_FIELD constant names this column; REQUESTEE_NEMO_DEVICE_ID_FIELD names
     * requesteeNemoDeviceId further down, not this one.
     */
    @DatabaseField
    private long requesterNemoDeviceId;

    @DatabaseField
    private String requesterNemoNumber;

    @DatabaseField
    private String requesterNemoDisplayName;

    @DatabaseField
    private String requesterUserPhone;

    @DatabaseField
    private String requesterNemoCircleName;

    @DatabaseField
    private long requesteeUserId;

    @DatabaseField
    private String requesteeUserDisplayName;

    @DatabaseField
    private String requesteeUserPicture;

    /**
     * This is the column REQUESTEE_NEMO_DEVICE_ID_FIELD names.
     */
    @DatabaseField
    private long requesteeNemoDeviceId;

    @DatabaseField
    private String requesteeNemoCircleName;

    /**
     * A plain String column, so any text can be stored here; the NemoRequestType strings are
     * "userid" and "deviceid".
     */
    @DatabaseField
    private String nemoRequestType;

    /**
     * A column of its own, separate from requesterUserId; both start at 0.
     */
    @DatabaseField
    private long requesterId;

    /**
     * ORMLite names this column isPrivacy after the field, while the accessors are isPrivacy() and
     * setPrivacy(); the value is false unless set.
     */
    @DatabaseField
    private boolean isPrivacy = false;

    /**
     * The column TIMESTAMP_FIELD names; it is 0 unless set, and no unit is fixed here.
     */
    @DatabaseField
    private long timestamp;


    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object, and each of its fields is a String, long, int or boolean;
        // CREATOR reads it back with readSerializable.
        dest.writeSerializable(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * content字段的拓展， 都可转码成json格式
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public boolean isDisplayActionButton() {
        return displayActionButton;
    }

    public void setDisplayActionButton(boolean displayActionButton) {
        this.displayActionButton = displayActionButton;
    }

    /**
     * 一般提示的button值
     */
    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    /**
     * 类型，取值见Type
     */
    public String getType() {
        // Compare this with Type values using equals, not ==: strings read back from the database
        // or a parcel are new instances, not the constants themselves.
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 已读状态，取值见ReadStatus
     */
    public int getReadStatus() {
        // Expected to be ReadStatus.NEW_MSG (0) or HAS_READ (1), but setReadStatus accepts any
        // int.
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isNeedSysNotify() {
        return needSysNotify;
    }

    public void setNeedSysNotify(boolean needSysNotify) {
        this.needSysNotify = needSysNotify;
    }

    public long getRequesterUserId() {
        return requesterUserId;
    }

    public void setRequesterUserId(long requesterUserId) {
        this.requesterUserId = requesterUserId;
    }

    public long getRequesterNemoDeviceId() {
        return requesterNemoDeviceId;
    }

    public void setRequesterNemoDeviceId(long requesterNemoDeviceId) {
        this.requesterNemoDeviceId = requesterNemoDeviceId;
    }

    public String getRequesterNemoNumber() {
        return requesterNemoNumber;
    }

    public void setRequesterNemoNumber(String requesterNemoNumber) {
        this.requesterNemoNumber = requesterNemoNumber;
    }

    public String getRequesterNemoDisplayName() {
        return requesterNemoDisplayName;
    }

    public void setRequesterNemoDisplayName(String requesterNemoDisplayName) {
        this.requesterNemoDisplayName = requesterNemoDisplayName;
    }

    public String getRequesterUserPhone() {
        return requesterUserPhone;
    }

    public void setRequesterUserPhone(String requesterUserPhone) {
        this.requesterUserPhone = requesterUserPhone;
    }

    public String getRequesterNemoCircleName() {
        return requesterNemoCircleName;
    }

    public void setRequesterNemoCircleName(String requesterNemoCircleName) {
        this.requesterNemoCircleName = requesterNemoCircleName;
    }

    public long getRequesteeUserId() {
        return requesteeUserId;
    }

    public void setRequesteeUserId(long requesteeUserId) {
        this.requesteeUserId = requesteeUserId;
    }

    public String getRequesteeUserDisplayName() {
        return requesteeUserDisplayName;
    }

    public void setRequesteeUserDisplayName(String requesteeUserDisplayName) {
        this.requesteeUserDisplayName = requesteeUserDisplayName;
    }

    public String getRequesteeUserPicture() {
        return requesteeUserPicture;
    }

    public void setRequesteeUserPicture(String requesteeUserPicture) {
        this.requesteeUserPicture = requesteeUserPicture;
    }

    public long getRequesteeNemoDeviceId() {
        return requesteeNemoDeviceId;
    }

    public void setRequesteeNemoDeviceId(long requesteeNemoDeviceId) {
        this.requesteeNemoDeviceId = requesteeNemoDeviceId;
    }

    public String getRequesteeNemoCircleName() {
        return requesteeNemoCircleName;
    }

    public void setRequesteeNemoCircleName(String requesteeNemoCircleName) {
        this.requesteeNemoCircleName = requesteeNemoCircleName;
    }

    public String getNemoRequestType() {
        return nemoRequestType;
    }

    public void setNemoRequestType(String nemoRequestType) {
        this.nemoRequestType = nemoRequestType;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(long requesterId) {
        this.requesterId = requesterId;
    }

    public boolean isPrivacy() {
        return isPrivacy;
    }

    /**
     * The parameter name matches the field name, so the this. prefix is needed to write the field.
     */
    public void setPrivacy(boolean isPrivacy) {
        this.isPrivacy = isPrivacy;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as given; a sort or query by TIMESTAMP_FIELD uses this raw long.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints every column field in declaration order, with null Strings shown as "null".
        return "Notification [id=" + id + ", title=" + title + ", content=" + content + ", message=" + message
                + ", picture=" + picture + ", displayActionButton=" + displayActionButton + ", actionText="
                + actionText + ", type=" + type + ", readStatus=" + readStatus + ", needSysNotify=" + needSysNotify
                + ", requesterUserId=" + requesterUserId + ", requesterNemoDeviceId=" + requesterNemoDeviceId
                + ", requesterNemoNumber=" + requesterNemoNumber + ", requesterNemoDisplayName="
                + requesterNemoDisplayName + ", requesterUserPhone=" + requesterUserPhone + ", requesterNemoCircleName="
                + requesterNemoCircleName + ", requesteeUserId=" + requesteeUserId + ", requesteeUserDisplayName="
                + requesteeUserDisplayName + ", requesteeUserPicture=" + requesteeUserPicture
                + ", requesteeNemoDeviceId=" + requesteeNemoDeviceId + ", requesteeNemoCircleName="
                + requesteeNemoCircleName + ", nemoRequestType=" + nemoRequestType + ", requesterId=" + requesterId
                + ", isPrivacy=" + isPrivacy + ", timestamp=" + timestamp + "]";
    }

}
