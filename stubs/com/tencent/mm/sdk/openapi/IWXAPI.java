// Stand-in for the WeChat share SDK's API (not rebuilt): WeChat is not here, so the API reports
// the app as not installed and sends nothing.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** True once WeChat has taken the request. */
    boolean sendReq(SendMessageToWX.Req req);
}
