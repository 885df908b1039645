/*
 * Turns call SDK callbacks into Android Message objects and posts each one through the shared
 * ModuleContainer to the modules that handle that event. Each callback builds a new Message, puts
 * a Msg code in what, puts its arguments in obj or in the data Bundle under fixed string keys, and
 * calls sendMessage with a source tag and a destination tag. The only state is the container
 * reference, so the callbacks can arrive in any order and do not depend on each other. When one
 * event goes to several modules, each destination gets its own copy made with
 * Message.obtain(Message).
 */
package vulture.module.call.sdk;

import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.utils.CommonUtils2;

import com.valvirex.shared.Msg;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.RecordingState;
import com.valvirex.shared.call.ReportEvent;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.face.AIParam;

import java.util.ArrayList;

import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;

/**
 * Bundle keys are string literals written inline in each method, so the key chosen here is the
 * only name a receiver can read the value by. The same argument can sit under different keys in
 * different messages: ctxInfo is "uri" for state changes but "remoteUri" for call replacement.
 */
public class CallSdkObserverWrapImpl implements ICallSdkObserverWrap {
    /**
     * Only onLocalFaceDetected passes this tag to the logger. The other callbacks call the
     * untagged L overloads.
     */
    private static final String TAG = "CallSdkObserverWrapImpl";
    /**
     * Routes every outgoing message. The constructor sets it and this class never reassigns it. It
     * is not null-checked, so a null container makes the first callback throw
     * NullPointerException.
     */
    private ModuleContainer mModuleContainer;

    public CallSdkObserverWrapImpl(ModuleContainer moduleContainer) {
        this.mModuleContainer = moduleContainer;
    }

