/*
 * Holds the account, password and device details of one login; callers fill it through setters,
 * and only the account has a getter here.
 */
package com.jalrovik.net.bean.request;

/**
 * Body of the login requests, sent as JSON under these field names.
 */
public class LoginParams {

    /**
     * The account is the one field a caller can read back, through getAccount.
     */
    private String account;
    private String password;
    private String deviceSn;
    /**
     * Numeric fields left unset keep Java's default of 0, and string fields keep null.
     */
    private int deviceType;
    private String deviceDisplayName;
    private String cpu;
    private int cores;
    private int freq;
    private String model;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setCores(int cores) {
        this.cores = cores;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
