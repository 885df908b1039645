package com.valvirex.android.business.contact;

public class ContactStateParams {
}
