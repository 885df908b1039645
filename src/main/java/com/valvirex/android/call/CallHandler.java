/*
 * Turns call-engine messages into CallEventListener calls. Each Message delivered through the
 * SafeHandler base is logged, matched on its what code from the Msg.Call, Msg.Business,
 * Msg.SharingModule and Msg.Push groups, and routed to one listener method. For most call codes
 * the arguments come out of msg.getData() under fixed string keys, so the sender and this class
 * must agree on key names and value types. Business and sharing codes usually pass the whole
 * Message on. Unknown codes are logged and dropped, and no state is kept beyond the listener given
 * to the base class.
 */
package com.valvirex.android.call;

import android.log.L;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.utils.SafeHandler;

import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.shared.Msg;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.face.AIParam;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 将回调事件转换为消息处理
 */

public class CallHandler extends SafeHandler {

    private static final String TAG = "CallHandler";

    /**
     * The listener goes to SafeHandler, which hands an object back to handleMessage, and
     * handleMessage casts that object to CallEventListener.
     */
    public CallHandler(CallEventListener object) {
        super(object);
    }

    /**
     * RequiresApi tells lint that callers need API level 23 (Android M) or higher; it adds no
     * check at runtime.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleMessage(Object callEventListener, Message msg) {
        handleCallMessage((CallEventListener) callEventListener, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleCallMessage(CallEventListener presenter, Message msg) {
        // String.valueOf logs a null obj as null instead of throwing, so every message appears in
        // the log, including codes that no case handles.
        L.i(TAG, String.format(Locale.US, "handleMessage, msg.what:%d, msg.obj:%s", msg.what, String.valueOf(msg.obj)));
        // The case labels come from the Msg constant groups; Java requires distinct compile-time
        // constants, so no two codes used here can share a value.
        switch (msg.what) {
            case Msg.Push.WS_KICKED_OUT:
                presenter.onCallConnected();
                break;
            case Msg.Call.CA_CALL_STATE_CHANGED:
                // Bundle getters return null for a missing object key and 0 for a missing int, so
                // a message without callIndex reports call 0.
                CallState state = (CallState) msg.getData().getSerializable("state");
                int callIndex = msg.getData().getInt("callIndex");
                String reason = msg.getData().getString("reason");
                String uri = msg.getData().getString("uri");
                String vcnumber = msg.getData().getString("vcnumber");
                String meetingId = msg.getData().getString("meetingId");
                L.i(TAG, "meetingId ======>" + meetingId);
                presenter.onCallStateChanged2(callIndex, state, reason, uri, vcnumber, meetingId);
                break;
            case Msg.Call.CA_RECORDING_STATE_CHANGED:
                presenter.onRecordingStateChanged(msg);
                break;
            case Msg.Call.CA_VIDEO_STREAM_REQUESTED:
                presenter.onCallData(msg.getData());
                break;
            case Msg.Call.CA_ADDING_CALL:
                // CallInfo travels as a Serializable under the callInfo key; the CA_CONF_CALL and
                // CA_INCOMINGCALL_INCALL cases use the same key.
                CallInfo callInfo = (CallInfo) msg.getData().getSerializable("callInfo");
                presenter.onCallInfoSet(msg.getData().getInt("callIndex"), callInfo);
                break;
            case Msg.Call.CA_AUDIO_READY:
                presenter.onCallReady();
                break;
            case Msg.Call.CA_LAYOUT_CHANGED:
                ArrayList<SDKLayoutInfo> list = msg.getData().getParcelableArrayList("layoutInfos");
                boolean isLandscape = msg.getData().getBoolean("isLandscape");
                // Both content flags are false when absent, and the list is null if layoutInfos is
                // missing.
                presenter.onLayoutChanged(msg.getData().getBoolean("isShowContent"), msg.getData().getBoolean("hasVideoContent"), list);

                break;
            case Msg.Call.CA_HOWLING_DETECTED:
                boolean howlingDetected = msg.getData().getBoolean("howlingDetected");
                presenter.onHowlingDetected(howlingDetected);
                break;
            case Msg.Call.CA_TAKE_SHOT:
                // This payload is carried in msg.obj rather than the Bundle, so the sender must
                // set obj to a byte array or null; any other type throws ClassCastException here.
                presenter.onRawData((byte[]) msg.obj);
                break;
            case Msg.Call.CA_VIDEO_STATUS_CHANGE:
                presenter.onVideoStatusChanged(msg.getData().getInt("videoStatus"));
                break;
            case Msg.Call.CA_AUDIO_DISABLED:
                presenter.onAudioDisabled();
                break;
            case Msg.Call.CA_CONFEREE_STATE_CHANGED:
                // The key here is CalleeStateInfo with a capital C, unlike the camel-case keys in
                // the other cases.
                presenter.onCalleeStateChanged((CalleeStateInfo) msg.getData().getSerializable("CalleeStateInfo"));
                break;
            case Msg.Call.CA_CONF_CALL:
                CallInfo callInfoS = (CallInfo) msg.getData().getSerializable("callInfo");
                presenter.onCallInfoUpdated(msg.getData().getInt("callIndex"), callInfoS);
                break;
            case Msg.Call.CA_CALL_REPLACE:
                // Unlike the other cases, both indices default to -1, so a missing index can be
                // told apart from call 0.
                int newCallIndex = msg.getData().getInt("callIndex", -1);
                int oldCallIndex = msg.getData().getInt("oldCallIndex", -1);
                String redirectMeetingId = msg.getData().getString("meetingId");
                String meetingNumber = msg.getData().getString("meetingNumber");
                String remoteUri = msg.getData().getString("remoteUri");
                // CallMode is read as a Parcelable under the lowercase key callmode, while the
                // other values passed here are Strings.
                presenter.onCallRedirected(newCallIndex, oldCallIndex, (CallMode) msg.getData().getParcelable("callmode"),
                        redirectMeetingId, remoteUri, meetingNumber);
                break;
            case Msg.Call.CA_CALL_PREPARE_RESULT:
                presenter.onPrepareCallResult((MakeCallResult) msg.getData().getParcelable("prepareCallResult"));
                break;
            case Msg.Call.CA_CONTENT_STATE_CHANGED:
                presenter.onContentStateChanged(msg.getData());
                break;
            case Msg.Call.CA_CONF_MGMT:
                // Six flags name an explicit false default, and getBoolean without a default also
                // yields false, so any missing flag arrives as false. The keys for picture,
                // whiteboard and record add Is, as in pictureIsDisabled.
                presenter.onChairmanModeChanged(msg.getData().getInt("callIndex"),
                        msg.getData().getString("operation"),
                        msg.getData().getString("chairmanUri"),
                        msg.getData().getBoolean("parse_chairman_mode"),
                        msg.getData().getBoolean("chairmanMode", false),
                        msg.getData().getBoolean("muteDisabled", false),
                        msg.getData().getBoolean("feccDisabled", false),
                        msg.getData().getBoolean("contentDisabled", false),
                        msg.getData().getBoolean("pictureIsDisabled", false),
                        msg.getData().getBoolean("whiteboardIsDisabled", false),
                        msg.getData().getBoolean("recordIsDisabled", false));
                break;
            case Msg.Call.CA_CALL_EVENT_REPORT:
                // CallEventType is read as a Parcelable, so a missing key passes null to
                // onCallEvent.
                CallEventType callEventType = msg.getData().getParcelable("callEventType");
                presenter.onCallEvent(msg.getData().getInt("callIndex"), callEventType, msg.getData().getString("callContent"));
                break;
            case Msg.Call.CA_RECORDING_NOTTIFICATION:
                presenter.onRecordingNotification(msg);
                break;
            case Msg.Call.CA_LIVE_STATUS_NOTTIFICATION:
                presenter.onLiveStateChanged(msg);
                break;
            case Msg.Call.CA_IM_NOTIFICATION:
                presenter.onQueueNotification(msg);
                break;
            case Msg.Call.CA_ON_UDP_BLOCKED_REPORT:
                presenter.onUdpBlocked();
                break;
            case Msg.Call.CA_ONHOLD_MEDIA:
                // Logs the index and hold state, but the listener still receives the whole Message
                // and reads these values itself.
                L.i(TAG, "onHoldMedia dev callIndex:" + msg.getData().getInt("callIndex") + ":onhold:"
                        + msg.getData().getBoolean("onholdInfo"));
                presenter.onMediaOnHold(msg);
                break;
            case Msg.Call.CA_NETWORK_INDICATOR_LEVEL:
                presenter.onNetworkIndicatorLevel(msg);
                break;
            case Msg.Call.CA_ONROSTER_CHANGE:
                L.i(TAG, "onRosterChanged msg :" + msg.getData());
                presenter.onRosterChanged(msg);
                break;
            case Msg.Call.CA_INCOMINGCALL_INCALL:
                CallInfo inviteCallInfo = (CallInfo) msg.getData().getSerializable("callInfo");
                // The invitation is forwarded only when a caller number is present; otherwise the
                // message is dropped without any callback.
                if (inviteCallInfo.getCallerNumber() != null) {
                    L.i("onCallInvitation1: callNumber:" + inviteCallInfo.getCallerNumber());
                    presenter.onCallInvitation(inviteCallInfo.getCallerNumber());
                }
                break;
            case Msg.Call.CA_DUALSTREAMSTATE_CHANGED:
                presenter.onCallExtra(msg.getData());
                break;
            case Msg.Call.CA_AI_PARAM:
                // CA_AI_PARAM and CA_LOCAL_AI_PARAM carry the same aiParam key but go to different
                // callbacks, received versus updated.
                AIParam aiParam = msg.getData().getParcelable("aiParam");
                presenter.onAiParamReceived(aiParam);
                break;
            case Msg.Call.CA_LOCAL_AI_PARAM:
                AIParam aiParamS = msg.getData().getParcelable("aiParam");
                presenter.onAiParamUpdated(aiParamS);
                break;
            case Msg.Business.BS_MEETING_DANMAKU:
                presenter.onDanmakuCommand(msg);
                break;
            // No payload is read; the code alone triggers onHandupCancelled.
            case Msg.Business.BS_FORCE_HANDDOWN:
                presenter.onHandupCancelled();
                break;
            case Msg.Business.BS_CHECK_RECORDING_PERMISSION:
                presenter.onRecordingPermissionChecked(msg);
                break;
            case Msg.Business.BS_CHECK_RECORDING_STORAGE:
                presenter.onRecordingStorageChecked(msg);
                break;
            case Msg.Business.BS_QUERY_LIVE_AUDIENCE_COUNT_RESPONSE:
                presenter.onLiveViewerCount(msg);
                break;
            case Msg.Business.BS_VOTE_START:
                presenter.onVoteStarted(msg);
                break;
            case Msg.Business.BS_VOTE_STOP:
                presenter.onVoteStopped(msg);
                break;
            case Msg.Business.BS_POST_SIGNATURE_RESPONSE:
                presenter.onSignResult(msg);
                break;
            case Msg.Business.BS_RESPONSE_COPYLINKCONTENT:
                // The instanceof check skips the callback when obj is null or of another type,
                // instead of failing on the cast.
                if (msg.obj instanceof CopyLinkContentModel) {
                    presenter.onCopyLinkContent((CopyLinkContentModel) msg.obj);
                }
                break;
            case Msg.Business.BS_REMOTE_HANGUP:
                presenter.onCallClosed();
                break;
            case Msg.Business.BS_PUBLIC_ANSWER:
                presenter.onCustomMessage(msg);
                break;
            case Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_MESSAGE:
                presenter.onWhiteBoardMessage(msg);
                break;
            case Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_START:
                presenter.onWhiteboardStarted(msg);
                break;
            case Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_STOP:
                // Only the stop code drops the Message; the start, error and message codes pass it
                // on.
                presenter.onWhiteboardStopped();
                break;
            case Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_ERROR:
                presenter.onWhiteboardClosed(msg);
                break;
            case Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_MESSAGES:
                presenter.onWhiteBoardCellMessage(msg);
                break;
            // Unmatched codes do nothing beyond the log line written above.
            default:
                break;
        }
    }
}
