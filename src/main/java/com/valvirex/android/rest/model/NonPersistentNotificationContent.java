/*
 * Holds the subType code of a notification that is not stored, with named int constants for the
 * known codes.
 */
package com.valvirex.android.rest.model;

public class NonPersistentNotificationContent {

    /**
     * 通话通知
     */
    public static final int CALL_NOTIFICATION = 1;
    /**
     * 上传日志通知
     */
    public static final int UPLOAD_LOG_NOTIFICATION = 2;
    /**
     * 陪伴通知
     */
    public static final int PEIBAN_NOTIFICATION = 10;
    /**
     * 系统消息通知
     */
    public static final int SYSTEMTOUSER_NOTIFICATION = 15;
    /**
     * 修改Nemo配置
     */
    public static final int CHANGE_NEMO_CONFIG = 16;

    /**
     * 运营活动
     */
    public static final int OPERATION_ACTIVITY = 19;
    /**
     * 预约会议提醒
     */
    public static final int SCHEDULED_MEETING_REMINDER = 26;

    /**
     * 会议弹幕.
     */
    public static final int MEETING_DANMAKU = 35;

    /**
     * 强制挂断.
     */
    public static final int FORCE_HANDDOWN = 36;

    /**
     * 离开企业
     */
    public static final int LEAVE_ENTERPRISE = 37;
    /**
     * 1 通话通知, 2 上传日志通知, 10 陪伴通知, 15 系统消息 16 修改nemo配置
     */
    private int subType;

    /**
     * Returns 0 if the value was never set, and 0 matches none of the constants; the known codes
     * are 1, 2, 10, 15, 16, 19, 26, 35, 36 and 37, with gaps between them.
     */
    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
