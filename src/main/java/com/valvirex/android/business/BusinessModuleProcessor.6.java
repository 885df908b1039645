package com.valvirex.android.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.proxy.SocketFiveModel;
import android.text.TextUtils;
import android.utils.CommonUtils2;
import android.utils.PrefsUtils;
import android.utils.SysNotificationBuilder;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.Gravity;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.DeviceManager;
import com.valvirex.android.business.po.Provision;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.ent.DeleteUserEnterpriseStatus;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.preferences.LocationPreference;
import com.valvirex.android.rest.model.CallNotificationContent;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.DanmakuCommand;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.NoPersistentNotificationContent;
import com.valvirex.android.rest.model.NonPersistentNotificationContent;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.OperationActivity;
import com.valvirex.android.rest.model.PeibanNotificationContent;
import com.valvirex.android.rest.model.Promotion;
import com.valvirex.android.rest.model.PromotionNotificationContent;
import com.valvirex.android.rest.model.ScheduledMeetingReminderContent;
import com.valvirex.android.rest.model.UploadLogNotificationContent;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.call.RegisterVersionInfo;
import com.valvirex.shared.call.ReportEvent;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import vulture.call.DebugPreferences;

/**
 * Routes business messages between handlers. Results go to the activity, call, audio and push
 * sides through the sendMessage2* methods.
 */
public class BusinessModuleProcessor implements Handler.Callback, Messager {

	private LocationPreference appLocationPreference;

	private Provision mProvision;

	private DatabaseAccessor mDBA;
	private Context mContext;
	private DebugPreferences mDebugPref;


	private EventReportManager eventReportManager;

	@Override
	public void sendMessage(int what, int arg1, int arg2,
			Object data) {
		// Uses a pooled Message, so callers should not keep a reference to it after it is sent.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		sendMessage2Activity(msg);
	}

