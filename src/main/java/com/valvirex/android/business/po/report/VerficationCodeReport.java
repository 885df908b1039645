/*
 * Verification-code report that adds business type, promotion channel, action and phone number to
 * the BaseContent fields, filled either through the four-argument constructor or through the
 * setters.
 */
package com.valvirex.android.business.po.report;

public class VerficationCodeReport extends BaseContent {

    private String biztype;
    private String promotedway;
    private String action;
    private String phonenumber;


    /**
     * Leaves the four report fields null for the setters to fill; the inherited timestamp is still
     * taken at construction.
     */
    public VerficationCodeReport() {

    }

    /**
     * Stores the values as given, without checking for null or empty strings.
     */
    public VerficationCodeReport(String biztype, String promotedway, String action, String phonenumber) {
        this.biztype = biztype;
        this.promotedway = promotedway;
        this.action = action;
        this.phonenumber = phonenumber;
    }

    public String getBiztype() {
        return biztype;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public String getPromotedway() {
        return promotedway;
    }

    public void setPromotedway(String promotedway) {
        this.promotedway = promotedway;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

}
