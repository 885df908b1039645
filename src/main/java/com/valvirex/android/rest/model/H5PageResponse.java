package com.valvirex.android.rest.model;

/**
 * The server's latest web page bundle: its version and where to download it.
 */
public class H5PageResponse {
    private String latestVersion;
    private String appUrl;
    private int versionCode;
    private int devRevision;

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getDevRevision() {
        return devRevision;
    }
}
