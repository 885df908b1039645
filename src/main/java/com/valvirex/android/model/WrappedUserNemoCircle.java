/*
 * Wraps a user circle with a selection flag. The flag starts false and changes only through
 * setSelected, and the wrapped circle can be replaced through its setter.
 */
package com.valvirex.android.model;

import com.valvirex.android.rest.model.UserNemoCircle;

public class WrappedUserNemoCircle {

    private UserNemoCircle userNemoCircle;
    private boolean selected;

    public WrappedUserNemoCircle(UserNemoCircle userNemoCircle) {
        this.userNemoCircle = userNemoCircle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public UserNemoCircle getUserNemoCircle() {
        return userNemoCircle;
    }

    public void setUserNemoCircle(UserNemoCircle userNemoCircle) {
        this.userNemoCircle = userNemoCircle;
    }
}
