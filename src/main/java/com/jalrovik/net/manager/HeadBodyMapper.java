package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by head(). Its input must be an okhttp3.Call, or the cast throws.
 */
final class HeadBodyMapper implements io.reactivex.functions.Function {

    private static final HeadBodyMapper INSTANCE = new HeadBodyMapper();

    private HeadBodyMapper() {

    }

    public static io.reactivex.functions.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.Call) e).execute();
    }

}
