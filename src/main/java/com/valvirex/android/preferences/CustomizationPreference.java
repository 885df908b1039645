/*
 * Reads feature switches and branding values stored entirely as strings in the
 * "customizationstate" preferences file, shared through one lazily created instance. Values arrive
 * through putValue under any key, and the typed getters read fixed keys, turning switch strings
 * into booleans and returning "" for missing branding text. getAllSettings and clearSettings act
 * on the whole file at once.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirex.android.activity.MobileApplication;

import java.util.Map;

/**
 * 存储客户化所有的key/value数据
 */
public class CustomizationPreference {

    private static class CustomizationHolder {
        /**
         * Created on the first getInstance call, which is also when the preferences field below
         * calls MobileApplication.getAppContext(), so that context must be ready by then.
         */
        private final static CustomizationPreference instance = new CustomizationPreference();
    }

    public static CustomizationPreference getInstance(){
        return CustomizationHolder.instance;
    }

    private CustomizationPreference() {
    }

    /**
     * prefsName is a compile-time constant, so using it here before its declaration still reads
     * "customizationstate".
     */
    private SharedPreferences prefs = MobileApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE) ;

    private static final String prefsName = "customizationstate";

    // 是否显示人脸识别
    private static final String showFaceDetectKey = "showFaceDetect";
    // 是否允许修改密码
    private static final String enableChangePasswordKey = "enableChangePassword";
    // 是否允许修改邮箱
    private static final String enableChangeMailKey = "enableChangeMail";
    // 是否允许修改用户名
    private static final String enableChangeNameKey = "enableChangeName";
    // 是否显示密码
    private static final String showPasswordKey = "showPassword";
    // 是否显示邮箱
    private static final String showMailboxKey = "showMailbox";
    // 是否显示用户名
    private static final String showUserNameKey = "showUserName";
    // 是否显示通话中录制
    private static final String showRecordInCallKey = "showRecordInCall";
    // 是否显示通话邀请
    private static final String showInviteCallKey = "showInviteCall";
    // 是否显示会议界面白板
    private static final String showWhiteboardKey = "showWhiteboard";
    // 是否显示图片分享
    private static final String showImageShareKey = "showImageShare";
    // 是否显示设备主持会议
    private static final String showHostMeetingKey = "showHostMeeting";
    // 是否显示会议邀请
    private static final String showInviteMeetingKey = "showInviteMeeting";
    // 是否允许创建会议
    private static final String enableCreateMeetingKey = "enableCreateMeeting";
    // 是否允许创建直播
    private static final String enableCreateLiveKey = "enableCreateLive";
    // 是否设置面部信息
    private static final String enableSetFaceInfoKey = "enableSetFaceInfo";
    // 企业名称
    private static final String enterpriseNameKey = "customizedEnterpriseName";
    // 手机端企业logo
    private static final String enterpriseLogoKey = "customizedEnterpriseLogo4App";

    /**
     * 获取人脸识别开关配置
     * @return
     */
    public boolean isFaceDetectShown() {
        // A switch is on only when the stored text equals "true" in any case: "TRUE" gives true,
        // while "1", "yes" or a missing key give false. Every boolean getter below follows this
        // rule, and a non-string value under the key would make getString throw
        // ClassCastException.
        return Boolean.valueOf(prefs.getString(showFaceDetectKey,"false").toLowerCase());
    }

    /**
     * 获取修改密码开关配置
     * @return
     */
    public boolean isChangePasswordEnabled() {
        return Boolean.valueOf(prefs.getString(enableChangePasswordKey,"false").toLowerCase());
    }

    /**
     * 获取修改邮箱开关配置
     * @return
     */
    public boolean isChangeMailEnabled() {
        return Boolean.valueOf(prefs.getString(enableChangeMailKey,"false").toLowerCase());
    }

    /**
     * 获取修改用户名开关配置
     * @return
     */
    public boolean isChangeNameEnabled() {
        return Boolean.valueOf(prefs.getString(enableChangeNameKey,"false").toLowerCase());
    }

    /**
     * 获取密码显示开关配置
     * @return
     */
    public boolean isPasswordShown() {
        return Boolean.valueOf(prefs.getString(showPasswordKey,"false").toLowerCase());
    }


    /**
     * 获取邮箱显示开关配置
     * @return
     */
    public boolean isMailboxShown() {
        return Boolean.valueOf(prefs.getString(showMailboxKey,"false").toLowerCase());
    }

    /**
     * 获取用户名显示开关配置
     * @return
     */
    public boolean isUserNameShown() {
        return Boolean.valueOf(prefs.getString(showUserNameKey,"false").toLowerCase());
    }

    /**
     * 获取call录像显示开关配置
     * @return
     */
    public boolean isRecordInCallShown() {
        return Boolean.valueOf(prefs.getString(showRecordInCallKey,"false").toLowerCase());
    }

    /**
     * 获取call邀请显示开关配置
     * @return
     */
    public boolean isInviteCallShown() {
        return Boolean.valueOf(prefs.getString(showInviteCallKey,"false").toLowerCase());
    }

    /**
     * 获取会议界面白板显示开关配置
     * @return
     */
    public boolean isWhiteboardShown() {
        return Boolean.valueOf(prefs.getString(showWhiteboardKey,"false").toLowerCase());
    }

    /**
     * 获取会议界面图片分享显示开关配置
     * @return
     */
    public boolean isImageShareShown() {
        return Boolean.valueOf(prefs.getString(showImageShareKey,"false").toLowerCase());
    }

    /**
     * 获取设备主持会议显示开关配置
     * @return
     */
    public boolean isHostMeetingShown() {
        return Boolean.valueOf(prefs.getString(showHostMeetingKey,"false").toLowerCase());
    }

    /**
     * 获取会议创建开关配置
     * @return
     */
    public boolean isCreateMeetingEnabled() {
        return Boolean.valueOf(prefs.getString(enableCreateMeetingKey,"false").toLowerCase());
    }

    /**
     * 获取直播创建开关配置
     * @return
     */
    public boolean isCreateLiveEnabled() {
        return Boolean.valueOf(prefs.getString(enableCreateLiveKey,"false").toLowerCase());
    }

    /**
     * 获取邀请开关配置
     * @return
     */
    public boolean isInviteMeetingShown() {
        return Boolean.valueOf(prefs.getString(showInviteMeetingKey,"false").toLowerCase());
    }

    /**
     * 获取人脸信息录入开关配置
     * @return
     */
    public boolean isSetFaceInfoEnabled() {
        return Boolean.valueOf(prefs.getString(enableSetFaceInfoKey,"false").toLowerCase());
    }

    /**
     * 获取手机端企业logo
     * @return
     */
    public String getEnterpriseLogo() {
        // The stored text is returned as is; "" means nothing was stored or an empty value was
        // stored.
        return prefs.getString(enterpriseLogoKey,"");
    }

    /**
     * 获取企业名称
     * @return
     */
    public String getEnterpriseName() {
        return prefs.getString(enterpriseNameKey,"");
    }

    /**
     * 更新或者添加数据
     * @param key 键值
     * @param value 值
     */
    public void putValue(String key, String value) {
        // Any key is accepted, so a switch takes effect only if the key matches one of the
        // constants above exactly, for example "showWhiteboard" with value "true". The write is
        // applied asynchronously.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * 获取配置表中所有设置项
     * @return Map类型的配置属性值
     */
    public Map<String, ?> getAllSettings() {
        // The map holds every key in the file, including keys that none of the getters read.
        return prefs.getAll();
    }

    /**
     * 清空用户配置
     */
    public void clearSettings() {
        // apply updates memory at once and writes to disk later, so reads right after this return
        // defaults: every switch reads false and the branding text reads "".
        prefs.edit().clear().apply();
    }
}
