/*
 * Describes a request for one participant's video, given by an int weight and a view id. It
 * crosses a Parcel by wrapping Java serialization instead of writing fields one by one.
 * writeToParcel hands the whole object to writeSerializable, and CREATOR casts the result of
 * readSerializable back, so all three fields travel together.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 描述：可序列化的视频监看请求对象
 */
public class VideoStreamRequest implements Parcelable, Serializable {

	/**
	 * A fixed id keeps old serialized bytes readable after compatible field changes. The Parcel
	 * path depends on this as well, since it uses the same serialized form.
	 */
	private static final long serialVersionUID = -8121658603120218616L;

	/**
	 * Named values for the weight argument. Nothing in this class checks that a given weight is
	 * one of them.
	 */
	public static final int WEIGHT_BIG = 720;

	public static final int WEIGHT_MIDDLE = 360;

	public static final int WEIGHT_SMALL = 180;

	private int participantId;

	private int weight;

	private int viewId;

	/**
	 * viewId defaults to 0 when it is not given.
	 */
	public VideoStreamRequest(int participantId, int weight) {
		this(participantId, weight, 0);
	}

	public VideoStreamRequest(int participantId, int weight, int viewId) {
		this.participantId = participantId;
		this.weight = weight;
		this.viewId = viewId;
	}

	public int getParticipantId() {
		return participantId;
	}

	public void setParticipantId(int participantId) {
		this.participantId = participantId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Creator<VideoStreamRequest> CREATOR = new Creator<VideoStreamRequest>() {
		@Override
		public VideoStreamRequest createFromParcel(Parcel source) {
			return (VideoStreamRequest) source.readSerializable();
		}

		@Override
		public VideoStreamRequest[] newArray(int size) {
			return new VideoStreamRequest[size];
		}
	};
}
