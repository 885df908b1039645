/*
 * Gathers string status codes, and each value spells its own constant name, so a code received as
 * text matches its constant through equals. Matching is case-sensitive: VOTE_REPEAT and
 * vote_repeat differ. The class holds only these constants and no methods. Its default public
 * constructor still allows instances, but they carry no state.
 */
package com.valvirex.android.rest.model.sign;

public class SignStatus {



    /**
     * 记录已存在
     */
    public static final String VOTE_REPEAT = "VOTE_REPEAT";


    /**
     * 记录不存在
     */
    public static final String VOTE_NOT_FOUND = "VOTE_NOT_FOUND";

    /**
     * 无效的enterpriseId
     */
    public static final String INVALID_ENTERPRISE_ID = "INVALID_ENTERPRISE_ID";

    /**
     * 无效的userId
     */
    public static final String INVALID_USER_ID = "INVALID_USER_ID";

    /**
     * 无效的meetingId
     */
    public static final String INVALID_MEETING_ID = "INVALID_MEETING_ID";

    public static final String INVALID_CONFERENCE_NO = "INVALID_CONFERENCE_NO";

    /**
     * 投票失效
     */
    public static final String VOTE_INVALID = "VOTE_INVALID";

    /**
     * 投票过期
     */
    public static final String VOTE_EXPIRED = "VOTE_EXPIRED";

    /**
     * 记录已删除
     */
    public static final String VOTE_DELETED = "VOTE_DELETED";

    /**
     * 输入非法
     */
    public static final String INVALID_INPUT = "INVALID_INPUT";

    /**
     * 成功
     */
    public static final String SUCCESS = "SUCCESS";

    public static final String SERVER_EXCEPTION = "SERVER_EXCEPTION";

    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";


}
