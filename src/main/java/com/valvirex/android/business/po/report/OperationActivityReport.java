package com.valvirex.android.business.po.report;

/**
 * What was done with an operation activity; biztype is "welcome" or "layer". Sent as JSON.
 */
public class OperationActivityReport extends BaseContent {
    private String biztype;
    private String type;
    private long deviceid;
    private long userid;
    private String msgid;

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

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
