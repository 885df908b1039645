/*
 * Turns JSON messages from the native call SDK into typed calls on a CallSdkObserverWrapImpl. The
 * constructor builds that observer and registers this object with CallSdkJni, whose onJniMessage
 * callback then looks up, by reflection, a public handler whose name equals the message's function
 * name. Each handler parses the payload, either as a flat key-to-value map or into one of the
 * small inner input classes, and forwards the fields to the matching observer method. A payload
 * that parses to null is logged and dropped, while an exception thrown inside a handler reaches
 * the catch in onJniMessage. The only state shared by the handlers is the observer built by the
 * constructor.
 */
package vulture.module.call.sdk.extend;

import android.log.L;
import android.utils.StringUtils;

import com.valvirex.json.JsonUtils;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import vulture.module.base.ModuleContainer;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.CallSdkObserverWrapImpl;

public class CallSdkObserverWrapExtend implements CallSdkJni.JniListener {

    private static final String TAG = "CallSdkObserverWrapExtend";

    /**
     * Gson TypeToken for Map<String, String>, built once and reused by every handler whose payload
     * is a flat object of string values; the anonymous subclass is what keeps the generic
     * arguments, which a plain Map.class would lose to erasure.
     */
    private static final Type STRINGMAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();

    /**
     * Receives every forwarded event; assigned once in the constructor and shared by all handlers.
     */
    private CallSdkObserverWrapImpl mObserver;

    public CallSdkObserverWrapExtend(ModuleContainer container) {
        // The observer is created before bindCallSdk registers this object, so any handler reached
        // through onJniMessage already has a non-null target.
        mObserver = new CallSdkObserverWrapImpl(container);
        bindCallSdk();
    }

    /**
     * Dispatches a native message to the public method of this class named by {@code function}.
     */
    @Override
    public String onJniMessage(String function, String in) {
        L.i("[DX_LOG] CallSdkObserverWrapExtend->" + " onJniMessage, function:" + function
                + " in:" + in);
        String out = null;
        // Any exception from lookup or from the handler itself ends up in the catch below; a
        // handler's own exception arrives wrapped in InvocationTargetException, so a bad payload
        // costs one logged error and a null return instead of an exception leaving this callback.
        try {
            // Only public methods taking exactly one String are reachable this way, so
            // bindCallSdk, the private base64DecodeLayoutInfos and onJniMessage itself can't be
            // selected. An unknown name makes getMethod throw NoSuchMethodException rather than
            // return null. Example: function "onHoldMedia" with in {"callIndex":1,"onHold":true}
            // selects onHoldMedia(String) and passes it that text.
            Method inMethod = CallSdkObserverWrapExtend.class.getMethod(function,
                    String.class);
            if (inMethod != null) {
                // Every handler shown returns void, so invoke returns null and out stays null; a
                // handler returning something other than a String would make this cast throw
                // ClassCastException, which the catch below also absorbs.
                out = (String) inMethod.invoke(this, in);
            } else {
                L.e("cannot find method: " + function);
            }
        } catch (Exception e) {
            L.e("Reflect function:" + function + " failure, exception is:",
                    e);
        }
        return out;
    }

    /**
     * Installs this object as the listener through the static CallSdkJni.setListener, so native
     * messages are routed to the most recently registered instance.
     */
    public void bindCallSdk() {
        CallSdkJni.setListener(this);
    }

    /************************** from observer function **************************************/

