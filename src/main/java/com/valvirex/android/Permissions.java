package com.valvirex.android;

public final class Permissions {

    /**
     * Mi Push API permissions
     */
    public static final class MiPushPermissions {
        /**
         * Starts with APP_PACKAGE, com.valvirex.caslink, followed by a fixed suffix.
         */
        public static final String MI_PUSH_RECEIVE = "com.valvirex.caslink.permission.MIPUSH_RECEIVE";
    }
}
