/*
 * Pairs an ImageParams value with a checked flag and carries it through Android parcels. Instead
 * of writing each field, writeToParcel writes the whole object as one Serializable value, and
 * CREATOR reads it back with a cast.
 */
package com.valvirex.android.business.po;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.business.ImageParams;
import com.valvirex.android.rest.model.Resource;

public class ContentImageParams implements Parcelable, Resource {

    private ImageParams imageParams;
    private boolean checked;

    public ContentImageParams(ImageParams imageParams, boolean checked) {
        this.imageParams = imageParams;
        this.checked = checked;
    }

    public ImageParams getImageParams() {
        return imageParams;
    }

    public void setImageParams(ImageParams imageParams) {
        this.imageParams = imageParams;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static final Parcelable.Creator<ContentImageParams> CREATOR = new Parcelable.Creator<ContentImageParams>() {

        public ContentImageParams createFromParcel(Parcel source) {
            // Must mirror writeToParcel, which writes this object as a single Serializable entry;
            // the cast fails if that entry holds another type.
            return (ContentImageParams) source.readSerializable();
        }

        public ContentImageParams[] newArray(int size) {
            return new ContentImageParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public long getId() {
        // Every instance reports id 0, so this id cannot tell two instances apart.
        return 0;
    }
}
