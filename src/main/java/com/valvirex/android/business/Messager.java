package com.valvirex.android.business;

/**
 * Sends a numbered result message (what, args, payload) on to the activity side.
 */
public interface Messager {

    void sendMessage(int what, Object obj);

    void sendMessage(int what, int arg1, Object obj);

    void sendMessage(int what, int arg1, int arg2, Object obj);
}
