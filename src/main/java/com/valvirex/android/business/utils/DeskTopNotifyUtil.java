package com.valvirex.android.business.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.log.L;

import com.valvirex.android.R;
import com.valvirex.android.utils.CommonDef;

import java.lang.reflect.Field;

/**
 * Shows the unread count on the launcher icon.
 */
public class DeskTopNotifyUtil {

    /**
     * Launchers that take the common badge broadcast read the count from it; a count of 0 clears
     * the badge.
     */
    public static void updateBadgeCount(Context context, int count) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launcher != null && launcher.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    /**
     * The Xiaomi launcher takes the count from a notification: it is posted with the content and
     * the count set on the notification's extraNotification, where the system has one.
     */
    public static void sendToXiaomiNotificationBar(Context context, String content, int count) {
        Intent intent = new Intent("intent.nemo.main.activity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setTicker(content)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class)
                    .invoke(extraNotification, count);
        } catch (Exception e) {
            L.i("DeskTopNotifyUtil", "no extraNotification: " + e);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(CommonDef.getNotificationId(), notification);
    }
}
