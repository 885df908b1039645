/*
 * Sends usage-statistics events to a reporting endpoint as JSON. Each report method fills a typed
 * payload, wraps it in a CollectionReport under a collection name, serializes it, and posts it
 * through CustomRestAccessor to the URL from UrlManager. The post is tagged
 * Msg.Business.BS_REPORT_EVENT so that the response arrives on the stored ThreadedHandler.
 * initEventReportManager stores that handler and must run before any report, otherwise null is
 * passed in its place. Most payloads get their device and app details from fillBasicInformation,
 * while the share event builds its own smaller set.
 */
package com.valvirex.android.business;

import android.content.Context;
import android.log.L;
import android.os.Build;
import android.os.PowerManager;
import android.utils.DeviceInfo;
import android.utils.ThreadedHandler;
import android.utils.VersionUtil;

import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.business.po.report.AppStatusReport;
import com.valvirex.android.business.po.report.BaseContent;
import com.valvirex.android.business.po.report.CmrShareReport;
import com.valvirex.android.business.po.report.CollectionReport;
import com.valvirex.android.business.po.report.OperationActivityReport;
import com.valvirex.android.business.po.report.PromotionReport;
import com.valvirex.android.business.po.report.ShareReport;
import com.valvirex.android.business.po.report.UpgradeReport;
import com.valvirex.android.business.po.report.VerficationCodeReport;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import okhttp3.RequestBody;

public class EventReportManager {
    public String TAG = "EventReportManager";
    /**
     * Supplies the app version code, the package name and the power service.
     */
    private Context mContext;
    private ThreadedHandler threadedHandler;

    public EventReportManager(Context context) {
        mContext = context;
    }

    /**
     * Until this is called, threadedHandler is null and every post passes null as its handler.
     */
    public void initEventReportManager(ThreadedHandler threadedHandler) {
        this.threadedHandler = threadedHandler;
    }

    /**
     * 营销活动推广事件上报
     */
    public void reportPromotion(String type, long deviceId, long userId, String msgId) {
        PromotionReport promotionReport = new PromotionReport();
        promotionReport.setType(type);
        promotionReport.setDeviceid(deviceId);
        promotionReport.setUserid(userId);
        promotionReport.setMsgid(msgId);
        // Promotion and operation-activity events share the system_notice_statistics collection
        // and differ by the biztype that the operation variant adds.
        reportEvent("system_notice_statistics", promotionReport);
    }

    /**
     * 营运活动推广事件上报
     */
    public void reportOperationActivity(String biztype, String type, long deviceId, long userId, String msgId) {
        OperationActivityReport operationActivityReport = new OperationActivityReport();
        operationActivityReport.setBiztype(biztype);
        operationActivityReport.setType(type);
        operationActivityReport.setDeviceid(deviceId);
        operationActivityReport.setUserid(userId);
        operationActivityReport.setMsgid(msgId);
        reportEvent("system_notice_statistics", operationActivityReport);
    }

    /**
     * 升级提示事件上报
     *
     * @param type     动作类型
     * @param deviceId 设备的id
     * @param userId   用户id
     */
    public void reportUpgradeEvent(String type, long deviceId, long userId) {
        UpgradeReport upgradeReport = new UpgradeReport();
        upgradeReport.setType(type);
        upgradeReport.setDeviceid(deviceId);
        upgradeReport.setUserid(userId);
        reportEvent("system_upgrade_statistics", upgradeReport);
    }

    /**
     * 验证码统计
     *
     * @param promotedWay 获取验证码的方式
     * @param action      动作类型
     */
    public void reportVerificationCodeEvent(String biztype, String promotedWay, String action, String phoneNumber) {
        VerficationCodeReport verificationCodeReport = new VerficationCodeReport();
        verificationCodeReport.setBiztype(biztype);
        verificationCodeReport.setAction(action);
        verificationCodeReport.setPhonenumber(phoneNumber);
        verificationCodeReport.setPromotedway(promotedWay);
        reportEvent("verification_code_statistics", verificationCodeReport);
    }

    /**
     * app status will be reported
     */
    public void reportAppStatus(String status, long deviceId, long userId) {
        AppStatusReport appStatusReport = new AppStatusReport();
        appStatusReport.setStatus(status);
        appStatusReport.setDeviceid(deviceId);
        appStatusReport.setUserid(userId);
        reportEvent("app_status_statistics", appStatusReport);
    }

