/*
 * Wraps a list of ContactOnlineDevice entries so the list can be passed as a Parcelable.
 * Parcelling serializes the whole object, so the list and every element in it must be Serializable
 * at runtime.
 */
package com.valvirex.android.rest.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ContactOnlineResponse implements Parcelable, Serializable {

    /**
     * The setter stores the caller's list reference and the getter returns that same list, so
     * later changes made through either reference are visible through both. The field is null
     * until set.
     */
    private List<ContactOnlineDevice> presenceInfoList;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public List<ContactOnlineDevice> getPresenceInfoList() {
        return presenceInfoList;
    }

    public void setPresenceInfoList(List<ContactOnlineDevice> presenceInfoList) {
        this.presenceInfoList = presenceInfoList;
    }

    /**
     * Reads back the single Serializable written by writeToParcel and casts it, so the write and
     * the read must stay paired.
     */
    public static final Creator<ContactOnlineResponse> CREATOR = new Creator<ContactOnlineResponse>() {
        public ContactOnlineResponse createFromParcel(Parcel parcel) {
            return (ContactOnlineResponse) parcel.readSerializable();
        }

        public ContactOnlineResponse[] newArray(int size) {
            return new ContactOnlineResponse[size];
        }
    };

}
