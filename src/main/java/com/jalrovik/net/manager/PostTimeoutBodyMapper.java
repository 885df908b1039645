package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by postWithTimeouts(). Its input must be an okhttp3.Call, or the cast
 * throws.
 */
final class PostTimeoutBodyMapper implements io.reactivex.functions.Function {

    private static final PostTimeoutBodyMapper INSTANCE = new PostTimeoutBodyMapper();

    private PostTimeoutBodyMapper() {

    }

    public static io.reactivex.functions.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.Call) e).execute();
    }

}
