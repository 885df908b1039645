package com.valvirex.android.db.po;

public enum EnterpriseContactType {
}
