/*
 * Shows toasts with centred white text on a rounded background, and posts a heads-up notification
 * that removes itself. showToast restyles the toast's view when the platform still supplies one,
 * then shows it; the resource overload resolves the string first. popToastDialog posts
 * notification id 1 with a full-screen intent to MainActivity, and a Timer cancels it 20 seconds
 * later.
 */
package com.valvirex.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        View toastView = toast.getView();
        // From Android 11 (target 30) a text toast has no view of its own: the system draws it.
        if (toastView != null) {
            toastView.setBackgroundResource(R.drawable.round_corner_toast);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // android.R.id.message is the text view inside the platform's default toast layout.
            TextView tv = (TextView) toast.getView()
                    .findViewById(android.R.id.message);
            tv.setTextColor(Color.WHITE);
            // setTextSize(float) takes scaled pixels, so 12 means 12 sp.
            tv.setTextSize(12);
        }
        //显示信息
        toast.show();
        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast(toast);
        }
    }

    public static void showToast(Context context, @StringRes int resId, int duration) {
        // The id is resolved with the context's resources, so it must name a string resource.
        showToast(context, context.getString(resId), duration);
    }

    public static void popToastDialog(final Context context) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 21 a toast is shown as well, but the notification below is still posted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Toast toast = Toast.makeText(context, "此类通知在Android 5.0以上版本才会有横幅有效！", Toast.LENGTH_SHORT);
            toast.show();
            if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                VdsAgent.showToast(toast);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("横幅通知");
        builder.setContentText("请在设置通知管理中开启消息横幅提醒权限");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        Intent intent = new Intent(context, MainActivity.class);
        // With request code 1, a later call with an equal intent gets the existing PendingIntent
        // back.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, 0);
        builder.setContentIntent(contentIntent);
        // A full-screen intent with highPriority true makes the notification appear as a heads-up
        // banner while the device is in use.
        builder.setFullScreenIntent(contentIntent, true);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        // The id is fixed at 1, so each call replaces the previous notification instead of adding
        // another; the cancel task below uses the same id.
        manager.notify(1, notification);

        // Start a task to cancel this notification after awhile
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                L.i("start the cancel task....");
                manager.cancel(1);
                // Cancelling the Timer after this single run ends its background thread.
                timer.cancel();
            }
        };
        // 20000 ms is 20 seconds; the task runs on the Timer's thread, not the main thread.
        timer.schedule(task, 20000);
    }


}
