/*
 * Wraps a device circle as a list entry of type NEMO. The display name comes from the circle's
 * device, while the picture and id come from its manager. ContactAndDeviceCollection looks entries
 * up by getManagerId.
 */
package com.valvirex.android.model;

import android.log.L;

import com.valvirex.android.rest.model.NemoCircle;

public class NemoCircleSortModel extends SortModel {

    private NemoCircle nemoCircle;

    public NemoCircleSortModel(NemoCircle nemoCircle) {
        this.nemoCircle = nemoCircle;
    }

    @Override
    public Type getType() {
        return Type.NEMO;
    }

    public NemoCircle getNemoCircle() {
        return nemoCircle;
    }

    @Override
    public String getDisplayName() {
        // A missing circle or device gives a logged error and a null name instead of an exception.
        if (nemoCircle == null) {
            L.e("NemoCircleSortModel getDisplayName, nemoCircle is NULL!!");
            return null;
        }
        if (nemoCircle.getNemo() == null) {
            L.e("NemoCircleSortModel getDisplayName, nemoCircle.getNemo() is NULL!!:" + nemoCircle.toString());
            return null;
        }
        return nemoCircle.getNemo().getDisplayName();
    }

    @Override
    public String getProfilePicture() {
        // The picture is the manager's, not the device's.
        return nemoCircle.getManager().getProfilePicture();
    }

    public long getManagerId() {
        return nemoCircle.getManager().getId();
    }

    @Override
    public Integer getProfilePictureRes() {
        return null;
    }
}
