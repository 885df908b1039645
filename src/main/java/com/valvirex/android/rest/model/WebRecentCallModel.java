/*
 * Builds a record of one call by copying fields from a CallRecord and deriving a text label for
 * the call's type code. The label is computed here rather than copied, so it is only filled in
 * once copyFromCallRecord has run.
 */
package com.valvirex.android.rest.model;

import com.valvirex.android.business.CallRecord;

/**
 * model for report recent call in back server
 */
public class WebRecentCallModel {

    /**
     * 号码类型(callType)
     * HARD(1)、SOFT(2)、CONFNO(3)、GROUP(4)、H323(5)、BRUCE(6)、TVBOX(7)
     */
    private String callNumberType;

    /**
     * 对方号码
     */
    private String dialNumber;

    /**
     * 对方名称
     */
    private String displayName;

    /**
     * 头像
     */
    private String userPictureUrl;

    /**
     * 开始通话的时间(utc时间)
     */
    private long startTime;

    /**
     * 通话状态<br>
     * 接听/未接/拨出
     */
    private int callStatus;

    /**
     * 呼叫类型(CallType)<br>
     * HARD(1),SOFT(2),CONFNO(3),GROUP(4),H323(5),BRUCE(6),TVBOX(7);
     */
    private int callType;

    /**
     * Overwrites every field on each call, so calling it again fully replaces the previous copy.
     * callRecord must be non-null, because the first getter call would throw otherwise.
     */
    public void copyFromCallRecord(CallRecord callRecord) {
        dialNumber = callRecord.getDailNumber();
        displayName = callRecord.getDisplayName();
        startTime = callRecord.getStartTime();
        userPictureUrl = callRecord.getUserPictureUrl();
        callStatus = callRecord.getCallStatus();
        callType = callRecord.getCallType();

        // Derives callNumberType from the copied int code. For example, callType 5 gives "H323",
        // while 0, 8 or any other unlisted value falls to the default label "UNKOWN", spelled as
        // written.
        switch (callType) {
            case 1:
                callNumberType = "HARD";
                break;
            case 2:
                callNumberType = "SOFT";
                break;
            case 3:
                callNumberType = "CONFNO";
                break;
            case 4:
                callNumberType = "GROUP";
                break;
            case 5:
                callNumberType = "H323";
                break;
            case 6:
                callNumberType = "BRUCE";
                break;
            case 7:
                callNumberType = "TVBOX";
                break;
            default:
                callNumberType = "UNKOWN";
                break;
        }
    }

    @Override
    public String toString() {
        // Prints the copied fields but not callNumberType, which can be recovered from the printed
        // callType through the switch above.
        return "CallRecord{" +
                "callStatus=" + callStatus +
                ", dialNumber='" + dialNumber + '\'' +
                ", displayName='" + displayName + '\'' +
                ", startTime=" + startTime +
                ", callType=" + callType +
                ", userPictureUrl='" + userPictureUrl + '\'' +
                '}';
    }
}
