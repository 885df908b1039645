package com.valvirex.shared.call;

/**
 * State of a meeting recording; the engine sends it by name.
 */
public enum RecordingState {
    RECORDING_STATE_IDLE,
    RECORDING_STATE_STARTING,
    RECORDING_STATE_ACTING;
}
