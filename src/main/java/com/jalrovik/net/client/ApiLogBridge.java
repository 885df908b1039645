/*
 * Forwards OkHttp log lines to L at info level under tag RestApi through one shared instance,
 * masking a securityKey value and dropping lines of 1M chars or more.
 */
package com.jalrovik.net.client;

import android.log.L;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * OkHttp 的日志接口 -> L
 * - 单例复用
 */
final class ApiLogBridge implements HttpLoggingInterceptor.Logger {

    private static final ApiLogBridge INSTANCE = new ApiLogBridge();

    private ApiLogBridge() {

    }

    public static HttpLoggingInterceptor.Logger getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(String message) {
        final int LOG_LENGTH_MAX = 1024 * 1024;  // 日志长度最大1M
        if (message.length() < LOG_LENGTH_MAX) {
            // 屏蔽 securityKey 的值
            if (message.contains("securityKey=")) {
                int securityKeyLength = "securityKey=".length();
                int start = message.indexOf("securityKey=") + securityKeyLength;
                // Masks exactly 43 chars after the first securityKey=, and replace() swaps every
                // copy of that text; a message ending only 10 chars after the key fails the bound
                // check and is logged unmasked.
                int end = start + 43;
                if (start < message.length() && end <= message.length()) {
                    message = message.replace(message.substring(start,end), "*****");
                }
            }
            L.i("RestApi", message);
        }
    }
}
