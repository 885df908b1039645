// Stand-in for the Weibo share SDK's API (not rebuilt): Weibo is not here, so the API reports the
// app as not installed and sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    /** True once Weibo has taken the request. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
