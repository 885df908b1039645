/*
 * Converts text to Hanyu Pinyin with pinyin4j. getPinYin turns each Han character into its
 * lowercase reading without tones and keeps every other character as it is. getPinyinFirstLetters
 * runs getPinYin on each character alone and keeps the first letter of each result.
 */
package com.valvirex.android.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    public static final String DEFAULT_CHAR = "#";
    public static final String CATEGORY_NEMO = "*";

    /**
     * <p>
     * 将文字转为汉语拼音
     * </p>
     * 
     * @param chines
     *            中文
     * @return 汉语拼音
     */
    public static String getPinYin(String chines) {
        if (chines == null) {
            return "";
        }
        // 转换为字符数组
        char[] arr = chines.toCharArray();

        // 定义最终结果
        String pinyin = "";
        // 定义拼音数组
        String[] pinyins = new String[arr.length];
        // 设置拼音格式
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        // Lowercase, no tone marks and ü written as v, so each reading is made of plain ASCII
        // letters.
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

        try {
            // Only characters in U+4E00–U+9FA5 are looked up, so "a中1" becomes "azhong1".
            for (char aArr : arr) {
                // 如果不是汉字
                if (!Character.toString(aArr).matches("[\\u4E00-\\u9FA5]+")) {
                    // 直接拼接上
                    pinyin += Character.toString(aArr);
                    continue;
                }
                // A character with several readings gives several entries and only the first is
                // used; a character pinyin4j cannot read is kept unchanged.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(aArr, defaultFormat);
                if (pinyins == null || pinyins.length == 0) {
                    pinyin += Character.toString(aArr);
                    continue;
                }
                pinyin += pinyins[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e1) {
            // A format error ends the loop here, so the text converted so far is returned.
            e1.printStackTrace();
        }
        return pinyin;
    }

    /**
     * <p>
     * 获取拼音首字母
     * </p>
     * 
     * @param chines 文字
     */
    public static String getPinyinFirstLetters(String chines) {
        if (chines == null) {
            return "";
        }
        StringBuffer pinYin = new StringBuffer();
        // Each character is converted alone, so "中a" gives "zhong" and "a", and the result is
        // "za".
        for (int i = 0; i < chines.length(); i++) {
            String item = String.valueOf(chines.charAt(i));
            String pyItem = getPinYin(item);
            if (pyItem != null && !pyItem.isEmpty()) {
                pinYin.append(pyItem.charAt(0));
            }
        }
        return pinYin.toString();
    }
}
