/*
 * Retrofit converter factory that returns a new StringResponseBodyConverter for every response
 * type. It does not override the request converter, so it supplies none.
 */
package com.jalrovik.net.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private StringConverterFactory(){

    }

    @Override public Converter<ResponseBody, String> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new StringResponseBodyConverter();
    }
}
