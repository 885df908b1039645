package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by put(). Its input must be an okhttp3.e, or the cast throws.
 */
final class PutBodyMapper implements io.reactivex.c.h {

    private static final PutBodyMapper INSTANCE = new PutBodyMapper();

    private PutBodyMapper() {

    }

    public static io.reactivex.c.h getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.e) e).b();
    }

}
