package android.log;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: each line goes to logcat under its tag and, once setLogImpl has been called, to
 * the log implementation as "tag: message".
 */
public final class L {
    private static final String TAG = "NEMO_UI";
    private static ISdkLog logImpl;

    private L() {
    }

    public static void setLogImpl(Context context, ISdkLog impl) {
        logImpl = impl;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        forward(LogLevel.LogLevel_Debug, tag, msg, null);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
        forward(LogLevel.LogLevel_Info, tag, msg, tr);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String msg, Throwable tr) {
        w(TAG, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
        forward(LogLevel.LogLevel_Warning, tag, msg, tr);
    }

    public static void e(String msg) {
        e(TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        e(TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        forward(LogLevel.LogLevel_Error, tag, msg, tr);
    }

    private static void forward(LogLevel level, String tag, String msg, Throwable tr) {
        ISdkLog impl = logImpl;
        if (impl != null) {
            impl.log(level, tag + ": " + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)));
        }
    }
}
