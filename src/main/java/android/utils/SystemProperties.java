/*
 * Reads Android system properties through reflection on android.os.SystemProperties. Typed helpers
 * fall back to defaults, and a last helper looks up the foreground task id.
 */
package android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public class SystemProperties {

    private SystemProperties(){

    }

    public static String get(String key) {
        try {
            // The class is loaded by name because it is not in the public SDK; any failure here or
            // in invoke makes get return null.
            Class<?> SystemProperties = SystemProperties.class.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            Object result = get.invoke(null, key);
            return (result == null) ? null : result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getInt(String key,int defValue) {
        String value = get(key);
        // A missing or empty property gives the default, and so does a non-numeric value such as
        // "abc".
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String getString(String property, String defaultValue) {
        String value = get(property);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }


    public static int getActFort(Context mContext) {
        ActivityManager mActivityManager;
        ActivityManager.RunningTaskInfo mRunningTask;
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList;
        int act = 0;
        try {
            mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for one task, the most recent; the result is 0 when the list is empty or the
            // call throws.
            runningTaskInfoList = mActivityManager.getRunningTasks(1);
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
                mRunningTask = runningTaskInfoList.get(0);
                act = mRunningTask.id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return act;
    }

}
