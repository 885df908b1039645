/*
 * Checks which index letter ContactSortModel gives a contact from the start of its display name.
 */
package com.valvirex.android.model;

import static org.junit.Assert.assertEquals;

import com.valvirex.android.rest.model.UserProfile;

import org.junit.Test;

public class ContactSortModelTest {

    /**
     * Wraps a bare display name in a contact and returns the letter the model sorts it under.
     */
    private static String sortLetter(String name) {
        UserProfile contact = new UserProfile();
        contact.setDisplayName(name);
        return new ContactSortModel(contact).getSortLetters();
    }

    @Test
    public void aContactSortsUnderTheFirstLetterOfItsNamesPinyin() {
        assertEquals("Z", sortLetter("张三"));
        assertEquals("B", sortLetter("bob"));
        // A name starting with a digit has no letter, so it goes under "#".
        assertEquals("#", sortLetter("123"));
    }

    @Test
    public void aNameStartingWithAHanziWithoutPinyinSortsUnderHash() {
        // The first character has no pinyin, so it falls under "#" like a digit.
        assertEquals("#", sortLetter("乄子"));
    }
}
