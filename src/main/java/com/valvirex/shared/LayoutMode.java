package com.valvirex.shared;

/**
 * Layout the engine arranges the call's videos in; passed to the engine by name.
 */
public enum LayoutMode {
    kLayoutModeNemoApp;
}
