package com.valvirex.android.search.pinyin;

public class PinyinHelper {
}
