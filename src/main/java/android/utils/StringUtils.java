package android.utils;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * String helpers for values taken from links and from the call engine.
 */
public class StringUtils {

    private static final Pattern BASE64 =
            Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");
    private static final int JSON_INDENT = 2;

    private StringUtils() {
    }

    /**
     * True for non-empty text made of whole Base64 groups (with '=' padding).
     */
    public static boolean isBase64(String text) {
        return text != null && !text.isEmpty() && BASE64.matcher(text).matches();
    }

    /**
     * The text of a URL-encoded (UTF-8) value; the default for null or a bad encoding.
     */
    public static String decode(String value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * The UTF-8 text that the Base64 value encodes; the default for null or bad Base64.
     */
    public static String base64Decode(String value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * The first maxLength characters.
     */
    public static String truncate(String text, int maxLength) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    public static String defaultIfNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String orDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * JSON text indented for display; other text as it is, the default for null.
     */
    public static String convert(String json, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("[")) {
                return new JSONArray(trimmed).toString(JSON_INDENT);
            }
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed).toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            // not JSON after all: shown as it is
        }
        return json;
    }
}
