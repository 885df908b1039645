package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by patchWithTimeouts(). Its input must be an okhttp3.Call, or the cast
 * throws.
 */
final class PatchTimeoutBodyMapper implements io.reactivex.functions.Function {

    private static final PatchTimeoutBodyMapper INSTANCE = new PatchTimeoutBodyMapper();

    private PatchTimeoutBodyMapper() {

    }

    public static io.reactivex.functions.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.Call) e).execute();
    }

}
