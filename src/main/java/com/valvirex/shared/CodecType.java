/*
 * Codec the application reports to the call layer; SVC is its only value.
 */
package com.valvirex.shared;

public enum CodecType {
    SVC;
}
