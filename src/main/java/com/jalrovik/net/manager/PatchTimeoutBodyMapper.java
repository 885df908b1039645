package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by patchWithTimeouts(). Its input must be an okhttp3.e, or the cast
 * throws.
 */
final class PatchTimeoutBodyMapper implements io.reactivex.c.h {

    private static final PatchTimeoutBodyMapper INSTANCE = new PatchTimeoutBodyMapper();

    private PatchTimeoutBodyMapper() {

    }

    public static io.reactivex.c.h getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.e) e).b();
    }

}
