/*
 * Turns a NotificationContent into an Album and its AlbumItems. buildAlbum copies the header
 * fields. buildAlbumItems should then get that same Album, so that each item carries the recordid
 * and the parent reference the foreign collection links by.
 */
package com.valvirex.android.rest.model;

import java.util.List;

public class AlbumDataBuilder {

    /**
     * Sets the fields on each element and returns the list obtained from getItems itself; a null
     * list throws NullPointerException in the loop.
     */
    public static List<AlbumItem> buildAlbumItems(Album album, NotificationContent notificationContent){
        List<AlbumItem> items = notificationContent.getItems();
        for (AlbumItem item : items) {
            item.setRecordid(notificationContent.getRecordid());
            item.setAlbum(album);
        }
        return items;
    }
    public static Album buildAlbum(NotificationContent notificationContent){
        Album album = new Album();
        album.setRecordid(notificationContent.getRecordid());
        album.setChannel(notificationContent.getChannel());
        album.setNemoid(notificationContent.getNemoid());
        album.setOperator(notificationContent.getOperator());
        album.setCount(notificationContent.getCount());
        album.setTimestamp(notificationContent.getTimestamp());
        return album;
    }

}
