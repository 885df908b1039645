package com.valvirex.android.rest.model;

public class UserProfile {
}
