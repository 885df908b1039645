/*
 * Returns a response body as plain text, except that text starting with '{' or '[' yields null.
 */
package com.jalrovik.net.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import com.jalrovik.net.util.StringUtils;

public class StringResponseBodyConverter implements Converter<ResponseBody,String> {

    @Override
    public String convert(ResponseBody value) throws IOException {
        String body = value.string();
        // A body with no declared length and no text becomes "", which is returned because it does
        // not start with a bracket.
        if(value.contentLength() <= 0 && StringUtils.isEmpty(body)){
            body = "";
        }
        if (isJson(body)) {
            return null;
        } else {
            return body;
        }
    }

    /**
     * Same leading-bracket test as StringUtils.isJson, minus the null check.
     */
    private boolean isJson(String body) {
        return body.startsWith("{") || body.startsWith("[");
    }

}
