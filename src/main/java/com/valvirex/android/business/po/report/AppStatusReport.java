/*
 * Carries one app status with the device and user ids it belongs to; setters only store values,
 * and an unset id stays 0, its long default.
 */
package com.valvirex.android.business.po.report;

/**
 * The app's status (start, foreground ...); sent as JSON.
 */
public class AppStatusReport extends BaseContent {
    private String status;
    private long deviceid;
    private long userid;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeviceid(long deviceid) {
        this.deviceid = deviceid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }
}