    public void onCallMsgSendRequest(String data) {
        // The raw cast is needed because fromJsonType is given a runtime Type and the compiler
        // can't check the resulting generic map type.
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // Only the "message" value is read; any other keys in the payload are ignored, and a
            // missing key forwards null.
            mObserver.onCallMsgSendRequest(args.get("message"));
        } else {
            L.w("Can NOT call onCallMsgSendRequest, reason: args is null!");
        }
    }

    public void onUdpBlockReport(String data) {
        // The payload is not parsed at all; the event alone is forwarded, with no arguments.
        mObserver.onUdpBlockReport();
    }

    public void onCallException(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // A missing "callIndex" key makes toString() throw NullPointerException and
            // non-numeric text makes parseInt throw NumberFormatException, both caught in
            // onJniMessage, so the observer is not called. Example:
            // {"callIndex":"2","exception":"x"} forwards 2 and "x".
            int callIndex = Integer.parseInt(args.get("callIndex").toString());
            String exception = args.get("exception");
            mObserver.onCallException(callIndex, exception);
        } else {
            L.w("Can NOT call onCallException, reason: args is null!");
        }
    }

    public void onCallStateUpdated(String data) {
        // The state field is a CallState enum; its setter converts a name with CallState.valueOf,
        // which throws IllegalArgumentException for any name that isn't one of the constants.
        CallStateChangedInput args = JsonUtils.fromJson(data, CallStateChangedInput.class);
        if (args != null) {
            mObserver.onCallStateUpdated(args.getCallIndex(), args.getState(),
                    args.getReason(), args.getMeetingId(), args.getRemoteURI(),
                    args.getVcnumber());
        } else {
            L.w("Can NOT call onCallStateUpdated, reason: args is null!");
        }
    }

    public void onCallInvitation(String data) {
        IncomingCallInput incomingCall = JsonUtils.fromJson(data, IncomingCallInput.class);

        if (incomingCall != null) {
            // Passes the append value back through CallInfo's own setter before forwarding, so
            // whatever that setter does to its argument is applied to the parsed object. A payload
            // without callInfo makes this line throw NullPointerException, which onJniMessage
            // catches.
            incomingCall.getCallInfo().setAppend(incomingCall.getCallInfo().getAppend());
            mObserver.onCallInvitation(incomingCall.getCallIndex(), incomingCall.getCallInfo());
        } else {
            L.w("Can NOT call onCallInvitation, reason: args is null!");
        }
    }

    public void onConfCall(String data) {
        onConfCallInput confCall = JsonUtils.fromJson(data,
                onConfCallInput.class);
        if (confCall != null) {
            // Same round trip through setAppend as in onCallInvitation; a missing callInfo
            // likewise throws here before the observer is reached.
            confCall.getCallInfo().setAppend(confCall.getCallInfo().getAppend());
            mObserver.onConfCall(confCall.getCallIndex(), confCall.getCallInfo());
        } else {
            L.w("Can NOT call onConfCall, reason: args is null!");
        }
    }

    public void onNetworkIndicatorLevel(String data) {
        L.i("onNetworkIndicatorLevel: in " + data);
        OnNetworkIndicator onNetworkIndicator = JsonUtils.fromJson(data,
                OnNetworkIndicator.class);
        if (onNetworkIndicator != null) {
            // Reads the private netLevel field directly, which Java allows because
            // OnNetworkIndicator is nested in this class; it holds the same value the getter
            // returns on the next line.
            L.i("onNetworkIndicatorLevel: level " + onNetworkIndicator.netLevel);
            mObserver
                    .onNetworkIndicatorLevel(onNetworkIndicator.getNetLevel());
        } else {
            L.e("Can NOT call onNetworkIndicatorLevel, reason: args is null!");
        }
    }

    public void onCallReplace(String data) {
        onCallReplaceInput callReplace = JsonUtils.fromJson(data,
                onCallReplaceInput.class);
        if (callReplace != null) {
            // Forwards both the new and the old call index so the observer can move its state from
            // one to the other; the call mode arrives already parsed into a CallMode enum.
            mObserver.onCallReplace(callReplace.getCallIndex(),
                    callReplace.getOldCallIndex(), callReplace.getCallMode(),
                    callReplace.getMeetingId(), callReplace.getRemoteUri(), callReplace.getVcnumber());
        } else {
            L.w("Can NOT call onCallReplace, reason: args is null!");
        }
    }

    public void onConfereeStateChanged(String data) {
        CalleeStateChangedInput args = JsonUtils.fromJson(data,
                CalleeStateChangedInput.class);
        if (args != null) {
            // The second argument is the CalleeStateInfo object held in the remoteURI field, not a
            // URI string.
            mObserver.onConfereeStateChanged(args.getCallIndex(), args.getRemoteURI());
        } else {
            L.w("Can NOT call onConfereeStateChanged, reason: args is null!");
        }
    }

    public void onHoldMedia(String data) {
        L.i("onHoldMedia: in " + data);
        OnHoldInput onHold = JsonUtils.fromJson(data, OnHoldInput.class);
        if (onHold != null) {
            L.i("onHoldMedia: callIndex " + onHold.callIndex + " onHold " + onHold.onHold);
            // Reads the private fields of OnHoldInput directly instead of through its getters; the
            // values are the same.
            mObserver.onHoldMedia(onHold.callIndex, onHold.onHold);
        } else {
            L.w("Can NOT call onHoldMedia, reason: args is null!");
        }
    }

    public void onRosterChanged(String data) {
        L.i("onRosterChanged: in：" + data);
        // The whole payload is parsed straight into RosterInfo, with no wrapper object around it.
        RosterInfo rosterInfo = JsonUtils.fromJson(data, RosterInfo.class);
        if (rosterInfo != null) {
            L.i("onRosterChanged: ");
            mObserver.onRosterChanged(rosterInfo);
        } else {
            L.w("Can not call onRosterChanged,reason:args is null!");
        }
    }

    public void onSocksProxyValidateCompleted(String data) {
        L.i("CallSdkObserverWrapExtend onSocksProxyValidateCompleted: in：" + data);
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // The error code is forwarded as the raw string; no numeric parsing is done here.
            String errorCode = args.get("errorCode");
            mObserver.onSocksProxyValidateCompleted(errorCode);
        } else {
            L.w("onSocksProxyValidateCompleted, in " + data + " can not be parsed");
        }
    }

    public void onVideoSourceRequested(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            String sourceId = args.get("sourceId");
            // width, height and framerate are all sent as strings and parsed here; a missing key
            // passes null to parseInt, giving NumberFormatException, and to parseFloat, giving
            // NullPointerException, both caught in onJniMessage. Example:
            // {"sourceId":"s1","width":"1280","height":"720","framerate":"30"} forwards ("s1",
            // 1280, 720, 30.0f).
            int width = Integer.parseInt(args.get("width"));
            int height = Integer.parseInt(args.get("height"));
            float framerate = Float.parseFloat(args.get("framerate"));
            mObserver.onVideoSourceRequested(sourceId, width, height, framerate);
        } else {
            L.w("Can NOT call onVideoSourceRequested, reason: args is null!");
        }
    }

    public void onVideoSourceReleased(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            String sourceId = args.get("sourceId");
            mObserver.onVideoSourceReleased(sourceId);
        } else {
            L.w("Can NOT call onVideoSourceReleased, reason: args is null!");
        }
    }

    public void onAudioSourceRequested(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            String sourceId = args.get("sourceId");
            mObserver.onAudioSourceRequested(sourceId);
        } else {
            L.w("Can NOT call onAudioSourceRequested, reason: args is null!");
        }
    }

    public void onAudioSourceReleased(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            String sourceId = args.get("sourceId");
            mObserver.onAudioSourceReleased(sourceId);
        } else {
            L.w("Can NOT call onAudioSourceReleased, reason: args is null!");
        }
    }

    public void onAudioSinkRequested(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            String sourceId = args.get("sourceId");
            // datasourceKey arrives as a string and must parse as an int; otherwise the observer
            // is not called and the exception goes to onJniMessage.
            int datasourceKey = Integer.parseInt(args.get("datasourceKey"));
            mObserver.onAudioSinkRequested(sourceId, datasourceKey);
        } else {
            L.w("Can NOT call onAudioSinkRequested, reason: args is null!");
        }
    }

    public void onAudioSinkReleased(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            String sourceId = args.get("sourceId");
            // Parsed the same way as in onAudioSinkRequested, so request and release carry the
            // same key type.
            int datasourceKey = Integer.parseInt(args.get("datasourceKey"));
            mObserver.onAudioSinkReleased(sourceId, datasourceKey);
        } else {
            L.w("Can NOT call onAudioSinkReleased, reason: args is null!");
        }
    }

    public void onRecordingStateChanged(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // The state text must be exactly the name of a RecordingState constant; an unknown
            // name throws IllegalArgumentException and a missing key throws NullPointerException
            // from valueOf.
            mObserver.onRecordingStateChanged(args.get("controlUri"),
                    RecordingState.valueOf(args.get("state")), args.get("reason"));
        } else {
            L.w("Can NOT call onRecordingStateChanged, reason: args is null!");
        }
    }

    public void onCDRReport(String data) {
        // This payload has object values, so it uses its own TypeToken for Map<String,
        // ReportEvent> instead of STRINGMAP_TYPE; only the "reportEvent" entry is forwarded.
        Map<String, ReportEvent> args = (Map<String, ReportEvent>) JsonUtils
                .fromJsonType(data,
                        new TypeToken<Map<String, ReportEvent>>() {
                        }.getType());
        if (args != null) {
            mObserver.onCDRReport(args.get("reportEvent"));
        } else {
            L.w("Can NOT call onCDRReport, reason: args is null!");
        }
    }

    public void onEventReport(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // Forwards the "reportInfo" value unparsed, as a string.
            mObserver.onEventReport(args.get("reportInfo"));
        } else {
            L.w("Can NOT call onCDRReport, reason: args is null!");
        }
    }

    public void onActiveSpeakerChanged(String data) {
        // Values are typed as Integer here, so the participant id arrives numeric in the JSON
        // rather than quoted; a missing key yields null from get.
        Map<String, Integer> args = (Map<String, Integer>) JsonUtils
                .fromJsonType(data,
                        new TypeToken<Map<String, Integer>>() {
                        }.getType());
        if (args != null) {
            mObserver.onActiveSpeakerChanged(args.get("participantId"));
        } else {
            L.w("Can NOT call onMuteStatusChange, reason: args is null!");
        }
    }

    public void onVideoStreamChanged(String data) {
        LayoutChangedInput args = JsonUtils.fromJson(data,
                LayoutChangedInput.class);
        if (args != null) {
            // Remote names come base64-encoded, so the list is decoded in place before forwarding;
            // this also swaps a null or empty list for a new empty one, so the observer always
            // receives a list.
            args.setLayoutInfos(base64DecodeLayoutInfos(args.getLayoutInfos()));
            // The first argument is always true for events from this path.
            mObserver.onVideoStreamChanged(true, args.isShowContent(),
                    args.isHasVideoContent(), args.getLayoutInfos(),
                    args.getParticipantsCount());
        } else {
            L.w("Can NOT call onVideoStreamChanged, reason: input is null!");
        }
    }

    public void onHowlingDetected(String data) {
        // Values are typed as Boolean, so "howlingDetected" is read as a JSON boolean rather than
        // as text.
        Map<String, Boolean> args = (Map<String, Boolean>) JsonUtils
                .fromJsonType(data,
                        new TypeToken<Map<String, Boolean>>() {
                        }.getType());
        if (args != null) {
            mObserver.onHowlingDetected(args.get("howlingDetected"));
        } else {
            L.w("Can NOT call onHowlingDetected, reason: args is null!");
        }
    }

    public void onVideoStatusChange(String data) {
        // Uses a Map<String, Integer> token, so "videoStatus" is read as a number; a missing key
        // yields null from get.
        Map<String, Integer> args = (Map<String, Integer>) JsonUtils
                .fromJsonType(data,
                        new TypeToken<Map<String, Integer>>() {
                        }.getType());
        if (args != null) {
            mObserver.onVideoStatusChange(args.get("videoStatus"));
        } else {
            L.w("Can NOT call onVideoStatusChange, reason: args is null!");
        }
    }

    public void onPictureSharingStateChanged(String data) {
        L.i("onPictureSharingStateChanged " + data);
        ContentStateChangedInput args = JsonUtils.fromJson(data,
                ContentStateChangedInput.class);
        if (args != null) {
            // All six fields come from ContentStateChangedInput; contentState is parsed into the
            // ContentState enum.
            mObserver.onPictureSharingStateChanged(args.getCallIndex(),
                    args.getClientId(), args.getContentState(), args.getContentResourceId(),
                    args.getContentKey(), args.getRestUrl());
        } else {
            // An unparsed payload is logged at info level here, not as a warning.
            L.i("onPictureSharingStateChanged, in " + data + " can not be parsed");
        }
    }

    public void onDualStreamStateChanged(String data) {
        L.i("onDualStreamStateChanged " + data);
        DualStreamStateChanged args = JsonUtils.fromJson(data,
                DualStreamStateChanged.class);

        if (args != null) {
            // callIndex is read from the field directly while the other values go through getters;
            // both give the field values.
            mObserver.onDualStreamStateChanged(args.callIndex, args.getDualStreamState(), args.getDualStreamMode(), args.getDualStreamReason(), args.getDualStreamType());
        } else {
            L.w("Can NOT call onDualStreamStateChanged, reason: args is null!");
        }

    }

    /**
     * Only logs the payload; nothing is forwarded to the observer.
     */
    public void onVideoInputException(String data) {
        L.i("onVideoInputException " + data);
    }

    public void onUploadFile(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // uploadFileType must be numeric text; the comments string is forwarded unchanged and
            // may be null when the key is missing.
            int uploadFileType = Integer.parseInt(args.get("uploadFileType"));
            String uploadFileComments = args.get("uploadFileComments");
            mObserver.onUploadFile(uploadFileType, uploadFileComments);
        } else {
            L.w("Can NOT call onCDRReport, reason: args is null!");
        }
    }

    public void onConfMgmtStateChanged(String data) {
        ConfMgmtStateChangedInput args = JsonUtils.fromJson(data,
                ConfMgmtStateChangedInput.class);

        if (args != null) {
            // A boolean field defaults to false when its key is absent, so the raw text is
            // searched for the key name to let the observer tell "not sent" from "sent as false".
            // Example: {"callIndex":0,"operation":"x"} gives false here, and adding
            // "isChairmanMode":false gives true with isChairmanMode() still false. The search
            // covers the whole text, so the key name appearing inside any string value also
            // counts.
            boolean hasIsChirmanMode = data.contains("isChairmanMode");
            // Arguments follow the observer's parameter order: index, operation and chairman URI,
            // the presence flag, role and chairman mode, then the six disabled flags.
            mObserver.onConfMgmtStateChanged(args.getCallIndex(), args.getOperation(),
                    args.getChairmanUri(), hasIsChirmanMode, args.getConfRole(), args.isChairmanMode(), args.isMuteIsDisabled(),
                    args.isFeccIsDisabled(), args.isContentIsDisabled(), args.isPictureIsDisabled(), args.isWhiteboardIsDisabled(),
                    args.isRecordIsDisabled());
        } else {
            L.w("Can NOT call onConfMgmtStateChanged, reason: args is null!");
        }
    }

    public void onIMNotification(String data) {
        IMNotificationInput args = JsonUtils
                .fromJson(data, IMNotificationInput.class);
        if (args != null) {
            int callIndex = args.callIndex;
            // The im field is itself a JSON string and needs a second parse; when it is null,
            // nothing is forwarded and nothing is logged.
            if (args.im != null) {
                // Each message type maps to a list of strings, so a dedicated TypeToken for
                // Map<String, ArrayList<String>> is built here.
                Type type = new TypeToken<Map<String, ArrayList<String>>>() {
                }.getType();
                Map<String, ArrayList<String>> map = (Map<String, ArrayList<String>>) JsonUtils
                        .fromJsonType(args.im, type);
                if (map != null) {
                    Set<String> keys = map.keySet();
                    // Makes one observer call per message type, with that type's list
                    // re-serialized to JSON. Example: im {"a":["x","y"],"b":[]} gives two calls,
                    // (callIndex, "a", "[\"x\",\"y\"]") and (callIndex, "b", "[]"), in the order
                    // the parsed map iterates its keys.
                    for (String msgType : keys) {
                        mObserver.onIMNotification(callIndex, msgType,
                                JsonUtils.toJson(map.get(msgType)));
                    }
                }
            }
        } else {
            L.w("Can NOT call onIMNotification, reason: input is null!");
        }
    }

    public void onWhiteboardStateChanged(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (args != null) {
            // callIndex arrives as a string and is parsed; the data and reason strings are
            // forwarded untouched and may be null.
            int callIndex = Integer.parseInt(args.get("callIndex"));
            String whiteboardData = args.get("whiteboardData");
            String whiteboardReason = args.get("whiteboardReason");
            mObserver.onWhiteboardStateChanged(callIndex, whiteboardData, whiteboardReason);
        } else {
            L.w("onContentStateChanged, in " + data + " can not be parsed");
        }
    }

    public void onCallEventReport(String data) {
        CallEventReportInput args = JsonUtils
                .fromJson(data, CallEventReportInput.class);

        if (args != null) {
            // The event type arrives already parsed into a CallEventType enum; the content is
            // forwarded as a raw string.
            mObserver.onCallEventReport(args.getCallIndex(), args.getCallEventType(), args.getEventContent());
        } else {
            L.w("Can NOT call onIncommingCall, reason: args is null!");
        }
    }

    public void onRecordStatusNotification(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);
        if (null != args) {
            // Unlike most handlers, parse failures are caught right here, so a bad payload prints
            // a stack trace and skips the observer without reaching the catch in onJniMessage.
            try {
                int callIndex = Integer.parseInt(args.get("callIndex"));
                // Boolean.parseBoolean never throws: it gives true only for "true" in any letter
                // case, and false for null or any other text.
                boolean isStart = Boolean.parseBoolean(args.get("isStart"));
                String uri = args.get("uri");
                mObserver.onRecordStatusNotification(callIndex, isStart, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.w("Can NOT call onRecordStatusNotification, reason: args is null!");
        }
    }

    public void onLiveStatusNotification(String data) {
        Map<String, String> args = (Map<String, String>) JsonUtils
                .fromJsonType(data, STRINGMAP_TYPE);

        if (null != args) {
            // Same local catch as onRecordStatusNotification: a non-numeric or missing callIndex
            // skips the observer and prints the stack trace.
            try {
                int callIndex = Integer.parseInt(args.get("callIndex"));
                boolean isStart = Boolean.parseBoolean(args.get("isStart"));
                String uri = args.get("uri");
                mObserver.onLiveStatusNotification(callIndex, isStart, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.w("Can NOT call onLiveStatusNotification, reason: args is null!");
        }
    }

    public void onAiFaceRecv(String data) {
        // The whole payload is parsed straight into AIParam, with no wrapper object.
        AIParam temp = JsonUtils.fromJson(data, AIParam.class);
        if (null != temp) {
            mObserver.onAiFaceRecv(temp);
        } else {
            L.e(TAG, "ai param is empty!!!");
        }
    }

    public void onLocalFaceDetected(String data) {
        L.i(TAG, "onLocalFaceDetected:" + data);
        // Parsed the same way as in onAiFaceRecv but forwarded to a separate observer method for
        // locally detected faces.
        AIParam param = JsonUtils.fromJson(data, AIParam.class);
        if (param != null) {
            mObserver.onLocalFaceDetected(param);
        } else {
            L.e(TAG, "local face ai param is null!!!");
        }
    }

    /**
     * Replaces each entry's remote name with StringUtils.base64Decode of it, changing the objects
     * in the given list and returning that same list; a null or empty input returns a new empty
     * list instead, so callers never get null back.
     */
    private ArrayList<SDKLayoutInfo> base64DecodeLayoutInfos(
            ArrayList<SDKLayoutInfo> layoutInfos) {
        if (layoutInfos == null || layoutInfos.isEmpty()) {
            return new ArrayList<SDKLayoutInfo>();
        }

        for (SDKLayoutInfo sdkLayoutInfo : layoutInfos) {
            sdkLayoutInfo.setRemoteName(StringUtils.base64Decode(
                    sdkLayoutInfo.getRemoteName(), ""));
        }
        return layoutInfos;
    }

    /**
     * Fields of the onCallStateUpdated payload; onCallStateUpdated reads them all through the
     * getters.
     */
    class CallStateChangedInput {
        private int callIndex;
        private CallState state;
        private String meetingId;
        private String reason;
        private String remoteURI;
        private String vcnumber;

        public String getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getRemoteURI() {
            return remoteURI;
        }

        public void setRemoteURI(String remoteURI) {
            this.remoteURI = remoteURI;
        }

        public CallState getState() {
            return state;
        }

        /**
         * Takes the state as text and converts it with CallState.valueOf, so only exact constant
         * names are accepted and null throws NullPointerException.
         */
        public void setState(String state) {
            this.state = CallState.valueOf(state);
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public String getVcnumber() {
            return vcnumber;
        }

        public void setVcnumber(String vcnumber) {
            this.vcnumber = vcnumber;
        }
    }

    /**
     * Payload of onCallInvitation: the call index plus a nested CallInfo object.
     */
    class IncomingCallInput {
        private int callIndex;
        private CallInfo callInfo;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CallInfo getCallInfo() {
            return callInfo;
        }

        public void setCallInfo(CallInfo callInfo) {
            this.callInfo = callInfo;
        }
    }

    /**
     * Payload of onConfereeStateChanged; remoteURI is a CalleeStateInfo object, not a string.
     */
    class CalleeStateChangedInput {
        private int callIndex;
        private CalleeStateInfo remoteURI;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CalleeStateInfo getRemoteURI() {
            return remoteURI;
        }

        public void setRemoteURI(CalleeStateInfo remoteURI) {
            this.remoteURI = remoteURI;
        }
    }

    /**
     * Payload of onCallReplace, carrying both the new callIndex and the oldCallIndex it replaces,
     * plus the call mode and remote details.
     */
    class onCallReplaceInput {
        private CallMode callMode;
        private int callIndex;
        private int oldCallIndex;
        private String meetingId;
        private String remoteUri;
        private String vcnumber;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public int getOldCallIndex() {
            return oldCallIndex;
        }

        public void setOldCallIndex(int oldCallIndex) {
            this.oldCallIndex = oldCallIndex;
        }

        public CallMode getCallMode() {
            return callMode;
        }

        public void setCallMode(CallMode callMode) {
            this.callMode = callMode;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public String getRemoteUri() {
            return remoteUri;
        }

        public void setRemoteUri(String remoteUri) {
            this.remoteUri = remoteUri;
        }

        public String getVcnumber() {
            return vcnumber;
        }

        public void setVcnumber(String vcnumber) {
            this.vcnumber = vcnumber;
        }
    }

    /**
     * Single-field payload of onNetworkIndicatorLevel.
     */
    class OnNetworkIndicator {
        private int netLevel;

        public int getNetLevel() {
            return netLevel;
        }

        public void setNetLevel(int netLevel) {
            this.netLevel = netLevel;
        }
    }

    /**
     * Same shape as IncomingCallInput, used for onConfCall payloads.
     */
    class onConfCallInput {
        private int callIndex;
        private CallInfo callInfo;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CallInfo getCallInfo() {
            return callInfo;
        }

        public void setCallInfo(CallInfo callInfo) {
            this.callInfo = callInfo;
        }
    }

    /**
     * Payload of onVideoStreamChanged; layoutInfos is replaced with its decoded form before the
     * getters are read.
     */
    class LayoutChangedInput {
        private ArrayList<SDKLayoutInfo> layoutInfos;
        private boolean showContent;
        private int participantsCount;
        private boolean hasContent;
        private boolean hasVideoContent;

        public ArrayList<SDKLayoutInfo> getLayoutInfos() {
            return layoutInfos;
        }

        public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
            this.layoutInfos = layoutInfos;
        }

        public boolean isShowContent() {
            return showContent;
        }

        public void setShowContent(boolean showContent) {
            this.showContent = showContent;
        }

        public int getParticipantsCount() {
            return participantsCount;
        }

        public void setParticipantsCount(int participantsCount) {
            this.participantsCount = participantsCount;
        }

        public boolean isHasContent() {
            return hasContent;
        }

        public void setHasContent(boolean hasContent) {
            this.hasContent = hasContent;
        }

        public boolean isHasVideoContent() {
            return hasVideoContent;
        }

        public void setHasVideoContent(boolean hasVideoContent) {
            this.hasVideoContent = hasVideoContent;
        }
    }

    /**
     * Payload of onPictureSharingStateChanged; toString lists every field, which is handy when
     * logging a parsed payload.
     */
    class ContentStateChangedInput {
        private int callIndex;
        private int clientId;
        private ContentState contentState;
        private String contentResourceId;
        private String contentKey;
        private String restUrl;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public int getClientId() {
            return clientId;
        }

        public void setClientId(int clientId) {
            this.clientId = clientId;
        }

        public ContentState getContentState() {
            return contentState;
        }

        public void setContentState(ContentState contentState) {
            this.contentState = contentState;
        }

        public String getContentResourceId() {
            return contentResourceId;
        }

        public void setContentResourceId(String contentResourceId) {
            this.contentResourceId = contentResourceId;
        }

        public String getContentKey() {
            return contentKey;
        }

        public void setContentKey(String contentKey) {
            this.contentKey = contentKey;
        }

        public String getRestUrl() {
            return restUrl;
        }

        public void setRestUrl(String restUrl) {
            this.restUrl = restUrl;
        }

        @Override
        public String toString() {
            return "ContentStateChangedInput [callIndex=" + callIndex + ", clientId="
                    + clientId + ", contentState=" + contentState + ", contentResourceId="
                    + contentResourceId + ", contentKey=" + contentKey + ", restUrl="
                    + restUrl + "]";
        }

    }

    /**
     * Payload of onDualStreamStateChanged; state, mode and type are plain ints, forwarded without
     * mapping to enums.
     */
    class DualStreamStateChanged {
        private int callIndex;
        private int dualStreamState;
        private int dualStreamMode;
        private String dualStreamReason;
        private int dualStreamType;

        public int getDualStreamType() {
            return dualStreamType;
        }

        public void setDualStreamType(int dualStreamType) {
            this.dualStreamType = dualStreamType;
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public int getDualStreamMode() {
            return dualStreamMode;
        }

        public void setDualStreamMode(int dualStreamMode) {
            this.dualStreamMode = dualStreamMode;
        }

        public String getDualStreamReason() {
            return dualStreamReason;
        }

        public void setDualStreamReason(String dualStreamReason) {
            this.dualStreamReason = dualStreamReason;
        }

        public int getDualStreamState() {
            return dualStreamState;
        }

        public void setDualStreamState(int dualStreamState) {
            this.dualStreamState = dualStreamState;
        }

    }

    /**
     * Payload of onConfMgmtStateChanged; the booleans default to false when their keys are absent,
     * which is why onConfMgmtStateChanged also checks the raw text for isChairmanMode.
     */
    class ConfMgmtStateChangedInput {
        private int callIndex;
        private String operation;
        private String chairmanUri;
        public boolean isChairmanMode;
        public int confRole;
        public boolean muteIsDisabled;
        public boolean feccIsDisabled;
        public boolean contentIsDisabled;
        public boolean pictureIsDisabled;
        public boolean whiteboardIsDisabled;
        public boolean recordIsDisabled;

        public String getChairmanUri() {
            return chairmanUri;
        }

        public void setChairmanUri(String chairmanUri) {
            this.chairmanUri = chairmanUri;
        }


        public boolean isWhiteboardIsDisabled() {
            return whiteboardIsDisabled;
        }

        public void setWhiteboardIsDisabled(boolean whiteboardIsDisabled) {
            this.whiteboardIsDisabled = whiteboardIsDisabled;
        }

        public boolean isRecordIsDisabled() {
            return recordIsDisabled;
        }

        public void setRecordIsDisabled(boolean recordIsDisabled) {
            this.recordIsDisabled = recordIsDisabled;
        }

        public boolean isPictureIsDisabled() {
            return pictureIsDisabled;
        }

        public void setPictureIsDisabled(boolean pictureIsDisabled) {
            this.pictureIsDisabled = pictureIsDisabled;
        }

        public String getOperation() {
            return operation;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public boolean isChairmanMode() {
            return isChairmanMode;
        }

        public void setChairmanMode(boolean chairmanMode) {
            isChairmanMode = chairmanMode;
        }

        public int getConfRole() {
            return confRole;
        }

        public void setConfRole(int confRole) {
            this.confRole = confRole;
        }

        public boolean isMuteIsDisabled() {
            return muteIsDisabled;
        }

        public void setMuteIsDisabled(boolean muteIsDisabled) {
            this.muteIsDisabled = muteIsDisabled;
        }

        public boolean isFeccIsDisabled() {
            return feccIsDisabled;
        }

        public void setFeccIsDisabled(boolean feccIsDisabled) {
            this.feccIsDisabled = feccIsDisabled;
        }

        public boolean isContentIsDisabled() {
            return contentIsDisabled;
        }

        public void setContentIsDisabled(boolean contentIsDisabled) {
            this.contentIsDisabled = contentIsDisabled;
        }

    }

    /**
     * sdk im data
     */
    class IMNotificationInput {
        /**
         * Both fields are final and are set only through the constructor; im holds nested JSON
         * that onIMNotification parses a second time.
         */
        public final int callIndex;
        public final String im;

        public IMNotificationInput(int callIndex, String im) {
            this.callIndex = callIndex;
            this.im = im;
        }
    }

    /**
     * Payload of onCallEventReport: call index, event type enum and free-form content string.
     */
    public class CallEventReportInput {
        private int callIndex;
        private CallEventType callEventType;
        private String eventContent;

        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public CallEventType getCallEventType() {
            return callEventType;
        }

        public void setCallEventType(CallEventType callEventType) {
            this.callEventType = callEventType;
        }

        public String getEventContent() {
            return eventContent;
        }

        public void setEventContent(String eventContent) {
            this.eventContent = eventContent;
        }
    }


    /**
     * Payload of onHoldMedia; the handler reads callIndex and onHold directly rather than through
     * these accessors.
     */
    class OnHoldInput {
        private int callIndex;
        private boolean onHold;


        public int getCallIndex() {
            return callIndex;
        }

        public void setCallIndex(int callIndex) {
            this.callIndex = callIndex;
        }

        public boolean getOnHold() {
            return onHold;
        }

        public void setOnHoldx(boolean onHold) {
            this.onHold = onHold;
        }
    }

}
