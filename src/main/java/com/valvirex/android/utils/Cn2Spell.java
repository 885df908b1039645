/*
 * Converts Chinese text to pinyin with pinyin4j, either as the first letter of each syllable or as
 * full toneless lowercase syllables. All three methods reuse the shared static buffer: each clears
 * it first and returns a copy through toString. They are synchronized on the class, so concurrent
 * calls cannot interleave their writes to it.
 */
package com.valvirex.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * Description:汉字转拼音
 */

public class Cn2Spell {
    public static StringBuffer sb=new StringBuffer();


    /**
     * 汉字转换为汉语拼音首字母，英文字符不变
     */
    public static synchronized String getPinYinHeadChar(String chines){
        sb.setLength(0);
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Characters above 128 go through pinyin4j, and a polyphonic character contributes its
            // first reading, so a character whose first reading is "zhang" adds "z". When pinyin4j
            // has no reading, indexing the null result throws, and the catch keeps the original
            // character.
            if (nameChar[i] > 128) {
                try {
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0].charAt(0));
                } catch (Exception e) {
                    e.printStackTrace();
                    sb.append(nameChar[i]);
                }
            } else {
                sb.append(nameChar[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 汉字转换为汉语拼音首字母
     */
    public static synchronized String getPinYinFirstLetter(String chinese){
        sb.setLength(0);
        // An empty string throws StringIndexOutOfBoundsException here; only this first character
        // is converted.
        char firstChar = chinese.charAt(0);
        String[] pyname = PinyinHelper.toHanyuPinyinStringArray(firstChar);

        if (pyname != null) {
            sb.append(pyname[0].charAt(0));
        } else {
            sb.append(firstChar);
        }
        return sb.toString();
    }

    /**
     * 将汉字转换为全拼
     */
    public static synchronized String getPinYin(String chines){
        sb.setLength(0);
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    // Runs the same loop as getPinYinHeadChar but appends the whole first reading,
                    // so "zhang" adds all five letters.
                    sb.append(PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    sb.append(nameChar[i]);
                }
            } else {
                sb.append(nameChar[i]);
            }
        }
        return sb.toString();
    }

}
