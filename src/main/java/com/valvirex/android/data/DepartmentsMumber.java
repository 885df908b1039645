package com.valvirex.android.data;

public class DepartmentsMumber {
}
