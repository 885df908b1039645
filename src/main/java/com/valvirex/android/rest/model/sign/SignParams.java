/*
 * Carries one questionnaire sign-in; the constructor sets all seven fields at once and they cannot
 * change afterwards. Only url has a getter, so the caller reads it to know where to post, while
 * the other values reach the server only through JSON serialization of the object.
 */
package com.valvirex.android.rest.model.sign;

/**
 * A sign-in for a meeting's questionnaire, posted as JSON to url.
 */
public class SignParams {
    private String questionnaireId;
    private String userId;
    private int deviceType;
    private String enterpriseId;
    private int voteType;
    private String conferenceNo;
    private String url;

    public SignParams(String questionnaireId, String userId, int deviceType, String enterpriseId,
                      int voteType, String conferenceNo, String url) {
        this.questionnaireId = questionnaireId;
        this.userId = userId;
        this.deviceType = deviceType;
        this.enterpriseId = enterpriseId;
        this.voteType = voteType;
        this.conferenceNo = conferenceNo;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