    /**
     * CMR分享统计
     */
    public void reportCmrShare(String shareWay, String shareId, long deviceId, long userId) {
        CmrShareReport cmrShareReport = new CmrShareReport(shareWay, shareId, deviceId, userId);
        reportEvent("app_cloud_meeting_room_sharing", cmrShareReport);
    }

    /**
     * 分享事件埋点
     */
    public void reportShareEvent(String type_share, long deviceId, long uid, String shareUrl) {
        // Unlike the other reports, this one skips fillBasicInformation. It sets version "1"
        // instead of "1.0" and reads manufacturer, model and OS release straight from Build. It
        // sets no API level, IMEI, resolution, serial or battery-optimization value, and it logs
        // the JSON before posting.
        ShareReport.Detail detail = new ShareReport.Detail();
        detail.setShare_type(type_share);
        detail.setShare_url(shareUrl);

        ShareReport reportModel = new ShareReport();
        reportModel.setDetail(detail);
        reportModel.setDeviceid(deviceId);
        reportModel.setUid(uid);
        reportModel.setVersion("1");
        reportModel.setTimestamp(System.currentTimeMillis());
        reportModel.setClient_version_code(VersionUtil.getVersionCode(mContext));
        reportModel.setMf(Build.MANUFACTURER);
        reportModel.setModel(Build.MODEL);
        reportModel.setOsversion(Build.VERSION.RELEASE);
        CollectionReport collectionReport = new CollectionReport();
        collectionReport.setCollection("share_activity");
        collectionReport.setContent(reportModel);

        String reportLog = JsonUtils.toJson(collectionReport);
        L.d(reportLog);
        reportEvent(threadedHandler, reportLog);
    }

    /**
     * Every typed event passes through here: the shared fields are filled first, then the payload
     * is wrapped under the collection name and serialized.
     */
    private void reportEvent(String collection, BaseContent baseContent) {
        fillBasicInformation(baseContent);
        CollectionReport report = new CollectionReport();
        report.setCollection(collection);
        report.setContent(baseContent);
        String json = JsonUtils.toJson(report);
        reportEvent(threadedHandler, json);
    }

    /**
     * Public so that already-serialized JSON can be posted directly; reportInfo becomes the
     * request body unchanged. The handler argument, not the stored field, decides where the
     * response goes.
     */
    public void reportEvent(ThreadedHandler threadedHandler, String reportInfo) {
        L.i(TAG, "bindDeviceByCode, reportInfo:" + reportInfo);
        String url = UrlManager.getInstance().getEventReportUrl();
        RequestBody body = RequestBodies.toRequestBody(reportInfo);
        CustomRestAccessor.getInstance().postForResult(threadedHandler, url, body, Msg.Business.BS_REPORT_EVENT, null, null);
    }

    /**
     * Fills the fields shared by the typed reports from DeviceInfo. The resolution is width and
     * height joined by an asterisk, so a width of 1080 and a height of 1920 become "1080*1920".
     */
    private void fillBasicInformation(BaseContent reportModel) {
        DeviceInfo.DeviceData data = DeviceInfo.getInfo();
        reportModel.setVersion("1.0");
        reportModel.setTimestamp(System.currentTimeMillis());
        reportModel.setClient_version_code(VersionUtil.getVersionCode(mContext));
        reportModel.setMf(data.getManufacturer());
        reportModel.setModel(data.getModel());
        reportModel.setOsversion(data.getRelease());
        reportModel.setOsapi(data.getSdkInt());
        reportModel.setImei(data.getDeviceId());
        reportModel.setRl(data.getWidth2() + "*" + data.getHeight2());
        reportModel.setSn(data.getSimSerial());

        // isIgnoringBatteryOptimizations exists only from API 23 (M), so older systems report NA.
        // From 23 on, the value is YES when the app is exempt from battery optimization, otherwise
        // NO.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reportModel.setAndroid6PowerWLST("NA");
        } else {
            PowerManager pm = (PowerManager) (mContext.getSystemService(Context.POWER_SERVICE));
            boolean ignoringOptimizations = pm.isIgnoringBatteryOptimizations(mContext.getPackageName());
            if (ignoringOptimizations) {
                reportModel.setAndroid6PowerWLST("YES");
            } else {
                reportModel.setAndroid6PowerWLST("NO");
            }
        }
    }
}
