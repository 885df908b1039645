/*
 * Receives HMS push callbacks. Pass-through messages are decoded and logged. A new device token is
 * logged, handed to PushNotificationKeeper and kept in a field. A notification click starts
 * MainActivity carrying that token and the link key from the extras. The token field is filled
 * only after onToken has run on this instance, so before that onEvent sends an empty string. Each
 * override calls its superclass method except onPushState, which only logs.
 */
package com.valvirex.android.huaweipush;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;

import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.business.PushNotificationKeeper;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.huawei.android.pushagent.api.PushManager;

import java.io.UnsupportedEncodingException;

/**
 * This class is used for receiving notify message or token of HMS PUSH.
 */

public class HuaweiPushReceiver extends PushEventReceiver {
    /**
     * Empty until onToken stores the device token; read by onEvent when it builds the launch
     * intent.
     */
    private String token = "";
    String logTag = HuaweiPushReceiver.class.getSimpleName();
    /**
     * This method is used for receiving pass-through push messages.
     **/
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below only
            // satisfies the checked exception.
            String message="收到一条push消息："+new String(msg, "UTF-8");
            L.i(logTag, message);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return super.onPushMsg(context, msg, bundle);
    }

    /**
     * This method is used for getting the DEVICE token of HMS PUSH.
     */
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context,token,bundle);
        // Read only for the log line; a missing key gives null.
        String belongId = bundle.getString("belongId");
        String message="获取token和belong成功，token = " + token + ", belongId = " + belongId;
        L.i(logTag, message);
        // Hands the token over before asking for the push state.
        PushNotificationKeeper.getInstance().HandleRegisterSuccess(token);
        PushManager.requestPushState(context);

        this.token=token;

    }

    /**
     * Handles push events; a notification click opens the main activity with the link key.
     **/
    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Other event types skip this block and reach only the superclass call.
        if (PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            L.i(logTag,"on notification clicked");
            String linkKey = extras.getString("pushMsg");
            L.i(logTag,"link key is " + linkKey);

            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.putExtra("service-type", "huawei push");
            launchIntent.putExtra("token", token);
            launchIntent.putExtra("key_link_Id", linkKey);
            // Android requires this flag when an activity is started from a context that is not an
            // Activity, such as a receiver's.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {

                context.startActivity(launchIntent);

            } catch (Exception e) {
                // Any failure to start the activity is logged and swallowed, so the superclass
                // call below still runs.
                L.i("ERROR "+e);

            }
        }
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean isPushOnline) {
        L.i(logTag, "is push state alive " + isPushOnline);
    }

}
