package com.jalrovik.net.api;

import java.io.IOException;

import okhttp3.Call;

/**
 * Stateless, so one shared instance serves every request.
 */
final class ThirdCallExecutor implements io.reactivex.functions.Function {

    private static final ThirdCallExecutor INSTANCE = new ThirdCallExecutor();

    private ThirdCallExecutor() {
    }

    public static io.reactivex.functions.Function getInstance() {
        return INSTANCE;
    }

    /**
     * Blocks until the response arrives. OkHttp lets a Call execute only once.
     */
    @Override
    public Object apply(Object call) throws IOException {
        return ((Call) call).execute();
    }
}
