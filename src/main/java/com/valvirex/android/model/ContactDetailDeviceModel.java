package com.valvirex.android.model;

public class ContactDetailDeviceModel {
}
