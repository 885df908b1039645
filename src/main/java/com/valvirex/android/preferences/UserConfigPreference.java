/*
 * Holds per-user settings as strings in the "UserConfig" preferences file through one lazily
 * created instance, with a typed accessor for the face image URL and generic put, read-all and
 * clear operations.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

import java.util.Map;

public class UserConfigPreference {

    private static class UserConfigHolder {
        private final static UserConfigPreference instance = new UserConfigPreference();
    }

    public static UserConfigPreference getInstance(){
        return UserConfigHolder.instance;
    }

    private UserConfigPreference() {
    }

    /**
     * Runs when the holder first creates the instance, so MobileApplication.getAppContext() must
     * return a context before the first getInstance call.
     */
    private SharedPreferences prefs = MobileApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE) ;

    private static final String prefsName = "UserConfig";

    private static final String faceImageUrlKey = "faceImageUrl";

    /**
     * 获取人脸key值
     * @return
     */
    public String getFaceImageUrl() {
        return prefs.getString(faceImageUrlKey,"");
    }

    /**
     * 设置人脸key值
     */
    public void setFaceImageUrl(String key) {
        prefs.edit().putString(faceImageUrlKey, key).apply();
    }

    /**
     * 更新或者添加数据
     * @param key 键值
     * @param value 值
     */
    public void putValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * 获取配置表中所有设置项
     * @return Map类型的配置属性值
     */
    public Map<String, ?> getAllSettings() {
        return prefs.getAll();
    }

    /**
     * 清空用户配置
     */
    public void clearSettings() {
        // Clearing also removes the face image URL, which then reads as "".
        prefs.edit().clear().apply();
    }
}
