/*
 * Wraps one shared Gson instance that turns objects into JSON text and parses JSON from a String,
 * an InputStream or a ByteBuffer into either a Class or a full generic Type. The stream and buffer
 * variants close their reader in a finally block, even when parsing throws.
 */
package com.valvirex.json;

import android.utils.StreamUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

public class JsonUtils {
    /**
     * Built with default GsonBuilder settings and shared by every method in this class.
     */
    private static final Gson gson = new GsonBuilder().create();

    public static String toJson(final Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(final String json, final Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * avoid generic type erasing
     */
    public static <T> T fromJsonType(final String json, Type k) {
        // Pass a Type such as one from a Gson TypeToken to keep generic arguments, for example a
        // list element type, which a plain Class cannot carry.
        return gson.fromJson(json, k);
    }

    // in order to release the inpustream
    public static <T> T fromStream(final InputStream inputStream, final Class<T> cls) {
        // No charset is given, so the bytes are decoded with the platform default charset.
        InputStreamReader reader = new InputStreamReader(inputStream);
        try {
            return gson.fromJson(reader, cls);
        } finally {
            StreamUtil.closeQuietly(reader);
        }
    }

    // in order to release the ByteBuffer
    public static <T> T fromByteBuffer(final ByteBuffer buffer, final Class<T> cls) {
        // Closing the reader closes the ByteBufferInputStream, which clears the buffer, so
        // afterwards the caller's buffer has position 0 and a limit equal to its capacity.
        InputStreamReader reader = new InputStreamReader(new ByteBufferInputStream(buffer));
        try {
            return gson.fromJson(reader, cls);
        } finally {
            StreamUtil.closeQuietly(reader);
        }
    }
    
    public static <T> T fromByteBufferType(final ByteBuffer buffer, final Type type) {
        InputStreamReader reader = new InputStreamReader(new ByteBufferInputStream(buffer));
        try {
            return gson.fromJson(reader, type);
        } finally {
            StreamUtil.closeQuietly(reader);
        }
    }
}
