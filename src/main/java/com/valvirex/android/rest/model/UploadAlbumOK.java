package com.valvirex.android.rest.model;

/**
 * The server's answer to an album upload: the record the images were stored under.
 */
public class UploadAlbumOK {
    private String recordid;

    public String getRecordid() {
        return recordid;
    }
}
