package android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Null-safe conversions and small string helpers shared by the app.
 */
public class CommonUtils2 {

    private static final Logger LOGGER = Logger.getLogger(CommonUtils2.class.getName());

    /**
     * Longest display name taken from a link; longer ones are cut and end in "...".
     */
    private static final int MAX_PARAM_LENGTH = 150;
    private static final String PARAM_SEPARATOR = "&";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private CommonUtils2() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence text) {
        return !isBlank(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return text != null && text.length() > 0;
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static String toStringOrDefault(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    /**
     * A number is converted; anything else is parsed from its text. Null or unparsable text gives
     * the default.
     */
    public static long toLongOrDefault(Object value, long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int toIntOrDefault(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double toDoubleOrDefault(Object value, double defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The value after param (e.g. "number=") up to the next '&', or null when the action string
     * doesn't hold it.
     */
    public static String getParamValue(String actionString, String param) {
        if (actionString == null || actionString.indexOf(param) < 0) {
            return null;
        }
        String[] parts = actionString.split(param);
        if (parts.length > 1 && parts[1] != null) {
            return parts[1].split(PARAM_SEPARATOR)[0];
        }
        return null;
    }

    /**
     * Like getParamValue, for a name: a Base64 value is decoded, one over 150 characters is cut and
     * ends in "...", and a missing one gives "".
     */
    public static String getTruncatedParamValue(String actionString, String param) {
        String value = getParamValue(actionString, param);
        if (value == null) {
            return "";
        }
        if (StringUtils.isBase64(value)) {
            value = StringUtils.base64Decode(value, "");
        }
        if (value.length() > MAX_PARAM_LENGTH) {
            return StringUtils.truncate(value, MAX_PARAM_LENGTH) + "...";
        }
        return value;
    }

    /**
     * The default locale as language_COUNTRY, e.g. "zh_CN".
     */
    public static String getCountry2() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String urlDecode(String text, String defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(millis, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A new list without repeated items (by equals), first occurrences kept in order. Null gives
     * null.
     */
    public static <T> List<T> removeDuplicates(List<T> list) {
        return list == null ? null : new ArrayList<>(new LinkedHashSet<>(list));
    }

    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Hex MD5 of the file's bytes, or "" when it can't be read.
     */
    public static String fileMd5(File file) {
        try (InputStream input = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return bytesToHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            LOGGER.warning("md5 of " + file + " failed: " + e.getMessage());
            return "";
        }
    }
}
