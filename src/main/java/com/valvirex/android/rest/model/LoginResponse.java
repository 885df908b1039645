/*
 * Stores a login result as an ORMLite table row and can pass it between components. The row holds
 * foreign references to a UserProfile and a UserDevice, plus the session key, send and receive
 * resolution and frame rate, the server URL, the identity, a kicked-out prompt and an enterprise
 * flag. Parcelable support writes the whole object with Java serialization, so the referenced
 * profile and device objects are serialized along with it. LoginInfoUtil builds one with only
 * securityKey set.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class LoginResponse implements Parcelable,Serializable{

    /**
     * Changing this value makes readSerializable reject data written with the old value.
     */
    private static final long serialVersionUID = 52550482602219544L;

    /**
     * Column name for queries on userInEnterprise; ORMLite names columns after fields by default,
     * so this must match the field name.
     */
    public static final String FIELD_USERINENTERPRISE = "userInEnterprise";

    /**
     * Fixed values for the id primary key below. An instance never given an id keeps the default
     * 0, which equals ANONYMOUS_STATIC_ID.
     */
    public static final long STATIC_ID = 1;

    public static final long ANONYMOUS_STATIC_ID = 0;

    @DatabaseField(id=true)
    private long id;

    /**
     * ORMLite stores only the referenced object's id in this row. foreignAutoCreate inserts the
     * referenced object when this row is created, and foreignAutoRefresh loads it fully when this
     * row is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private UserProfile userProfile;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private UserDevice userDevice;

    @DatabaseField
    private String securityKey;
    @DatabaseField
    private String resolution;

    @DatabaseField
    private String rxResolution;

    @DatabaseField
    private int framerate;

    @DatabaseField
    private int rxFramerate;

    @DatabaseField
    private String serverUrl;

    @DatabaseField
    private String indentity;

    @DatabaseField
    private String kickedOutPrompt;

    @DatabaseField
    private boolean userInEnterprise;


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

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getIndentity() {
        return indentity;
    }

    public void setIndentity(String indentity) {
        this.indentity = indentity;
    }

    public String getKickedOutPrompt() {
        return kickedOutPrompt;
    }

    public void setKickedOutPrompt(String kickedOutPrompt) {
        this.kickedOutPrompt = kickedOutPrompt;
    }

    public String getRxResolution() {
        return rxResolution;
    }

    public void setRxResolution(String rxResolution) {
        this.rxResolution = rxResolution;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public int getRxFramerate() {
        return rxFramerate;
    }

    public void setRxFramerate(int rxFramerate) {
        this.rxFramerate = rxFramerate;
    }

    public boolean getUserInEnterprise() {
        return userInEnterprise;
    }

    public void setUserInEnterprise(boolean userInEnterprise) {
        this.userInEnterprise = userInEnterprise;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the entire object graph, including userProfile and userDevice, into the
        // parcel; CREATOR reads it back with readSerializable.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "NetLoginResponse{" +
                "id=" + id +
                ", userProfile=" + userProfile +
                ", userDevice=" + userDevice +
                ", securityKey='" + securityKey + '\'' +
                ", resolution='" + resolution + '\'' +
                ", rxResolution='" + rxResolution + '\'' +
                ", framerate=" + framerate +
                ", rxFramerate=" + rxFramerate +
                ", serverUrl='" + serverUrl + '\'' +
                ", indentity='" + indentity + '\'' +
                ", kickedOutPrompt='" + kickedOutPrompt + '\'' +
                ", userInEnterprise='" + userInEnterprise + '\'' +
                '}';
    }

    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {
        public LoginResponse createFromParcel(Parcel in) {
            // readSerializable returns a newly deserialized object, not the instance that was
            // written.
            return (LoginResponse) in.readSerializable();
        }

        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };


}
