package com.valvirex.android.rest.model.sign;

public class SignResponse {
}
