package com.valvirex.android.search.pinyin;

import java.util.ArrayList;
import java.util.List;

/**
 * A name prepared for dial-pad search: for each of its characters the keypad digits that spell
 * it, one entry per reading (empty for a character no key spells). PinyinHelper fills them;
 * after a match, searchText holds the part of the name that matched.
 */
public class PinyinSearchUnits {

    private String baseData;
    private List<List<String>> units = new ArrayList<>();
    private StringBuffer searchText = new StringBuffer();

    public PinyinSearchUnits(String baseData) {
        this.baseData = baseData;
    }

    public String getBaseData() {
        return baseData;
    }

    public List<List<String>> getUnits() {
        return units;
    }

    public StringBuffer getSearchText() {
        return searchText;
    }
}
