/*
 * Holds one roster entry as a mutable bean of five strings, three ints and seven boolean flags,
 * which can cross a process boundary through an Android Parcel or be written by Java
 * serialization. The only constructor reads from a Parcel, reached through CREATOR, and
 * writeToParcel writes the same fields back out. The two must therefore walk the fields in one
 * shared order: five strings, then three ints, then seven flag bytes. After creation the setters
 * change fields in place with no checks, so any value, null string or combination of flags is
 * accepted.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RosterElement implements Parcelable, Serializable {

    /**
     * The string fields may be null, because Parcel.writeString and readString carry a null
     * through unchanged.
     */
    private String deviceAlias;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String videoMuteReason;
    private int feccOri;
    private int participantId;
    private int rosterIndex;
    private boolean isAudioMute;
    private boolean isAudioOnly;
    private boolean isForceFullScreen;
    private boolean isObserver;
    private boolean isRequested;
    private boolean isTelephone;
    private boolean isVideoMute;

    /**
     * Reads each field in exactly the order writeToParcel writes it. If two reads of the same type
     * were swapped, a value would land silently in the wrong field. A type mismatch would misalign
     * every read that follows, including those of later entries in a parcelled list.
     */
    protected RosterElement(Parcel in) {
        deviceAlias = in.readString();
        deviceId = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        videoMuteReason = in.readString();
        feccOri = in.readInt();
        participantId = in.readInt();
        rosterIndex = in.readInt();
        // Each flag takes one byte, and any nonzero byte reads as true. writeToParcel writes only
        // 1 or 0, so each flag survives a round trip unchanged.
        isAudioMute = in.readByte() != 0;
        isAudioOnly = in.readByte() != 0;
        isForceFullScreen = in.readByte() != 0;
        isObserver = in.readByte() != 0;
        isRequested = in.readByte() != 0;
        isTelephone = in.readByte() != 0;
        isVideoMute = in.readByte() != 0;
    }

    /**
     * Lets Parcel helpers such as createTypedArrayList rebuild entries. RosterInfo relies on it to
     * read its element list.
     */
    public static final Creator<RosterElement> CREATOR = new Creator<RosterElement>() {
        @Override
        public RosterElement createFromParcel(Parcel in) {
            return new RosterElement(in);
        }

        @Override
        public RosterElement[] newArray(int size) {
            return new RosterElement[size];
        }
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAlias);
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(videoMuteReason);
        dest.writeInt(feccOri);
        dest.writeInt(participantId);
        dest.writeInt(rosterIndex);
        // Booleans are written as single bytes, 1 for true and 0 for false, in the same order the
        // constructor reads them.
        dest.writeByte((byte) (isAudioMute ? 1 : 0));
        dest.writeByte((byte) (isAudioOnly ? 1 : 0));
        dest.writeByte((byte) (isForceFullScreen ? 1 : 0));
        dest.writeByte((byte) (isObserver ? 1 : 0));
        dest.writeByte((byte) (isRequested ? 1 : 0));
        dest.writeByte((byte) (isTelephone ? 1 : 0));
        dest.writeByte((byte) (isVideoMute ? 1 : 0));
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getVideoMuteReason() {
        return videoMuteReason;
    }

    public void setVideoMuteReason(String videoMuteReason) {
        this.videoMuteReason = videoMuteReason;
    }

    public int getFeccOri() {
        return feccOri;
    }

    public void setFeccOri(int feccOri) {
        this.feccOri = feccOri;
    }

    public int getParticipantId() {
        return participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getRosterIndex() {
        return rosterIndex;
    }

    public void setRosterIndex(int rosterIndex) {
        this.rosterIndex = rosterIndex;
    }

    /**
     * The flag accessors read and write plain fields with nothing tying them together. For
     * example, isAudioOnly and isVideoMute may both be true or both be false, and the code does
     * not check it.
     */
    public boolean isIsAudioMute() {
        return isAudioMute;
    }

    public void setIsAudioMute(boolean audioMute) {
        isAudioMute = audioMute;
    }

    public boolean isIsAudioOnly() {
        return isAudioOnly;
    }

    public void setIsAudioOnly(boolean audioOnly) {
        isAudioOnly = audioOnly;
    }

    public boolean isIsForceFullScreen() {
        return isForceFullScreen;
    }

    public void setIsForceFullScreen(boolean forceFullScreen) {
        isForceFullScreen = forceFullScreen;
    }

    public boolean isIsObserver() {
        return isObserver;
    }

    public void setIsObserver(boolean observer) {
        isObserver = observer;
    }

    public boolean isIsRequested() {
        return isRequested;
    }

    public void setIsRequested(boolean requested) {
        isRequested = requested;
    }

    public boolean isIsTelephone() {
        return isTelephone;
    }

    public void setIsTelephone(boolean telephone) {
        isTelephone = telephone;
    }

    public boolean isIsVideoMute() {
        return isVideoMute;
    }

    public void setIsVideoMute(boolean videoMute) {
        isVideoMute = videoMute;
    }
}
