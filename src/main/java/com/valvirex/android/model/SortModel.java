package com.valvirex.android.model;

public abstract class SortModel {
}
