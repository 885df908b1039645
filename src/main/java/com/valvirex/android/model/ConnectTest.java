/*
 * Holds a connection test's address, timeout and nested result, and is passed as a Parcelable by
 * writing the whole object through Java serialization. writeToParcel writes this object as one
 * Serializable and CREATOR reads it back with readSerializable. All fields, including the nested
 * TestDataBean, therefore travel together, and the Parcel constructor is not on that path.
 * TestDataBean uses the same scheme for its result string.
 */
package com.valvirex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ConnectTest implements Parcelable, Serializable {

    /**
     * These defaults stay in place for any field no setter has changed.
     */
    private String addr = "";
    private int timeout = 0;
    private TestDataBean test = null;

    protected ConnectTest(Parcel in) {
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public TestDataBean getTestDataBean() {
        return test;
    }

    public void setTestDataBean(TestDataBean testDataBean) {
        this.test = testDataBean;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object graph, nested bean included, in one call.
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "ConnectTest{" +
                "addr='" + addr + '\'' +
                ", timeout=" + timeout +
                ", testDataBean=" + test +
                '}';
    }

    public static final Creator<ConnectTest> CREATOR = new Creator<ConnectTest>() {
        public ConnectTest createFromParcel(Parcel in) {
            // The cast matches what writeToParcel stored; the Parcel constructor is not called
            // here.
            return (ConnectTest)in.readSerializable();
        }

        public ConnectTest[] newArray(int size) {
            return new ConnectTest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static class TestDataBean implements Parcelable,Serializable {

        /**
         * Empty string until setResult is called.
         */
        String result = "";

        protected TestDataBean() {
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(this);
        }

        @Override
        public String toString() {
            return "TestDataBean{" +
                    "result='" + result + '\'' +
                    '}';
        }

        public static final Creator<TestDataBean> CREATOR = new Creator<TestDataBean>() {
            public TestDataBean createFromParcel(Parcel in) {
                // Reads back the bean exactly as writeToParcel stored it.
                return (TestDataBean)in.readSerializable();
            }

            public TestDataBean[] newArray(int size) {
                return new TestDataBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
