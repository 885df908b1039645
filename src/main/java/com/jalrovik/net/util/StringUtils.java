/*
 * Small string helpers for the networking code: null-safe emptiness checks, a leading-bracket JSON
 * test, and removal of ASCII and full-width punctuation.
 */
package com.jalrovik.net.util;

import java.nio.charset.Charset;

public class StringUtils {

    public static final String EMPTY = "";

    public static final String COMMA = ",";
    public static final String PLUS = "+";
    public static final String MINUS = "-";
    public static final String AT = "@";

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str){
        return (str != null && str.length() > 0);
    }

    /**
     * Only the first character counts: " {}" with a leading space is false, while "[x" is true.
     */
    public static boolean isJson(String body) {
        return body != null && (body.startsWith("{") || body.startsWith("["));
    }

    /**
     * content must be non-null. Each run of listed symbols is deleted and the result is trimmed,
     * e.g. "a, b!" gives "a b".
     */
    public static String removePunctuation(String content){
        String regEx="[，。\\？\\！：、@……“；‘～（《〈〔*&\\［【｀\\#￥\\%ˇ•\\+\\=\\｛ˉ¨\\｜〃‖々「『〖∶＇＂／\\＊\\＆＼＃\\＄\\％︿\\＋＝＜,\\?\\!\\:/\\@\\\";\\'\\~()<>\\*&\\[\\]\\`#\\$\\%\\^\\+=\\{\\}|〗』」\\｝】\\］〕〉》）\\’\\”]+";
        content = content.replaceAll(regEx, "");
        return content.trim();
    }

}
