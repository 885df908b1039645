package com.valvirex.shared;

/**
 * State of one video cell of the call layout.
 */
public enum LayoutVideoState {
    kLayoutStateReceived,
    kLayoutStateAddother,
    kLayoutStateAddotherFailed;
}
