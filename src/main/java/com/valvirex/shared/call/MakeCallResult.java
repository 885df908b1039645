/*
 * Carries the outcome of one dial attempt between processes: a success flag, a call index and, on
 * failure, a reason taken from FailureType. Callers build instances through the Succeed and
 * Failure factories. Both factories leave callIndex at 0 until setCallIndex is called.
 * writeToParcel stores the whole object with Java serialization, and CREATOR reads it back the
 * same way, so both ends need the same class and serialVersionUID.
 */
package com.valvirex.shared.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 返回接口的结果对象
 * 
 *
 */
public class MakeCallResult implements Parcelable,Serializable{

    /**
     * Changing this value makes objects serialized by a peer with the old value fail to read back
     * in createFromParcel.
     */
    private static final long serialVersionUID = 148212040704013796L;

    public static enum FailureType{
        UN_KNOWN,
        NO_NETWORK,
        NO_CALL_CONFIG,
        PUSH_MODULE_NOT_ACTIVE
    }

    private boolean succeed;

    private int callIndex;

    /**
     * Stays null for results made by Succeed, so callers should check isSucceed before reading it.
     */
    private FailureType reason;

    /**
     * 拨号成功
     * @return
     */
    public static MakeCallResult Succeed(){
        MakeCallResult result = new MakeCallResult();
        result.setSucceed(true);
        return result;
    }

    /**
     * 拨号失败
     * @param reason
     * @return
     */
    public static MakeCallResult Failure(FailureType reason){
        MakeCallResult result = new MakeCallResult();
        result.setSucceed(false);
        result.setReason(reason);
        return result;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public FailureType getReason() {
        return reason;
    }

    public void setReason(FailureType reason) {
        this.reason = reason;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object as one serialized blob instead of field by field, so every field,
        // including reason, travels without separate read and write code.
        dest.writeSerializable(this);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "MakeCallResult [succeed=" + succeed + ", callIndex=" + callIndex + ", reason=" + reason + "]";
    }

    public static final Creator<MakeCallResult> CREATOR = new Creator<MakeCallResult>() {
        @Override
        public MakeCallResult createFromParcel(Parcel source) {
            return (MakeCallResult) source.readSerializable();
        }

        @Override
        public MakeCallResult[] newArray(int size) {
            return new MakeCallResult[size];
        }
    };

}
