package com.valvirex.shared.call;

/**
 * State of a call; the engine sends it by name.
 */
public enum CallState {
    CALL_STATE_IDLE,
    CALL_STATE_CONNECTED,
    CALL_STATE_DISCONNECTED;
}
