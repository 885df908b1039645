/*
 * Holds the fields of a vote-stop message as plain mutable properties. It shares conferenceNo,
 * meetingId, voteType and questionnaireId with VoteStartResponse, and adds an end time in place of
 * the start-side fields.
 */
package com.valvirex.android.rest.model;

/**
 * 停止投票
 *
 */
public class VoteStopResponse {

    private String conferenceNo;
    private String meetingId;
    /**
     * The class does not convert or check this value. It reads 0 until setEndUtcTime is called.
     */
    private long endUtcTime;
    private int voteType;
    private String questionnaireId;

    public long getEndUtcTime() {
        return endUtcTime;
    }

    public void setEndUtcTime(long endUtcTime) {
        this.endUtcTime = endUtcTime;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }
}
