/*
 * Receives callbacks from the push SDK and keeps the last topic, alias, account, accept-time
 * window and registration ID in instance fields. A clicked notification whose extras carry "key"
 * opens MainActivity with that key. A successful register result is handed to
 * PushNotificationKeeper. Other callbacks only log or record fields.
 */
package com.valvirex.android.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.text.TextUtils;

import com.valvirex.android.activity.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MipushMessageReceiver extends PushMessageReceiver {
    private String mRegId;

    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private long mResultCode = -1;
    private String miPushTagString="mipush";

    /**
     * Month-day followed by hours:minutes:seconds, where hh is the 12-hour clock, in the default
     * time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        L.i(miPushTagString, "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        L.i("mipush onNotificationMessageClicked");
        // Topic takes priority; alias is recorded only when the topic is empty, and neither field
        // is cleared when both are empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Map<String,String> messageInfo = message.getExtra();
        // Extras without "key" open nothing.
        if(messageInfo!=null && messageInfo.size() != 0){
            String linkKey = messageInfo.get("key");
            if(linkKey != null){
                startWebViewActivityBylinkKey(context,linkKey);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        L.i(miPushTagString, "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        L.i(miPushTagString, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first and second arguments, or null when the list is missing or too short.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; failed results leave the fields unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                PushNotificationKeeper.getInstance().HandleRegisterSuccess(mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // The unset result stores its argument just as set does.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } else {
            // Any other command is ignored.
            message.getReason();
        }
    }

    private void startWebViewActivityBylinkKey(Context context, String linkKey) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("key_link_Id", linkKey);
        intent.putExtra("service-type", "mi push");
        // The token is this object's mRegId, which is null unless a register result reached this
        // same instance.
        intent.putExtra("token", this.mRegId);
        // Needed because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e){
            L.i("ERROR "+ e);
        }
        L.i("mipush link_key: " + linkKey);
    }

}
