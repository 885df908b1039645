/*
 * Checks SearchHelper.t9Search, which matches keypad digits against call records by number or by
 * the pinyin of the name. Records are built as the dial pad builds them, with pinyin search units
 * parsed up front. Each match reports whether it came from the name or the number, the matched
 * text and its start index.
 */
package com.valvirex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.rest.model.CallRecordSearchModel;
import com.valvirex.android.search.pinyin.PinyinHelper;

import org.junit.Test;

import java.util.ArrayList;

public class SearchHelperTest {

    /** Call records prepared for search the way the dial pad prepares them. */
    private static ArrayList<CallRecordSearchModel> records(String... nameAndNumber) {
        ArrayList<CallRecordSearchModel> models = new ArrayList<>();
        // Arguments come in name and number pairs, so an odd count would index past the end.
        for (int i = 0; i < nameAndNumber.length; i += 2) {
            CallRecord record = new CallRecord();
            record.setDisplayName(nameAndNumber[i]);
            record.setDailNumber(nameAndNumber[i + 1]);
            CallRecordSearchModel model = new CallRecordSearchModel(record);
            // The name's pinyin units must be parsed before searching, or the name match has
            // nothing to compare.
            PinyinHelper.parseSearchUnits(model.getNamePinyinSearchUnits());
            models.add(model);
        }
        return models;
    }

    @Test
    public void digitsMatchWholePinyinOrInitialsOfConsecutiveCharacters() {
        ArrayList<CallRecordSearchModel> list = records("王小明", "10086", "Tom", "20000");

        // "9426" spells x-i-a-o on the keypad, the full pinyin of 小, the second character, so the
        // match starts at index 1.
        ArrayList<CallRecordSearchModel> found = SearchHelper.t9Search(list, "9426");
        assertEquals(1, found.size());
        assertEquals(CallRecordSearchModel.SearchByType.SearchByName, found.get(0).getSearchByType());
        assertEquals("小", found.get(0).getMatchKeywords().toString());
        assertEquals(1, found.get(0).getMatchStartIndex());

        // "99426" takes the initial w of 王 and then the full "xiao", so the match covers both
        // characters.
        found = SearchHelper.t9Search(list, "99426");
        assertEquals("王小", found.get(0).getMatchKeywords().toString());
        // "996" matches the initials w, x and m of all three characters, and "866" matches "tom"
        // letter by letter.
        assertEquals("王小明", SearchHelper.t9Search(list, "996").get(0).getDisplayName());
        assertEquals("Tom", SearchHelper.t9Search(list, "866").get(0).getDisplayName());
        // "95" fails: after the initial w, the next character starts with x, on key 9, not 5.
        assertTrue(SearchHelper.t9Search(list, "95").isEmpty());
    }

    @Test
    public void aNumberMatchComesBeforeANameMatch() {
        ArrayList<CallRecordSearchModel> list = records("王小明", "92640");

        // "9264" is both the start of the number 92640 and "wang" on the keypad, and the number
        // match is the one reported.
        ArrayList<CallRecordSearchModel> found = SearchHelper.t9Search(list, "9264");
        assertEquals(CallRecordSearchModel.SearchByType.SearchByPhoneNumber, found.get(0).getSearchByType());
        assertEquals(0, found.get(0).getMatchStartIndex());
    }
}
