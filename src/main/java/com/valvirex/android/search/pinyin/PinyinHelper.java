/*
 * Builds PinyinSearchUnits for dial-pad search. parseSearchUnits walks the base name one char at a
 * time and asks pinyin4j for the readings in lowercase, toneless form, with ü written as v. toKeys
 * then maps each reading to phone-keypad digits. The result holds exactly one list per char, in
 * name order, so unit i belongs to char i; PinyinSearchMatcher relies on this when it copies the
 * matched span of the name.
 */
package com.valvirex.android.search.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Spells names as dial-pad digits through their pinyin.
 */
public class PinyinHelper {

    /**
     * Key digit for each letter, indexed by c - 'a': 'a' at index 0 gives '2', 's' at index 18
     * gives '7', 'z' at index 25 gives '9'.
     */
    private static final String KEYS = "22233344455566677778889999";

    /**
     * Fills the units from their name: a Chinese character gives the digits of each of its
     * readings (王 gives "9264"), a letter or digit its own key, anything else nothing.
     */
    public static void parseSearchUnits(PinyinSearchUnits units) {
        // Cleared first so a second call on the same units rebuilds them instead of appending; a
        // null name leaves them empty.
        units.getUnits().clear();
        String name = units.getBaseData();
        if (name == null) {
            return;
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : name.toCharArray()) {
            List<String> codes = new ArrayList<>();
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // pinyin4j gives no readings for a char that is not Chinese, which sends such chars to
            // the ASCII branch below.
            if (readings != null && readings.length > 0) {
                for (String reading : readings) {
                    String code = toKeys(reading);
                    // Tones are dropped, so readings of a polyphonic char that differ only in tone
                    // give the same digits; each code is kept once.
                    if (!codes.contains(code)) {
                        codes.add(code);
                    }
                }
            } else if (Character.isLetterOrDigit(c) && c < 128) {
                codes.add(toKeys(String.valueOf(c)));
            }
            // Added even when empty so list positions stay aligned with the chars of the name.
            units.getUnits().add(codes);
        }
    }

    private static String toKeys(String text) {
        StringBuilder keys = new StringBuilder();
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            // Letters go through KEYS and anything else stays as it is: "li" gives "54" and "7"
            // stays "7".
            keys.append(c >= 'a' && c <= 'z' ? KEYS.charAt(c - 'a') : c);
        }
        return keys.toString();
    }
}
