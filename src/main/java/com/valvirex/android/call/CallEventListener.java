/*
 * Declares the callbacks through which call, meeting, whiteboard, recording, live and vote events
 * reach the presenter. CallHandler is the caller shown here. It switches on each Message's what
 * code and calls one method here per code. Some calls get typed arguments unpacked from the
 * message Bundle; others get the raw Message or Bundle, which the implementer reads itself.
 */
package com.valvirex.android.call;

import android.os.Bundle;
import android.os.Message;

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

public interface CallEventListener {
    void onUdpBlocked();

    void onCallReady();

    void onCallClosed();

    void onCallEvent(int index, CallEventType type, String message);

    void onCallInfoUpdated(int index, CallInfo callInfo);

    /**
     * CallHandler reads each argument from the message Bundle, so a missing callIndex arrives as
     * 0, and a missing state or string arrives as null.
     */
    void onCallStateChanged2(int callIndex, CallState state, String reason, String uri,
                             String vcNumber, String meetingId);

    void onWhiteboardStopped();

    void onCallExtra(Bundle bundle);

    void onCustomMessage(Message msg);

    void onCopyLinkContent(CopyLinkContentModel content);

    void onCalleeStateChanged(CalleeStateInfo calleeStateInfo);

    void onPrepareCallResult(MakeCallResult makeCallResult);

    void onAiParamReceived(AIParam info);

    void onLayoutChanged(boolean isShowContent, boolean hasVideoContent, ArrayList<SDKLayoutInfo> layoutInfos);

    void onRawData(byte[] byteArray);

    void onAudioDisabled();

    void onCallInfoSet(int index, CallInfo callInfo);

    void onContentStateChanged(Bundle data);

    void onRosterChanged(Message message);

    void onAiParamUpdated(AIParam aiParam);

    void onHowlingDetected(boolean detected);

    void onCallData(Bundle data);

    void onVoteStarted(Message msg);

    /**
     * Only called when the incoming CallInfo has a non-null caller number.
     */
    void onCallInvitation(String callNumber);

    void onVoteStopped(Message msg);

    void onSignResult(Message msg);

    void onNetworkIndicatorLevel(Message msg);

    void onMediaOnHold(Message msg);

    void onHandupCancelled();

    void onWhiteBoardMessage(Message msg);

    void onWhiteBoardCellMessage(Message msg);

    void onWhiteboardStarted(Message msg);

    void onRecordingStateChanged(Message msg);

    void onWhiteboardClosed(Message msg);

    void onRecordingPermissionChecked(Message msg);

    void onRecordingStorageChecked(Message msg);

    void onRecordingNotification(Message msg);

    void onLiveViewerCount(Message msg);

    void onLiveStateChanged(Message msg);

    void onQueueNotification(Message msg);

    void onDanmakuCommand(Message msg);

    void onVideoStatusChanged(int status);

    void onCallConnected();

    /**
     * Both indices arrive as -1 when the Bundle lacks them, while other callbacks get 0 for a
     * missing callIndex.
     */
    void onCallRedirected(int callIndex, int oldCallIndex,
                          CallMode callMode, String meetingId, String remoteUri, String meetingNumber);

    /**
     * All eight booleans are false when their Bundle keys are absent, and parseChairmanMode is
     * read from the parse_chairman_mode key. Some keys differ from these parameter names; for
     * example, pictureDisabled comes from pictureIsDisabled.
     */
    void onChairmanModeChanged(int callIndex, String operation, String chairmanUri,
                               boolean parseChairmanMode,
                               boolean chairmanMode, boolean muteDisabled, boolean feccDisabled,
                               boolean contentDisabled, boolean pictureDisabled,
                               boolean whiteboardDisabled,
                               boolean recordDisabled);
}
