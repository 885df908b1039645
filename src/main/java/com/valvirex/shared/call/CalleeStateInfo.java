/*
 * Reports the outcome of calling one callee: its remote URI, whether it succeeded, a reason and
 * the call mode. Like the other call beans, it parcels itself through Java serialization.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CalleeStateInfo implements Parcelable, Serializable {

	private static final long serialVersionUID = -1645640291743075641L;
	private String remoteURI;
	/**
	 * A boxed Boolean that stays null until set; unboxing a null into a boolean throws
	 * NullPointerException, so check for null first.
	 */
	private Boolean isSuccess;
	private String reason;
	private CallMode callMode;

	public String getRemoteURI() {
		return remoteURI;
	}

	public void setRemoteURI(String remoteURI) {
		this.remoteURI = remoteURI;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public CallMode getCallMode() {
		return callMode;
	}

	public void setCallMode(CallMode callMode) {
		this.callMode = callMode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}
	
	public static final Parcelable.Creator<CalleeStateInfo> CREATOR = new Parcelable.Creator<CalleeStateInfo>() {
        public CalleeStateInfo createFromParcel(Parcel in) {
            return (CalleeStateInfo) in.readSerializable();
        }

        public CalleeStateInfo[] newArray(int size) {
            return new CalleeStateInfo[size];
        }
    };

}
