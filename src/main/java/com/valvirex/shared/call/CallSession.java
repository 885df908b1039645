/*
 * Snapshot of one call: its index, state, meeting id and mode, the dial-out and accepted flags,
 * and the layout entries of its video tiles. Like SDKLayoutInfo, it parcels itself through Java
 * serialization. The nested SDKLayoutInfo list is written with it, so every element must be
 * serializable.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.shared.SDKLayoutInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class CallSession implements Parcelable, Serializable {

	private static final long serialVersionUID = 244678362661959391L;

	private int callIndex;
	private CallState callState;
	private String meetingId;
	private CallMode callMode;
	private boolean dialOut;
	private boolean accepted = false;
	/**
	 * Starts as an empty list, so a new session returns a non-null list, although setLayoutInfos
	 * may later store null.
	 */
	private ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<>();

	public int getCallIndex() {
		return callIndex;
	}

	public void setCallIndex(int callIndex) {
		this.callIndex = callIndex;
	}

	public CallState getCallState() {
		return callState;
	}

	public void setCallState(CallState callState) {
		this.callState = callState;
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public CallMode getCallMode() {
		return callMode;
	}

	public void setCallMode(CallMode callMode) {
		this.callMode = callMode;
	}

	public ArrayList<SDKLayoutInfo> getLayoutInfos() {
		// Returns the stored list itself, so a caller's changes alter this session's layout
		// entries.
		return layoutInfos;
	}

	public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
		this.layoutInfos = layoutInfos;
	}

	public boolean isDialOut() {
		return dialOut;
	}

	public void setDialOut(boolean dialOut) {
		this.dialOut = dialOut;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The layout list and its SDKLayoutInfo elements are written in the same blob.
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<CallSession> CREATOR = new Parcelable.Creator<CallSession>() {
		public CallSession createFromParcel(Parcel in) {
			return (CallSession) in.readSerializable();
		}

		public CallSession[] newArray(int size) {
			return new CallSession[size];
		}
	};

	@Override
	public String toString() {
		return "CallSession{" +
				"callIndex=" + callIndex +
				", meetingId='" + meetingId + '\'' +
				", callState=" + callState +
				", callMode=" + callMode +
				", dialOut=" + dialOut +
				", accepted=" + accepted +
				", layoutInfos=" + layoutInfos +
				'}';
	}
}
