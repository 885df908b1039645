/*
 * Bundles three lists, of EntUser, EntNemo and EntGroup objects, and moves through a Parcel by
 * Java serialization of the whole object, with CREATOR casting the read object back.
 */
package com.valvirex.android.data.ent;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EntOpAdd implements Parcelable,Serializable {



    private List<EntUser> users;
    private List<EntNemo> nemos;
    private List<EntGroup> groups;

    public    static final Creator<EntOpAdd> CREATOR = new Creator<EntOpAdd>() {
        public EntOpAdd createFromParcel(Parcel source) {
            return (EntOpAdd) source.readSerializable();
        }

        public EntOpAdd[] newArray(int size) {
            return new EntOpAdd[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public List<EntUser> getUsers() {
        return users;
    }

    public void setUsers(List<EntUser> users) {
        this.users = users;
    }

    public List<EntNemo> getNemos() {
        return nemos;
    }

    public void setNemos(List<EntNemo> nemos) {
        this.nemos = nemos;
    }

    public List<EntGroup> getGroups() {
        return groups;
    }

    /**
     * Both setGroups overloads store the list as given; a call whose argument has the static type
     * ArrayList binds to this one at compile time, and any other List binds to the next.
     */
    public void setGroups(ArrayList<EntGroup> groups) {
        this.groups = groups;
    }

    public void setGroups(List<EntGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int describeContents() {
        return 0;
    }


}
