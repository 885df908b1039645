/*
 * Forwards each OkHttp log line to L at debug level under tag RestLog, unmasked.
 */
package com.jalrovik.net.client;

import android.log.L;

import okhttp3.logging.HttpLoggingInterceptor;

public class RestLogger implements HttpLoggingInterceptor.Logger {

    private static final String TAG = "RestLog";

    @Override
    public void log(String message) {
        L.d(TAG, message);
    }
}