	public void sendMessage(int what, int arg1, int arg2,
			Object data, Bundle bundle) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		// A null bundle leaves the message's own empty data bundle in place.
		if (bundle != null) {
			msg.setData(bundle);
		}
		sendMessage2Activity(msg);
	}

	private void reportEvent(Message msg) {

		if ("102.24.0-4145"
				.equalsIgnoreCase("debug")) {
			ReportEvent ev = (ReportEvent) msg.obj;
			if (ev != null) {
				Message m = Message.obtain();
				m.what = 4021;
				m.arg1 = 4321;
				m.arg2 = ev.getId();
				L.i("BMP", "reportEvent fake result, id=" + m.arg2);
				handleCDRResult(m);
			}
			return;
		}

		if (msg.obj != null) {
			// With no stored login response, the device string falls back to id 0 and a null name.
			// For example, it becomes "0:Android:null:102.24.0-4145".
			long deviceId = 0L;
			String deviceName = null;
			LoginResponse loginResponse = mDBA.getLoginResponse();
			if (loginResponse != null) {
				deviceId = loginResponse.getUserDevice().getId();
				deviceName = loginResponse.getUserProfile().getDisplayName();
			}
			ReportEvent ev = (ReportEvent) msg.obj;
			if (ev != null) {
				// The format is "<deviceId>:Android:<displayName>:<version>", joined with colons.
				ev.setDevice(deviceId + ":" + "Android" + ":" + deviceName + ":"
						+ "102.24.0-4145");
				DeviceManager.getInstance().reportEvent(ev);
			}

		}
	}

	private void eventReport(Message msg) {
		if ("102.24.0-4145"
				.equalsIgnoreCase("debug")) {

			return;
		}

		if (msg.obj != null) {

			// The topology payload is whatever msg.obj's toString() gives. A null obj sends
			// nothing.
			DeviceManager.getInstance().uploadNetworkTopology(msg.obj.toString());
		}

	}

	private void onSocksProxyValidateCompleted(Message msg) {
		sendMessage2Activity(msg);
	}

	/**
	 * Copies each stored preference into mProvision only when it differs from the current value.
	 * Returns true if at least one field changed, and false when all seven already match.
	 */
	private boolean readProvFromPref() {
		boolean isModified = false;

		boolean enableDba = getEnableDba();
		if (enableDba != mProvision.isEnableDba()) {
			mProvision.setEnableDba(enableDba);
			isModified = true;
		}

		int callRage = getCallRate();
		if (callRage != mProvision.getCallRate()) {
			mProvision.setCallRate(callRage);
			isModified = true;
		}

		boolean enableIce = getEnableIce();
		if (enableIce != mProvision.isEnableIce()) {
			mProvision.setEnableIce(enableIce);
			isModified = true;
		}

		String stunServer = getIceStunServer();
		if (!mProvision.getStunServer().equals(stunServer)) {
			mProvision.setStunServer(stunServer);
			isModified = true;
		}

		int iceRto = getIceRto();
		if (mProvision.getIceRto() != iceRto) {
			mProvision.setIceRto(iceRto);
			isModified = true;
		}

		int iceRc = getIceRc();
		if (mProvision.getIceRc() != iceRc) {
			mProvision.setIceRc(iceRc);
			isModified = true;
		}

		int iceRm = getIceRm();
		if (mProvision.getIceRm() != iceRm) {
			mProvision.setIceRm(iceRm);
			isModified = true;
		}

		return isModified;
	}

	/**
	 * Every config entry is copied into the message bundle as a string. An empty map still sends
	 * message 4030, with an empty bundle.
	 */
	private void sendAudioConfig(Map<String, String> config) {
		Message msg = Message.obtain();
		msg.what = 4030;

		for (String key : config.keySet())
			msg.getData().putString(key, config.get(key));


		sendMessage2Audio(msg);
	}

	/**
	 * Refreshes location, proxy, face-detect, server and key on the shared mProvision, then sends
	 * it as JSON. Fields not set here keep their earlier values.
	 */
	private void sendProvision() {
		mProvision.setLocation(appLocationPreference.getLocationText());
		SocketFiveModel socketFiveModel = PrefsUtils.getInstance()
				.loadSocketModel();
		// When no proxy is configured, all four proxy fields are reset to "". Otherwise a proxy
		// from an earlier call would stay in mProvision.
		if (socketFiveModel != null && socketFiveModel.isHasSetAgent()) {
			mProvision.setSocksProxyIp(socketFiveModel.getAgentIp());
			mProvision.setSocksProxyPort(socketFiveModel.getAgentPort());
			mProvision.setSocksProxyUserName(socketFiveModel.getUserName());
			mProvision.setSocksProxyPassword(socketFiveModel.getPassword());
		} else {
			mProvision.setSocksProxyIp("");
			mProvision.setSocksProxyPort("");
			mProvision.setSocksProxyUserName("");
			mProvision.setSocksProxyPassword("");
		}
		SharedPreferences faceDetectPref = mContext.getSharedPreferences(
				"enableFaceDetect", 0);
		// The face-detect flag is stored per user as a string, under a key such as
		// "42_enableFaceDetect" for user 42. It defaults to "false".
		String enableFaceDetect = faceDetectPref.getString(mDBA.getLoginUser()
				.getId() + "_enableFaceDetect", "false");
		// A missing server config sends an empty application server instead of failing.
		String appServer = UrlManager.getServerConfig() == null ? "" : UrlManager.getServerConfig().getMatrixApplicationServer();
		String securityKey = RestManager.getSecurityKey();
		mProvision.setMatrixApplicationServer(appServer);
		mProvision.setEnableFaceDetect(enableFaceDetect);
		mProvision.setSecurityKey(securityKey);
		mProvision.setToggleCustomLayout("true");

		sendProvision(JsonUtils.toJson(mProvision));
	}

	private void sendSocketFiveInvalite(String ip,int port,String account,String pwd){
		Message msg = Message.obtain();
		msg.what = 5021;
		msg.arg1 = 200;
		msg.getData().putString("socket_ip", ip);
		msg.getData().putInt("socket_port", port);
		msg.getData().putString("socket_account", account);
		msg.getData().putString("socket_pwd", pwd);
		sendMessage2Call(msg);
	}

	/**
	 * Sends the provision JSON in obj. The face-detect flag, application server and security key
	 * also travel separately in the bundle.
	 */
	private void sendProvision(String jsonProvision) {
		Message msg = Message.obtain();
		msg.what = 4020;
		msg.obj = jsonProvision;

		// With no logged-in user, the preference lookup uses user id 1, giving the key
		// "1_enableFaceDetect".
		long userId = mDBA.getLoginUser() == null ? 1 : mDBA.getLoginUser().getId();
		L.i("BMP","sendProvision:mDBA.getLoginUser()");
		SharedPreferences faceDetectPref = mContext.getSharedPreferences(
				"enableFaceDetect", 0);
		String enableFaceDetect = faceDetectPref.getString(userId + "_enableFaceDetect", "false");
		String appServer = UrlManager.getServerConfig() == null ? "" : UrlManager.getServerConfig().getMatrixApplicationServer();
		String securityKey = RestManager.getSecurityKey();
		msg.getData().putString("enableFaceDetect", enableFaceDetect);
		msg.getData().putString("matrixApplicationServer", appServer);
		msg.getData().putString("securityKey", securityKey);
		sendMessage2Call(msg);
	}

	private void saveEnableNewFc(boolean enable){
		mDebugPref.setEnableNewFc(enable);
	}

	public void updateUserKickedOutPrompt(String message){
		mDBA.updateUserKickedOutPrompt(message);
	}



	private void handleUpdateDisplayName(Message msg) {
		// Only 200 stores the new name. Any other code is passed on unchanged with its original
		// payload.
		if(msg.arg1 == 200) {
				String displayName = (String) msg.obj;
				mDBA.updateCurrentUserDisplayName(displayName);
				// reset sdk config after change name
				this.setRTCSDKConfig();
				this.sendMessage(4067,
						200, null);

		} else {
			this.sendMessage(4067,
					msg.arg1, msg.obj);
		}
	}

	private void handleUpdateUserDeviceConfig(Message msg) {
		// Only a 200 result is written to the database before the reply is sent.
		if (msg.arg1 == 200) {
			Config userDeviceConfig = (Config)msg.obj;
			mDBA.createOrUpdateUserDeviceConfig(userDeviceConfig);
			sendMessage(4106, 200, msg.arg1,
					msg.obj);
		} else {
			this.sendMessage(4106,
					msg.arg1, msg.obj);
		}
	}

	public void agreeFriendReq(Message msg) {
		String friendUserId = msg.getData().getString("friendUserId");
		long[] nemoIds = msg.getData().getLongArray("nemoIds");
		ContactManager.getInstance().agreeFriendRequest(friendUserId, nemoIds);
	}



	public void handleUploadProfilePicture(Message msg) {
		if (msg.arg1 == 200) {
			String postThumbUrl = (String) msg.obj;

			mDBA.updateCurrentUserProfilePicture(postThumbUrl);
			this.sendMessage(4068,
					200, postThumbUrl);
		} else {
			this.sendMessage(4068,
					msg.arg1, msg.obj);
		}
	}

	/**
	 * On success, the avatar and nemo id arrive in the bundle, not in obj, and are sent on the
	 * same way.
	 */
	public void handleUploadNemoAvatar(Message msg) {
		if (msg.arg1 == 200) {
			String avatar = msg.getData().getString("avatar");
			long nemoId = msg.getData().getLong("nemoId");
			mDBA.updateNemoAvatar(nemoId, avatar);
			Message m2Act = Message.obtain();
			m2Act.what = 4076;
			m2Act.arg1 = 200;
			m2Act.getData().putLong("nemoId", nemoId);
			m2Act.getData().putString("avatar", avatar);
			sendMessage2Activity(m2Act);
		} else {
			this.sendMessage(4076,
					msg.arg1, msg.obj);
		}
	}

	/**
	 * Marks both notifications and scheduled meetings as read, then sends a null notification
	 * message so the list is reloaded.
	 */
	public void updateUnitedMsgs2ToHasRead() {
		mDBA.updateNotifsToHasRead();
		mDBA.updateScheduleMeetings2HasRead();
		sendNotificationsMessage(null); // 刷新UI
	}

	public void updateNotificationToHasFinished(Notification notif) {
		getDbAccessor().createOrUpdateNotification(notif);
		Message m2Act = Message.obtain();
		m2Act.obj = null;
		m2Act.what = 4004;
		sendMessage2Activity(m2Act);
	}

	/**
	 * Builds the registration JSON for the push channel. "floor" is the timestamp of the newest
	 * stored notification.
	 */
	private void sendWSRegMsg() {
		PackageManager pm = mContext.getPackageManager();

		RegisterVersionInfo info = new RegisterVersionInfo();
		// The version is set only if the package lookup succeeds. Otherwise registration goes out
		// without a version.
		try {
			pm.getPackageInfo(mContext.getPackageName(), 0);
			String versionName = "102.24.0-4145";
			info.setVersion(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		info.setFloor(mDBA.getLastNotificationTimestamp());
		info.setHwVersion(Build.MANUFACTURER + Build.MODEL);
		info.setOsVersion(Build.VERSION.RELEASE);
		info.setSysType("android");
		info.setAppType("office");
		info.setLocation(appLocationPreference.getLocationText());
		// Unparsable coordinates are sent as 0.
		info.setLongitude(CommonUtils2.toDoubleOrDefault(appLocationPreference.getLongitude(), 0));
		info.setLatitude(CommonUtils2.toDoubleOrDefault(appLocationPreference.getLatitude(), 0));
		// The default locale is written with a hyphen, so "zh_CN" becomes "zh-CN".
		info.setLocale(Locale.getDefault().toString().replace("_", "-"));
		String jsonStr = JsonUtils.toJson(info);
		L.i("WSRegMsg", jsonStr);
		Message msgReg = Message.obtain();
		msgReg.what = 4003;
		msgReg.getData().putString("common.def.unique.key", jsonStr);
		sendMessage2Push(msgReg);
	}

	private void replyACK() {
		// For floor 1500, the ACK JSON is {"subtype":"ACK", "floor": 1500}.
		String ackJsonStr = String.format(
				"{\"subtype\":\"ACK\", \"floor\": %d}",
				mDBA.getLastNotificationTimestamp());

		Message msgAck = Message.obtain();
		msgAck.what = 4008;
		msgAck.getData().putString("common.def.unique.key", ackJsonStr);
		sendMessage2Push(msgAck);
	}

	public void clearNotifications() {
		mDBA.deleteAllUnitedMessage();
		sendNotificationsMessage(null); // 刷新UI
	}



	/**
	 * 判断网络是否为wifi
	 */
	private boolean isWifi(Context context){
		if(context != null) {
			ConnectivityManager manager = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return true;
	}

	/**
	 * 业务非常驻通知的推送
	 */
	public void onBusinessNotification(String result) {
		L.i("BMP", "NoPersistentNotification::::" + result);
		
		NonPersistentNotificationContent npnc = JsonUtils.fromJson(result, NonPersistentNotificationContent.class);
		
		// Dispatches on subtype. Each branch parses the same raw string again into its own content
		// class. Subtypes not listed are ignored.
		if(npnc.getSubType() == 26) { // scheduled meeting reminder
			ScheduledMeetingReminderContent smrc = JsonUtils.fromJson(result, ScheduledMeetingReminderContent.class);
			String smStr = smrc.getContent().getRequestContent();
			// The request content is itself a JSON string, so it is parsed a second time into a
			// ScheduledMeeting.
			ScheduledMeeting sm = JsonUtils.fromJson(smStr, ScheduledMeeting.class);
			
			if(sm != null) {
				String title = mContext.getResources().getString(R.string.in_call_notification_title);
				String content = mContext.getString(R.string.scheduled_meeting_remind_txt);

				SysNotificationBuilder.build(mContext, title, content, 0, false,
						CommonDef.getNotificationId(), R.drawable.ic_launcher,
						R.raw.notification, "intent.nemo.activity.newmsg");
				
				Message msgToPlay = Message.obtain();
				msgToPlay.obj = sm;
				msgToPlay.what = 5011;
				sendMessage2Activity(msgToPlay);
			}
		} else if (npnc.getSubType() == 15){ // promotion
			PromotionNotificationContent pnc = JsonUtils.fromJson(result, PromotionNotificationContent.class);
			List<Promotion> promotions = JsonUtils.fromJsonType(pnc.getContent().getRequestContent(), TypeDefine.TYPE_PROMOTION_LIST.getType());

			// Only the first promotion in the list is used.
			if(promotions != null && promotions.size() > 0) {
				Promotion promotion = promotions.get(0);

				// A promotion with an empty activity URL is dropped without any database change.
				if (promotion != null && !TextUtils.isEmpty(promotion.getActivityUrl())){

					// Other promotions are deleted before this one is stored, leaving only the
					// entries with its start time.
					mDBA.deleteOtherPromotionsExclude(promotion.getStartTime());
					mDBA.createOrUpdatePromotion(promotion);

					// 上报消息收到
					eventReportManager.reportPromotion("received", mDBA.getLoginDevice().getId(), mDBA.getLoginUser().getId(), promotion.getId());
					Message msgToPlay = Message.obtain();
					msgToPlay.obj = promotion;
					msgToPlay.what = 4212;
					sendMessage2Activity(msgToPlay);
				}
			} else if (promotions.size() == 0){
				mDBA.deleteAllPromotions();

				Message msgToPlay = Message.obtain();
				msgToPlay.obj = null;
				msgToPlay.what = 4214;
				sendMessage2Activity(msgToPlay);
			}
		} else if(npnc.getSubType() == 19) { // operation activity
			OperationActivity operationActivity = JsonUtils.fromJson(JsonUtils.fromJson(result,
					NoPersistentNotificationContent.class)
					.getContent().getRequestContent(), OperationActivity.class);
			// The single activity is wrapped in a list with arg1 200, so it goes through the same
			// handler as a successful fetch.
			List<OperationActivity> operationActivityList = new ArrayList<>();
			operationActivityList.add(operationActivity);
			Message message = Message.obtain();
			message.arg1 = 200;
			handleOperationActivity(true, message, operationActivityList);
		}else if(npnc.getSubType() == 10) { // peiban
			PeibanNotificationContent pnc = JsonUtils.fromJson(result, PeibanNotificationContent.class);
			String curStr = pnc.getContent();
            if (curStr != null) {
                String title = mContext.getResources().getString(R.string.app_name);
                String content = curStr;
                SysNotificationBuilder.build(mContext, title, content, 0, false,
                        CommonDef.getNotificationId(), R.drawable.ic_launcher,
                        R.raw.notification, "intent.nemo.main.activity");
            }
		
		} else if(npnc.getSubType() == 2) { // upload log on request
			UploadLogNotificationContent ulnc = JsonUtils.fromJson(result, UploadLogNotificationContent.class);
			String requestId = ulnc.getContent().getRequestId();
			UploadLogUtil upload = new UploadLogUtil(null,null, UrlManager
					.getInstance().getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
			UploadLogUtil.SetUploadfromNconsole(true);
			Boolean bWifi = isWifi(mContext);
			// The archive name has the form "Android_byrequest_<versionName>_<requestId>".
			upload.startZipLast2Logs("Android_" + "byrequest" + "_"
					+ VersionUtil.getVersionName(mContext)
					+ "_" + requestId,bWifi);


		} else if (npnc.getSubType() == 1) { // users online in a call
			CallNotificationContent cnc = JsonUtils.fromJson(result, CallNotificationContent.class);
			// Nothing is shown unless the call's device is known locally and has a display name.
			if(cnc != null && cnc.getContent() != null) {
				CallNotificationContent.Callcontent. callcontent = cnc.getContent();
				UserDevice userDevice = mDBA.getDeviceById(callcontent.getNemoDeviceId());
				if(userDevice != null && userDevice.getDisplayName() != null) {
					String deviceName = userDevice.getDisplayName();

					CallNotificationContent.Onlineusers[] onlineUsers = callcontent.getOnlineUsers();
					long[] onlineNemos = callcontent.getOnlineNemos();
					String onlineUserNames = null;
					// Holds the call mode of the last online user. It is forced to 1 once any
					// online nemo device resolves to a name. Only 1 (in call) and 0 (observer)
					// produce output, so it stays at -1 when nobody is online.
					int CIA = -1;
					for(CallNotificationContent.Onlineusers onlineUser : onlineUsers){
						CIA = onlineUser.getCallMode();
						UserProfile userProfile = mDBA.getContactById(onlineUser.getId());

						// Users without a local contact entry or display name are left out of the
						// list.
						if(userProfile != null && userProfile.getDisplayName() != null) {
							if(onlineUserNames == null){
								onlineUserNames = userProfile.getDisplayName();
							}else {
								onlineUserNames += ", " + userProfile.getDisplayName();
							}

						}
					}
					for (long nemoId : onlineNemos) {
						userDevice = mDBA.getDeviceById(nemoId);
						if(userDevice != null && userDevice.getDisplayName() != null) {
							if(onlineUserNames == null){
								onlineUserNames = userDevice.getDisplayName();
							}else {
								// Device names are bracketed only when they follow another name.
								// For example, "A" plus device "B" gives "A, [B]", but a device
								// listed first has no brackets.
								onlineUserNames += ", " + "[" + userDevice.getDisplayName() + "]";
							}

							CIA = 1;
						}
					}

					if(deviceName != null && onlineUserNames != null ){
						// Uses a centered toast when checkRunning() is true, and a system
						// notification otherwise.
						if(checkRunning()) {
							if(CIA == 1){
								Toast inCall = Toast.makeText(mContext, onlineUserNames +  mContext.getResources().getString(R.string.in_call_notification, deviceName), Toast.LENGTH_SHORT);
								inCall.setGravity(Gravity.CENTER, 0, 0);
								inCall.show();
							}else if(CIA == 0){
								Toast inObserver = Toast.makeText(mContext, onlineUserNames + mContext.getResources().getString(R.string.in_observer_notification, deviceName), Toast.LENGTH_SHORT);
								inObserver.setGravity(Gravity.CENTER, 0, 0);
								inObserver.show();
							}

						}else{
							if(CIA == 1){
								SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title),
										onlineUserNames + mContext.getResources().getString(R.string.in_call_notification, deviceName),
										0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher,
										R.raw.notification, "intent.nemo.main.activity");
							}else if(CIA == 0){
								SysNotificationBuilder.build(mContext, mContext.getResources().getString(R.string.in_call_notification_title),
										onlineUserNames + mContext.getResources().getString(R.string.in_observer_notification, deviceName),
										0, false, CommonDef.getNotificationId(), R.drawable.ic_launcher,
										R.raw.notification, "intent.nemo.main.activity");
							}

						}

					}
				}
			}
		} else if (npnc.getSubType() == 36) {
			Message msg = Message.obtain();
			msg.what = 4908;
			sendMessage2Activity(msg);
		}else if(npnc.getSubType() == 35) { // danmaku command
			String danmakuString = JsonUtils.fromJson(result, NoPersistentNotificationContent.class).getContent().getRequestContent();
			DanmakuCommand danmakuCommand = JsonUtils.fromJson(danmakuString, DanmakuCommand.class);
			// The danmaku request content is parsed into a DanmakuCommand and sent on as message
			// 4526.
			Message msg = obtainMessage(4526, danmakuCommand);
			sendMessage2Activity(msg);
		}else if(npnc.getSubType() == 37){ // user left the enterprise
			L.i("buss leave enterprise ...");
			// The nested request content string is passed as is to the enterprise-removal handler.
			String data = JsonUtils.fromJson(result, DeleteUserEnterpriseStatus.class).getContent().getRequestContent();
			handleDeleteContactMemberToEnterPrise((data));
		}
	}

}
