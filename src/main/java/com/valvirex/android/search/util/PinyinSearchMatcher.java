package com.valvirex.android.search.util;

import com.valvirex.android.search.pinyin.PinyinSearchUnits;

import java.util.List;

/**
 * Matches dial-pad digits against a name's pinyin.
 */
public class PinyinSearchMatcher {

    /**
     * True when the digits spell consecutive characters of the name, each by its whole pinyin or
     * its first letter, the last one also by a beginning of its pinyin: for 王小明 "9264",
     * "99426", "996", "926" and "9426" match, "95" does not. On a match, the units' search text
     * holds the matched characters (王小 for "99426").
     */
    public static boolean match(PinyinSearchUnits units, String query) {
        units.getSearchText().setLength(0);
        if (query == null || query.isEmpty()) {
            return false;
        }
        List<List<String>> chars = units.getUnits();
        for (int start = 0; start < chars.size(); start++) {
            int end = matchFrom(chars, start, query, 0);
            if (end > 0) {
                units.getSearchText().append(units.getBaseData(), start, end);
                return true;
            }
        }
        return false;
    }

    /**
     * Index after the last character matched, or -1.
     */
    private static int matchFrom(List<List<String>> chars, int index, String query, int pos) {
        if (pos == query.length()) {
            return index;
        }
        if (index >= chars.size()) {
            return -1;
        }
        String rest = query.substring(pos);
        for (String code : chars.get(index)) {
            if (code.startsWith(rest)) {
                return index + 1;
            }
            if (rest.startsWith(code)) {
                int end = matchFrom(chars, index + 1, query, pos + code.length());
                if (end > 0) {
                    return end;
                }
            }
            if (code.charAt(0) == rest.charAt(0)) {
                int end = matchFrom(chars, index + 1, query, pos + 1);
                if (end > 0) {
                    return end;
                }
            }
        }
        return -1;
    }
}
