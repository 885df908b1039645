package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by downloadFile() before FileDownloadMapper. Its input must be an
 * okhttp3.e.
 */
final class ResponseBodyMapper implements io.reactivex.c.h {

    private static final ResponseBodyMapper INSTANCE = new ResponseBodyMapper();

    private ResponseBodyMapper() {

    }

    public static io.reactivex.c.h getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.e) e).b();
    }

}
