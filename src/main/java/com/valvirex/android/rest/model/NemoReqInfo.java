/*
 * Holds one incoming request from a requester to a target device, with the requester's identity,
 * picture, phone, circle names, message, request time and the rules that go with the request.
 * Instances cross Android component boundaries as a Parcelable. The parcel does not carry the
 * fields one by one: it carries the whole object in a single writeSerializable/readSerializable
 * pair. The getters and setters only store and return values, and getId, required by Resource,
 * reports a fixed 0.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NemoReqInfo implements Parcelable, Resource {


    /**
     * Fixed stream version, so bytes written by writeToParcel stay readable after compatible field
     * changes; changing this number makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1421666961271074872L;

    /**
     * 请求者
     */
    private long requester;
    /**
     * 登录请求者id
     */
    private long requesterId;
    /**
     * 请求源类型 deviceid/userid
     */
    private String requestType;
    /**
     * 目标Nemo
     */
    private long targetNemo;
    /**
     * 请求方名称
     */
    private String requesterName;

    /**
     * 请求方头像
     */
    private String requesterPicture;

    /**
     * 请求方手机号
     */
    private String requesterPhone;

    /**
     * 请求方圈子名称
     */
    private String sourceCircleName;

    /**
     * 目标圈子名称
     */
    private String targetCircleName;

    /**
     * 请求方Nemo号码
     */
    private String sourceNemoNumber;

    /**
     * 请求时间
     */
    private long requestTimeStamp;

    /**
     * 请求消息
     */
    private String message;

    /**
     * 访问请求的权限
     */
    private ArrayList<CommunityRules> authorityRules;


    /**
     * 消息id
     */
    private String msgId;

    public static final Parcelable.Creator<NemoReqInfo> CREATOR = new Parcelable.Creator<NemoReqInfo>() {
        @Override
        public NemoReqInfo createFromParcel(Parcel parcel) {
            // Rebuilds an instance by reading back the single serialized object that writeToParcel
            // wrote; the cast throws ClassCastException if the parcel holds an object of another
            // class at that position.
            return (NemoReqInfo) parcel.readSerializable();
        }

        @Override
        public NemoReqInfo[] newArray(int i) {
            // Returns an array of the requested length filled with nulls, as the Parcelable
            // contract expects.
            return new NemoReqInfo[i];
        }
    };


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The whole object graph goes through Java serialization, so authorityRules and every
        // element in it must be serializable too, or writing fails.
        parcel.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Every instance field except requestTimeStamp appears here; authorityRules prints through
        // ArrayList.toString, which calls each element's own toString.
        return NemoReqInfo.class.getSimpleName() + " [requester=" + requester
                + ", requesterId=" + requesterId
                + ", requestType=" + requestType
                + ", targetNemo=" + targetNemo
                + ", requesterName=" + requesterName
                + ", requesterPicture=" + requesterPicture
                + ", requesterPhone=" + requesterPhone
                + ", sourceCircleName=" + sourceCircleName
                + ", targetCircleName=" + targetCircleName
                + ", sourceNemoNumber=" + sourceNemoNumber
                + ", message=" + message
                + ", authorityRules=" + authorityRules
                + ", msgId=" + msgId
                + "]";
    }

    public long getRequester() {
        return requester;
    }

    public void setRequester(long requester) {
        this.requester = requester;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(long requesterId) {
        this.requesterId = requesterId;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public long getTargetNemo() {
        return targetNemo;
    }

    public void setTargetNemo(long targetNemo) {
        this.targetNemo = targetNemo;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }

    public String getRequesterPicture() {
        return requesterPicture;
    }

    public void setRequesterPicture(String requesterPicture) {
        this.requesterPicture = requesterPicture;
    }

    public String getRequesterPhone() {
        return requesterPhone;
    }

    public void setRequesterPhone(String requesterPhone) {
        this.requesterPhone = requesterPhone;
    }

    public String getSourceCircleName() {
        return sourceCircleName;
    }

    public void setSourceCircleName(String sourceCircleName) {
        this.sourceCircleName = sourceCircleName;
    }

    public String getTargetCircleName() {
        return targetCircleName;
    }

    public void setTargetCircleName(String targetCircleName) {
        this.targetCircleName = targetCircleName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<CommunityRules> getAuthorityRules() {
        // Returns the stored list itself, not a copy, so a caller's changes show up in this object
        // and in anything parcelled later; it is null until set.
        return authorityRules;
    }

    public void setAuthorityRules(ArrayList<CommunityRules> authorityRules) {
        // Keeps the caller's list reference, so later changes the caller makes to that list are
        // seen here.
        this.authorityRules = authorityRules;
    }

    public String getSourceNemoNumber() {
        return sourceNemoNumber;
    }

    public void setSourceNemoNumber(String sourceNemoNumber) {
        this.sourceNemoNumber = sourceNemoNumber;
    }

    public long getRequestTimeStamp() {
        return requestTimeStamp;
    }

    public void setRequestTimeStamp(long requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public long getId() {
        // Always 0, so every request reports the same id whatever requester or target it holds;
        // code that tells Resources apart by id cannot separate two requests this way.
        return 0;
    }
}
