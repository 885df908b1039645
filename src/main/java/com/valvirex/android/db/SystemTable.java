package com.valvirex.android.db;

public class SystemTable {
}
