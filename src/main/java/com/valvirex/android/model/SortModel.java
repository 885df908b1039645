package com.valvirex.android.model;

import com.valvirex.android.utils.PinyinUtils;

import java.util.Locale;

/**
 * A row of the contacts list: an action, a circle or a contact.
 */
public abstract class SortModel {

    public enum Type {
        ACTION, NEMO, CONTACT
    }

    public abstract Type getType();

    public abstract String getDisplayName();

    public abstract String getProfilePicture();

    public abstract Integer getProfilePictureRes();

    /**
     * The letter the row sorts under: the upper-case first letter of the name's pinyin, so
     * "张三" gives "Z" and "bob" gives "B"; "#" when the name starts with no letter.
     */
    public String getSortLetters() {
        String pinyin = PinyinUtils.getPinYin(getDisplayName());
        if (!pinyin.isEmpty()) {
            String letter = pinyin.substring(0, 1).toUpperCase(Locale.US);
            if (letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z') {
                return letter;
            }
        }
        return PinyinUtils.DEFAULT_CHAR;
    }
}
