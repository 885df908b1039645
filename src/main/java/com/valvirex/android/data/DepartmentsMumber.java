/*
 * Holds one department member that is read-only except for three things: state, which setState
 * replaces, and the checked and inCall flags of the selection lists. The object is parcelled by
 * serializing it whole, so every field, including those of subclasses such as GroupMember, must
 * stay serializable.
 */
package com.valvirex.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A member of an enterprise department. clientType 0 (type 0) is a user reached by phone, any other
 * value a device reached by its number. state is the presence shown for it, checked and inCall
 * mark it in the selection lists.
 */
public class DepartmentsMumber implements Parcelable, Serializable {
    private String id;
    private String name;
    private String phone;
    private String cCode;
    private String email;
    private String avatar;
    private String number;
    private String callUri;
    private int type;
    private int clientType;
    private int departmentId;
    private String departmentName;
    private String state;
    private boolean checked;
    private boolean inCall;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getcCode() {
        return cCode;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNumber() {
        return number;
    }

    public String getCallUri() {
        return callUri;
    }

    public int getType() {
        return type;
    }

    public int getClientType() {
        return clientType;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void setInCall(boolean inCall) {
        this.inCall = inCall;
    }

    /**
     * Reads back what writeToParcel wrote, so the receiver gets a deserialized copy, and flags
     * changed on it don't reach the sender's object. A GroupMember comes back as a GroupMember,
     * since serialization keeps the runtime class, and the cast still holds.
     */
    public static final Creator<DepartmentsMumber> CREATOR = new Creator<DepartmentsMumber>() {
        @Override
        public DepartmentsMumber createFromParcel(Parcel source) {
            return (DepartmentsMumber) source.readSerializable();
        }

        @Override
        public DepartmentsMumber[] newArray(int size) {
            return new DepartmentsMumber[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are ignored and no field is written one by one, so a new field needs no change
        // here as long as it is serializable.
        dest.writeSerializable(this);
    }
}
