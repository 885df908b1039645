package com.jalrovik.net.util;

import com.valvirex.json.JsonUtils;

import okhttp3.RequestBody;

public class RequestBodies {

    public static RequestBody toRequestBody(Object body) {
        // A string such as "abc" fails the bracket test and is serialized instead, so it is sent
        // as a quoted JSON string.
        if(body instanceof String && StringUtils.isJson((String)body)){
            return RequestBody.create(MediaTypes.jsonMediaType(), (String) body);
        }else {
            String json = JsonUtils.toJson(body);
            return RequestBody.create(MediaTypes.jsonMediaType(), json);
        }
    }

    public static RequestBody emptyRequestBody(){
        return RequestBody.create(MediaTypes.anyMediaType(), "");
    }

}
