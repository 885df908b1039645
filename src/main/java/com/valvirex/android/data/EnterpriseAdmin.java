package com.valvirex.android.data;

public class EnterpriseAdmin {
}
