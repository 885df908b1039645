package com.valvirex.android.business.share;

public class LiveShareResponse {
}
