package com.valvirex.android.business.po;

public class UserPhoneContactModel {
}