    @Override
    public final void onCallMsgSendRequest(String message) {
        // Logs the whole signaling payload, so log size grows with message size.
        L.i("onCallMsgSendRequest, message:" + message);
        Message msg = Message.obtain();
        msg.what = Msg.Push.WS_SIGNALING;
        // The signaling text goes to the push module unchanged in obj and is never parsed here.
        msg.obj = message;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, msg);
    }


    @Override
    public final void onCallException(int subCallIndex, String reason) {
        L.w("onCallException, exception:" + reason);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_EXCEPTION;
        // Failures go back to the call module itself. The key "exception" holds the reason and
        // "callIndex" tells the receiver which sub-call failed.
        msg.getData().putString("exception", reason);
        msg.getData().putInt("callIndex", subCallIndex);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }


    @Override
    public final void onCallStateUpdated(int subCallIndex, CallState state, String mediaInfo, String cid, String ctxInfo,
										 String vcNumber) {
        // Logs mediaInfo labelled as reason and ctxInfo as remoteURI, and leaves out vcNumber.
        // state.name() dereferences state, so a null state throws here before any message exists.
        L.i(String.format("onCallStateUpdated, state:%s, reason:%s, meetingId:%s, remoteURI:%s", state.name(), mediaInfo, cid, ctxInfo));
        // This template message is never sent itself. Only the copies below leave the method.
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_STATE_CHANGED;
        msg.getData().putString("meetingId", cid);
        msg.getData().putString("uri", ctxInfo);
        msg.getData().putInt("callIndex", subCallIndex);
        msg.getData().putString("reason", mediaInfo);
        msg.getData().putSerializable("state", state);
        msg.getData().putString("vcnumber", vcNumber);
        // Fans out to five modules in this order: audio, call, push, business, floating window.
        // Message.obtain(msg) gives each one a separate Message with its own copy of the data
        // Bundle, so one receiver changing or recycling its message does not touch the others. The
        // copied Bundles still point to the same CallState value.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
		mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, Message.obtain(msg));
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.FLOATING_WINDOW_MODULE, Message.obtain(msg));
    }


    @Override
    public void onAudioSourceRequested(String id) {
        L.i("onAudioSourceRequested, sourceId:" + id);
        // Builds a separate Bundle and attaches it with setData instead of filling the one getData
        // creates lazily. The receiver sees the same kind of key-value payload either way.
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_REQUESTED;
        msg.setData(bundle);
        // Audio source requests go to the call module, while video source requests below go to the
        // activity proxy module.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }


    @Override
    public final void onCallInvitation(int subCallIndex, CallInfo callInfo) {
        // The log line calls getCallerNumber, so callInfo must not be null or the callback throws
        // before posting.
        L.i("onCallInvitation: callNumber:" + callInfo.getCallerNumber());
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_INCOMMING_CALL;
        msg.getData().putSerializable("callInfo", callInfo);
        msg.getData().putInt("callIndex", subCallIndex);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }


    @Override
    public final void onConfCall(int subCallIndex, CallInfo callInfo) {
        Message msg = Message.obtain();

        msg.what = Msg.Call.CA_CONF_CALL;
        msg.getData().putSerializable("callInfo", callInfo);
        msg.getData().putInt("callIndex", subCallIndex);
        // This flag is always true here, and no other method in this class sets the key.
        msg.getData().putBoolean("isSvcOrHard", true);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public final void onConfereeStateChanged(int subCallIndex, CalleeStateInfo state) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONFEREE_STATE_CHANGED;
        // The key is the class name "CalleeStateInfo", not a camel-case name like the other keys.
        msg.getData().putSerializable("CalleeStateInfo", state);
        msg.getData().putInt("callIndex", subCallIndex);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }


    @Override
    public void onVideoSourceRequested(String sourceId, int width, int height, float frameRate) {
        // For example, a request for 1280x720 at 30.0 fps is stored as width=1280, height=720
        // (ints) and framerate=30.0 (float) under sourceId's stream.
        L.i("onVideoSourceRequested, sourceId:" + sourceId + ", width:" + width + ", height:" + height + ", framerate:" + frameRate);
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", sourceId);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putFloat("framerate", frameRate);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_VIDEO_STREAM_REQUESTED;
        msg.setData(bundle);

        // Goes only to the activity proxy module, which differs from the audio source request
        // route above.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onVideoSourceReleased(String id) {
        L.i("onVideoSourceReleased, sourceId:" + id);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_VIDEO_STREAM_RELEASED;
        // Only the id is carried, in obj rather than the Bundle, so receivers must read msg.obj
        // and not getData().
        msg.obj = id;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onAudioSourceReleased(String id) {
        L.i("onAudioSourceReleased, sourceId:" + id);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_RELEASED;
        msg.obj = id;
        // Audio source releases go to the audio module, not the call module that took the audio
        // source request.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }


    @Override
    public void onAudioSinkRequested(String id, int dataSourceKey) {
        L.i("onAudioSinkRequested, sourceId:" + id + ", sourceKey:" + dataSourceKey);
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        // The sink request and sink release callbacks use the same two keys, "sourceId" and
        // "datasourceKey". Only the what code separates them: CA_AUDIO_STREAM_RECEIVED versus
        // CA_AUDIO_STREAM_REMOVED.
        bundle.putInt("datasourceKey", dataSourceKey);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_RECEIVED;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }


    @Override
    public void onAudioSinkReleased(String id, int dataSourceKey) {
        L.i("onAudioSinkReleased, sourceId:" + id + ", sourceKey:" + dataSourceKey);
        Bundle bundle = new Bundle();
        bundle.putString("sourceId", id);
        bundle.putInt("datasourceKey", dataSourceKey);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_STREAM_REMOVED;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }


    @Override
    public void onRecordingStateChanged(String requestUUID, RecordingState state, String reason) {
        L.i("onRecordingStateChanged, state:" + state + ", reason is:" + reason);

        Bundle bundle = new Bundle();
        // RecordingState is stored as a Parcelable. requestUUID is carried under the key
        // "controlUri", not under a name matching the parameter.
        bundle.putParcelable("state", state);
        bundle.putString("reason", reason);
        bundle.putString("controlUri", requestUUID);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_RECORDING_STATE_CHANGED;
        msg.setData(bundle);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onCDRReport(ReportEvent reportEvent) {
        // Calls four getters on reportEvent, so a null event throws here.
        L.i("onCDRReport, event.type:" + reportEvent.getCollection() + ", id is:" + reportEvent.getId() + ", content is:" + reportEvent.getContent()
                + ", details is:" + reportEvent.getDetails());
        Message msg = Message.obtain();
		msg.what = Msg.Call.CA_REPORT_CALL_EVENT;
        msg.obj = reportEvent;
        // The business module gets the original message and the activity proxy gets a copy. Both
        // copies' obj point to the same ReportEvent, because Message.obtain copies the reference
        // and not the object.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }


    @Override
    public void onActiveSpeakerChanged(int participantId) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ACTIVE_SPEAKER_CHANGED;
        msg.getData().putInt("participantId", participantId);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onVideoStreamChanged(boolean isMcu, boolean layoutIsShow, boolean isVideoCallBack, ArrayList<SDKLayoutInfo> sdkLayoutInfos, int updateStrategy) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_LAYOUT_CHANGED;
        // The keys differ from the parameter names: isMcu is stored as "isLandscape", layoutIsShow
        // as "isShowContent", isVideoCallBack as "hasVideoContent" and updateStrategy as
        // "participantsCount". Receivers only ever see the key names.
        msg.getData().putBoolean("isLandscape", isMcu);
        msg.getData().putBoolean("isShowContent", layoutIsShow);
        msg.getData().putBoolean("hasVideoContent", isVideoCallBack);
        // The call module and floating window copy share the same ArrayList reference inside their
        // Bundles.
        msg.getData().putParcelableArrayList("layoutInfos", sdkLayoutInfos);
        msg.getData().putInt("participantsCount", updateStrategy);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.FLOATING_WINDOW_MODULE, Message.obtain(msg));
    }

    @Override
    public void onHowlingDetected(boolean detected) {
        L.i("onHowlingDetected, detected:" + detected);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_HOWLING_DETECTED;
        msg.getData().putBoolean("howlingDetected", detected);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onVideoStatusChange(int videoStatus) {
        L.i("onVideoStatusChange, videoStatus:" + videoStatus);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_VIDEO_STATUS_CHANGE;
        msg.getData().putInt("videoStatus", videoStatus);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

   @Override
    public void onEventReport(String eventReport) {
        // The log text uses the onCDRReport label, so searching logs for that label finds both
        // report callbacks.
        L.i("onCDRReport:" + eventReport);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ON_EVENT_REPORT;
        msg.obj = eventReport;
        // Same two-module fan-out as onCDRReport, but obj here is the raw report String.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    @Override
    public void onUploadFile(int type, String comments) {
        L.i("onUploadFile: type " + type + ", commets:" + comments);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ON_UPLOAD_FILE;
        msg.getData().putInt("uploadFileType", type);
        msg.getData().putString("uploadComments", comments);
        // Only the business module receives file upload requests. The type is an int whose meaning
        // is left to the receiver.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
    }

    @Override
    public void onCallReplace(int subCallIndex, int subOldCallIndex, CallMode callMode, String cid, String ctxInfo, String oldNumber) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_REPLACE;
        msg.getData().putInt("callIndex", subCallIndex);
        // Both indices travel together so the call module can connect the new sub-call to the one
        // it replaces. oldNumber is stored as "meetingNumber".
        msg.getData().putInt("oldCallIndex", subOldCallIndex);
        msg.getData().putString("meetingId", cid);
        msg.getData().putString("remoteUri", ctxInfo);
        msg.getData().putString("meetingNumber", oldNumber);
        // CallMode is stored as a Parcelable under the lower-case key "callmode".
        msg.getData().putParcelable("callmode", callMode);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public void onPictureSharingStateChanged(int subCallIndex, int participantId, ContentState state, String resourceId, String key, String restURL) {
        L.i("onPictureSharingStateChanged: state " + state + " resourceId " + resourceId + " key " + key + " restUrl " + restURL + " callIndex " + subCallIndex + " clientId " + participantId);

        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONTENT_STATE_CHANGED;
        msg.getData().putParcelable("contentState", state);
        msg.getData().putString("contentResourceId", resourceId);
        msg.getData().putString("contentKey", key);
        msg.getData().putString("contentRestURL", restURL);
        msg.getData().putInt("callIndex", subCallIndex);
        // participantId is carried under "contentClientId", matching the "clientId" label in the
        // log line above.
        msg.getData().putInt("contentClientId",participantId);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public void onDualStreamStateChanged(int subCallIndex, int state, int mode, String reason, int type) {
        // The log shows all five arguments. The Bundle keeps them as four ints and one String
        // under dualStream-prefixed keys, except "callIndex".
        L.i("onDualStreamStateChanged: callIndex " + subCallIndex +" state " + state + " mode " + mode + " reason " + reason + "   type:" +type );

        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_DUALSTREAMSTATE_CHANGED;
        msg.getData().putInt("callIndex", subCallIndex);
        msg.getData().putInt("dualStreamState", state);
        msg.getData().putInt("dualStreamMode", mode);
        msg.getData().putInt("dualStreamType",type);
        msg.getData().putString("dualStreamReason", reason);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public final void onConfMgmtStateChanged(int callIndex, String operation, String chairmanUri, boolean parseChairmanMode, int confRole, boolean chairmanMode, boolean muteDisabled, boolean feccDisabled, boolean contentDisabled, boolean pictureDisabled, boolean whiteboardDisabled, boolean recordDisabled) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CONF_MGMT;
        msg.getData().putInt("callIndex", callIndex);
        // Both strings go through CommonUtils2.toStringOrDefault with an empty-string default
        // before being stored.
        msg.getData().putString("operation", CommonUtils2.toStringOrDefault((Object) operation, ""));
        msg.getData().putString("chairmanUri", CommonUtils2.toStringOrDefault((Object) chairmanUri, ""));
        // Six of the boolean keys keep the parameter names, while three are renamed:
        // pictureDisabled as "pictureIsDisabled", whiteboardDisabled as "whiteboardIsDisabled" and
        // recordDisabled as "recordIsDisabled". parseChairmanMode uses the snake-case key
        // "parse_chairman_mode".
        msg.getData().putBoolean("parse_chairman_mode", parseChairmanMode);
        msg.getData().putBoolean("chairmanMode", chairmanMode);
        msg.getData().putInt("confRole", confRole);
        msg.getData().putBoolean("muteDisabled", muteDisabled);
        msg.getData().putBoolean("feccDisabled", feccDisabled);
        msg.getData().putBoolean("contentDisabled", contentDisabled);
        msg.getData().putBoolean("pictureIsDisabled", pictureDisabled);
        msg.getData().putBoolean("whiteboardIsDisabled", whiteboardDisabled);
        msg.getData().putBoolean("recordIsDisabled", recordDisabled);
        // Sends a copy of the message, so the Message built above is not the one delivered.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, Message.obtain(msg));
    }

    @Override
    public void onWhiteboardStateChanged(int subCallIndex, String instanceId, String reason) {
        L.i("onWhiteboardStateChanged: callIndex " + subCallIndex + " data " + instanceId + " reason " + reason);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_WHITE_BOARD_STATE_CHANGED;
        msg.getData().putInt("callIndex", subCallIndex);
        // instanceId is stored under "whiteboardData" and reason under "whiteboardReason".
        msg.getData().putString("whiteboardData",instanceId);
        msg.getData().putString("whiteboardReason",reason);
        // Whiteboard events are the only callback routed to the sharing module, and they are sent
        // as a copy.
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, Message.obtain(msg));
    }

    @Override
    public void onCallEventReport(int callIndex, CallEventType callEventType, String content) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_CALL_EVENT_REPORT;
        msg.getData().putInt("callIndex", callIndex);
        // CallEventType is stored as a Parcelable. The free-form content goes under "callContent".
        msg.getData().putParcelable("callEventType",callEventType);
        msg.getData().putString("callContent",content);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.CALL_MODULE, msg);
    }

    @Override
    public void onRecordStatusNotification(int callIndex, boolean recordingStart, String name) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_RECORDING_NOTTIFICATION;
        msg.getData().putInt("callIndex", callIndex);
        // The recording and live notifications use the same "callIndex" and "isStart" keys. The
        // name is "displayname" here but "uri" in the live notification, so receivers must tell
        // the two apart by what.
        msg.getData().putBoolean("isStart", recordingStart);
        msg.getData().putString("displayname", name);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onLiveStatusNotification(int callIndex, boolean liveStart, String name) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_LIVE_STATUS_NOTTIFICATION;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putBoolean("isStart", liveStart);
        msg.getData().putString("uri", name);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onIMNotification(int type, String displayName, String text) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_IM_NOTIFICATION;
        // The int type is stored under "callIndex", displayName under "notificationType" and text
        // under "notificationValues". Receivers get these values only through those keys.
        msg.getData().putInt("callIndex", type);
        msg.getData().putString("notificationType",displayName);
        msg.getData().putString("notificationValues",text);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onUdpBlockReport() {
        Message msg = Message.obtain();
        // Carries no payload, only the what code. The event itself is the whole signal.
        msg.what = Msg.Call.CA_ON_UDP_BLOCKED_REPORT;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onHoldMedia(int callIndex, boolean onHold) {
        L.i("onHoldMedia" + " callIndex:" + callIndex + ":" + "onHold:" +onHold);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ONHOLD_MEDIA;
        msg.getData().putInt("callIndex", callIndex);
        msg.getData().putBoolean("onholdInfo", onHold);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onNetworkIndicatorLevel(int level) {
        L.i("onNetworkIndicatorLevel: level " + level);

        Message msg = Message.obtain();

        // Data is filled before what is set. The order does not matter because nothing is sent
        // until the container call below.
        msg.getData().putInt("networkIndicatorLevel", level);
        msg.what = Msg.Call.CA_NETWORK_INDICATOR_LEVEL;

        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);

    }

    @Override
    public void onRosterChanged(RosterInfo rosterInfo){
        // The log depends on RosterInfo's toString for its content.
        L.i("onRosterChanged: rosterInfo:" + rosterInfo);

        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_ONROSTER_CHANGE;
        // The roster is stored as a Parcelable under the lower-case key "rosterinfo".
        msg.getData().putParcelable("rosterinfo", rosterInfo);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);

    }

    @Override
    public void onSocksProxyValidateCompleted(String result){
        L.i("onSocksProxyValidateCompleted: reason:" + result);

        Message msg = Message.obtain();
        // Uses a Business message code rather than a Call one.
        msg.what = Msg.Business.BS_SOCKSPROXY_COMPLETED;
        msg.getData().putString("socket_proxy",result);

        // The only callback that names BUSINESS_MODULE as the source instead of CALL_MODULE. The
        // destination is still the activity proxy.
        mModuleContainer.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onAiFaceRecv(AIParam aiParam) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AI_PARAM;
        // Uses the same "aiParam" key as onLocalFaceDetected. Receivers tell the two apart only by
        // CA_AI_PARAM versus CA_LOCAL_AI_PARAM.
        msg.getData().putParcelable("aiParam", aiParam);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    @Override
    public void onLocalFaceDetected(AIParam aiParam) {
        // The only call in this class that logs with TAG. It relies on AIParam's toString.
        L.i(TAG, "onLocalFaceDetected:" + aiParam);
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_LOCAL_AI_PARAM;
        msg.getData().putParcelable("aiParam", aiParam);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }
}
