/*
 * Raw key callback that receives the action and key code of each event.
 */
package com.selvovel.glass3.framework.hid;

public interface KeyEventListener {

    void onKeyEvent(final int action, final int keyCode);
}
