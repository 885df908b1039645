// Stand-in for the Weibo share SDK's message of text, image and web page (not rebuilt).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
