package com.valvirex.android.rest.model;

/**
 * The user a face recognised in a call belongs to.
 */
public class AiUserInfoResponse {
}
