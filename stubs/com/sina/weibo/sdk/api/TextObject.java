// Stand-in for the Weibo share SDK's text content (not rebuilt).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
