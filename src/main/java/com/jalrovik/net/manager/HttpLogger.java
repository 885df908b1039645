/*
 * Forwards each message from OkHttp's logging interceptor to the app log under the tag "RestApi",
 * as one stateless instance shared by every client that GeneralHttpManager builds.
 */
package com.jalrovik.net.manager;

import android.log.L;

import okhttp3.logging.HttpLoggingInterceptor;

final class HttpLogger implements HttpLoggingInterceptor.Logger {

    private static final HttpLogger INSTANCE = new HttpLogger();

    private HttpLogger() {
    }

    public static HttpLoggingInterceptor.Logger getInstance() {
        return INSTANCE;
    }

    @Override
    public void log(String message) {
        // Messages of 1 MiB or more are not logged
        if (!(message.length() < 1024 * 1024)) {
            return;
        }

        L.i("RestApi", message);
    }

}
