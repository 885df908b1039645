/*
 * Turns push payloads (NotificationContent) and API results (FriendReqData, NemoReqInfo) into
 * Notification records, and builds UserProfile objects for requesters. Each static builder fills
 * one Notification with an id made of a prefix plus a message id, a type string, a read flag,
 * whether a system notification is wanted, the action button and its text, and the requester,
 * requestee and nemo fields. Push-built notifications start unread (0) with a system notification;
 * the API and invite-sync builders skip the system notification, and the two API builders also
 * mark the record read (1). Where a list of source nemos is given, only its first entry is used.
 * The only shared state is the invite id counter behind a synchronized method, so the builders
 * need no call order.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valvirex.android.R;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.FriendReqData;
import com.valvirex.android.rest.model.NemoReqInfo;
import com.valvirex.android.rest.model.Notification;
import com.valvirex.android.rest.model.NotificationContent;
import com.valvirex.android.rest.model.ReqNemo;
import com.valvirex.android.rest.model.UserProfile;

import java.util.List;

public class NotificationDataBuilder {

    /**
     * Last id handed out for synced invites; being static, it is shared by every caller in the
     * process and starts at 0, which the first call replaces with the current time.
     */
    private static long sLastInviteId;

    /**
     * The current time, or one past the last id when that is not later, so invites synced
     * together keep their own ids.
     */
    private static synchronized long nextInviteId() {
        // Example: two calls in the same millisecond at 1000 return 1000, then max(1000, 1001) =
        // 1001; a third call at 1000 or earlier returns 1002, so ids keep rising even if the clock
        // stands still or steps back.
        sLastInviteId = Math.max(System.currentTimeMillis(), sLastInviteId + 1);
        return sLastInviteId;
    }

    public static UserProfile buildRequester(NotificationContent notificationContent) {
        UserProfile user = new UserProfile();
        // The requester id arrives as a string; Long.parseLong throws NumberFormatException if it
        // is null or not a decimal long, and then no user is returned.
        user.setId(Long.parseLong(notificationContent.getRequester()));
        user.setDisplayName(notificationContent.getRequestername());
        user.setProfilePicture(notificationContent.getRequesterpicture());
        user.setCellPhone(notificationContent.getRequesterphone());
        return user;
    }

    public static UserProfile buildRequester(NemoReqInfo reqInfo) {
        UserProfile user = new UserProfile();
        // Here the requester is already numeric, so unlike the NotificationContent overload no
        // parsing is needed.
        user.setId(reqInfo.getRequester());
        user.setDisplayName(reqInfo.getRequesterName());
        user.setProfilePicture(reqInfo.getRequesterPicture());
        user.setCellPhone(reqInfo.getRequesterPhone());
        return user;
    }

    /**
     * Builds the FRIEND_REQ_FINISHED record for the side that sent the request: title and picture
     * come from the requestee, and the timestamp is the caller's long_date rather than a payload
     * field.
     */
    public static Notification buildFriendReqFinishWhenRequesterIsMe(Context context, long long_date,
                                                                     NotificationContent notificationContent, boolean isMember) {
        Notification notification = new Notification();
        // Same "f_" prefix as buildFriendReq, so for one message id both builders give the same
        // notification id.
        notification.setId("f_" + notificationContent.getMsgId());
        notification.setType("FRIEND_REQ_FINISHED");
        notification.setNeedSysNotify(true);
        notification.setTitle(notificationContent.getRequestee().getName());
        notification.setPicture(notificationContent.getRequestee().getAvatar());
        notification.setDisplayActionButton(false);
        notification.setTimestamp(long_date);
        notification.setReadStatus(0);
        // The source list must not be null; when it is empty, content and all requester-nemo
        // fields stay unset, while the requestee fields below are still filled.
        if (!notificationContent.getSourcenemos().isEmpty()) {
            // isMember only picks which of two prompt strings is used; both are formatted with the
            // first source nemo's name.
            if (isMember) {
                notification.setContent(context.getString(R.string.prompt_agree_someone_join_nemo, notificationContent.getSourcenemos().get(0).getName()));
            } else {
                notification.setContent(context.getString(R.string.prompt_agree_someone_join_manager_nemo, notificationContent.getSourcenemos().get(0).getName()));
            }
            notification.setRequesterNemoDeviceId(notificationContent.getSourcenemos().get(0).getId());
            notification.setRequesterNemoDisplayName(notificationContent.getSourcenemos().get(0).getName());
            notification.setRequesterNemoNumber(notificationContent.getSourcenemos().get(0).getNumber());
        }
        notification.setRequesteeUserId(notificationContent.getRequestee().getId());
        notification.setRequesteeUserDisplayName(notificationContent.getRequestee().getName());
        notification.setRequesteeUserPicture(notificationContent.getRequestee().getAvatar());
        return notification;
    }

    /**
     * Variant for when another user sent the request: the title is the first source nemo's name
     * instead of the requestee's, so an empty source list leaves both title and content unset.
     */
    public static Notification buildFriendReqFinishWhenRequesterIsOthers(Context context, long long_date,
                                                                         NotificationContent notificationContent) {
        Notification notification = new Notification();
        notification.setId("f_" + notificationContent.getMsgId());
        notification.setType("FRIEND_REQ_FINISHED");
        notification.setNeedSysNotify(true);
        notification.setPicture(notificationContent.getRequestee().getAvatar());
        notification.setDisplayActionButton(false);
        notification.setTimestamp(long_date);
        notification.setReadStatus(0);
        // No action button is shown, so the action text is cleared to an empty string.
        notification.setActionText("");
        // Parsed from the string requester id; a non-numeric value throws NumberFormatException
        // before any notification is returned.
        notification.setRequesterUserId(Long.parseLong((notificationContent.getRequester())));
        if (!notificationContent.getSourcenemos().isEmpty()) {
            notification.setContent(context.getString(R.string.prompt_you_agree_join_nemo, notificationContent.getSourcenemos().get(0).getName()));
            notification.setRequesterNemoDeviceId(notificationContent.getSourcenemos().get(0).getId());
            notification.setRequesterNemoDisplayName(notificationContent.getSourcenemos().get(0).getName());
            notification.setRequesterNemoNumber(notificationContent.getSourcenemos().get(0).getNumber());
            notification.setTitle(notificationContent.getSourcenemos().get(0).getName());
        }
        notification.setRequesteeUserId(notificationContent.getRequestee().getId());
        notification.setRequesteeUserDisplayName(notificationContent.getRequestee().getName());
        notification.setRequesteeUserPicture(notificationContent.getRequestee().getAvatar());
        return notification;
    }

    /**
     * 家庭成员联系人建立方通知
     **/
    public static Notification buildMemberReqFinish(Context context, long long_date,
                                                    NotificationContent notificationContent) {
        // The "m_" prefix keeps these ids apart from the "f_" ids built from the same message id.
        Notification notification = new Notification();
        notification.setId("m_" + notificationContent.getMsgId());
        notification.setType("MEMBER_REQ_FINISHED");
        notification.setNeedSysNotify(true);
        notification.setPicture(notificationContent.getRequestee().getAvatar());
        notification.setDisplayActionButton(false);
        notification.setTimestamp(long_date);
        notification.setReadStatus(0);
        notification.setActionText("");
        notification.setRequesterUserId(Long.parseLong((notificationContent.getRequester())));
        if (!notificationContent.getSourcenemos().isEmpty()) {
            // The prompt takes three arguments in this order: requester name, requestee name,
            // first source nemo name; the title is likewise set only inside this branch.
            notification.setContent(context.getString(R.string.prompt_member_req_finish, notificationContent.getRequestername(), notificationContent.getRequestee().getName(), notificationContent.getSourcenemos().get(0).getName()));
            notification.setRequesterNemoDeviceId(notificationContent.getSourcenemos().get(0).getId());
            notification.setRequesterNemoDisplayName(notificationContent.getSourcenemos().get(0).getName());
            notification.setRequesterNemoNumber(notificationContent.getSourcenemos().get(0).getNumber());
            notification.setTitle(notificationContent.getRequestee().getName());
        }
        notification.setRequesteeUserId(notificationContent.getRequestee().getId());
        notification.setRequesteeUserDisplayName(notificationContent.getRequestee().getName());
        notification.setRequesteeUserPicture(notificationContent.getRequestee().getAvatar());
        return notification;
    }

    /**
     * Builds an incoming FRIEND_REQ from a push: its timestamp is the request time from the
     * payload, and it shows the add button.
     */
    public static Notification buildFriendReq(Context context, long long_date,
                                              NotificationContent friendReqContent) {
        Notification notification = new Notification();
        notification.setId("f_" + friendReqContent.getMsgId());
        notification.setType("FRIEND_REQ");
        notification.setNeedSysNotify(true);
        notification.setRequesterUserId(Long.parseLong((friendReqContent.getRequester())));
        notification.setPicture(friendReqContent.getRequesterpicture());
        notification.setTimestamp(friendReqContent.getRequestTimestamp());
        notification.setDisplayActionButton(true);
        notification.setActionText(context.getString(R.string.add));
        notification.setReadStatus(0);
        if (!friendReqContent.getSourcenemos().isEmpty()) {
            // Only the first source nemo is read; a null first entry skips title, content and nemo
            // fields but not the requestee fields or message below.
            ReqNemo reqNemo = friendReqContent.getSourcenemos().get(0);
            if (reqNemo != null) {
                notification.setTitle(reqNemo.getName());
                notification.setContent(context.getString(R.string.prompt_friend_req, friendReqContent.getRequestername(), reqNemo.getName()));
                notification.setRequesterNemoDeviceId(reqNemo.getId());
                notification.setRequesterNemoDisplayName(reqNemo.getName());
                notification.setRequesterNemoNumber(reqNemo.getNumber());
            }
        }
        notification.setRequesteeUserId(friendReqContent.getRequestee().getId());
        notification.setRequesteeUserDisplayName(friendReqContent.getRequestee().getName());
        notification.setRequesteeUserPicture(friendReqContent.getRequestee().getAvatar());
        // Both null and empty messages are stored as "", so this builder never stores a null
        // message.
        notification.setMessage(TextUtils.isEmpty(friendReqContent.getMessage()) ? "" :
                friendReqContent.getMessage());
        return notification;
    }


    /**
     * Same FRIEND_REQ shape as buildFriendReq but from API data: the requestee comes from the
     * given profile, no system notification is raised and the record starts read (1).
     */
    public static Notification buildFriendReqFromApi(Context context, FriendReqData data, UserProfile profile) {
        Notification notification = new Notification();
        notification.setId("f_" + data.getMsgId());
        notification.setType("FRIEND_REQ");
        notification.setNeedSysNotify(false);
        notification.setRequesterUserId(data.getId());
        notification.setPicture(data.getProfilePicture());
        notification.setDisplayActionButton(true);
        notification.setActionText(context.getString(R.string.add));
        notification.setReadStatus(1);
        notification.setTimestamp(data.getRequestTimestamp());
        if (!data.getSourceNemos().isEmpty()) {
            ReqNemo reqNemo = data.getSourceNemos().get(0);
            if (reqNemo != null) {
                notification.setTitle(reqNemo.getName());
                // The name in the prompt is the API display name, where the push variant uses the
                // requester name field.
                notification.setContent(context.getString(R.string.prompt_friend_req, data.getDisplayName(), reqNemo.getName()));
                notification.setRequesterNemoDeviceId(reqNemo.getId());
                notification.setRequesterNemoDisplayName(reqNemo.getName());
                notification.setRequesterNemoNumber(reqNemo.getNumber());
            }
        }
        notification.setRequesteeUserId(profile.getId());
        notification.setRequesteeUserDisplayName(profile.getDisplayName());
        notification.setRequesteeUserPicture(profile.getProfilePicture());
        notification.setRequesterUserId(data.getId());
        return notification;
    }

    /**
     * 将同步邀请得到的好友数据，解析为FRIEND_REQ的通知数据。
     * 消息ID直接用系统时间生成，避免与其它消息ID重复。
     **/
    public static Notification buildFriendReqWhenSyncInvite(Context context,
                                                            FriendReqData data, UserProfile profile) {
        Notification notification = new Notification();
        // The id uses the "i_" prefix with nextInviteId rather than a message id, so building the
        // same invite twice yields two different ids.
        notification.setId("i_" + nextInviteId());
        notification.setType("FRIEND_REQ");
        notification.setNeedSysNotify(false);
        notification.setRequesterUserId(data.getId());
        notification.setPicture(data.getProfilePicture());
        // Unlike buildFriendReqFromApi, the title is the requester's display name and is set even
        // when there is no source nemo; the record also stays unread (0).
        notification.setTitle(data.getDisplayName());
        notification.setDisplayActionButton(true);
        notification.setActionText(context.getString(R.string.add));
        notification.setReadStatus(0);
        notification.setTimestamp(data.getRequestTimestamp());
        if (!data.getSourceNemos().isEmpty()) {
            ReqNemo reqNemo = data.getSourceNemos().get(0);
            if (reqNemo != null) {
                notification.setRequesterNemoDeviceId(reqNemo.getId());
                notification.setRequesterNemoDisplayName(reqNemo.getName());
                notification.setRequesterNemoNumber(reqNemo.getNumber());
                notification.setContent(context.getString(R.string.prompt_friend_req, data.getDisplayName(), reqNemo.getName()));
            }
        }
        notification.setRequesteeUserId(profile.getId());
        notification.setRequesteeUserDisplayName(profile.getDisplayName());
        notification.setRequesteeUserPicture(profile.getProfilePicture());
        notification.setRequesterUserId(data.getId());
        return notification;
    }

    /**
     * 由接口返回的请求数据构造加入小鱼的请求通知
     */
    public static Notification buildNemoReqByNumberFromApi(Context context, NemoReqInfo nemoReqInfo) {
        Notification notification = new Notification();
        // Builds a NEMO_REQ from API data; the request type decides the title and the prompt text.
        notification.setId("n_" + nemoReqInfo.getMsgId());
        notification.setType("NEMO_REQ");
        // This title choice compares the type case-sensitively, while the prompt choice below
        // ignores case; a type matching neither branch leaves title and requester user id unset.
        if (nemoReqInfo.getRequestType().equals(Notification.NemoRequestType.DEVICEID
                .getType())) {
            notification.setRequesterUserId(nemoReqInfo.getRequester());
            notification.setTitle(nemoReqInfo.getSourceCircleName());
        } else if (nemoReqInfo.getRequestType().equals(Notification.NemoRequestType.USERID
                .getType())) {
            notification.setRequesterUserId(nemoReqInfo.getRequester());
            notification.setTitle(nemoReqInfo.getRequesterName());
        }
        // Starts empty so that an unknown request type stores "" as content instead of null.
        String text = "";
        if (nemoReqInfo.getRequestType().equalsIgnoreCase(Notification.NemoRequestType
                .USERID.getType())) {
            text = context.getString(R.string.prompt_user_req_nemo, nemoReqInfo.getTargetCircleName());
        } else if (nemoReqInfo.getRequestType().equalsIgnoreCase(Notification.NemoRequestType
                .DEVICEID.getType())) {
            text = context.getString(R.string.prompt_nemo_req, nemoReqInfo.getTargetCircleName());
        }
        notification.setContent(text);
        notification.setPicture(nemoReqInfo.getRequesterPicture());
        notification.setTimestamp(nemoReqInfo.getRequestTimeStamp());
        notification.setDisplayActionButton(true);
        notification.setActionText(context.getString(R.string.add));
        notification.setNeedSysNotify(false);
        // Loaded from the API, so it starts read (1) and raises no system notification.
        notification.setReadStatus(1);
        notification.setNemoRequestType(nemoReqInfo.getRequestType());
        notification.setRequesterId(nemoReqInfo.getRequesterId());
        notification.setRequesteeNemoDeviceId(nemoReqInfo.getTargetNemo());
        notification.setRequesteeNemoCircleName(nemoReqInfo.getTargetCircleName());
        notification.setRequesterNemoCircleName(nemoReqInfo.getSourceCircleName());
        notification.setRequesterNemoNumber(nemoReqInfo.getSourceNemoNumber());
        notification.setMessage(TextUtils.isEmpty(nemoReqInfo.getMessage()) ? "" :
                nemoReqInfo.getMessage());
        // Privacy comes from the first rule whose name equals "PRIVACY" in any case; a null list
        // or no match leaves it unset. Example: rules SHARE, privacy=x, PRIVACY=y give x.
        List<CommunityRules> communityRules = nemoReqInfo.getAuthorityRules();
        if (communityRules != null) {
            for (CommunityRules communityRulesItem : communityRules) {
                if (communityRulesItem.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    notification.setPrivacy(communityRulesItem.getAuthValue());
                    break;
                }
            }
        }
        return notification;
    }

    /**
     * 由推送的通知内容构造加入小鱼的请求通知
     */
    public static Notification buildNemoReqByNumber(Context context, long time,
                                                    NotificationContent notificationContent, long timestamp) {
        // Push variant of buildNemoReqByNumberFromApi: the requester user id is parsed from the
        // string field for every request type, and both type checks ignore case.
        Notification notification = new Notification();
        notification.setId("n_" + notificationContent.getMsgId());
        notification.setRequesterUserId(Long.parseLong((notificationContent.getRequester())));
        notification.setType("NEMO_REQ");
        if (notificationContent.getRequesttype().equalsIgnoreCase(Notification.NemoRequestType
                .DEVICEID.getType())) {
            notification.setTitle(notificationContent.getSourceCircleName());
        } else if (notificationContent.getRequesttype().equalsIgnoreCase(Notification
                .NemoRequestType
                .USERID.getType())) {
            notification.setTitle(notificationContent.getRequestername());
        }
        String text = "";
        if (notificationContent.getRequesttype().equalsIgnoreCase(Notification.NemoRequestType
                .USERID.getType())) {
            text = context.getString(R.string.prompt_user_req_nemo, notificationContent.getTargetCircleName());
        } else if (notificationContent.getRequesttype().equalsIgnoreCase(Notification
                .NemoRequestType
                .DEVICEID.getType())) {
            text = context.getString(R.string.prompt_nemo_req, notificationContent
                    .getTargetCircleName());
        }
        notification.setContent(text);
        notification.setPicture(notificationContent.getRequesterpicture());
        // The timestamp comes from the payload's request time.
        notification.setTimestamp(notificationContent.getRequestTimestamp());
        notification.setDisplayActionButton(true);
        notification.setActionText(context.getString(R.string.add));
        // Pushed, so it starts unread (0) and asks for a system notification, the reverse of the
        // API variant.
        notification.setNeedSysNotify(true);
        notification.setReadStatus(0);
        notification.setNemoRequestType(notificationContent.getRequesttype());
        notification.setRequesterId(notificationContent.getRequesterid());

        notification.setRequesteeNemoDeviceId(notificationContent.getTargetnemo());
        notification.setRequesteeNemoCircleName(notificationContent.getTargetCircleName());
        notification.setRequesterNemoCircleName(notificationContent.getSourceCircleName());

        // The requester phone is copied here; the API variant does not set it.
        notification.setRequesterUserPhone(notificationContent.getRequesterphone());
        notification.setRequesterNemoNumber(notificationContent.getSourceNemoNumber());
        notification.setMessage(TextUtils.isEmpty(notificationContent.getMessage()) ? "" :
                notificationContent.getMessage());

        List<CommunityRules> communityRules = notificationContent.getAuthorityRules();
        if (communityRules != null) {
            for (CommunityRules communityRulesItem : communityRules) {
                if (communityRulesItem.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    notification.setPrivacy(communityRulesItem.getAuthValue());
                    break;
                }
            }
        }
        return notification;
    }

    public static Notification buildNotificationWhenNemoRequestFinishAndRequesterIsOthers
    (Context context, long long_date,
     NotificationContent notificationContent) {
        // NEMO_REQ_FINISHED for the side that did not send the request; it gets the same "n_" id
        // as the NEMO_REQ built from the same message id.
        Notification notification = new Notification();
        notification.setId("n_" + notificationContent.getMsgId());
        notification.setType("NEMO_REQ_FINISHED");
        notification.setReadStatus(0);
        notification.setNemoRequestType(notificationContent.getRequesttype());
        notification.setRequesteeNemoDeviceId(notificationContent.getTargetnemo());
        notification.setRequesterId(notificationContent.getRequesterid());
        notification.setRequesterUserId(Long.parseLong((notificationContent.getRequester())));
        notification.setRequesterId(notificationContent.getRequesterid());
        notification.setRequesterUserId(Long.parseLong((notificationContent.getRequester())));
        // Title is the source circle name for DEVICEID and the requester name for USERID, compared
        // ignoring case.
        if (notificationContent.getRequesttype().equalsIgnoreCase(Notification.NemoRequestType
                .DEVICEID.getType())) {
            notification.setTitle(notificationContent.getSourceCircleName());
        } else if (notificationContent.getRequesttype().equalsIgnoreCase(Notification
                .NemoRequestType.USERID.getType())) {
            notification.setTitle(notificationContent.getRequestername());
        }
        notification.setPicture(notificationContent.getRequesterpicture());
        notification.setDisplayActionButton(false);
        notification.setNeedSysNotify(true);
        notification.setRequesterNemoNumber(notificationContent.getSourceNemoNumber());
        notification.setActionText("");
        String text = "";
        // The prompt choice compares case-sensitively; a type matching neither branch leaves
        // content as "".
        if (notificationContent.getRequesttype().equals(Notification.NemoRequestType.USERID
                .getType())) {
            text = context.getString(R.string.prompt_admin_agree_user_join_nemo, notificationContent.getTargetCircleName());
        } else if (notificationContent.getRequesttype().equals(Notification.NemoRequestType
                .DEVICEID.getType())) {
            text = context.getString(R.string.prompt_nemo_connect_succed, notificationContent.getTargetCircleName());
        }
        notification.setContent(text);
        notification.setRequesteeNemoCircleName(notificationContent.getTargetCircleName());
        notification.setRequesterNemoCircleName(notificationContent.getSourceCircleName());
        notification.setRequesterUserPhone(notificationContent.getRequesterphone());
        notification.setRequesterNemoNumber(notificationContent.getSourceNemoNumber());
        notification.setMessage(TextUtils.isEmpty(notificationContent.getMessage()) ? "" :
                notificationContent.getMessage());
        List<CommunityRules> communityRules = notificationContent.getAuthorityRules();
        if (communityRules != null) {
            for (CommunityRules communityRulesItem : communityRules) {
                if (communityRulesItem.getAuthName().equalsIgnoreCase("PRIVACY")) {
                    notification.setPrivacy(communityRulesItem.getAuthValue());
                    break;
                }
            }
        }
        // The timestamp comes from the payload's request time and is set after all other fields.
        notification.setTimestamp(notificationContent.getRequestTimestamp());
        return notification;
    }

    /**
     * Variant for the requester's side: the title is the target circle name for both known types,
     * so any other type leaves it unset.
     */
    public static Notification buildNotificationWhenNemoRequestFinishAndRequesterIsMe(Context
                                                                                              context, long long_date, NotificationContent
                                                                                              notificationContent) {
        Notification notification = new Notification();
        notification.setId("n_" + notificationContent.getMsgId());
        notification.setType("NEMO_REQ_FINISHED");
        notification.setReadStatus(0);
        notification.setActionText("");
        if (notificationContent.getRequesttype().equals(Notification.NemoRequestType.DEVICEID
                .getType())) {
            notification.setTitle(notificationContent.getTargetCircleName());
        } else if (notificationContent.getRequesttype().equals(Notification.NemoRequestType
                .USERID
                .getType())) {
            notification.setTitle(notificationContent.getTargetCircleName());
        }
        String text = "";
        if (notificationContent.getRequesttype().equals(Notification.NemoRequestType.USERID
                .getType())) {
            // USERID formats its prompt with the target circle name, while DEVICEID uses the
            // source circle name.
            text = context.getString(R.string.prompt_nemo_agree, notificationContent
                    .getTargetCircleName());
        } else if (notificationContent.getRequesttype().equals(Notification.NemoRequestType
                .DEVICEID.getType())) {
            text = context.getString(R.string.prompt_agree_connect_mynemo, notificationContent
                    .getSourceCircleName());
        }
        // Unlike the other finished variant, no picture, message, privacy or requester circle name
        // is copied here.
        notification.setContent(text);
        notification.setRequesteeNemoCircleName(notificationContent.getTargetCircleName());
        notification.setRequesterUserPhone(notificationContent.getRequesterphone());
        notification.setNemoRequestType(notificationContent.getRequesttype());
        notification.setRequesteeNemoDeviceId(notificationContent.getTargetnemo());
        notification.setRequesterId(notificationContent.getRequesterid());
        notification.setRequesterUserId(Long.parseLong((notificationContent.getRequester())));
        notification.setDisplayActionButton(false);
        notification.setNeedSysNotify(true);
        notification.setRequesterNemoNumber(notificationContent.getSourceNemoNumber());
        notification.setTimestamp(notificationContent.getRequestTimestamp());
        return notification;
    }

}
