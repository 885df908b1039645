package com.jalrovik.net.manager;

import java.io.IOException;

/**
 * Stateless singleton used by downloadFile() before FileDownloadMapper. Its input must be an
 * okhttp3.Call.
 */
final class ResponseBodyMapper implements io.reactivex.functions.Function {

    private static final ResponseBodyMapper INSTANCE = new ResponseBodyMapper();

    private ResponseBodyMapper() {

    }

    public static io.reactivex.functions.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object e) throws IOException {
        return ((okhttp3.Call) e).execute();
    }

}
