package com.valvirex.android.preferences;

public class VersionPrefs {
}
