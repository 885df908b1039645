package com.valvirex.android.data;

public class UpdateContactData {
}
