/*
 * Filters call records for a dialpad query, checking the dialed number first and the name's pinyin
 * units second. Every record in the input list is reset and then marked in place with how and
 * where it matched, so callers can highlight the match. Matches are returned in a new list sorted
 * by the model's comparator.
 */
package com.valvirex.android.utils;

import com.valvirex.android.search.pinyin.PinyinSearchUnits;
import com.valvirex.android.search.util.PinyinSearchMatcher;
import com.valvirex.android.rest.model.CallRecordSearchModel;

import java.util.ArrayList;
import java.util.Collections;

public class SearchHelper {
    public static ArrayList<CallRecordSearchModel> t9Search(ArrayList<CallRecordSearchModel> serarchArrayList, String query) {// 数字搜索
        ArrayList<CallRecordSearchModel> answers = new ArrayList<CallRecordSearchModel>();
        CallRecordSearchModel item = null;
        // Clears the marks of any earlier search on every record, including records that will not
        // match this time.
        if (serarchArrayList != null) {
            for(int iNumber = 0; iNumber < serarchArrayList.size(); iNumber++) {
                item = serarchArrayList.get(iNumber);
                item.setSearchByType(CallRecordSearchModel.SearchByType.SearchByNull);
                item.clearMatchKeywords();
            }
        }

        // A null query returns all records with their marks cleared.
        if(query == null) {
            if(null != answers) {
                answers.clear();
            } else {
                answers = new ArrayList<CallRecordSearchModel>();
            }
            answers.addAll(serarchArrayList);
            return answers;
        } else {
            if(null != answers) {
                answers.clear();
            } else {
                answers = new ArrayList<CallRecordSearchModel>();
            }
            int numberCount = serarchArrayList.size();

            for(int i = 0; i < numberCount; ++i) {
                PinyinSearchUnits units = serarchArrayList.get(i).getNamePinyinSearchUnits();
                // A number match wins even if the name would also match; for example, number
                // "13800" with query "380" gives start index 2 and length 3.
                if(serarchArrayList.get(i).getDailNumber().contains(query)){//首先匹配电话号码
                    serarchArrayList.get(i).setSearchByType(CallRecordSearchModel.SearchByType.SearchByPhoneNumber);
                    serarchArrayList.get(i).setMatchKeywords(query);
                    serarchArrayList.get(i).setMatchStartIndex(serarchArrayList.get(i).getDailNumber().indexOf(query));
                    serarchArrayList.get(i).setMatchLength(query.length());
                    answers.add(serarchArrayList.get(i));
                } else if(true == PinyinSearchMatcher.match(units, query)) {// 然后匹配名称
                    serarchArrayList.get(i).setSearchByType(CallRecordSearchModel.SearchByType.SearchByName);
                    // The keywords are the units' search text; indexOf gives -1 when that text is
                    // not a literal substring of the display name.
                    serarchArrayList.get(i).setMatchKeywords(units.getSearchText().toString());
                    serarchArrayList.get(i).setMatchStartIndex(serarchArrayList.get(i).getDisplayName().indexOf(units.getSearchText().toString()));
                    serarchArrayList.get(i).setMatchLength(serarchArrayList.get(i).getMatchKeywords().length());
                    answers.add(serarchArrayList.get(i));
                }
            }
        }

        // Output order follows the model's comparator, not the order of the input list.
        if(answers.size() > 0) {
            Collections.sort(answers, CallRecordSearchModel.mSearchComparator);
        }
        return answers;
    }

}
