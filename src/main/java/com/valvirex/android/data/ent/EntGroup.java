/*
 * Holds one group's id, name, conference number and three lists of string identifiers for users,
 * nemos and h323s, with plain getters and setters. Parceling uses Java serialization of the whole
 * object: writeToParcel writes it with writeSerializable and CREATOR reads it back and casts it.
 * Every list put in must therefore be serializable by the time the object is written.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * the class describes the group in the enterprise
 *
 */
public class EntGroup implements Parcelable,Serializable {

    private String id;
    private String name;
    private String conferenceNumber;
    /**
     * Setters store the list reference they are given, so changes the caller makes to the list
     * afterwards show up here and in any later parcel.
     */
    private List<String> users;
    private List<String> nemos;
    private List<String> h323s;


    public static final Creator<EntGroup> CREATOR = new Creator<EntGroup>() {
        public EntGroup createFromParcel(Parcel source) {
            return (EntGroup) source.readSerializable();
        }

        public EntGroup[] newArray(int size) {
            return new EntGroup[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }

    public void setConferenceNumber(String conferenceNumber) {
        this.conferenceNumber = conferenceNumber;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getNemos() {
        return nemos;
    }

    public void setNemos(List<String> nemos) {
        this.nemos = nemos;
    }

    public List<String> getH323s() {
        return h323s;
    }

    public void setH323s(List<String> h323s) {
        this.h323s = h323s;
    }

    @Override
    public String toString() {
        // Each list is rendered through its own toString, so a null list shows as null and an
        // empty one as [].
        return "EntGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", conferenceNumber='" + conferenceNumber + '\'' +
                ", users=" + users +
                ", nemos=" + nemos +
                ", h323s=" + h323s +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
