package com.jalrovik.net.api;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 将retrofit的返回数据进行解包
 */
class ResponseUnwrapFunction<T> implements io.reactivex.functions.Function<Response<T>, T> {

    @Override
    public T apply(Response<T> response) throws Exception {
        return unwrapResponse(response);
    }

    /**
     * Returns body() only when isSuccessful() holds, body() is non-null and code() isn't 204. Every other case throws
     * HttpException carrying the response.
     */
    public T unwrapResponse(Response<T> response) {
        if (response.isSuccessful()) {
            if (response.body() != null && response.code() != 204) {
                return response.body();
            } else {
                //空body或204 no content也视为失败
                throw new HttpException(response);
            }
        } else {
            throw new HttpException(response);
        }
    }
}
