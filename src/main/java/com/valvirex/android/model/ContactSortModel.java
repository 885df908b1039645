/*
 * Wraps a user profile as a list entry of type CONTACT, taking the display name and picture URL
 * from the profile and giving no icon resource. getContact exposes the profile whose id
 * ContactAndDeviceCollection matches on.
 */
package com.valvirex.android.model;

import com.valvirex.android.rest.model.UserProfile;

public class ContactSortModel extends SortModel {

    private UserProfile contact;

    public ContactSortModel(UserProfile contact) {
        this.contact = contact;
    }

    @Override
    public Type getType() {
        return Type.CONTACT;
    }

    public UserProfile getContact() {
        return contact;
    }

    public void setContact(UserProfile contact) {
        this.contact = contact;
    }

    @Override
    public String getDisplayName() {
        return contact.getDisplayName();
    }

    @Override
    public String getProfilePicture() {
        return contact.getProfilePicture();
    }

    @Override
    public Integer getProfilePictureRes() {
        return null;
    }
}
