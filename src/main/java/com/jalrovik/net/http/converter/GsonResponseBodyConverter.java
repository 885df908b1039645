/*
 * Reads the whole response body as text. Text starting with '{' or '[' is parsed by the Gson
 * adapter into an Object; any other text is returned as the raw String. Callers therefore receive
 * either a parsed structure or a String.
 */
package com.jalrovik.net.http.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import com.jalrovik.net.util.StringUtils;

public class GsonResponseBodyConverter implements Converter<ResponseBody, Object> {
    private final Gson gson;
    private final TypeAdapter<Object> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<Object> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        String jsonString = value.string();
        // Only the first character is tested, so text like "[abc" still goes to the parser and
        // fails there.
        if (StringUtils.isJson(jsonString)) {
            JsonReader jsonReader = gson.newJsonReader(new StringReader(jsonString));
            try {
                Object result = adapter.read(jsonReader);
                // Trailing content after the first JSON value makes the call fail instead of being
                // silently dropped.
                if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                    throw new JsonIOException("JSON document was not fully consumed.");
                }
                return result;
            } finally {
                value.close();
            }
        }else {
            // Non-JSON text, e.g. "OK", comes back unchanged as a String.
            return jsonString;
        }
    }
}
