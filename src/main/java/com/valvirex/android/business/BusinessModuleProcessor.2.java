package com.valvirex.android.business;

import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.utils.CommonUtils2;
import android.utils.ThreadedHandler;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.DeviceManager;
import com.valvirex.android.account.InitManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.sign.SignParams;
import com.valvirex.shared.DeviceType;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.StringUtils;

// Routes handler message codes to the matching account, contact, device, meeting and service handlers.
public class BusinessModuleProcessor implements Handler.Callback , Messager{
    /**
     * The same handler is passed as the first argument to the InitManager, AccountRestApi,
     * ContactManager and MeetingManager calls that take one.
     */
    private ThreadedHandler mBusinessThread;
    private DatabaseAccessor mDBA;
    private AlbumUploadManager mAlbumUploadManager;
    private long lastLoginTime;
    private LoginParams loginParams;
    private EventReportManager eventReportManager;
    /**
     * 消息处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every incoming code is logged under "BMP" before dispatch, including codes that do
        // nothing.
        L.i("BMP", "BusinessModuleProcessor.handleMessage:" + msg.what);
        switch(msg.what){
            case 1000: {
                // The socket registration is sent on every 1000, before and regardless of the
                // config check below.
                sendWSRegMsg();
                long currentTime = System.currentTimeMillis();
                // Config is refreshed only when more than 60*1000 = 60000 ms separate now from
                // lastLoginTime and a security key is present. Math.abs lets a clock moved
                // backwards count as elapsed time too. While lastLoginTime is still 0, the gap is
                // the full epoch time, so the refresh runs.
                if(Math.abs(currentTime - lastLoginTime)>60*1000 && StringUtils.isNotEmpty(RestManager.getSecurityKey())){
                    getServerConfig(false, false);
                }
                break;
            }
            // 1001 is accepted and ignored, the same as any code that reaches default.
            case 1001:
                break;
            case 1002: {
                // 推送信息
                onBusinessNotification((String)msg.obj);
                break;
            }
            case 1003: {
                // 推送信息
                onRealNotification((String)msg.obj);
                // After a real notification the badge is refreshed before the socket message
                // handler runs.
                updateBadge();
                handleWebSocketMsg(msg);
                break;
            }
            case 1006: {
                // 被踢下线
                handleWebSocketKickedOut(msg);
                // The kick-out is handled first and the badge is updated after it.
                updateBadge();
                break;
            }
            case 1007:
                // 强制更新
                handleMustUpdate(msg);
                break;
            case 4040:
                handleSyncRecordingListResponse(msg);
                updateBadge();
                break;
            case 4041:
                handleSyncNemoKeyEventsResponse(msg);
                break;
            case 4044:
                handleSetFavorityResponse(msg);
                break;
            case 4045:
                handleDeleteRecordFileResponse(msg);
                break;
            case 4050:
                handleGenVodPublicUrl(msg);
                break;
            case 4051:
                handleRemoveVodPublicUrl(msg);
                break;
            case 4052:
                handleRemoveMetadataResp(msg);
                break;
            case 4053:
                handleUpdateFavoName(msg);
                break;
            case 4063:
                handleSyncContactResponse(msg);
                break;
            case 4064:
                // 搜索联系人
                handleQueryUserResponse(msg);
                break;
            case 4067:
                handleUpdateDisplayName(msg);
                break;
            case 4068:
                // 上传头像的结果
                handleUploadProfilePicture(msg);
                break;
            case 4069:
                handleSyncContactRequestedResponse(msg);
                updateBadge();
                break;
            case 4070:
                handleRemoveFriendResponse(msg);
                break;
            case 4074:
                handleSyncUserConfigResponse(msg);
                break;
            case 4075:
                handleSyncNemoRequestedResponse(msg);
                updateBadge();
                break;
            case 4076:
                handleUploadNemoAvatar(msg);
                break;
            case 4079:
                sendMessage2Activity(msg);
                break;
            case 4080:
                handleLoginResponse(msg);
                break;
            case 4089:
                handleAnonymousLoginResponse(msg);
                break;
            case 4090:
                sendMessage2Activity(msg);
                break;
            case 4091:
                onSocksProxyValidateCompleted(msg);
                break;
            case 4092:
                anonymousStartPush();
                break;
            case 4105:
                handleNemoNameChangedResq(msg);
                break;
            case 4106:
                handleUpdateUserDeviceConfig(msg);
                break;
            case 4108:
                handleExitCircleResp(msg);
                break;
            case 4109:
                handleAddNemoByNumberResp(msg);
                break;
            case 4110:
                handleAgreeAddNemoReqResp(msg);
                break;
            case 4111:
                handleAddOrBindNemoByCodeResp(msg);
                break;
            case 4112:
                handleQueryNemoNumberResp(msg);
                break;
            case 4202:
                handleDeleteAlbumFromNemoResponse(msg);
                break;
            case 4203:
                handleAlbumUploading(msg);
                break;
            case 4600:
                hanleGetCallUrlInfoResp(msg);
                break;
            case 4601:
                hanleCheckNumberPwd(msg);
                break;
            case 4602:
                handleSyncCMRVodResponse(msg);
                updateBadge();
                break;
            case 4603:
                handleDeleteCMRVodResponse(msg);
                break;
            case 4611:
                handleCmrShareUrl(msg);
                break;
            // 4612 shares the call-URL response handler with 4600.
            case 4612:
                hanleGetCallUrlInfoResp(msg);
                break;
            // These four codes, like 4079, 4090, 4906 and 5028, are forwarded to the activity
            // without any processing here.
            case 5002:
            case 5003:
            case 5004:
            case 5015:
                sendMessage2Activity(msg);
                break;
            case 5016:
                handleCustomizationData(msg);
                break;
            case 5026:
                // The 5026 request is sent back out under the same code with arg 200 and the same
                // object.
                sendMessage(5026, 200, msg.obj);
                break;
            case 5027:
                handlegetCopyLinkContent(msg);
                break;
            case 5028:
                sendMessage2Activity(msg);
                break;
            case 10001: {
                // The params are kept in the field before login starts, so the last attempted
                // LoginParams stay available afterwards. A non-LoginParams obj fails the cast
                // here, before login is called.
                loginParams = (LoginParams)msg.obj;
                InitManager.getInstance().login(mBusinessThread, msg.getData().getBoolean("autoLogin", false), (LoginParams)msg.obj);
                break;
            }
            case 10002:
                logout();
                //登出时刷新状态栏未读消息数
                updateBadge(0);
                break;
            case 10003: {
                sendActivationCode(msg);
                break;
            }
            case 10004: {
                RegisterParams registerParams = (RegisterParams) msg.obj;
                AccountRestApi.getInstance().register(mBusinessThread, registerParams);
                break;
            }
            case 10005:
                ContactManager.getInstance().queryUser(mBusinessThread, (String) msg.obj);
                break;
            // 添加好友 发送好友请求
            case 10006: {
                addFriend(msg);
                break;
            }
            case 10007:
                // 删除好友
                ContactManager.getInstance().removeFriend((Long) msg.obj);
                break;
            case 10008: {
                // 添加好友
                agreeFriendReq(msg);
                break;
            }
            case 10009: {
                // 清除未读的消息
                updateUnitedMsgs2ToHasRead();
                updateBadge();
                break;
            }
            case 10010: {
                String deviceSn = msg.getData().getString("deviceSn");
                // The value under "deviceType" is passed where mobileSn is expected.
                String mobileSn = msg.getData().getString("deviceType");
                long nemoId = msg.getData().getLong("deviceId");
                AccountRestApi.getInstance().requestDeviceInfo(mBusinessThread, nemoId, deviceSn,mobileSn);
                break;
            }
            case 10011: {
                // Unboxing the Long in msg.obj throws if the sender left obj null.
                long deviceId = (Long)msg.obj;
                AccountRestApi.getInstance().unbindDeviceById(mBusinessThread, deviceId);
                break;
            }
            case 10012: {
                AccountRestApi.getInstance().updateDisplayName((String)msg.obj);
                break;
            }
            case 10013: {
                changePassword(msg);
                break;
            }
            case 10014: {
                AccountRestApi.getInstance().uploadProfilePicture((byte[])msg.obj);
                break;
            }
            case 10015:
                updateUserKickedOutPrompt((String)msg.obj);
                break;
            case 10017:
                checkVerificationCode(msg);
                break;
            case 10018:
                clearNotifications();
                updateBadge();
                break;
            case 10019:
                sendAVCodeRestPWD(msg);
                break;
            case 10020:
                changePasswordReset(msg);
                break;
            case 10021: {
                long fileId = msg.getData().getLong("fileId");
                String displayName = msg.getData().getString("displayName");
                boolean openToCircle = msg.getData().getBoolean("openToCircle",false);
                long nemoId = msg.getData().getLong("nemoId");
                MeetingManager.getInstance().addFavorite(mBusinessThread,nemoId,fileId, displayName, openToCircle);
                break;
            }
            case 10023:
                // The Long is passed through without unboxing, so a null obj reaches
                // markEventPlayed.
                Long timestamp = (Long)msg.obj;
                markEventPlayed(timestamp);
                break;
            case 10024: {
                updateNemoCircle(msg);
                break;
            }
            case 10025: {
                long nemoId = msg.getData().getLong("nemoId");
                long metadataId = msg.getData().getLong("favoriteId");
                long attachmentId = msg.getData().getLong("fileId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteFavoriteFile(nemoId,metadataId,attachmentId,operatorId);
                break;
            }
            case 10026:
                addNemoCircleMember(msg);
                break;
            case 10027:
                deleteNemoCircleMember(msg);
                break;
            case 10028: {
                long fileId = msg.getData().getLong("vodFileId");
                long metadataId = msg.getData().getLong("favoriteId");
                long operatorId = msg.getData().getLong("operatorId");
                // Codes 10028 and 10030 make the same request and differ only in the last flag,
                // false here and true in 10030.
                MeetingManager.getInstance().requestGenVodPublicUrl(metadataId, fileId, operatorId,false);
                break;
            }
            case 10029: {
                long nemoId = msg.getData().getLong("nemoId");
                String nemoName = msg.getData().getString("nemoName");
                // 修改Nemo的名字
                AccountRestApi.getInstance().updateNemoName(mBusinessThread, nemoId, nemoName);
                break;
            }
            case 10030:{
                long metadataId = msg.getData().getLong("favoriteId");
                long attachmentId = msg.getData().getLong("vodFileId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().requestGenVodPublicUrl(metadataId, attachmentId, operatorId,true);
                break;
            }
            case 10031: {
                // The id is read from the "metadataId" key and passed on as the file id for
                // getFileUrl.
                long fileId = msg.getData().getLong("metadataId");
                MeetingManager.getInstance().getFileUrl(mBusinessThread,fileId);
                break;
            }
            case 10032: {
                long fileId = msg.getData().getLong("fileId");
                // Senders must put this id under "nemoId". It goes in as the second argument of
                // addFavoriteFile, next to the file id and the name.
                long metadataId = msg.getData().getLong("nemoId");
                String displayName = msg.getData().getString("displayName");
                MeetingManager.getInstance().addFavoriteFile(mBusinessThread,metadataId,fileId, displayName);
                break;
            }
            case 10033:
                AccountRestApi.getInstance().updateConfig((Config) msg.obj);
                break;
            case 10034: {
                long deviceId = msg.getData().getLong("deviceId");
                String deviceCode = msg.getData().getString("deviceCode");
                String deviceSn = msg.getData().getString("deviceSn");
                AccountRestApi.getInstance().bindDevice(mBusinessThread, deviceId, deviceSn, deviceCode);
                break;
            }
            case 10035: {
                inviteFriend(msg);
                break;
            }
            case 10036: {
                ContactManager.getInstance().syncFriendInvitations(mBusinessThread);
                break;
            }
            case 10037: {
                agreeInviteFriend(msg);
                break;
            }
            case 10038:
                getServerConfig(msg.getData().getBoolean("isFromLoginActivity", false),
                        msg.getData().getBoolean("need_init_bmp", false));
                break;
            case 10039:
                sendFeedback((String) msg.obj);
                break;
            case 10040: {
                Long id = (Long) msg.obj;
                // id.longValue() needs a non-null Long in msg.obj.
                AccountRestApi.getInstance().requestById(id.longValue());
                break;
            }
            case 10041: {
                long requesterId = msg.getData().getLong("requesterId");
                String nemoNumber = msg.getData().getString("nemoNumber");
                String requesterType = msg.getData().getString("requestType");
                CommunityRules[] communityRules = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountRestApi.getInstance().agreeAddNemoRequest(requesterId,nemoNumber,requesterType,communityRules);
                break;
            }
            case 10042: {
                String code = msg.getData().getString("code");
                String mobileSn = msg.getData().getString("mobileSn");
                long deviceId = msg.getData().getLong("deviceId");
                // isCheckVNemo defaults to false when absent.
                boolean isCheckVNemo = msg.getData().getBoolean("isCheckVNemo", false);
                AccountRestApi.getInstance().addOrBindNemoByCode(mBusinessThread,code,deviceId,mobileSn, isCheckVNemo);
                break;
            }
            case 10043: {
                String nemoNumber = msg.getData().getString("nemoNumber");
                // The "isFromDail" key becomes the resultWithNemoId flag, false when absent.
                boolean resultWithNemoId = msg.getData().getBoolean("isFromDail",false);
                AccountRestApi.getInstance().queryNemoByNumber(nemoNumber,resultWithNemoId);
                break;
            }
            case 10044: {
                long requesterId = msg.getData().getLong("requesterId");
                String requestMessage = msg.getData().getString("message");
                String nemoNumber = msg.getData().getString("nemoNumber");
                String requesterType = msg.getData().getString("requestType");
                CommunityRules[] communityRules = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountRestApi.getInstance().addNemoByNumber(requesterId,requestMessage,nemoNumber,requesterType,communityRules);
                break;
            }
            case 10046: {
                long nemoId = msg.getData().getLong("nemoId");
                String type = msg.getData().getString("memberType");
                // The "memberId" key feeds topicId, and "memberType" feeds the type string.
                long topicId = msg.getData().getLong("memberId");
                CommunityRules[] communityRules = (CommunityRules[]) msg.getData().getParcelableArray("rules");
                AccountRestApi.getInstance().requestOptPrivacy(nemoId, type,topicId,communityRules);

                break;
            }
            case 10047: {
                String msgId = msg.getData().getString("msgId");
                getDbAccessor().deleteNotificationById(msgId);
                break;
            }
            case 10048:
                // The parcelable can be null if the sender did not attach one. It is passed on as
                // it is.
                Notification msgNotification = (Notification) msg.getData().getParcelable("Notification");
                updateNotificationToHasFinished(msgNotification);
            break;
            case 10050: {
                long nemoId = msg.getData().getLong("nemoId");
                String[] filePaths = msg.getData().getStringArray("files");
                // The nemo id and the list of file paths go to the upload manager, which queues
                // them.
                mAlbumUploadManager.addNewUploadFile(nemoId,filePaths);
                break;
            }
            case 10051: {
                long nemoId = msg.getData().getLong("nemoId");
                String recordId = msg.getData().getString("recordId");
                long operatorId = msg.getData().getLong("operatorId");
                MeetingManager.getInstance().deleteAlbumFromNemo(nemoId,recordId,operatorId);
                break;
            }
            case 10052: {
                long id = msg.getData().getLong("Id");
                // The upload row is deleted before 4060 is sent, so anyone handling 4060 sees it
                // gone.
                mDBA.deleteUploadFile(id);
                sendMessage(4060,null);
                break;
            }
            case 10053: {
                long uploadId = msg.getData().getLong("uploadId");
                // Only the upload id is passed. The retry itself happens inside the upload
                // manager.
                mAlbumUploadManager.reUpload(uploadId);
                break;
            }
            case 10054: {
                UserDevice loginDevice = mDBA.getLoginDevice();
                long deviceId = loginDevice == null? 0 : loginDevice.getId();
                DeviceManager.getInstance().requestTmpKey(deviceId+"");
                break;
            }
            case 10055: {
                long fileId = msg.getData().getLong("fileId");
                AccountRestApi.getInstance().deleteHomelessVod(fileId);
                break;
            }
            case 10056: {
                mDBA.updatePromotion2HasRead();
                // Promotions are marked read before 4213 is sent.
                sendMessage(4213,null);

                break;
            }
            case 10057: {
                // The save-net flag is written into the provision before sendProvision, so the
                // provision sent carries the new value. A missing key reads as false.
                setSaveNetMode2Provision(msg.getData().getBoolean("isSaveNetModeOpen"));
                sendProvision();
                break;
            }
            case 10058: {
                // -1 is the fallback given for msg.obj. The same fileId value marks both the VOD
                // file and the album entry as read.
                long fileId = CommonUtils2.toLongOrDefault(msg.obj, -1);
                mDBA.updateVodFileReadStatus(fileId, true);
                mDBA.updateAlbumReadStatus(fileId,true);
                // arg1 from the request is echoed back with 4501 so the receiver can match the
                // reply.
                sendMessage(4501,msg.arg1,null);
                updateBadge();
                break;
            }
            case 10059: {
                updateBadge();
                break;
            }
            case 10060: {
                // This dereferences getLoginDevice() and getLoginUser() directly, so the report
                // needs both present. Cases 10063 and 10066 wrap the same lookups in try/catch, so
                // only they log and carry on without them.
                eventReportManager.reportPromotion(msg.getData().getString("type"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),msg.getData().getString("msgId"));
                break;
            }
            case 10061: {
                long deviceId = msg.getData().getLong("deviceId");
                sendPushNotificationToken(msg.getData().getString("token"),deviceId);
                break;
            }
            case 10062: {
                eventReportManager.reportShareEvent(msg.getData().getString("shareType"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),msg.getData().getString("shareUrl"));
                break;
            }
            case 10063: {
                // The try also covers the bundle reads, so any exception here is printed and the
                // message is dropped without a report.
                try {
                    String biztype = msg.getData().getString("biztype");
                    eventReportManager.reportOperationActivity(biztype,msg.getData().getString("type"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId(),msg.getData().getString("msgId"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case 10064:{
                String urlId = msg.getData().getString("UrlId");
                AccountRestApi.getInstance().fetchAdvertUrl(mBusinessThread,urlId);
                break;
            }
            case 10065:{
                sendMessage(4401,200,null);
                break;
            }
            case 10066:{
                String upgradeType = msg.getData().getString("upgrade_type");
                // A missing login user or device is caught and only logged under "BMP", so no
                // upgrade event is sent.
                try {
                    eventReportManager.reportUpgradeEvent(upgradeType,mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId());
                }catch (Exception e){
                    L.i("BMP","User is not logged when not reporting");
                }
                break;
            }
            case 10067: {
                long nemoId = msg.getData().getLong("nemoId");
                AccountRestApi.getInstance().uploadNemoAvatar(nemoId,(byte[])msg.obj);
                break;
            }case 10068: {
                eventReportManager.reportVerificationCodeEvent(msg.getData().getString("biztype"),
                        msg.getData().getString("promotedway"), msg.getData().getString("action"),msg.getData().getString("phonenumber"));
                break;
            }
            case 10069:{
                eventReportManager.reportAppStatus(msg.getData().getString("status"),mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId());
                break;
            }
            case 10070:{
                long id = msg.getData().getLong("nemoId");
                // The advice is marked read for that nemo before 4503 is sent with arg 200.
                mDBA.updateNemoNettoolAdvice2HasRead(id);
                sendMessage(4503,200,null);
                break;
            }
            case 10071:{
                sendMessage(4504,200,null);
                break;
            }
            case 10072:{
                sendProvision();
                break;
            }
            case 10073:{
                String cmrId = msg.getData().getString("cmrId");
                // The "cmrNumber" key is read into type and passed as the second argument of
                // getCmrShareUrl.
                String type = msg.getData().getString("cmrNumber");
                MeetingManager.getInstance().getCmrShareUrl(cmrId,type);
                break;
            }
            case 10074:{

                String number = msg.getData().getString("number");
                // The literal string "tag" is always passed here. Codes 10075 and 10096 take their
                // tag from the bundle instead.
                MeetingManager.getInstance().getCallUrlInfo(number,"tag");
                break;
            }
            case 10075:{
                String number = msg.getData().getString("number");
                String pwd= msg.getData().getString("pwd");
                boolean isConference= msg.getData().getBoolean("isConference");
                String tag = msg.getData().getString("tag");
                MeetingManager.getInstance().checkConferencePwd(number,pwd,isConference,tag);
                break;
            }case 10076:{
                CallRecord callRecord= (CallRecord)msg.getData().getSerializable("callrecord");
                // The record is stored or updated first, then sent with 4078 and arg 0 as the
                // object.
                mDBA.createOrUpdateCallRecord(callRecord);
                sendMessage(4078,0,callRecord);
                break;
            }
            case 10077:{
                String cmrId = msg.getData().getString("cmrId");
                String resultShare = msg.getData().getString("status");
                eventReportManager.reportCmrShare(cmrId,resultShare,mDBA.getLoginDevice().getId(),mDBA.getLoginUser().getId());
                break;
            }
            case 10079: {
                long nemoId = msg.getData().getLong("nemoId");
                long receiverId = msg.getData().getLong("userId");
                // The operator is always the logged-in user from the database, not a bundle value,
                // so a login user must exist.
                long operatorId = getDbAccessor().getLoginUser().getId();
                AccountRestApi.getInstance().changeManager(nemoId, receiverId, operatorId);
                break;
            }
            case 10080: {
                long userId = msg.getData().getLong("userId");
                MeetingManager.getInstance().queryUserCmr(userId);
                break;
            }
            case 10082:
                // Codes 10082, 10086 and 10090 all send the cmrNumber from the bundle, the
                // logged-in user's profile id and DeviceType.SOFT. Each needs a stored login
                // response with a user profile.
                MeetingManager.getInstance().handUp(
                        msg.getData().getString("cmrNumber"),
                        mDBA.getLoginResponse().getUserProfile().getId(),
                        DeviceType.SOFT.toString());
                break;
            case 10083:
                MeetingManager.getInstance().deleteCmrVodFile(msg.getData().getString("cmrId"), msg.getData().getLong("favoriteId"), msg.getData().getLong("fileId"));
                break;
            case 10084:
                MeetingManager.getInstance().getCheckRecordingPermission(msg.getData().getString("confNumber"));
                break;
            case 10085:
                MeetingManager.getInstance().getRecordingStorage(msg.getData().getString("recordingUrl"));
                break;
            case 10086:
                MeetingManager.getInstance().endSpeech(
                        msg.getData().getString("cmrNumber"),
                        mDBA.getLoginResponse().getUserProfile().getId(),
                        DeviceType.SOFT.toString());
                break;
            case 10087:
                // All CMR VOD entries are marked read, 4525 is sent, and then the badge is
                // updated.
                mDBA.updateCMRVodReadStatus(true);
                sendMessage(4525,null);
                updateBadge();
                break;
            case 10088:{
                long metadataId = msg.getData().getLong("favoriteId");
                long attachmentId = msg.getData().getLong("fileId");
                long operatorId = msg.getData().getLong("operatorId");
                String displayName = msg.getData().getString("displayName");
                MeetingManager.getInstance().renameFavoriteFile(metadataId, displayName, attachmentId,operatorId);
                break;
            }
            case 10089: {
                String liveId = msg.getData().getString("liveId");
                MeetingManager.getInstance().queryLiveAudienceCount(liveId);
                break;
            }
            case 10090:
                MeetingManager.getInstance().handDown(
                        msg.getData().getString("cmrNumber"),
                        mDBA.getLoginResponse().getUserProfile().getId(),
                        DeviceType.SOFT.toString());
                break;
            case 10091: {
                LoginParams params = (LoginParams)msg.obj;
                InitManager.getInstance().anonymousLogin(mBusinessThread, params);
                break;
            }
            case 10092: {
                anonymousLogout();
                break;
            }
            case 10093: {
                BindEmailParam emailParam = (BindEmailParam)msg.obj;
                AccountRestApi.getInstance().bindEmail(emailParam);
                break;
            }
            case 10095:
                // A missing "socket_port" reads as 0.
                sendSocketFiveInvalite(msg.getData().getString("socket_ip"),msg.getData().getInt("socket_port"),
                        msg.getData().getString("socket_account"), msg.getData().getString("socket_pwd"));
                break;
            case 10096:{

                String remoteUrl = msg.getData().getString("remoteUrl");
                MeetingManager.getInstance().getIncomingCallUrlInfo(remoteUrl,mDBA,msg.getData().getString("tag"));
                break;
            }
            case 10097:{
                SignParams signParams = (SignParams) msg.obj;
                InitManager.getInstance().sign(mBusinessThread, signParams);
                break;
            }
            case 10098:
                // 收到远程hang up
                remoteHangUp();
                break;
            case 10099:
                // 通知结束会议
                noticeEndMeeting();
                break;
            case 10100:
                anonymousRemoteLogout();
                break;
            // 找出好友在线状态
            case 10101:
                ContactManager.getInstance().queryContactOnline(mBusinessThread, msg);
                break;
            case 10102:
                hangUpResponse();
                break;
            case 2000:
                handleNetworkChange(msg);
                break;
            case 3013:
                reportEvent(msg);
                break;
            case 3027:
                eventReport(msg);
                break;
            case 3032:
                onUploadFile(msg);
                break;
            case 3034:
                onAudioDisabled(msg);
                break;
            case 3059: {
                L.i("RAA", "receive call record message in business module");
                Bundle data = msg.getData();
                String remoteUri = data.getString("remoteUri");
                boolean isDialOut = data.getBoolean("isDialOut");
                boolean isAccepted = data.getBoolean("isAccepted");
                // 0: dialed out, 1: accepted incoming, 2: not accepted
                if (isDialOut) {
                    ContactManager.getInstance().addCallRecord(remoteUri, 0);
                } else if (isAccepted) {
                    ContactManager.getInstance().addCallRecord(remoteUri, 1);
                } else {
                    ContactManager.getInstance().addCallRecord(remoteUri, 2);
                }
                // A fresh Message carrying only what = 5017 is forwarded, not the incoming one, so
                // none of the call data reaches the activity.
                Message notifyMessage = Message.obtain();
                notifyMessage.what = 5017;
                sendMessage2Activity(notifyMessage);
                break;
            }
            case 4021: {
                handleCDRResult(msg);
                break;
            }
            case 4048:
                handleRenameFavoriteResponse(msg);
                break;
            case 4057:
                handleSyncHomelessVodResponse(msg);
                break;
            case 4059:
                handleDeleteHomelessVodFileResponse(msg);
                break;
            case 4072: {
                handleSyncInviteRequestedResponse(msg);
                updateBadge();
                break;
            }
            case 4087:
                // 得到SRV的配置
                handleSrvConfResponse(msg);
                break;
            case 4100:
                // 获取用户的设备信息
                handleSyncDeviceListResponse(msg);
                break;
            case 4102:
                handleUnBindDeviceResp(msg);
                break;
            case 4120:
                handleNemoCircleLoaded(msg);
                break;
            case 4122:
                handleAddCircleMember(msg);
                break;
            case 4124:
                handleOptCircleMemberAuth(msg);
                break;
            case 4200:
                handleSyncAlbumResponse(msg);
                updateBadge();
                break;
            case 4211:
                handleSyncPromotionResponse(msg);
                break;
            case 4220:
                handleOperationActivityResponse(msg);
                break;
            case 4222:
                handleGetAdvertUrl(msg);
                break;
            case 4520:
                handleSyncCmrListResponse(msg);
                break;
            case 4523:
                handleQueryUserCmr(msg);
                break;
            case 4700:
                handleSyncEnterpriseContact(msg);
                break;
            case 4900: {
                handleCommonResponse(msg);
                break;
            }
            case 4904:
                handleTmpKey(msg);
                break;
            case 4906:
                sendMessage2Activity(msg);
                break;
            case 5010:
                handleQueryScheduledMeetings(msg);
                break;
            case 6001:
                // The provision is sent only when readProvFromPref() returns true. Otherwise 6001
                // does nothing.
                if (readProvFromPref()) {
                    sendProvision();
                }
                break;
            default:
                break;
        }
        // Returning false from Handler.Callback means the owning Handler also runs its own
        // handleMessage for every code, including the ones handled here.
        return false;
    }
}
