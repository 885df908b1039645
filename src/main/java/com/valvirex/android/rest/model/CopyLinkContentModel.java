/*
 * Holds nine strings (numbers, URLs, a display name and a password) and parcels them field by
 * field. writeToParcel writes them in declaration order, and the protected Parcel constructor,
 * which CREATOR calls, reads them back in that same order. Serializable is also implemented, but
 * parceling here does not use it.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CopyLinkContentModel implements Parcelable,Serializable {
      private String number;
      private String password;
      private String shareUrl;
      private String inviteUrl;
      private String invokSchema;
      private String displayName;
      private String  linkNumber;
      private String pstnNumber;
      private String voiceNumber;



    /**
     * Parcel readString returns null for a string written as null, so unset fields come back
     * unchanged. Adding a field needs one read here and one write in writeToParcel at the same
     * position; a mismatch shifts every later value, e.g. an extra read before password would take
     * the password and push each following field one slot along.
     */
    protected CopyLinkContentModel(Parcel in) {
        number = in.readString();
        password = in.readString();
        shareUrl = in.readString();
        inviteUrl = in.readString();
        invokSchema = in.readString();
        displayName = in.readString();
        linkNumber = in.readString();
        pstnNumber = in.readString();
        voiceNumber = in.readString();
    }


    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public String getInvokSchema() {
        return invokSchema;
    }

    public void setInvokSchema(String invokSchema) {
        this.invokSchema = invokSchema;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLinkNumber() {
        return linkNumber;
    }

    public void setLinkNumber(String linkNumber) {
        this.linkNumber = linkNumber;
    }

    public String getPstnNumber() {
        return pstnNumber;
    }

    public void setPstnNumber(String pstnNumber) {
        this.pstnNumber = pstnNumber;
    }

    public String getVoiceNumber() {
        return voiceNumber;
    }

    public void setVoiceNumber(String voiceNumber) {
        this.voiceNumber = voiceNumber;
    }


    /**
     * Writes only strings, so describeContents can stay 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // same order as the Parcel constructor reads them
        parcel.writeString(number);
        parcel.writeString(password);
        parcel.writeString(shareUrl);
        parcel.writeString(inviteUrl);
        parcel.writeString(invokSchema);
        parcel.writeString(displayName);
        parcel.writeString(linkNumber);
        parcel.writeString(pstnNumber);
        parcel.writeString(voiceNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the object through this field, so it must stay public, static, final and
     * named CREATOR.
     */
    public static final Creator<CopyLinkContentModel> CREATOR = new Creator<CopyLinkContentModel>() {
        @Override
        public CopyLinkContentModel createFromParcel(Parcel in) {
            return new CopyLinkContentModel(in);
        }

        @Override
        public CopyLinkContentModel[] newArray(int size) {
            return new CopyLinkContentModel[size];
        }
    };
}
