/*
 * Bridges module-container messages to the Android UI layer: incoming-call messages start the call
 * screen, and other messages go to a registered listener when one exists. Four push and business
 * message types are also copied onto an internal handler, which for notification-bar messages
 * posts one system notification per entry. The call screen is launched from the stored context
 * with details taken from the call info, plus whether this app's task was in front at that moment.
 * With no listener set, messages other than incoming calls are only logged.
 */
package com.valvirex.android.proxy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.utils.CommonUtils2;
import android.utils.SafeHandler;
import android.utils.SysNotificationBuilder;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.RemoteUri;

import java.util.List;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class ActivityProxyModule implements Module {

    private Context context;
    /**
     * Receives every container message except incoming calls; it may be null, in which case
     * onMessage only logs those messages.
     */
    public interface MessageListener {

        public void deliver(Message message);
    }

    private MessageListener listener;

    private ModuleContainer container;
    private Handler handler;
    /**
     * Shared by all notifications this instance posts; the post-increment in showNotification
     * means the first notification uses the seed itself and later ones count up from it.
     */
    private int notificationId = (int) System.currentTimeMillis();

    public ActivityProxyModule(MessageListener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.handler = new CallMessageHandler(this);
    }

    /**
     * Compares the package of the top activity in the first running task reported by the system
     * with this app's package; a null or empty task list counts as background.
     */
    private boolean isAppForeground() {
        String packageName = this.context.getPackageName();

        boolean isAppForeground = false;
        ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return isAppForeground;
        }
        ActivityManager.RunningTaskInfo task = tasks.get(0);
        if (task.topActivity.getPackageName().equals(packageName)) {
            isAppForeground = true;
        }
        return isAppForeground;
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.ACTIVITY_PROXY_MODULE;
    }


    @Override
    public void onMessage(ModuleTag sender, Message message) {
        // Incoming calls are handled here whether or not a listener is set, so the call screen
        // opens even when nothing is listening.
        if(message.what == Msg.Call.CA_INCOMMING_CALL) {
            handleIncomingCall(message);
        } else if(listener != null) {
            if(message.what == Msg.Push.WS_ACTIVE ||
                    message.what == Msg.Push.WS_INACTIVE ||
                    message.what == Msg.Business.BS_REAL_NOTIFICATION ||
                    message.what == Msg.Business.BS_REAL_TO_NOTIFICATION_BAR){
                // A copy is queued because the original is also handed to the listener below; the
                // handler only acts on the notification-bar type, so copies of the other three
                // types are dequeued without effect.
                Message handleMessage = Message.obtain(message);
                handler.sendMessage(handleMessage);
            }

            listener.deliver(message);
        } else if (message.what == Msg.Call.CA_ONHOLD_MEDIA) {
            L.i("onHoldMedia xyz callIndex:"+message.getData().getInt("callIndex")+":onhold:"+message.getData().getBoolean("onholdInfo"));

        } else {
            L.w("did not find any message proxy to handle:" + message.what);
        }
    }

    /**
     * Reads the call info, call index and the isSvcOrHard flag (false when absent) from the bundle
     * and opens the call screen.
     */
    private void handleIncomingCall(Message message) {
        CallInfo callInfo = (CallInfo)message.getData().getSerializable("callInfo");
        int callIndex = message.getData().getInt("callIndex");
        boolean isSvcOrHard = message.getData().getBoolean("isSvcOrHard", false);
        L.i("handleIncommingCall: getCallerNumber:"+callInfo.getCallerNumber());
        showCallActivity(callIndex, callInfo, isSvcOrHard);
    }

    private void showCallActivity(int callIndex, CallInfo callInfo, boolean isSvcOrHard) {
        try {
            UserProfile userProfile = null;
            UserDevice userDevice = null;
            RemoteUri remoteUri;
            remoteUri = new RemoteUri(callInfo.getRemoteURI());
            // A soft remote is described as a user profile, any other device type as a device
            // record; in both cases the uri value is converted to the id with -1 as the default.
            if (remoteUri.getRemoteType() == DeviceType.SOFT) {
                userProfile = new UserProfile();
                userProfile.setId(CommonUtils2.toLongOrDefault(remoteUri.getUriValue(), -1L));
                userProfile.setDisplayName(callInfo.getRemoteName());
                userProfile.setCellPhone(callInfo.getCallerNumber());

            } else {
                userDevice = new UserDevice();
                userDevice.setDeviceType(remoteUri.getRemoteType());
                userDevice.setId(CommonUtils2.toLongOrDefault(remoteUri.getUriValue(), -1L));
                userDevice.setDisplayName(callInfo.getRemoteName());
                userDevice.setNemoNumber(callInfo.getCallerNumber());
            }

            CallMode oldMode = callInfo.getCallMode();
            // A missing or content-only mode is passed on as an audio-video call, so the screen
            // never opens in content-only mode.
            if(oldMode == null || oldMode == CallMode.CallMode_ContentOnly) {
                oldMode = CallMode.CallMode_AudioVideo;
            }

            boolean isBackGround = !isAppForeground();

            Intent intent = new Intent(context, CallActivity.class);
            CallIntent.putExtra(
                    intent,
                    IntentActions.Call.INCOMING,
                    userProfile,
                    userDevice,
                    callInfo.getPeerType(),
                    oldMode,
                    remoteUri.getUri(),
                    "",
                    "app_contact");
            // Android requires this flag when an activity is started from a context that is not
            // itself an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("callIndex", callIndex);
            // Tells the call screen whether this app's task was behind another app when the call
            // arrived.
            intent.putExtra("callFromBg", isBackGround);
            intent.putExtra("isSvcOrHard", isSvcOrHard);
            intent.putExtra("remoteName", callInfo.getRemoteName());
            intent.putExtra("virtualConferenceName", callInfo.getRemoteName());
            intent.putExtra("caller_number", callInfo.getCallerNumber());
            intent.putExtra("group_vc", callInfo.getGroupvc());
            L.i(String.format("MainTabActivity -> showCallActivity will start activity, intent.action: %s", intent.getAction()));
            context.startActivity(intent);
        } catch (Exception e) {
            L.e("MainTabActivity -> showCallActivity exception", e);
        }
    }


    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
    }

    @Override
    public void destroy() {

    }

    private void showNotifications(Object object) {
        // The message object is expected to be a list of notification-bar entries; a null or empty
        // list posts nothing.
        List<ToNotificationBar> toNotificationBars = (List) object;
        if (toNotificationBars != null && toNotificationBars.size() > 0) {
            for (ToNotificationBar bar : toNotificationBars) {
                // On Xiaomi devices notifications are only shown for these model prefixes
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    // Exceptions in this branch, including those from showNotification, are
                    // ignored and the loop moves on to the next entry.
                    try {

                        if (Build.MODEL.startsWith("201") || Build.MODEL.startsWith("HM 1")) {
                            showNotification(bar);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    showNotification(bar);
                }
            }
        }
    }

    private void showNotification(ToNotificationBar bean) {
        // A counter seeded from the current time, truncated to int, is used as the notification id,
        // so each bar adds a new notification instead of replacing an earlier one.
        SysNotificationBuilder.build(
                context,
                context.getString(R.string.app_name),
                bean.getContent(),
                0,
                false,
                notificationId++,
                R.drawable.ic_launcher,
                R.raw.notification,
                bean.getHandlerActivity()
        );
    }

    /**
     * Does the notification work for messages that onMessage copies onto it, passing the owning
     * module into each callback.
     */
    static class CallMessageHandler extends SafeHandler<ActivityProxyModule> {

        public CallMessageHandler(ActivityProxyModule owner) {
            super(owner);
        }

        @Override
        public void handleMessage(ActivityProxyModule owner, Message msg) {
            dispatchMessage(owner, msg);

        }

        public void dispatchMessage(ActivityProxyModule owner,
                                    Message msg) {
            switch (msg.what) {
                case Msg.Business.BS_REAL_TO_NOTIFICATION_BAR:
                    owner.showNotifications(msg.obj);
                    break;
            }
        }
    }
}
