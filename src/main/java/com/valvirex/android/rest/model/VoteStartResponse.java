/*
 * Holds the fields of a vote-start message as plain mutable properties with no logic or
 * validation. Each getter returns exactly what its setter last stored, so String fields read null
 * and the int and boolean fields read 0 or false until set. The conferenceNo, meetingId,
 * questionnaireId and voteType fields recur in VoteStopResponse and PublicAnswerResponse.
 */
package com.valvirex.android.rest.model;

/**
 * 直播投票回调
 *
 */
public class VoteStartResponse {

    private String conferenceNo;

    /**
     * Exposed through isEndAuto rather than a get-prefixed accessor, following the bean convention
     * for boolean properties.
     */
    private boolean endAuto;

    /**
     * Stored as a bare int. No unit is fixed and no range check is made here.
     */
    private int duration;

    private String url;

    private String meetingId;

    private String conferenceName;

    /**
     * voteType is a raw int with no constant set or range check, so any value a caller stores is
     * kept as is.
     */
    private int voteType;

    private String webViewUrl;

    private String questionnaireId;

    /**
     * Also uses the is-prefixed accessor form. It stays false unless setSupportFace is called.
     */
    private boolean supportFace;


    public boolean isEndAuto() {
        return endAuto;
    }

    public void setEndAuto(boolean endAuto) {
        this.endAuto = endAuto;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    public int getVoteType() {
        return voteType;
    }

    public void setVoteType(int voteType) {
        this.voteType = voteType;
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

    public boolean isSupportFace() {
        return supportFace;
    }

    public void setSupportFace(boolean supportFace) {
        this.supportFace = supportFace;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getConferenceNo() {
        return conferenceNo;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
    }
}
