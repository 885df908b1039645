package com.valvirex.android.business;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.utils.CommonUtils2;
import android.utils.ThreadedHandler;

import com.valvirex.android.R;
import com.valvirex.android.account.ContactManager;
import com.valvirex.android.account.MeetingManager;
import com.valvirex.android.business.po.NotificationResult;
import com.valvirex.android.business.utils.DeskTopNotifyUtil;
import com.valvirex.android.db.po.ScheduledMeeting;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.NotificationRest;
import com.valvirex.android.rest.model.ReqNemo;
import com.valvirex.android.rest.model.ToNotificationBar;
import com.valvirex.android.rest.model.UnitedMessage;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.NotificationDataBuilder;
import com.valvirex.json.JsonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Handles incoming server notifications, routing each event to its handler and sending
// the resulting UI and notification-bar messages.
public class BusinessModuleProcessor implements Handler.Callback, Messager {
    private static final String TAG = "BMP";

    /**
     * database accessor.
     */
    private DatabaseAccessor mDBA;

    /**
     * Application context.
     */
    private Context mContext;

    /**
     * business logic executor.
     */
    private ThreadedHandler mBusinessThread;


    /**
     * Reads this user's contact-sync state. Keys are prefixed with the login user's id, and only
     * the first two use an underscore: for user 42 they are "42_isInsertData", "42_version",
     * "42rule_version" and "42enterpriseId". The version and id reads happen only once the insert
     * flag is true.
     */
    public void updataContactData() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("contactstate",
                Context.MODE_PRIVATE);
        boolean isInsertData = sharedPreferences.getBoolean(mDBA.getLoginUser().getId() + "_isInsertData", false);
        Log.d(TAG, "updataContactData :" + isInsertData);
        if (isInsertData) {

            int enterpriseVersion = sharedPreferences.getInt(mDBA.getLoginUser().getId() + "_version", 0);
            int ruleVersion = sharedPreferences.getInt(mDBA.getLoginUser().getId() + "rule_version", 0);
            String enterpriseId = sharedPreferences.getString(mDBA.getLoginUser().getId() + "enterpriseId", "");
        }
    }

    /**
     * Checks whether this application's task is on top (foreground).
     * @return boolean
     */
    private boolean checkRunning(){
        // Takes the most recent task only, from getRunningTasks(1), and treats the app as
        // foreground when that task's top activity belongs to this package.
        boolean isRunning = false;
        String TopActPackageName = mContext.getPackageName();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String runningActPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
        if (runningActPackageName.equals(TopActPackageName)) {
            isRunning = true;
        }
        return isRunning;
    }

    /**
     * Deliver real notification to business module.
     * 
     * @param notification JSON holding the notification events
     */
    public void onRealNotification(String notification) {
        L.i(TAG, "Notifications::::" + notification);
        UserProfile user = mDBA.getLoginUser();
        // Stays -1 when nobody is logged in. Requester ids from the server are parsed with a
        // default of 0, so a missing or non-numeric requester never counts as the current user in
        // that case.
        long userId = -1;
        if (user != null) {
            userId = user.getId();
        }
        if (notification != null) {
            NotificationResult result = JsonUtils.fromJson(notification, NotificationResult.class);
            if (result != null) {
                // Follow-up work is collected in flags and done once after the loop. For example,
                // three FRIEND_REQ_FINISHED events in one batch lead to a single syncContacts call
                // and a single notification-bar refresh.
                boolean refetchDevices = false;
                boolean refetchContacts = false;
                boolean refetchMeetingRecord = false;
                boolean sendRSSMessage = false;
                boolean sendDeviceChangedMessage = false;
                boolean receiveMsg = false;
                boolean refetchVote = false;
                List<NotificationRest> events = result.getEvents();
                if (events != null && events.size() > 0) {
                    try {
                        // Starts from the stored timestamp and only moves forward, so the saved
                        // value never goes back. The update comes before the type checks, so
                        // events handled by the early continue branches still count.
                        long lastTs = mDBA.getLastNotificationTimestamp();
                        for (NotificationRest nRest : events) {
                            if (nRest.getTimestamp() > lastTs) {
                                lastTs = nRest.getTimestamp();
                            }
                            // These types are handled from the raw content string. They continue
                            // before the NotificationContent parse below and set no batch flags.
                            if ("ADD_CLOUD_CONFERENCE".equals(nRest.getType())) {
                                handleAddCmr(nRest.getContent());
                                continue;
                            } else if ("UPDATE_CLOUD_CONFERENCE".equals(nRest
                                    .getType())) {
                                handleUpdateCmr(nRest.getContent());
                                continue;
                            } else if ("UPDATE_OBSERVER_PERMISSION"
                                    .equals(nRest.getType())) {
                                handleUpdateObserverPermission(nRest.getContent());
                                continue;
                            } else if ("ENTERPRISE_CONTACT_CHANGED".equals(nRest
                                    .getType())) {
                                // nothing to do for this event
                                continue;
                            } else if ("NEMO_CIRCLE_REFRESH".equals(nRest.getType())) {
                                ContactManager.getInstance().getDeviceList(mBusinessThread);
                                continue;
                            } else if ("ENTERPRISE_CONTACT_RESET".equals(nRest
                                    .getType())) {
                                handleEnterpriseContactReset();
                                continue;
                            } else if ("ADD_MEETINGROOM_VOD".equals(nRest
                                    .getType())) {
                                handleCMRVodAdded(userId, nRest.getContent());
                                continue;
                            } else if ("REMOVE_MEETINGROOM_VOD".equals(nRest
                                    .getType())) {
                                handleCMRVodRemoved(nRest.getContent());
                                continue;
                            } else if ("CLEAR_MEETINGROOM_VOD".equals(nRest
                                    .getType())) {
                                handleClearCMRVod(nRest.getContent());
                                continue;
                            } else if ("SCHEDULED_EVENT_CREATED".equals(nRest
                                    .getType())) {
                                handleScheduledMeetingCreated(nRest.getContent());
                                continue;
                            } else if ("SCHEDULED_EVENT_UPDATED".equals(nRest
                                    .getType())) {
                                handleScheduledMeetingUpdated(nRest.getContent());
                                continue;
                            } else if ("SCHEDULED_EVENT_DELETED".equals(nRest
                                    .getType())) {
                                handleScheduledMeetingDeleted(nRest.getContent());
                                continue;
                            }else if ("ADDED_TO_ENTERPRISE".equals(nRest
                                    .getType())) {
                                L.i(TAG, "onRealNotification: nReset.getContent()" + nRest.getContent());
                                handleAddContactMemberToEnterPrise(nRest.getContent());
                                continue;
                            } else if ("VOTE_SIGNATURE_START".equals(nRest.getType())) {
                                handleVoteStart(nRest);
                                continue;
                            } else if ("VOTE_SIGNATURE_STOP".equals(nRest.getType())) {
                                handleVoteStop(nRest);
                                continue;
                            } else if ("VOTE_ANSWER_PUBLISH".equals(nRest.getType())) {
                                handleVoteAnswerPublish(nRest);
                                continue;
                            } else if ("VOTE_SIGNATURE_SACN_USER".equals(nRest.getType())) {
                                handleVoteScanUser(nRest);
                                continue;
                            }
                            else if ("DEVICE_UIDISPLAY_CHANGED".equals(nRest
                                    .getType())) {
                                handleUpdateCustomizationData(nRest.getContent());
                                continue;
                            }

                            // Only the types after this point use the parsed content.
                            NotificationContent content = null;
                            try {
                                content = JsonUtils.fromJson(nRest.getContent(), NotificationContent.class);
                            } catch (Exception e) {
                                // unparsable content is left null
                            }
                            // Request events with an empty message id are dropped without setting
                            // any flag.
                            if ("FRIEND_REQ".equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleFriendReq(content, nRest.getTimestamp());
                                    receiveMsg = true;
                                }
                            } else if ("FRIEND_REQ_FINISHED"
                                    .equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleFriendReqFinished(content, userId, nRest.getTimestamp());
                                    refetchContacts = true;
                                    receiveMsg = true;
                                }
                            } else if ("MEMBER_REQ_FINISHED"
                                    .equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleMemberReqFinished(content, nRest.getTimestamp());
                                    refetchContacts = true;
                                    receiveMsg = true;
                                }
                            } else if ("DEVICE_REMOVED".equals(nRest.getType())) {
                                // The device row goes first, then its album entries. Listeners
                                // then get one device-changed message after the loop.
                                long nemoId = content.getNemoid();
                                mDBA.removeDevice(nemoId);
                                mDBA.deleteFamilyAlbumByNemoId(nemoId);
                                sendDeviceChangedMessage = true;
                            } else if ("FRIEND_REMOVED".equals(nRest.getType())) {
                                removeLocalFriend(Long.parseLong(content.getFriendid()));
                                sendRSSMessage = true;
                            } else if ("FRIEND_UPDATED".equals(nRest.getType())) {
                                handleFriendUpdated(content);
                            } else if ("NEMO_AVATAR_CHANGED".equals(nRest
                                    .getType())) {
                                handleNemoAvatarChanged(content);
                            } else if ("DEVICE_PRESENCE".equals(nRest.getType())) {
                                processDevicePresence(nRest.getContent(), nRest.getTimestamp());
                            } else if ("METADATA_READY".equals(nRest.getType())
                                    || "MP4_FILE_READY".equals(nRest.getType())) {
                                // nothing to do for this event
                            } else if ("ADD_FAVORITE_VOD"
                                    .equals(nRest.getType())) {
                                handleAddFavoriteVod(userId, nRest.getContent());
                            } else if ("FAVORITE_VOD_CHANGED".equals(nRest
                                    .getType())) {
                                handleFavoriteVodChanged(userId, nRest.getContent());
                            } else if ("REMOVE_FAVORITE_VOD".equals(nRest.getType())) {
                                handleRemoveFavoriteVod(nRest.getContent());
                            } else if ("VOD_METADATA_REMOVED".equals(nRest.getType())) {
                                // nothing to do for this event
                            } else if ("YOU_ENTER_A_CIRCLE".equals(nRest.getType())) {
                                ContactManager.getInstance().getDeviceList(mBusinessThread);
                                MeetingManager.getInstance().syncKeyEvents();
                            } else if ("YOU_EXIT_A_CIRCLE".equals(nRest.getType())) {
                                mDBA.deleteNemoCircleData(content.getCircleid(), true);
                                mDBA.deleteFamilyAlbumByNemoId(content.getNemoid());
                                sendDeviceChangedMessage = true;
                                sendRSSMessage = true;
                            } else if ("NEMO_CIRCLE_CHANGE".equals(nRest.getType())) {
                                handleNemoCircleChanged(content);
                                sendDeviceChangedMessage = true;
                                sendRSSMessage = true;
                            } else if ("NEMO_CHANGED".equals(nRest.getType())) {
                                handleNemoNameChanged(content.getNemoName(), content.getNemoid());
                            } else if ("NEMO_REQ".equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleNemoReq(content, userId, nRest.getTimestamp());
                                }
                            } else if ("NEMO_REQ_FINISHED".equals(nRest.getType())) {
                                if (!TextUtils.isEmpty(content.getMsgId())) {
                                    handleNemoReqFinished(content, nRest.getTimestamp());
                                }
                            } else if ("AUTHORITY_RULES_CHANGE".equals(nRest
                                    .getType())) {
                                handleAuthorityRulesChanged(userId, content);
                            } else if ("ADD_RECORD_TO_ALBUM".equals(nRest.getType())) {
                                handleAddAlbumRecord(content);
                            } else if ("DELETE_RECORD_FROM_ALBUM".equals(nRest.getType())) {
                                handleDeleteAlbumFromNemoByNotification(content);
                            }

                            else if ("CHANGE_NEMO_CONFIG".equals(nRest.getType())) {
                                handleChangeNemoConfig(content);

                            } else if ("USER_CONFIG_CHANGE".equals(nRest.getType())) {

                                handleUserConfigChanged(content);

                            } else if ("NEMO_NETTOOL_ADVICE".equals(nRest.getType())) {
                                handleNemoNettoolAdvice(content);
                            }
                        }
                        // Written only after every event in the batch has been handled. If a
                        // handler throws, the catch below skips this write and all the follow-up
                        // messages.
                        mDBA.updateLastNotifTime(lastTs);
                        if (refetchDevices) {
                            ContactManager.getInstance().getDeviceList(mBusinessThread);
                        }
                        if (refetchContacts) {
                            ContactManager.getInstance().syncContacts(mBusinessThread);
                        }
                        if (sendRSSMessage) {
                            sendMessage(4103, 200, null);
                        }
                        if (refetchMeetingRecord) {
                            // Removing the pending callback before posting debounces the work.
                            // Several triggers within 1000 ms give one send, 1000 ms after the
                            // last trigger.
                            delayRealNotifHandler.removeCallbacks(delayRecordingFile);
                            delayRealNotifHandler.postDelayed(delayRecordingFile, 1000);
                        }
                        if (refetchVote) {
                            delayRealNotifHandler.removeCallbacks(delayKeyEven);
                            delayRealNotifHandler.postDelayed(delayKeyEven, 1000);
                        }
                        if (sendDeviceChangedMessage) {
                            sendMessage(4120, 200, null);
                        }
                        // One refresh per batch. It rebuilds the bar from all unread messages, not
                        // just the ones in this batch.
                        if (receiveMsg) {
                            sendNotificationBarMessage();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception stops the rest of the events in the batch. The ACK below
                        // still goes out.
                        L.e(TAG, "sql error", e);
                    }
                }
            }
        }
        // Runs on every call, including a null notification, unparsable JSON, an empty event list
        // or a caught exception.
        replyACK();
        sendNotificationsMessage(null);
    }

    private void handleUpdateCustomizationData(String content) {
        // Parsed into a raw HashMap, so entries may hold non-string values at runtime. Every key
        // is stored before the single change message is sent.
        HashMap<String, String> hashMap = (HashMap<String, String>)JsonUtils.fromJson(content, new HashMap().getClass());

        Set<String> keySet = hashMap.keySet();
        for (String key : keySet) {
            // Concatenating with "" turns any value into its string form. A null key or value is
            // stored as the text "null".
            CustomizationPreference.getInstance().putValue(key + "", hashMap.get(key) + "");
        }

        sendMessage(5018, null);
    }

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds this
     * processor. The delayed runnables run on that thread.
     */
    private Handler delayRealNotifHandler = new Handler();

    private Runnable delayRecordingFile = new Runnable() {

        @Override
        public void run() {
            sendMessage(4040, null);
        }
    };

    private Runnable delayKeyEven = new Runnable() {
        @Override
        public void run() {
            // The sent set is replaced rather than cleared, so this code does not empty the object
            // that was just passed on.
            sendMessage(4043, cachedKeyEvent);
            // clear cached event
            cachedKeyEvent = new HashSet<>();
        }
    };

    private void handleFriendReq(NotificationContent notificationContent, long timestamp) {
        Notification notification = NotificationDataBuilder.buildFriendReq(mContext, timestamp, notificationContent);
        mDBA.createOrUpdateNotification(notification);

        // requester user profile need save in db
        UserProfile userProfile = NotificationDataBuilder.buildRequester(notificationContent);
        mDBA.saveRequestedFriend(userProfile);
        sendMINotificationBarMessage(notification.getContent());
    }

    private void handleFriendReqFinished(NotificationContent notificationContent, long userId, long timestamp) {
        // A requester that is not a number becomes 0 and is handled as someone else's request.
        long reqId = CommonUtils2.toLongOrDefault(notificationContent.getRequester(), 0);
        if (reqId == userId) {
            Notification notification = null;
            boolean isManager = false;
            // Manager status is taken from the first source device's first circle only. Any
            // failure in the lookup leaves isManager false and the notification is still built.
            if (!notificationContent.getSourcenemos().isEmpty()) {
                try {
                    ReqNemo nemo = notificationContent.getSourcenemos().get(0);
                    long deviceNumber = nemo.getId();
                    List<NemoCircle> circleList = mDBA.queryNemoCircleByDeviceId(deviceNumber);
                    if (circleList != null && !circleList.isEmpty()) {
                        if (circleList.get(0).getManager().getId() == mDBA.getLoginUser().getId()) {   // is manager
                            isManager = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsMe(mContext, timestamp,
                    notificationContent, isManager);
            mDBA.createOrUpdateNotification(notification);
            // When the login user was the requester, the bar text is prefixed with the requestee's
            // display name.
            sendMINotificationBarMessage(notification.getRequesteeUserDisplayName() + notification.getContent());
        } else {
            Notification notification = NotificationDataBuilder.buildFriendReqFinishWhenRequesterIsOthers(mContext,
                    timestamp, notificationContent);
            // An existing notification with the same id is updated in place rather than recreated.
            if (mDBA.existNotification(notification.getId())) {
                mDBA.updateNotificationWhenFriendReqFinish(notification);
            } else {
                mDBA.createOrUpdateNotification(notification);
            }
            sendMINotificationBarMessage(notification.getContent());
        }
    }

    private void handleMemberReqFinished(NotificationContent notificationContent, long timestamp) {
        Notification notification = NotificationDataBuilder.buildMemberReqFinish(mContext, timestamp,
                notificationContent);
        mDBA.createOrUpdateNotification(notification);
        sendMINotificationBarMessage(notification.getContent());
    }

    private void handleNemoReq(NotificationContent content, long userId, long timestamp) {
      // Unlike friend requests, this sends both the device bar message and the unread summary
      // immediately, not through the batch flag.
      Notification notification = NotificationDataBuilder.buildNemoReqByNumber(mContext, timestamp, content, userId);
      mDBA.createOrUpdateNotification(notification);
      // requester user profile need save in db
      UserProfile userProfile = NotificationDataBuilder.buildRequester(content);
      mDBA.saveRequestedByNemoNumber(userProfile);
      sendMINotificationBarMessage(notification.getContent());
        // unread message
      sendNotificationBarMessage();
    }

    private void handleNemoReqFinished(NotificationContent content, long timestamp) {
        // Stays empty when the message id is blank, and then no bar message is sent.
        String realNotificationContent = "";
        if (CommonUtils2.isNotBlank(content.getMsgId())) {
            UserProfile user = mDBA.getLoginUser();
            long userId = user.getId();
            long requesterId = CommonUtils2.toLongOrDefault(content.getRequester(), 0);
            if (requesterId == userId) {
                Notification notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsMe(mContext,
                        timestamp, content);
                mDBA.createOrUpdateNotification(notification);
                realNotificationContent = notification.getContent();
            } else {
                Notification notification = NotificationDataBuilder.buildNotificationWhenNemoRequestFinishAndRequesterIsOthers(mContext,
                        timestamp, content);
                // 当别人认领你的设备成功，等同于添加好友
                mDBA.createOrUpdateNotification(notification);
                mDBA.updateToFriend(notification.getRequesterUserId());
                realNotificationContent = notification.getContent();
            }
        }
        if (CommonUtils2.isNotBlank(realNotificationContent)) {
            sendMINotificationBarMessage(realNotificationContent);
        }
    }
    private void sendMINotificationBarMessage(String content) {
        // Only the manufacturer and the listed model prefixes get this message. On every other
        // device the method does nothing. The badge count is read from the database at send time.
        if (CommonUtils2.isNotBlank(content)
                && Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")
                && (Build.MODEL.startsWith("MI 3") || Build.MODEL
                .startsWith("MI 4") || Build.MODEL
                .startsWith("HM NOTE"))) {
            DeskTopNotifyUtil.sendToXiaomiNotificationBar(
                    mContext, content,
                    mDBA.getDeskTopBadgeCount());
        }

    }

    private void sendNotificationBarMessage() {
        // Read status 0 selects the unread messages. When there are none, nothing is sent and the
        // bar is left as it was.
        List<UnitedMessage> uMessageList = mDBA.getUnitedMsgsByReadStatus(0);
        if (uMessageList != null && uMessageList.size() > 0) {
            List<ToNotificationBar> toNotificationBarList = new ArrayList<ToNotificationBar>();
            for (UnitedMessage uMsg : uMessageList) {
                ToNotificationBar toNotificationBar = null;
                if (uMsg.getNotification() != null) {
                    Notification notification = uMsg.getNotification();
                    // All entries open the same intent action. Notification entries keep their own
                    // type.
                    toNotificationBar = new ToNotificationBar(notification.getType(), notification.getContent(),
                            "intent.nemo.activity.newmsg");

                } else {
                    if (uMsg.getScheduledMeeting() != null) {
                        ScheduledMeeting schedule = uMsg.getScheduledMeeting();
                        // Scheduled meetings have no notification type, so they go out with an
                        // empty type and text built from the meeting title.
                        String content = mContext.getString(R.string.scheduled_meeting_invite_txt,schedule.getTitle());
                        toNotificationBar = new ToNotificationBar("", content,
                                "intent.nemo.activity.newmsg");

                    }

                }
                // Messages that carry neither a notification nor a scheduled meeting are left out.
                if (toNotificationBar != null) {
                    toNotificationBarList.add(toNotificationBar);
                }
            }

            sendNotificationBarMessage(toNotificationBarList);
        }

    }

    private void handleAuthorityRulesChanged(long userId, NotificationContent content) {
        ArrayList<CommunityRules> authorityRules = content.getAuthorityRules();
        // Member types are compared case-insensitively. Types other than "user" and "nemo" change
        // nothing.
        boolean isUserMember = content.getMemberType().equalsIgnoreCase("user");
        // set when the login user's own privacy changed
        boolean privacyChangedForMe = false;
        if (isUserMember) {
            for (CommunityRules rules : authorityRules) {
                // Only PRIVACY rules are applied. Other authority rules in the list are ignored.
                if (rules.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(),
                            rules.getAuthValue());
                    if (content.getMemberId() == userId) {
                        privacyChangedForMe = true;
                    }
                }
            }
        } else if (content.getMemberType().equalsIgnoreCase("nemo")) {
            for (CommunityRules rules : authorityRules) {
                if (rules.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    mDBA.updateUserNemoCirclePrivacyByDeviceId(content.getCircleofnemo(), content.getMemberId(),
                            rules.getAuthValue());
                }
            }
        }
        // Sent once after the loop, however many privacy rules matched, and only when the changed
        // member is the login user.
        if (privacyChangedForMe) {
            sendMessage(4103, 200, null);
        }
    }

}
