/*
 * Holds the state of one video tile in a call layout: mute and speaker flags, participant id, the
 * remote party's identity and picture, video state, and whether the tile shows content. Parceling
 * goes through Java serialization. writeToParcel writes the whole object with writeSerializable,
 * and CREATOR reads it back with readSerializable and casts it. Any field added later must
 * therefore hold a serializable value, or the write fails.
 */
package com.valvirex.shared;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SDKLayoutInfo implements Parcelable, Serializable {

	/**
	 * Fixed so that the writer and the reader of a serialized stream agree on the class version;
	 * changing it makes readSerializable reject streams written with the old value.
	 */
	private static final long serialVersionUID = -7637604234490950454L;

	/**
	 * Android looks up this public static field by the name CREATOR when unparceling; it must read
	 * exactly what writeToParcel writes, here one serialized object.
	 */
	public static final Parcelable.Creator<SDKLayoutInfo> CREATOR = new Parcelable.Creator<SDKLayoutInfo>() {
		public SDKLayoutInfo createFromParcel(Parcel in) {
			// The cast throws ClassCastException if the parcel holds a serialized object of
			// another class at this position.
			return (SDKLayoutInfo) in.readSerializable();
		}

		public SDKLayoutInfo[] newArray(int size) {
			return new SDKLayoutInfo[size];
		}
	};

	private String dataSourceID;

	/**
	 * These four flags have no private modifier, so other classes in this package can change them
	 * without the setters.
	 */
	boolean isAudioMute;
	boolean isVideoMute;
	boolean isActiveSpeaker;
	boolean isAudioOnly;

	private int participantId;

	private int feccOri;

	private DeviceType remoteType;

	private String remoteName;

	private String remoteID;

	private LayoutVideoState layoutVideoState;

	private String remotePicture;

	private boolean isAddOther;
	
	private MuteReason videoMuteReason;
	
	private boolean isContent;
	
	public int getParticipantId() {
		return participantId;
	}

	public void setParticipantId(int participantId) {
		this.participantId = participantId;
	}

	public int getFeccOri() {
		return feccOri;
	}

	public void setFeccOri(int feccOri) {
		this.feccOri = feccOri;
	}

	public DeviceType getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(DeviceType remoteType) {
		this.remoteType = remoteType;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}

	public String getDataSourceID() {
		return dataSourceID;
	}

	public void setDataSourceID(String dataSourceID) {
		this.dataSourceID = dataSourceID;
	}

	public boolean isAudioMute() {
		return isAudioMute;
	}

	public void setAudioMute(boolean isAudioMute) {
		this.isAudioMute = isAudioMute;
	}

	public boolean isVideoMute() {
		return isVideoMute;
	}

	public void setVideoMute(boolean isVideoMute) {
		this.isVideoMute = isVideoMute;
	}

	public boolean isActiveSpeaker() {
		return isActiveSpeaker;
	}

	public void setActiveSpeaker(boolean isActiveSpeaker) {
		this.isActiveSpeaker = isActiveSpeaker;
	}

	public boolean isAudioOnly() {
		return isAudioOnly;
	}

	public void setAudioOnly(boolean isAudioOnly) {
		this.isAudioOnly = isAudioOnly;
	}

	public LayoutVideoState getLayoutVideoState() {
		return layoutVideoState;
	}

	public void setLayoutVideoState(LayoutVideoState layoutVideoState) {
		this.layoutVideoState = layoutVideoState;
	}

	public String getRemotePicture() {
		return remotePicture;
	}

	public void setRemotePicture(String remotePicture) {
		this.remotePicture = remotePicture;
	}

	public boolean isAddOther() {
		return isAddOther;
	}

	public void setAddOther(boolean isAddOther) {
		this.isAddOther = isAddOther;
	}

	public MuteReason getVideoMuteReason() {
		return videoMuteReason;
	}

	public void setVideoMuteReason(MuteReason videoMuteReason) {
		this.videoMuteReason = videoMuteReason;
	}

	public boolean isContent() {
		return isContent;
	}

	public void setContent(boolean isContent) {
		this.isContent = isContent;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes every non-transient field in one serialized blob; flags are ignored.
		dest.writeSerializable(this);
	}
	
	/**
	 * Java serializes enum constants by name, so renaming a constant breaks reading older streams,
	 * while reordering does not.
	 */
	public static enum MuteReason{
		MuteByUser,
		MuteByMyself,
		MuteByBWLimit,
		MuteByNoInput,
		MuteByConfMgmt
	}

	@Override
	public int describeContents() {
		// Zero because the flattened form holds no file descriptors.
		return 0;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes, and a null prints as the text null.
		return "SDKLayoutInfo{" +
				"dataSourceID='" + dataSourceID + '\'' +
				", isAudioMute=" + isAudioMute +
				", isVideoMute=" + isVideoMute +
				", isActiveSpeaker=" + isActiveSpeaker +
				", isAudioOnly=" + isAudioOnly +
				", participantId=" + participantId +
				", feccOri=" + feccOri +
				", remoteType=" + remoteType +
				", remoteName='" + remoteName + '\'' +
				", remoteID='" + remoteID + '\'' +
				", layoutVideoState=" + layoutVideoState +
				", remotePicture='" + remotePicture + '\'' +
				", isAddOther=" + isAddOther +
				", videoMuteReason=" + videoMuteReason +
				", isContent=" + isContent +
				'}';
	}
}
