package com.valvirex.android.call;

import android.log.L;
import android.os.Build;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.utils.SafeHandler;

import com.valvirex.android.rest.model.CopyLinkContentModel;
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

    public CallHandler(CallEventListener object) {
        super(object);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleMessage(Object callEventListener, Message msg) {
        // The object must be a CallEventListener, or the cast throws ClassCastException.
        handleCallMessage((CallEventListener) callEventListener, msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void handleCallMessage(CallEventListener presenter, Message msg) {
        // String.valueOf prints "null" for a missing obj, and Locale.US keeps the code in ASCII
        // digits.
        L.i(TAG, String.format(Locale.US, "handleMessage, msg.what:%d, msg.obj:%s", msg.what, String.valueOf(msg.obj)));
        // Codes are matched by raw value and Bundle keys are case-sensitive, so both must match
        // the sender exactly. Unknown codes fall to default and are ignored.
        switch (msg.what) {
            case 1006:
                presenter.onCallConnected();
                break;
            case 3003:
                CallState state = (CallState) msg.getData().getSerializable("state");
                // A missing key reads as 0 for ints, false for booleans, and null for strings and
                // objects.
                int callIndex = msg.getData().getInt("callIndex");
                String reason = msg.getData().getString("reason");
                String uri = msg.getData().getString("uri");
                String vcnumber = msg.getData().getString("vcnumber");
                String meetingId = msg.getData().getString("meetingId");
                L.i(TAG, "meetingId ======>" + meetingId);
                presenter.onCallStateChanged2(callIndex, state, reason, uri, vcnumber, meetingId);
                break;
            case 3004:
                presenter.onRecordingStateChanged(msg);
                break;
            case 3005:
                presenter.onCallData(msg.getData());
                break;
            case 3014:
                CallInfo callInfo = (CallInfo) msg.getData().getSerializable("callInfo");
                presenter.onCallInfoSet(msg.getData().getInt("callIndex"), callInfo);
                break;
            case 3022:
                presenter.onCallReady();
                break;
            case 3024:
                ArrayList<SDKLayoutInfo> list = msg.getData().getParcelableArrayList("layoutInfos");
                boolean isLandscape = msg.getData().getBoolean("isLandscape");
                presenter.onLayoutChanged(msg.getData().getBoolean("isShowContent"), msg.getData().getBoolean("hasVideoContent"), list);

                break;
            case 3025:
                boolean howlingDetected = msg.getData().getBoolean("howlingDetected");
                presenter.onHowlingDetected(howlingDetected);
                break;
            case 3026:
                // msg.obj must be a byte[] or null; any other type throws ClassCastException.
                presenter.onRawData((byte[]) msg.obj);
                break;
            case 3033:
                presenter.onVideoStatusChanged(msg.getData().getInt("videoStatus"));
                break;
            case 3034:
                presenter.onAudioDisabled();
                break;
            case 3035:
                // This key starts with a capital letter, unlike the other keys.
                presenter.onCalleeStateChanged((CalleeStateInfo) msg.getData().getSerializable("CalleeStateInfo"));
                break;
            case 3036:
                CallInfo callInfoS = (CallInfo) msg.getData().getSerializable("callInfo");
                presenter.onCallInfoUpdated(msg.getData().getInt("callIndex"), callInfoS);
                break;
            case 3037:
                // An absent index arrives as -1 here, unlike the 0 default in the other cases.
                int newCallIndex = msg.getData().getInt("callIndex", -1);
                int oldCallIndex = msg.getData().getInt("oldCallIndex", -1);
                String redirectMeetingId = msg.getData().getString("meetingId");
                String meetingNumber = msg.getData().getString("meetingNumber");
                String remoteUri = msg.getData().getString("remoteUri");
                presenter.onCallRedirected(newCallIndex, oldCallIndex, (CallMode) msg.getData().getParcelable("callmode"),
                        redirectMeetingId, remoteUri, meetingNumber);
                break;
            case 3038:
                presenter.onPrepareCallResult((MakeCallResult) msg.getData().getParcelable("prepareCallResult"));
                break;
            case 3040:
                presenter.onRosterData(msg.getData());
                break;
            case 3041:
                // The booleans are positional, so their order must match the parameter order of
                // onChairmanModeChanged.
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
            case 3049:
                CallEventType callEventType = msg.getData().getParcelable("callEventType");
                presenter.onCallEvent(msg.getData().getInt("callIndex"), callEventType, msg.getData().getString("callContent"));
                break;
            case 3052:
                presenter.onRecordingNotification(msg);
                break;
            case 3054:
                presenter.onLiveStateChanged(msg);
                break;
            case 3055:
                presenter.onQueueNotification(msg);
                break;
            case 3056:
                presenter.onUdpBlocked();
                break;
            case 3060:
                // callIndex and onholdInfo are read only for the log; the listener gets the whole
                // Message.
                L.i(TAG, "onHoldMedia dev callIndex:" + msg.getData().getInt("callIndex") + ":onhold:"
                        + msg.getData().getBoolean("onholdInfo"));
                presenter.onMediaOnHold(msg);
                break;
            case 3061:
                presenter.onNetworkIndicatorLevel(msg);
                break;
            case 3062:
                L.i(TAG, "onRosterChanged msg :" + msg.getData());
                presenter.onRosterChanged(msg);
                break;
            case 3063:
                CallInfo inviteCallInfo = (CallInfo) msg.getData().getSerializable("callInfo");
                // inviteCallInfo must not be null, or this call throws. Invitations without a
                // caller number are dropped.
                if (inviteCallInfo.getCallerNumber() != null) {
                    L.i("onCallInvitation1: callNumber:" + inviteCallInfo.getCallerNumber());
                    presenter.onCallInvitation(inviteCallInfo.getCallerNumber());
                }
                break;
            case 3065:
                presenter.onCallExtra(msg.getData());
                break;
            case 3069:
                AIParam aiParam = msg.getData().getParcelable("aiParam");
                presenter.onAiParamReceived(aiParam);
                break;
            case 3070:
                AIParam aiParamS = msg.getData().getParcelable("aiParam");
                presenter.onAiParamUpdated(aiParamS);
                break;
            case 4526:
                presenter.onDanmakuCommand(msg);
                break;
            case 4908:
                presenter.onHandupCancelled();
                break;
            case 5002:
                presenter.onRecordingPermissionChecked(msg);
                break;
            case 5003:
                presenter.onRecordingStorageChecked(msg);
                break;
            case 5004:
                presenter.onLiveViewerCount(msg);
                break;
            case 5023:
                presenter.onVoteStarted(msg);
                break;
            case 5024:
                presenter.onVoteStopped(msg);
                break;
            case 5026:
                presenter.onSignResult(msg);
                break;
            case 5028:
                // Only a CopyLinkContentModel is forwarded; null or any other object is dropped.
                if (msg.obj instanceof CopyLinkContentModel) {
                    presenter.onCopyLinkContent((CopyLinkContentModel) msg.obj);
                }
                break;
            case 5030:
                presenter.onCallClosed();
                break;
            case 5033:
                presenter.onCustomMessage(msg);
                break;
            case 15001:
                presenter.onWhiteBoardMessage(msg);
                break;
            case 15002:
                presenter.onWhiteboardStarted(msg);
                break;
            case 15003:
                presenter.onWhiteboardStopped();
                break;
            case 15004:
                presenter.onWhiteboardClosed(msg);
                break;
            case 15005:
                presenter.onWhiteBoardCellMessage(msg);
                break;
            default:
                break;
        }
    }
}
