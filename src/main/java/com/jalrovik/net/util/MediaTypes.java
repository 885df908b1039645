package com.jalrovik.net.util;

import okhttp3.MediaType;

public class MediaTypes {

    /**
     * Carries no charset parameter, unlike the type in GsonRequestBodyConverter.
     */
    public static MediaType jsonMediaType(){
        return MediaType.b("application/json");
    }

    public static MediaType anyMediaType(){
        return MediaType.b("application/*");
    }

}
