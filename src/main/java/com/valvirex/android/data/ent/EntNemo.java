package com.valvirex.android.data.ent;

public class EntNemo {
}
