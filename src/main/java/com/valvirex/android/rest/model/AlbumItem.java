/*
 * ORMLite row for one album image, with a generated id and a foreign key to its Album. It is also
 * Serializable, so it can be passed as a Java object.
 */
package com.valvirex.android.rest.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One image of a circle album. The album column links it into Album's item collection.
 */
@DatabaseTable
public class AlbumItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert, so leave it unset on new items.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String recordid;
    @DatabaseField
    private String thumbnail;
    @DatabaseField
    private String url;
    /**
     * With foreign = true, only Album's id is stored in this row. On loading, ORMLite gives back
     * an Album holding just that id, because foreign auto-refresh is not enabled here.
     */
    @DatabaseField(foreign = true)
    private Album album;

    public void setRecordid(String recordid) {
        this.recordid = recordid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAlbum(Album album) {
        this.album = album;
    }
}
