/*
 * Carries an album list plus two optional single albums and lets them travel through a Parcel.
 * countItems totals the entries, counting a null list as zero and each non-null single album as
 * one. For example, three listed albums, a primary album and a null secondary album give 4.
 */
package com.valvirex.android.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvirex.android.rest.model.FamilyAlbum;

import java.util.List;

/**
 * 相册列表结果
 *
 */

public class FamilyAlbumResult implements Parcelable{

    public final List<FamilyAlbum> albums;
    public final FamilyAlbum primaryAlbum;
    public final FamilyAlbum secondaryAlbum;

    public FamilyAlbumResult(List<FamilyAlbum> albums, FamilyAlbum primaryAlbum, FamilyAlbum secondaryAlbum) {
        this.albums = albums;
        this.primaryAlbum = primaryAlbum;
        this.secondaryAlbum = secondaryAlbum;
    }

    public int countItems(){
        return (albums == null ? 0 : albums.size())
                + (primaryAlbum == null ? 0 : 1)
                + (secondaryAlbum == null ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (list, primary, secondary) must match the read order in readFromParcel,
        // or the fields come back swapped. A null list is written as length -1 and read back as
        // null.
        dest.writeList(albums);
        dest.writeParcelable(primaryAlbum, flags);
        dest.writeParcelable(secondaryAlbum, flags);
    }
    public static final Creator<FamilyAlbumResult> CREATOR = new Creator<FamilyAlbumResult>() {

        public FamilyAlbumResult readFromParcel(Parcel in){
            // The class loader is needed so the Parcel can recreate FamilyAlbum objects stored in
            // the list and in the two single fields.
            List<FamilyAlbum> albums = in.readArrayList(FamilyAlbumResult.class.getClassLoader());
            FamilyAlbum primaryAlbum = in.readParcelable(FamilyAlbumResult.class.getClassLoader());
            FamilyAlbum secondaryAlbum = in.readParcelable(FamilyAlbumResult.class.getClassLoader());

            return new FamilyAlbumResult(albums, primaryAlbum, secondaryAlbum);
        }
        @Override
        public FamilyAlbumResult createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public FamilyAlbumResult[] newArray(int size) {
            return new FamilyAlbumResult[size];
        }
    };
}
