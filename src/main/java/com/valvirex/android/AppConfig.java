/*
 * Holds the app's build settings as public static final constants: feature switches, build and
 * version identifiers, server hosts, push and mini-program keys, and the URL scheme. There is no
 * logic here. Every field is a primitive or a String set from a literal, so each is a compile-time
 * constant. Java copies such values into every class that reads them, so a change only takes
 * effect in classes that are recompiled.
 */
package com.valvirex.android;

public final class AppConfig {
    public static final String DEFAULT_TAG = "";
    public static final int BUILD_NUMBER = 4145;
    public static final boolean FLAVORED = true;
    public static final boolean P2P_CALL = true;
    public static final boolean GUEST_ENABLED = false;
    public static final boolean SIP_ENABLED = true;
    public static final boolean CAMERA_ENABLED = false;
    public static final boolean DISABLE_HANDUP = false;
    public static final boolean ENABLE_LOG = false;
    /**
     * Permissions.MiPushPermissions.MI_PUSH_RECEIVE repeats this value as a literal prefix, so
     * changing the package here does not change that permission string.
     */
    public static final String APP_PACKAGE = "com.valvirex.caslink";
    public static final String BUILD_TYPE = "release";
    public static final String PRODUCT_FLAVOR = "caslinkOffice";
    public static final int VERSION_CODE = 1022400;
    /**
     * Its suffix matches BUILD_NUMBER, but the two are separate literals and neither is derived
     * from the other.
     */
    public static final String VERSION_NAME = "102.24.0-4145";
    public static final String APP_NAME = "caslink";
    public static final String FLAVOR_NAME = "office";
    public static final String SERVER_URL = "http://dev.vendor.example/app";
    public static final String APP_TOKEN = "YOUR_APP_TOKEN";
    public static final String SERVER_HOST = "conference.example";
    public static final String MI_PUSH_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_PUSH_APP_KEY = "YOUR_MI_PUSH_APP_KEY";
    public static final String PUSH_SECRET_ID = "YOUR_PUSH_SECRET_ID";
    public static final String CLOUD_HOST = "cloud.vendor.example";
    public static final java.lang.String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final java.lang.String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";
    public static final java.lang.String MINI_PROGRAM_HOME_PATH = "pages/index/main";


    public static final java.lang.String RELEASE_CHANNEL = "release";

    public static final java.lang.String APP_SCHEME = "caslink";

    public static final boolean MIP_ENABLED = true;
    public static final boolean GCM_ALLOWED = true;
    public static final boolean NEMO23 = true;
    public static final java.lang.String EXTRA_SUFFIX = "";
    public static final boolean EXTRA_FEATURE_ENABLED = false;
    public static final boolean EXTRA_OPTION_ENABLED = false;
}
