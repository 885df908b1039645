/*
 * Receives the integer state of each light event, as LightManager delivers it.
 */
package com.selvovel.glass3.framework.hid;

public interface LightListener {
    void onLightChanged(int action);
}
