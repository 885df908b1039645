/*
 * Pairs a nemoId with a boolean observer-permission flag. They start as zero and false until set,
 * and the accessors store and return values without any checks.
 */
package com.valvirex.android.rest.model.json;

public class UpdateObserverPermission {

    private long nemoId;

    private boolean hasObserverPermission;

    public long getNemoId() {
        return nemoId;
    }

    public void setNemoId(long nemoId) {
        this.nemoId = nemoId;
    }

    public boolean isHasObserverPermission() {
        return hasObserverPermission;
    }

    public void setHasObserverPermission(boolean hasObserverPermission) {
        this.hasObserverPermission = hasObserverPermission;
    }
}
