/*
 * Key contract: single release and long-press listeners, plus raw listeners that receive each
 * event's action, EVENT_RELEASE or EVENT_LONG_PRESS, with its key code.
 */
package com.selvovel.glass3.framework.hid;

public interface KeyEventApi {

    int KEY_CODE = 113;
    int EVENT_RELEASE = 0;
    int EVENT_LONG_PRESS = 1;

    void setKeyReleaseListener(KeyReleaseListener keyReleaseCallback);

    void setKeyLongPressListener(KeyLongPressListener keyLongPressCallback);

    boolean addKeyEventListener(KeyEventListener listener);

    boolean removeKeyEventListener(KeyEventListener listener);

    interface KeyReleaseListener {
        void onKeyReleased(int keyCode);
    }

    interface KeyLongPressListener {
        void onKeyLongPressed(int keyCode);
    }

}
