/*
 * Keeps the server host and the HTTP and HTTPS ports in static fields, mirrored in a private
 * SharedPreferences file. init must run first: it opens the preferences and loads each value,
 * falling back to the given default host and the UrlConstants ports. Every setter and clear method
 * writes through prefs and would throw NullPointerException before init. Setters update memory at
 * once and persist asynchronously with apply().
 */
package com.jalrovik.net.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;

import com.jalrovik.net.manager.UrlConstants;

public class ServerAddress {

    private static final String TAG = "ServerAddressUtil";
    private static final String SP_NAME = "ServerAddressSp";
    private static final String KEY_HOST = "host";
    private static final String KEY_HTTP_PORT = "httpPort";
    private static final String KEY_HTTPS_PORT = "httpsPort";

    private static SharedPreferences prefs;
    private static String host;
    private static String httpPort;
    private static String httpsPort;

    public static void init(Context context, String defaultHost) {
        prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        host = prefs.getString(KEY_HOST, defaultHost);
        // Ports are kept as strings, so the numeric defaults are converted with String.valueOf.
        httpPort = prefs.getString(KEY_HTTP_PORT, String.valueOf(UrlConstants.Ports.HTTP_PORT));
        httpsPort = prefs.getString(KEY_HTTPS_PORT, String.valueOf(UrlConstants.Ports.HTTPS_PORT));
        L.i(TAG, "host:" + host);
        L.i(TAG, "httpPort:" + httpPort);
        L.i(TAG, "httpsPort:" + httpsPort);
    }

    /**
     * True only for a non-null, non-empty host, and false before init.
     */
    public static boolean hasHost() {
        return StringUtils.isNotEmpty(host);
    }

    public static void setHost(String host) {
        ServerAddress.host = host;
        prefs.edit().putString(KEY_HOST, host).apply();
    }

    public static String getHost() {
        return host;
    }

    /**
     * The key is removed rather than stored empty, so the next init yields defaultHost again.
     * Until then the field is "" and hasHost returns false.
     */
    public static void clearHost() {
        prefs.edit().remove(KEY_HOST).apply();
        ServerAddress.host = "";
    }

    public static void setHttpPort(String httpPort) {
        ServerAddress.httpPort = httpPort;
        prefs.edit().putString(KEY_HTTP_PORT, httpPort).apply();
    }

    public static String getHttpPort() {
        return httpPort;
    }

    /**
     * As with the host, removing the key lets a later init fall back to the default port, while
     * getHttpPort returns "" meanwhile.
     */
    public static void clearHttpPort() {
        prefs.edit().remove(KEY_HTTP_PORT).apply();
        ServerAddress.httpPort = "";
    }

    public static void setHttpsPort(String httpsPort) {
        ServerAddress.httpsPort = httpsPort;
        prefs.edit().putString(KEY_HTTPS_PORT, httpsPort).apply();
    }

    public static String getHttpsPort() {
        return httpsPort;
    }

    /**
     * Same pattern for the HTTPS port: removed from storage, "" in memory until set or
     * re-initialized.
     */
    public static void clearHttpsPort() {
        prefs.edit().remove(KEY_HTTPS_PORT).apply();
        ServerAddress.httpsPort = "";
    }

}
