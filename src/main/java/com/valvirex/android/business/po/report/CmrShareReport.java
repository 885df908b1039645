/*
 * Share-status report for a CMR id that adds the id, status, device id and user id to the fields
 * inherited from BaseContent.
 */
package com.valvirex.android.business.po.report;

public class CmrShareReport extends BaseContent {

    private String cmrId;
    private String status;
    private long deviceid;
    private long userid;

    /**
     * These four values are fixed here, since the class has getters but no setters for them;
     * inherited fields still come from BaseContent setters.
     */
    public CmrShareReport(String cmrId, String status, long deviceid, long userid) {
        this.cmrId = cmrId;
        this.status = status;
        this.deviceid = deviceid;
        this.userid = userid;
    }

    public String getCmrId() {
        return cmrId;
    }

    public String getStatus() {
        return status;
    }

    public long getDeviceid() {
        return deviceid;
    }

    public long getUserid() {
        return userid;
    }
}
