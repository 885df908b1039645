/*
 * Operation activity as parsed from the server, passed between Android components by Java
 * serialisation. The numeric fields hold raw codes, and the nested enums pair names with those
 * codes: type 1 is WELCOME and 2 is LAYER, status 0 is NORMAL and 1 is DELETED, frequency 1 is
 * ONE_TIMES_ONE_DAY, and clickable 1 is TRUE. Callers compare a raw field with a constant's code,
 * for example getType() == OperationActivityType.LAYER.getType().
 */
package com.valvirex.android.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 运营活动: a welcome image or a pop-up the server asks the app to show for a while.
 */
public class OperationActivity implements Parcelable, Serializable {

    /**
     * Maps names to the server's type codes. No method turns a code back into a constant, so
     * compare the int against a constant's getType().
     */
    public enum OperationActivityType {
        WELCOME(1), LAYER(2);

        private int type;

        OperationActivityType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Status codes. A DELETED value of 1 marks an activity the server has withdrawn.
     */
    public enum OperationActivityStatus {
        NORMAL(0), DELETED(1);

        private int value;

        OperationActivityStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only one frequency code is named, so any other frequency value matches no constant.
     */
    public enum OperationActivityFrequency {
        ONE_TIMES_ONE_DAY(1);

        private int value;

        OperationActivityFrequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only the value 1 is named, so any other clickable value matches no constant.
     */
    public enum OperationActivityClickable {
        TRUE(1);

        private int value;

        OperationActivityClickable(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String id;
    private int type;
    private int status;
    private long startTime;
    private long expireTime;
    private long displayDuration;
    private String url;
    private String image1;
    private String image2;
    private int frequency;
    private int clickable;
    private int targetType;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getDisplayDuration() {
        return displayDuration;
    }

    public String getUrl() {
        return url;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getClickable() {
        return clickable;
    }

    public int getTargetType() {
        return targetType;
    }

    public static final Creator<OperationActivity> CREATOR = new Creator<OperationActivity>() {
        @Override
        public OperationActivity createFromParcel(Parcel source) {
            // The cast assumes the parcel holds an OperationActivity written by writeToParcel.
            return (OperationActivity) source.readSerializable();
        }

        @Override
        public OperationActivity[] newArray(int size) {
            return new OperationActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises the whole object, which is the form createFromParcel reads back.
        dest.writeSerializable(this);
    }
}
