/*
 * A list entry for an action rather than for a person or device: it reports type ACTION, a fixed
 * display name and an icon resource, and it has no picture URL.
 */
package com.valvirex.android.model;

public class ActionSortModel extends SortModel{
    
    private String displayName;
    /**
     * Null until setBadge is called, because the constructor does not set it.
     */
    private String badge;
    private int iconRes;
    
    public ActionSortModel(String displayName, int iconRes) {
        this.displayName = displayName;
        this.iconRes = iconRes;
    }

    @Override
    public Type getType() {
        return Type.ACTION;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public String getProfilePicture() {
        return null;
    }

    @Override
    public Integer getProfilePictureRes() {
        // Autoboxed from the int resource id given at construction.
        return iconRes;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }
    
    
}
