/*
 * Light contract: listener registration, attribute reads and on/off switching, each reporting
 * success or a value.
 */
package com.selvovel.glass3.framework.hid;

import com.selvovel.glass3.sdk.hid.LightAttribute;

public interface LightApi {
    boolean addLightListener(LightListener lightListener);

    boolean removeLightListener(LightListener lightListener);

    LightAttribute getLightAttribute();

    boolean setLightEnabled(boolean enabled);

}
