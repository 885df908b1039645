package com.valvirex.android.db.po;

public class ContactNumber {
}
