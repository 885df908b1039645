/*
 * Pairs a device circle with a checked flag; both are set by the constructor and can be changed
 * through setters.
 */
package com.valvirex.android.model;

import com.valvirex.android.rest.model.NemoCircle;

public class ContactDetailNemoCircleModel {
    
    private NemoCircle circle;
    private boolean checked;

    public ContactDetailNemoCircleModel(NemoCircle circle, boolean checked) {
        this.circle = circle;
        this.checked = checked;
    }

    public NemoCircle getCircle() {
        return circle;
    }

    public void setCircle(NemoCircle circle) {
        this.circle = circle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
