/*
 * Collects string and int constants for building service URLs and custom headers. HostNames,
 * HostUrls, RestVersions and RestPaths hold raw values. HeaderKeys joins header names to those
 * values with a colon, and the XyHost and XyRest enums pair each name or version with its base URL
 * or path. Fields of an interface are implicitly public static final, so every value is a
 * compile-time constant.
 */
package com.jalrovik.net.manager;

public interface UrlConstants {
    String SCHEME_SEPARATOR = "://";

    interface HttpSchemes {
        String HTTP = "http";
        String HTTPS = "https";
    }

    interface WebSocketSchemes {
        String WS = "ws";
        String WSS = "wss";
    }

    interface Ports {
        /**
         * Default ports of the http and https schemes.
         */
        int HTTP_PORT = 80;
        int HTTPS_PORT = 443;
    }

    interface HeaderKeys {
        String SIGN_KEY = "SignKey";
        String SEPARATOR = ":";
        String HOST_NAME = "HostName";
        /**
         * Each entry is a header name, a colon and a value; for example, HOST_NAME_CLOUD is
         * "HostName:CLOUD" and REST_VERSION_V5 is "RestVersion:V5".
         */
        String HOST_NAME_CLOUD = HOST_NAME + SEPARATOR + HostNames.CLOUD;
        String HOST_NAME_PRIVATE = HOST_NAME + SEPARATOR + HostNames.PRIVATE;
        String HOST_NAME_DEV = HOST_NAME + SEPARATOR + HostNames.DEV;
        String HOST_NAME_VOD_BROKER = HOST_NAME + SEPARATOR + HostNames.VOD_BROKER;
        String HOST_NAME_EMPTY = HOST_NAME + SEPARATOR + HostNames.EMPTY;
        String HOST_NAME_LOG = HOST_NAME + SEPARATOR + HostNames.LOG;

        String REST_VERSION = "RestVersion";
        String REST_VERSION_EMPTY = REST_VERSION + SEPARATOR + RestVersions.EMPTY;
        String REST_VERSION_V3 = REST_VERSION + SEPARATOR + RestVersions.V3;
        String REST_VERSION_V2 = REST_VERSION + SEPARATOR + RestVersions.V2;
        String REST_VERSION_V3_EN = REST_VERSION + SEPARATOR + RestVersions.V3_EN;
        String REST_VERSION_V4 = REST_VERSION + SEPARATOR + RestVersions.V4;
        String REST_VERSION_V4_EN = REST_VERSION + SEPARATOR + RestVersions.V4_EN;
        String REST_VERSION_V5 = REST_VERSION + SEPARATOR + RestVersions.V5;
        String REST_VERSION_VOD_V3 = REST_VERSION + SEPARATOR + RestVersions.VOD_V3;
        String REST_VERSION_V3611 = REST_VERSION + SEPARATOR + RestVersions.V3611;
    }

    /**
     * getName() returns the name field, not Enum.name(), and getValue() returns the base URL.
     * VOD_BROKER uses EMPTY_URL, the same URL constant as EMPTY.
     */
    enum XyHost {
        CLOUD(HostNames.CLOUD, HostUrls.CLOUD_URL),
        PRIVATE(com.jalrovik.net.manager.UrlConstants.HostNames.PRIVATE, HostUrls.PRIVATE_URL),
        DEV(com.jalrovik.net.manager.UrlConstants.HostNames.DEV, HostUrls.DEV_URL),
        EMPTY(com.jalrovik.net.manager.UrlConstants.HostNames.EMPTY, HostUrls.EMPTY_URL),
        LOG(com.jalrovik.net.manager.UrlConstants.HostNames.LOG, HostUrls.LOG_URL),
        VOD_BROKER(com.jalrovik.net.manager.UrlConstants.HostNames.VOD_BROKER, HostUrls.EMPTY_URL);


        private String name;
        private String value;

        XyHost(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getVersion() can differ from Enum.name(): VOD_V3.name() is "VOD_V3", while getVersion() is
     * "VOD_V#3". V3611 maps to the path ending in "/en".
     */
    enum XyRest {
        EMPTY(RestVersions.EMPTY, RestPaths.EMPTY_PATH),
        V2(RestVersions.V2, RestPaths.API_V2),
        V3(RestVersions.V3, RestPaths.API_V3),
        V3_EN(RestVersions.V3_EN, RestPaths.API_V3_EN),
        V4(RestVersions.V4, RestPaths.API_V4),
        V4_EN(RestVersions.V4_EN, RestPaths.API_V4_EN),
        V5(RestVersions.V5, RestPaths.API_V5),
        VOD_V3(RestVersions.VOD_V3, RestPaths.VOD_V3),
        V3611(RestVersions.V3611, RestPaths.API_V3611_EN);


        private String version;
        private String value;

        XyRest(String version, String value) {
            this.version = version;
            this.value = value;
        }

        public String getVersion() {
            return version;
        }

        public String getValue() {
            return value;
        }
    }

    interface HostNames {
        String CLOUD = "CLOUD";
        String PRIVATE = "PRIVATE";
        String DEV = "DEV";
        String VOD_BROKER = "VOD_BROKER";
        String EMPTY = "EMPTY";
        String LOG = "LOG";
        /**
         * No XyHost constant uses MATRIX or MATRIX_URL, and no HeaderKeys entry is built from
         * MATRIX.
         */
        String MATRIX = "MATRIX";
    }

    interface HostUrls {
        String CLOUD_URL = "https://cloud.company.example";
        String PRIVATE_URL = "https://private.company.example";
        String DEV_URL = "https://dev.company.example";
        String EMPTY_URL = "";
        String LOG_URL = "";
        String MATRIX_URL = "https://matrix.company.example";
    }

    interface RestVersions {
        String EMPTY = "EMPTY";
        String V2 = "V2";
        String V3 = "V3";
        String V3_EN = "V3_EN";
        String V4 = "V4";
        String V4_EN = "V4_EN";
        String V5 = "V5";
        String VOD_V3 = "VOD_V#3";
        String V3611 = "V3611";
    }

    interface RestPaths {
        /**
         * EMPTY_PATH is a single space character, so appending it adds a space to the result.
         */
        String EMPTY_PATH = " ";
        String API_V2 = "api/rest/v2";
        String API_V3 = "api/rest/v3";
        String API_V4 = "api/rest/v4";
        String API_V5 = "api/rest/v5";
        String API_V3_EN = "api/rest/v3/en";
        String API_V4_EN = "api/rest/v4/en";
        String VOD_V3 = "vod/v3";
        String API_V3611_EN = "api/rest/v3611/en";
    }

    interface SecurityParams {
        String SECURITY_KEY = "securityKey";
        String PLATFORM = "platform";
    }

    interface OsType {
        String ANDROID = "android";
    }
}
