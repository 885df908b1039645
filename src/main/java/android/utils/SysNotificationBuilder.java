/*
 * Posts a system notification. build fixes the time, removes sound and default lights in silent
 * mode and chooses a PendingIntent. execute then posts the result of getBuilder through the
 * NotificationManager under the caller's id.
 */
package android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class SysNotificationBuilder {
    /**
     * 构造一个系统通知框
     * 
     * @param context
     * @param title
     * @param ticker
     * @param when
     * @param isSilence
     * @param id
     * @param iconId
     * @param soundRawId
     * @param intentAction
     */
    public static void build(Context context, String title, String ticker, long when, boolean isSilence,
            int id, int iconId, int soundRawId, String intentAction) {
        PendingIntent intent;
        // A zero or negative timestamp is replaced by the current time.
        if(when<=0){
            when = System.currentTimeMillis();
        }
        // 非静音模式
        int defaults = Notification.DEFAULT_LIGHTS;
        // Silent mode clears the default lights and the custom sound, because getBuilder sets a
        // sound only for an id above zero.
        if (isSilence) {
            defaults = 0;
            soundRawId = 0;
        }
        // 点击执行的intent
        if (CommonUtils2.isBlank(intentAction)) {
            intent = getIntent(context);
        } else {
            intent = getIntent(context, intentAction);
        }
        execute(context, title, ticker, when, defaults, id, soundRawId, iconId, intent);
    }

    /**
     * 执行通知
     * 
     * @param context
     * @param title
     * @param ticker
     * @param when
     * @param defaults
     * @param id
     * @param soundRawId
     * @param iconId
     * @param intent
     */
    private static void execute(Context context, String title, String ticker, long when, int defaults, int id,
            int soundRawId, int iconId, PendingIntent intent) {

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id that is already shown replaces that notification instead of
        // adding a second one.
        manager.notify(id, getBuilder(context, title, ticker, when, defaults, soundRawId, iconId, intent).getNotification());

    }

    private static Notification.Builder getBuilder(Context context, String title, String ticker, long when,
            int defaults, int soundRawId, int iconId, PendingIntent intent) {
       
        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(ticker);
        builder.setDefaults(defaults);
        // The sound is addressed as an android.resource URI built from the package name and the
        // raw resource id.
        if (soundRawId > 0) {
            builder.setSound(Uri
                    .parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundRawId));
        }
        // Auto cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(ticker);
        builder.setContentIntent(intent);
        // The small icon is set only for a positive id.
        if (iconId > 0) {
            builder.setSmallIcon(iconId);
        }
        builder.setWhen(when);
        return builder;
    }

    /**
     * 得到默认的本Activity执行Intent
     * 
     * @param context
     * @return
     */
    private static PendingIntent getIntent(Context context) {
        // Targets the class of the passed context, so it reopens that activity when the context is
        // one.
        Intent intent = new Intent(context, context.getClass());
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A random request code from a UUID hash almost always gives each PendingIntent its own
        // identity, so FLAG_UPDATE_CURRENT does not rewrite the intent of an earlier notification.
        return PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * 得到指定的Intent,发送intent
     * 
     * @param context
     * @return
     */
    private static PendingIntent getIntent(Context context, String intentAction) {
        Intent intent = new Intent(intentAction);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
