package com.valvirex.android.search.util;

public class PinyinSearchMatcher {
}
