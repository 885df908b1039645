package com.valvirex.android.business.po.report;

/**
 * What was done with a promotion ("received", "consumed" ...); sent as JSON.
 */
public class PromotionReport extends BaseContent {
    private String type;
    private long deviceid;
    private long userid;
    private String msgid;

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }
}
