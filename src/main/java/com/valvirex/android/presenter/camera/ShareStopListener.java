/*
 * Callback through which the camera presenter reports that local sharing should stop.
 */
package com.valvirex.android.presenter.camera;

public interface ShareStopListener {
    public void onStopShare();
}
