/*
 * Wraps a java.io.FileDescriptor so it can pass through an Android Parcel. writeToParcel writes
 * the descriptor with Parcel.writeFileDescriptor, and CREATOR rebuilds the object through the
 * protected Parcel constructor. That constructor reads the descriptor back through
 * ReflectionInvoker.
 */
package com.selvovel.glass3.sdk.camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvovel.glass3.sdk.util.ReflectionInvoker;

import java.io.FileDescriptor;

public class ParcelFileDescriptor implements Parcelable{
    private FileDescriptor fileDescriptor;

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public void setFileDescriptor(FileDescriptor fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single descriptor entry that the Parcel constructor consumes.
        dest.writeFileDescriptor(fileDescriptor);
    }

    public static final Parcelable.Creator<ParcelFileDescriptor> CREATOR = new Parcelable.Creator<ParcelFileDescriptor>() {
        @Override
        public ParcelFileDescriptor createFromParcel(Parcel in) {
            return new ParcelFileDescriptor(in);
        }

        @Override
        public ParcelFileDescriptor[] newArray(int size) {
            return new ParcelFileDescriptor[size];
        }
    };

    public ParcelFileDescriptor(){}
    /**
     * The reflective result is cast to FileDescriptor and stored as the only field.
     */
    protected ParcelFileDescriptor(Parcel in) {
        // the hidden Parcel.readRawFileDescriptor is reached by reflection
        fileDescriptor = (FileDescriptor) ReflectionInvoker.invokeMethod("android.os.Parcel", in, "readRawFileDescriptor",
                new Object[0]);
    }
}
