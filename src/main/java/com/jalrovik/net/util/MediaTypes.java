/*
 * Builds OkHttp media types for request bodies: plain JSON, and any application subtype.
 */
package com.jalrovik.net.util;

import okhttp3.MediaType;

public class MediaTypes {

    public static MediaType jsonMediaType(){
        return MediaType.parse("application/json");
    }

    public static MediaType anyMediaType(){
        return MediaType.parse("application/*");
    }

}
