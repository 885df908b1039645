/*
 * Carries the body of the register request: each setter stores one field and the class has no
 * getters. The values therefore leave the object only through whatever serializes its private
 * fields to JSON. user nests the RegistrationRequestUser part under its own field.
 */
package com.valvirex.android.rest.model;

/**
 * Body of the register request (RegisterParams.toRegisterParamsJson), sent as JSON under these
 * field names.
 */
public class RegistrationRequest {
    private String loginIdentifier;
    private String password;
    private String verificationCode;
    private String email;
    private RegistrationRequestUser user;

    public void setLoginIdentifier(String loginIdentifier) {
        this.loginIdentifier = loginIdentifier;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUser(RegistrationRequestUser user) {
        this.user = user;
    }
}
