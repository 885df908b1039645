package com.valvirex.android.business.po.report;

/**
 * What was done with an upgrade prompt; sent as JSON.
 */
public class UpgradeReport extends BaseContent {
    private String type;
    private long deviceid;
    private long userid;

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
