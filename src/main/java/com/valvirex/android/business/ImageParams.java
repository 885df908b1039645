/*
 * Immutable description of an image (width, height, path, orientation and type) that can be passed
 * in a Parcel. writeToParcel stores the whole object with writeSerializable, and CREATOR reads it
 * back with readSerializable and a cast, so the two must stay paired.
 */
package com.valvirex.android.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.rest.model.Resource;

public class ImageParams implements Parcelable, Resource {
    public final String type;
    public final int w;
    public final int h;
    public final int orientation;
    public final String path;

    public ImageParams(int w, int h, String path, int orientation, String type) {
        this.w = w;
        this.h = h;
        this.path = path;
        this.orientation = orientation;
        this.type = type;
    }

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
        // Always 0, so instances cannot be told apart by id.
        return 0;
    }

    public static final Creator<ImageParams> CREATOR = new Creator<ImageParams>() {
        @Override
        public ImageParams createFromParcel(Parcel source) {
            return (ImageParams) source.readSerializable();
        }

        @Override
        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };
}
