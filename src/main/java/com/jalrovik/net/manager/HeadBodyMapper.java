package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by head(). Its input must be an okhttp3.e, or the cast throws.
 */
final class HeadBodyMapper implements io.reactivex.c.h {

    private static final HeadBodyMapper INSTANCE = new HeadBodyMapper();

    private HeadBodyMapper() {

    }

    public static io.reactivex.c.h getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.e) e).b();
    }

}
