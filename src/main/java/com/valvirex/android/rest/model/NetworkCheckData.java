/*
 * Carries the result of a network check: an order number, a type that defaults to 1, and a list of
 * per-address entries, each holding an address, its result and a reason. The constructor seeds the
 * list with exactly one entry built from its arguments, and setCheckDatas can replace the list
 * afterwards. Both the outer class and its entries go into parcels by Java serialization of the
 * whole object.
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 网络检查实体
 */
public class NetworkCheckData implements Parcelable,Serializable {
    /**
     * 顺序
     */
    private int sequence;
    /**
     * 类型
     */
    private int type = 1;
    /**
     * 检查数据列表
     */
    private ArrayList<CheckData> test = new ArrayList<>();

    public static final Parcelable.Creator<NetworkCheckData> CREATOR = new Parcelable.Creator<NetworkCheckData>() {
        @Override
        public NetworkCheckData createFromParcel(Parcel in) {
            // Reads back the one serialized object written by writeToParcel, nested entries
            // included.
            return (NetworkCheckData) in.readSerializable();
        }

        @Override
        public NetworkCheckData[] newArray(int size) {
            return new NetworkCheckData[size];
        }
    };

    /**
     * Trace: new NetworkCheckData(2, addr, result, reason) gives sequence 2, type 1 and a list of
     * size one whose entry holds the three strings as passed, nulls included.
     */
    public NetworkCheckData(int sequence, String addr, String result, String reason) {
        this.sequence = sequence;
        CheckData checkData = new CheckData();
        checkData.setAddr(addr);
        checkData.setReason(reason);
        checkData.setResult(result);
        test.add(checkData);
    }

    /**
     * The fields start as empty strings, so an entry that was never set reads as "" rather than
     * null; the setters can still store null.
     */
    static class CheckData implements Parcelable, Serializable {
        /**
         * 域名或IP
         */
        private String addr = "";
        /**
         * 检查结果
         */
        private String result = "";

        /**
         * 原因
         */
        private String reason = "";

        /**
         * Protected, so entries can be created only from the same package or from subclasses; the
         * outer constructor uses it.
         */
        protected CheckData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Serializes this entry alone; inside NetworkCheckData the entries travel as part of
            // the outer object's serialization instead.
            dest.writeSerializable(this);
        }

        public static final Parcelable.Creator<CheckData> CREATOR = new Parcelable.Creator<CheckData>() {
            @Override
            public CheckData createFromParcel(Parcel in) {
                return (CheckData) in.readSerializable();
            }

            @Override
            public CheckData[] newArray(int size) {
                return new CheckData[size];
            }
        };

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<CheckData> getCheckDatas() {
        // Returns the live list, not a copy; adding to it changes what is parcelled later.
        return test;
    }

    public void setCheckDatas(ArrayList<CheckData> checkDatas) {
        // Replaces the list reference; passing null leaves no list, and getCheckDatas will then
        // return null.
        this.test = checkDatas;
    }
}
