/*
 * Represents one entry in a circle list, tagged by Type. A USER entry holds a UserProfile, a NEMO
 * entry holds a UserDevice, and an ACTION entry holds an ActionType of ADD or DELETE. Boolean
 * flags mark display states such as manager, remove, in-call, add-other and privacy modes. It is
 * not persisted. It is parcelled with Java serialization, so any attached profile or device is
 * serialized too.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

public class NemoCircleCollModel implements Parcelable,Serializable {

    private static final long serialVersionUID = 8439938177052776177L;

    public enum Type {
        USER, NEMO, ACTION
    };

    public enum ActionType {
        ADD, DELETE
    };

    private Type type;

    private UserProfile userProfile;

    private UserDevice userDevice;

    private boolean manager;

    private boolean actionRemoveMode;
    
    private boolean Incalling = false;
    
    private boolean actionAddOtherMode = false;

    /**
     * The device id wins: with both a device and a profile set, the device id is returned; with
     * neither (as for ACTION entries), the result is 0.
     */
    public long getDataId(){
        if(userDevice!=null){
            return userDevice.getId();
        }else if(userProfile!=null){
            return userProfile.getId();
        }
        return 0;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    private ActionType actionType;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public UserDevice getUserDevice() {
        return userDevice;
    }

    public void setUserDevice(UserDevice userDevice) {
        this.userDevice = userDevice;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isActionRemoveMode() {
        return actionRemoveMode;
    }

    public void setActionRemoveMode(boolean actionRemoveMode) {
        this.actionRemoveMode = actionRemoveMode;
    }

    /**
     * For ACTION entries: only type and actionType are set, so both entity fields stay null and
     * getDataId returns 0.
     */
    public NemoCircleCollModel(Type type, ActionType actionType) {
        super();
        this.type = type;
        this.actionType = actionType;
    }

    /**
     * For entries carrying a device; actionType stays null and manager stays false.
     */
    public NemoCircleCollModel(Type type, UserDevice userDevice,
            boolean actionPrivacyMode) {
        super();
        this.type = type;
        this.userDevice = userDevice;
        this.actionPrivacyMode = actionPrivacyMode;
    }

    /**
     * For entries carrying a profile, with manager left false.
     */
    public NemoCircleCollModel(Type type, UserProfile userProfile,
            boolean actionPrivacyMode) {
        super();
        this.type = type;
        this.userProfile = userProfile;
        this.actionPrivacyMode = actionPrivacyMode;
    }

    /**
     * Same as the profile constructor, but also sets the manager flag.
     */
    public NemoCircleCollModel(Type type, UserProfile userProfile,
            boolean manager, boolean actionPrivacyMode) {
        super();
        this.type = type;
        this.userProfile = userProfile;
        this.manager = manager;
        this.actionPrivacyMode = actionPrivacyMode;
    }

    public String getTypeString() {
        // For example, Type.NEMO gives "nemo". Locale.US keeps the result fixed; under a Turkish
        // default locale "ACTION" would lowercase to "actıon". A null type throws
        // NullPointerException here.
        return getType().toString().toLowerCase(Locale.US);
    }
    
    public boolean isIncalling() {
        return Incalling;
    }

    public void setIncalling(boolean incalling) {
        this.Incalling = incalling;
    }

    public boolean isActionAddOtherMode() {
        return actionAddOtherMode;
    }

    public void setActionAddOtherMode(boolean actionAddOtherMode) {
        this.actionAddOtherMode = actionAddOtherMode;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {
        // Serializes this object, including any attached profile or device, for CREATOR to read
        // back with readSerializable.
        arg0.writeSerializable(this);

    }
    
    public boolean isActionPrivacyMode() {
        return actionPrivacyMode;
    }

    public void setActionPrivacyMode(boolean actionPrivacyMode) {
        this.actionPrivacyMode = actionPrivacyMode;
    }

    /**
     * Defaults to false in the ACTION constructor, which does not set it.
     */
    private boolean actionPrivacyMode;

    public static final Parcelable.Creator<NemoCircleCollModel> CREATOR = new Parcelable.Creator<NemoCircleCollModel>() {
        public NemoCircleCollModel createFromParcel(Parcel in) {
            return (NemoCircleCollModel) in.readSerializable();
        }

        public NemoCircleCollModel[] newArray(int size) {
            return new NemoCircleCollModel[size];
        }
    };

}
