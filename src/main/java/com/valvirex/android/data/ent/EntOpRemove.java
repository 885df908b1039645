/*
 * Bundles three lists of string identifiers for nemos, users and groups, with getters and setters.
 * It moves through a Parcel by Java serialization of the whole object, which CREATOR reads back
 * and casts.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class EntOpRemove implements Parcelable,Serializable {



    private List<String> nemos;
    private List<String> users;
    private List<String> groups;


    public static final Creator<EntOpRemove> CREATOR = new Creator<EntOpRemove>() {
        public EntOpRemove createFromParcel(Parcel source) {
            return (EntOpRemove) source.readSerializable();
        }

        public EntOpRemove[] newArray(int size) {
            return new EntOpRemove[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writing fails with an exception if a list set from outside, or one of its elements, is
        // not serializable.
        dest.writeSerializable(this);
    }


    public List<String> getNemos() {
        return nemos;
    }

    public void setNemos(List<String> nemos) {
        this.nemos = nemos;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        // A null list prints as null and an empty one as [].
        return "EntOpRemove{" +
                "nemos=" + nemos +
                ", users=" + users +
                ", groups=" + groups +
                '}';
    }
}
