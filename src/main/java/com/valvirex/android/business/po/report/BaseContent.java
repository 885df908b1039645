/*
 * Holds the device and app fields shared by report payloads, such as IMEI, serial, app version,
 * manufacturer, model, OS API level and OS version, each behind a getter and setter. Subclasses
 * add report-specific fields and inherit these, read them directly through protected access, and
 * fill them through the setters.
 */
package com.valvirex.android.business.po.report;

/**
 * 提供上报信息的基类
 */
public abstract class BaseContent {

    /**
     * String fields start null and int fields start 0 until a setter runs, except device_type and
     * timestamp.
     */
    protected String imei;
    protected String sn;
    protected String version;
    protected int client_version_code;
    /**
     * Defaults to "android"; setDevice_type can replace it.
     */
    protected String device_type = "android";
    protected String mf;
    protected String model;
    protected int osapi;
    /**
     * Captured when the report object is built, not when it is sent; call setTimestamp to record a
     * different moment.
     */
    protected long timestamp = System.currentTimeMillis();
    protected String osversion;
    protected String rl;
    //6.0省电策略白名单状态
    protected String android6PowerWLST;

    public String getAndroid6PowerWLST() {
        return android6PowerWLST;
    }

    public void setAndroid6PowerWLST(String android6PowerWLST) {
        this.android6PowerWLST = android6PowerWLST;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public int getClient_version_code() {
        return client_version_code;
    }

    public void setClient_version_code(int client_version_code) {
        this.client_version_code = client_version_code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOsversion() {
        return osversion;
    }

    public void setOsversion(String osversion) {
        this.osversion = osversion;
    }

    public String getMf() {
        return mf;
    }

    public void setMf(String mf) {
        this.mf = mf;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getOsapi() {
        return osapi;
    }

    public void setOsapi(int osapi) {
        this.osapi = osapi;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRl() {
        return rl;
    }

    public void setRl(String rl) {
        this.rl = rl;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
