package com.valvirex.android.rest.model.sign;

/**
 * The answer to a sign-in: "SUCCESS" or one of the codes in SignStatus.
 */
public class SignResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
