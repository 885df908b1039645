// Stand-in for the Huawei push SDK's manager (not rebuilt): there is no push server here, so a
// token or state request is never answered.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {

    public static void requestToken(Context context) {
    }

    public static void requestPushState(Context context) {
    }
}
