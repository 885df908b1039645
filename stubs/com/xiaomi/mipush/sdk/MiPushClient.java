// Stand-in for the Xiaomi push SDK's client (not rebuilt): there is no push server here, so a
// registration is never answered and no token is ever reported.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
