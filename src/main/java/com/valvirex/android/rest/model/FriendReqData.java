/*
 * Friend request passed between Android components. Parcelable works by writing the whole object
 * as one Serializable, and CREATOR reads it back the same way. Only msgId has a setter, so a
 * caller can attach the notification's message id after parsing.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * A friend request or invitation: the requesting user, the message id of its notification and the
 * devices it came through.
 */
public class FriendReqData implements Parcelable, Serializable {
    private long id;
    private String displayName;
    private String cellPhone;
    private String profilePicture;
    private String msgId;
    private long requestTimestamp;
    /**
     * The list is serialised along with the object, so each ReqNemo in it must be Serializable or
     * writeToParcel fails.
     */
    private List<ReqNemo> sourceNemos;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public List<ReqNemo> getSourceNemos() {
        return sourceNemos;
    }

    public static final Creator<FriendReqData> CREATOR = new Creator<FriendReqData>() {
        @Override
        public FriendReqData createFromParcel(Parcel source) {
            // The cast assumes the parcel holds a FriendReqData written by writeToParcel. Any
            // other object throws a ClassCastException.
            return (FriendReqData) source.readSerializable();
        }

        @Override
        public FriendReqData[] newArray(int size) {
            return new FriendReqData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises the whole object, msgId included, which is the form createFromParcel reads
        // back.
        dest.writeSerializable(this);
    }
}
