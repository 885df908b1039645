package com.valvirex.android.rest.model;

/**
 * The error body of a failed request.
 */
public class RestMessage {
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
