// Stand-in for the WeChat share SDK's web page content (not rebuilt).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
