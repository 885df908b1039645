package android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.util.logging.Logger;

/**
 * Restarts the app after a crash: schedules its launcher screen and ends the process. init must
 * run at start.
 */
public class RestartHandler {

    private static final Logger LOGGER = Logger.getLogger(RestartHandler.class.getName());
    private static final long RESTART_DELAY_MS = 2000;

    private static Context appContext;

    private RestartHandler() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void restart() {
        if (appContext == null) {
            LOGGER.warning("restart before init, nothing to restart");
            return;
        }
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pending = PendingIntent.getActivity(appContext, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            alarm.set(AlarmManager.RTC, System.currentTimeMillis() + RESTART_DELAY_MS, pending);
        }
        LOGGER.info("restart scheduled, killing process");
        Process.killProcess(Process.myPid());
    }
}
