/*
 * Base REST API holding the application context and 30000 ms default timeouts; its createService
 * and newCall bodies return null, and RestApiClient overrides both base-URL forms of createService
 * plus newCall.
 */
package com.jalrovik.net.client;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Request;

public abstract class BaseRestApi {
    private Context context;

    /**
     * Milliseconds; RestApiClient also falls back to these when a timeout argument is 0.
     */
    static final long DEFAULT_CONNECT_TIMEOUT = 30000;
    static final long DEFAULT_READ_TIMEOUT = 30000;
    static final long DEFAULT_WRITE_TIMEOUT = 30000;

    public BaseRestApi(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public <T> T createService(String baseUrl, Class<T> cla) {return null;}

    public <T> T createService(String baseUrl, long connectTimeout, long readTimeout, long writeTimeout,
                               Class<T> cla)  {return null;}

    public <T> T createService(String scheme, String host, int port, Class<T> cla) {return null;}

    public Call newCall(Request request) {return null;}
}
