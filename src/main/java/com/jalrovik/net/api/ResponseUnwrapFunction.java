package com.jalrovik.net.api;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 将retrofit的返回数据进行解包
 */
class ResponseUnwrapFunction<T> implements io.reactivex.c.h<Response<T>, T> {

    @Override
    public T apply(Response<T> response) throws Exception {
        return unwrapResponse(response);
    }

    /**
     * Returns f() only when e() holds, f() is non-null and b() isn't 204. Every other case throws
     * HttpException carrying the response.
     */
    public T unwrapResponse(Response<T> response) {
        if (response.e()) {
            if (response.f() != null && response.b() != 204) {
                return response.f();
            } else {
                //空body或204 no content也视为失败
                throw new HttpException(response);
            }
        } else {
            throw new HttpException(response);
        }
    }
}
