/*
 * Holds a long vs, two lists of EnterpriseContact named contactUs and contactDs, and one
 * EnterpriseAdmin, and parcels the whole object through Java serialization, reading it back with a
 * cast in CREATOR.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.data.EnterpriseAdmin;
import com.valvirex.android.data.EnterpriseContact;

import java.io.Serializable;
import java.util.ArrayList;

public class EnterpriseContactRestModel implements Parcelable, Serializable {


    private long vs;
    private ArrayList<EnterpriseContact> contactUs;
    private ArrayList<EnterpriseContact> contactDs;
    private EnterpriseAdmin admin;

    public long getVs() {
        return vs;
    }

    public void setVs(long vs) {
        this.vs = vs;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller show up in this object;
     * contactDs behaves the same.
     */
    public ArrayList<EnterpriseContact> getContactUs() {
        return contactUs;
    }

    public void setContactUs(ArrayList<EnterpriseContact> contactUs) {
        this.contactUs = contactUs;
    }

    public ArrayList<EnterpriseContact> getContactDs() {
        return contactDs;
    }

    public void setContactDs(ArrayList<EnterpriseContact> contactDs) {
        this.contactDs = contactDs;
    }

    public EnterpriseAdmin getAdmin() {
        return admin;
    }

    public void setAdmin(EnterpriseAdmin admin) {
        this.admin = admin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Serializes both lists and the admin along with this object, so every contained
        // EnterpriseContact and EnterpriseAdmin must be serializable or the write fails at run
        // time; null lists are written as null and read back as null.
        parcel.writeSerializable(this);
    }

    public static final Creator<EnterpriseContactRestModel> CREATOR = new Creator<EnterpriseContactRestModel>() {
        @Override
        public EnterpriseContactRestModel createFromParcel(Parcel in) {
            return (EnterpriseContactRestModel) in.readSerializable();
        }

        @Override
        public EnterpriseContactRestModel[] newArray(int size) {
            return new EnterpriseContactRestModel[size];
        }
    };

}
