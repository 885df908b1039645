/*
 * Starts in the foreground with notification id 19, the same id NemoAppService uses, then stops
 * itself at once. onDestroy removes that notification with stopForeground(true).
 */
package com.valvirex.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.log.L;
import android.os.IBinder;

import com.valvirex.android.R;
import com.valvirex.android.activity.MainActivity;

public class NemoHiddenNotificationService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        L.i("HiddenService", "start service");
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; the request code and the flags are both 0.
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, 0, intent, 0);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle("title").setContentText("content")
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("会议通");
        startForeground(19, builder.build());
        // Calling stopSelf right after startForeground leads on to onDestroy, which takes the
        // notification down again.
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.i("HiddenService", "remove notification");
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only by being started.
        return null;
    }
}
