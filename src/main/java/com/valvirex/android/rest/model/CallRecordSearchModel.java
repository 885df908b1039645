/*
 * Copies a CallRecord's fields into a snapshot and adds changeable search-match state for
 * searching by name. The constructor builds PinyinSearchUnits from the display name and resets the
 * match state to no match: SearchByNull, empty keywords, start -1 and length 0. Only then does it
 * copy the record fields. Search code later sets the match type, keywords, start and length, and
 * mSearchComparator orders models by match start.
 */
package com.valvirex.android.rest.model;

import android.utils.CommonUtils2;

import com.valvirex.android.business.CallRecord;
import com.valvirex.android.search.pinyin.PinyinSearchUnits;

import java.util.Comparator;

public class CallRecordSearchModel {

    public enum SearchByType {
        SearchByNull,
        SearchByName,
        SearchByPhoneNumber
    };

    private String remoteUrl;
    private String dailNumber;
    private String displayName;
    private int callStatus;
    /**
     * The initial 0 is always overwritten by the constructor with the record's hasRead value.
     */
    private int hasRead =0;
    private long startTime;
    private long endTime;
    private int callType;
    private String userPictureUrl;
    private String roompwd;
    private long deviceId;

    public PinyinSearchUnits getNamePinyinSearchUnits() {
        return mNamePinyinSearchUnits;
    }

    public void setNamePinyinSearchUnits(PinyinSearchUnits mNamePinyinSearchUnits) {
        this.mNamePinyinSearchUnits = mNamePinyinSearchUnits;
    }

    public SearchByType getSearchByType() {
        return mSearchByType;
    }

    public void setSearchByType(SearchByType mSearchByType) {
        this.mSearchByType = mSearchByType;
    }

    /**
     * Returns the internal StringBuffer itself, so a caller that edits it changes this model's
     * keywords.
     */
    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    /**
     * Clears and refills the one buffer instead of replacing it; a null argument is appended as
     * the text "null" by StringBuffer.append.
     */
    public void setMatchKeywords(String mMatchKeywords) {
        this.mMatchKeywords.delete(0, this.mMatchKeywords.length());
        this.mMatchKeywords.append(mMatchKeywords);
    }

    public void clearMatchKeywords() {
        this.mMatchKeywords.delete(0, this.mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setMatchStartIndex(int mMatchStartIndex) {
        this.mMatchStartIndex = mMatchStartIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setMatchLength(int mMatchLength) {
        this.mMatchLength = mMatchLength;
    }

    /**
     * These fields are declared after the methods that use them; mMatchKeywords is non-null only
     * because the constructor creates it before any setter can run.
     */
    private PinyinSearchUnits mNamePinyinSearchUnits;
    private SearchByType mSearchByType;
    private StringBuffer mMatchKeywords;
    private int mMatchStartIndex;
    private int mMatchLength;

    public CallRecordSearchModel(CallRecord callRecord) {


        // init the search model
        setNamePinyinSearchUnits(new PinyinSearchUnits(callRecord.getDisplayName()));

        setSearchByType(SearchByType.SearchByNull);

        mMatchKeywords = new StringBuffer();
        mMatchKeywords.delete(0, mMatchKeywords.length());

        // A start of -1 with length 0 marks "no match".
        setMatchStartIndex(-1);
        setMatchLength(0);

        this.remoteUrl = callRecord.getRemoteUrl();
        this.dailNumber = callRecord.getDailNumber();
        this.displayName = callRecord.getDisplayName();
        this.callStatus = callRecord.getCallStatus();
        this.startTime = callRecord.getStartTime();
        this.endTime = callRecord.getEndTime();
        this.callType = callRecord.getCallType();
        this.userPictureUrl = callRecord.getUserPictureUrl();
        this.roompwd = callRecord.getRoompwd();
        this.deviceId = callRecord.getDeviceId();
        this.hasRead = callRecord.getHasRead();
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getDailNumber() {
        // Passes the field through CommonUtils2.toStringOrDefault with "" as the default, unlike
        // the other getters, which return fields as stored.
        return CommonUtils2.toStringOrDefault((Object) dailNumber, "");
    }

    public String getDisplayName() {
        return displayName;
    }


    public int getCallStatus() {
        return callStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCallType() {
        return callType;
    }

    public String getUserPictureUrl() {
        return userPictureUrl;
    }

    public String getRoompwd() {
        return roompwd;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public int getHasRead() {
        return this.hasRead;
    }

    /**
     * Subtracts start indexes, so matches that begin earlier in the name sort first: starts 0 and
     * 3 give -3, putting the first one ahead. Models still at -1 sort before every matched one.
     */
    public static Comparator<CallRecordSearchModel> mSearchComparator = new Comparator<CallRecordSearchModel>() {
        @Override
        public int compare(CallRecordSearchModel o1, CallRecordSearchModel o2) {
            return o1.mMatchStartIndex - o2.mMatchStartIndex;
        }
    };

}
