/*
 * Validates password strings against length and character rules, and checks whether a given
 * activity class is at the top of the most recent running task.
 */
package com.valvirex.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class CheckUtil {
    // 字母和数字至少匹配一个，8到16位
    final static String RULES_PASSWORD = "^(?![^a-zA-Z]+$)(?!\\D+$).{8,16}$";

    /**
     * After trimming, the regex rejects input made only of non-letters or only of non-digits and
     * requires 8 to 16 characters, so "abc12345" passes, "abcdefgh" and "12345678" fail, and "
     * abc1234 " fails with 7 characters.
     */
    public static boolean checkPwd(String pwd) {
        if (pwd == null) {
            return false;
        }
        return pwd.trim().matches(RULES_PASSWORD);
    }

    /**
     * Accepts any content whose length is 6 to 16 inclusive; unlike checkPwd it neither trims nor
     * requires letters or digits.
     */
    public static boolean checkPassword(final CharSequence password) {
        if (isEmpty(password)) {
            return false;
        }
        if (password.length() >= 6 && password.length() <= 16) {
            return true;
        }
        return false;
    }

    public static boolean checkPassword(final String password) {
        if (isEmpty(password)) {
            return false;
        }
        if (password.length() >= 6 && password.length() <= 16) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }



    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and the match uses the fully qualified class name of its
        // top activity.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

}
