/*
 * Holds the fields of a message that publishes questionnaire answers, as plain mutable properties
 * with no logic. It carries the same conferenceNo, meetingId, questionnaireId and voteType fields
 * as the vote messages, plus a publish time.
 */
package com.valvirex.android.rest.model.answer;

public class PublicAnswerResponse {

    private String conferenceNo;
    private String meetingId;
    private String questionnaireId;
    private int voteType;
    /**
     * Kept as an opaque String, with no format check here.
     */
    private String webViewUrl;

    /**
     * Stored as a long with no unit fixed by this class. It reads 0 until setPublishTimestamp is
     * called.
     */
    private long publishTimestamp;


    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
    }

    public long getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp(long publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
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
