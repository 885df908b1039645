/*
 * Base for API managers: keeps the application context and builds one RestApiClient, with optional
 * extra interceptors, that subclasses reach through restApi.
 */
package com.jalrovik.net.client;

import android.content.Context;

import java.util.List;

import okhttp3.Interceptor;

public abstract class BaseApiManager {

    protected Context context;
    protected BaseRestApi restApi;

    public BaseApiManager(Context context) {
        this(context, null);
    }

    public BaseApiManager(Context context, List<Interceptor> interceptors) {
        this.context = context.getApplicationContext();
        this.restApi = new RestApiClient(context, interceptors);
    }
}
