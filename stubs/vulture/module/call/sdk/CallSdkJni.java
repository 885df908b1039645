// Stand-in for the native call and media engine (the JNI library behind CallSdkJni, not available
// here; not rebuilt). It loads no library and answers the invokeSdk functions that the app calls,
// reporting to the registered JniListener, in the engine's function names and JSON, what the
// engine would:
// - startCall: the far end answers at once: onCallStateUpdated CALL_STATE_CONNECTED (a meeting
//   room's number, "number@CONFNO", as its vcnumber), then onVideoStreamChanged with the call's
//   layout: the far end, then each callee added since.
// - endCall: onCallStateUpdated CALL_STATE_DISCONNECTED with the given reason.
// - notifyCallMsgReceived (signalling that came through the push socket, category 1), a JSON
//   object: {"event":"invite","callInfo":{CallInfo fields}} rings as onCallInvitation under a new
//   call index; {"event":"bye","remoteURI":"...","reason":"..."} ends the calls with that remote
//   (all calls without remoteURI); {"event":"content","remoteURI","state","resourceId","key","url"}
//   (a participant starts or stops sharing pictures) is onPictureSharingStateChanged for the
//   connected calls that have that participant (all without remoteURI);
//   {"event":"confMgmt","meetingNumber","chairmanMode","chairmanUri"} (a meeting room's chairman
//   mode) is onConfMgmtStateChanged for the connected calls to that room: in chairman mode the
//   operation "mute" with muteIsDisabled, so that the user may only raise a hand. acceptCall then
//   connects the ringing call.
// - A call to a meeting room ("number@CONFNO") signals {"event":"join"|"leave","meetingNumber"} to
//   the cloud through the push socket (onCallMsgSendRequest) as it connects and ends; the room's
//   number is also the call's meeting id.
// - requestLayoutInfo: the layout of each connected call again. addOtherCallee: each callee
//   answers at once (onConfereeStateChanged) and joins the layout; cancelAddCallee takes them out.
// - dualStreamStart / dualStreamStop, when they change the call's sharing: onDualStreamStateChanged
//   state 2 (sending) / 0 (stopped) in the given mode and type (0 the screen, 3 pictures).
// - requestStartRecording / requestStopRecording, when they change the call's recording:
//   onRecordingStateChanged RECORDING_STATE_ACTING / RECORDING_STATE_IDLE and
//   onRecordStatusNotification with the user's name from setConfig.
// - getStatistics: "layoutStatistics", the layout of the connected calls as JSON text.
// - validateSocksProxy: tries a TCP connection to the proxy and reports
//   onSocksProxyValidateCompleted ("OK", SOCK_ERROR_TIMEOUT or SOCK_ERROR_NETWORK).
// - initSDK/uilog: the engine starts with no call; log lines go to the log file that initSDK names.
// Media (audio, video, content) is neither sent nor received.
package vulture.module.call.sdk;

import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallSdkJni {

    public interface JniListener {
        String onJniMessage(String function, String in);
    }

    private static JniListener listener;

    private static int nextCallIndex = 1;

    /**
     * A call in progress.
     */
    private static final class Call {
        String remoteUri;
        String remoteName;
        boolean connected;
        boolean recording;
        boolean sharing;
        /**
         * Remote uris of the layout, the far end first, with their participant ids.
         */
        final Map<String, Integer> participants = new LinkedHashMap<String, Integer>();
    }

    private static final Map<Integer, Call> calls = new LinkedHashMap<Integer, Call>();

    private static int nextParticipantId = 1;

    /**
     * The user's name, from the configuration the app sets.
     */
    private static String localName = "";

    private static PrintWriter log;

    public static void initNativeLibraries() {
    }

    public static void initFaceDetectModel(AssetManager assets) {
    }

    public static void setListener(JniListener jniListener) {
        listener = jniListener;
    }

    public static byte[] takePictureBySourceId(String sourceId) {
        return null;
    }

    public static synchronized String invokeSdk(String function, String in) {
        try {
            switch (function) {
                case "initSDK":
                    // The engine starts anew with the app: no call carries over.
                    calls.clear();
                    log = new PrintWriter(new FileWriter(new JSONObject(in).getString("logPath"), true), true);
                    return null;
                case "setConfig":
                    localName = new JSONObject(new JSONObject(in).getString("config")).optString("displayName");
                    return null;
                case "uilog":
                    if (log != null) {
                        log.println(in);
                    }
                    return null;
                case "generateCallIndex":
                    return "{\"callIndex\":" + nextCallIndex++ + "}";
                case "startCall": {
                    JSONObject args = new JSONObject(in);
                    newCall(args.getInt("call_index"), args.optString("callee_uri"), null);
                    connect(args.getInt("call_index"));
                    return null;
                }
                case "acceptCall": {
                    int callIndex = new JSONObject(in).getInt("call_index");
                    if (calls.containsKey(callIndex)) {
                        connect(callIndex);
                    }
                    return null;
                }
                case "endCall": {
                    JSONObject args = new JSONObject(in);
                    int callIndex = args.getInt("callIndex");
                    if (calls.containsKey(callIndex)) {
                        reportState(callIndex, "CALL_STATE_DISCONNECTED", args.optString("reason"));
                    }
                    return null;
                }
                case "requestLayoutInfo":
                    for (Map.Entry<Integer, Call> call : calls.entrySet()) {
                        if (call.getValue().connected) {
                            reportLayout(call.getKey());
                        }
                    }
                    return null;
                case "addOtherCallee": {
                    JSONObject args = new JSONObject(in);
                    Call call = calls.get(args.getInt("call_index"));
                    JSONArray added = args.optJSONArray("call_added_uris");
                    if (call != null && added != null) {
                        for (int i = 0; i < added.length(); i++) {
                            String uri = added.getJSONObject(i).getString("uri");
                            call.participants.put(uri, nextParticipantId++);
                            report("onConfereeStateChanged", new JSONObject().put("callIndex", args.getInt("call_index"))
                                    .put("remoteURI", new JSONObject().put("remoteURI", uri).put("isSuccess", true).put("reason", "")));
                        }
                        reportLayout(args.getInt("call_index"));
                    }
                    return null;
                }
                case "cancelAddCallee": {
                    JSONObject args = new JSONObject(in);
                    Call call = calls.get(args.getInt("call_index"));
                    JSONArray removed = args.optJSONArray("call_added_uris");
                    if (call != null && removed != null) {
                        for (int i = 0; i < removed.length(); i++) {
                            call.participants.remove(removed.getString(i));
                        }
                        reportLayout(args.getInt("call_index"));
                    }
                    return null;
                }
                case "dualStreamStart":
                case "dualStreamStop": {
                    JSONObject args = new JSONObject(in);
                    Call call = calls.get(args.getInt("callIndex"));
                    boolean start = function.equals("dualStreamStart");
                    if (call != null && call.sharing != start) {
                        call.sharing = start;
                        report("onDualStreamStateChanged", new JSONObject().put("callIndex", args.getInt("callIndex"))
                                .put("dualStreamState", start ? 2 : 0)
                                .put("dualStreamMode", args.getInt("dualStreamMode")).put("dualStreamType", args.getInt("dualStreamType"))
                                .put("dualStreamReason", ""));
                    }
                    return null;
                }
                case "requestStartRecording":
                case "requestStopRecording": {
                    JSONObject args = new JSONObject(in);
                    Call call = calls.get(args.getInt("callIndex"));
                    boolean start = function.equals("requestStartRecording");
                    if (call != null && call.recording != start) {
                        call.recording = start;
                        report("onRecordingStateChanged", new JSONObject().put("controlUri", args.optString("remoteUri"))
                                .put("state", start ? "RECORDING_STATE_ACTING" : "RECORDING_STATE_IDLE").put("reason", "RECORD_REASON_OK"));
                        report("onRecordStatusNotification", new JSONObject().put("callIndex", String.valueOf(args.getInt("callIndex")))
                                .put("isStart", String.valueOf(start)).put("uri", localName));
                    }
                    return null;
                }
                case "notifyCallMsgReceived":
                    onSignal(new JSONObject(new JSONObject(in).getString("message")));
                    return null;
                case "validateSocksProxy":
                    validateSocksProxy(new JSONObject(in));
                    return null;
                case "getStatistics": {
                    if (calls.isEmpty()) {
                        return null;
                    }
                    JSONArray layout = new JSONArray();
                    for (Map.Entry<Integer, Call> call : calls.entrySet()) {
                        if (call.getValue().connected) {
                            JSONArray infos = layoutOf(call.getValue());
                            for (int i = 0; i < infos.length(); i++) {
                                layout.put(infos.getJSONObject(i).put("callIndex", call.getKey()));
                            }
                        }
                    }
                    return new JSONObject().put("layoutStatistics", layout.toString()).toString();
                }
                case "getStatisticsInfo":
                    return calls.isEmpty() ? null : "{\"people\":{},\"content\":{},\"networkInfo\":{}}";
                default:
                    return null;
            }
        } catch (JSONException | IOException e) {
            System.err.println("CallSdkJni " + function + " failed: " + e);
            return null;
        }
    }

    private static void onSignal(JSONObject signal) throws JSONException {
        String event = signal.optString("event");
        if ("invite".equals(event)) {
            JSONObject callInfo = signal.getJSONObject("callInfo");
            int callIndex = nextCallIndex++;
            newCall(callIndex, callInfo.optString("remoteURI"), callInfo.optString("remoteName", null));
            report("onCallInvitation", new JSONObject().put("callIndex", callIndex).put("callInfo", callInfo));
        } else if ("confMgmt".equals(event)) {
            // The room's chairman mode: its chairman mutes the others, who may then only raise a hand.
            boolean chairmanMode = signal.getBoolean("chairmanMode");
            for (Map.Entry<Integer, Call> call : calls.entrySet()) {
                if (call.getValue().connected && roomNumber(call.getValue()).equals(signal.getString("meetingNumber"))) {
                    report("onConfMgmtStateChanged", new JSONObject().put("callIndex", call.getKey())
                            .put("operation", chairmanMode ? "mute" : "").put("chairmanUri", signal.optString("chairmanUri"))
                            .put("isChairmanMode", chairmanMode).put("confRole", 0).put("muteIsDisabled", chairmanMode));
                }
            }
        } else if ("bye".equals(event) || "content".equals(event)) {
            String remoteUri = signal.optString("remoteURI", null);
            for (Map.Entry<Integer, Call> call : new ArrayList<Map.Entry<Integer, Call>>(calls.entrySet())) {
                boolean bye = "bye".equals(event);
                if (remoteUri != null && !(bye ? remoteUri.equals(call.getValue().remoteUri) : call.getValue().participants.containsKey(remoteUri))) {
                    continue;
                }
                if (bye) {
                    reportState(call.getKey(), "CALL_STATE_DISCONNECTED", signal.optString("reason", "hangup"));
                } else if (call.getValue().connected) {
                    report("onPictureSharingStateChanged", new JSONObject().put("callIndex", call.getKey())
                            .put("clientId", call.getValue().participants.get(remoteUri != null ? remoteUri : call.getValue().remoteUri))
                            .put("contentState", signal.getString("state")).put("contentResourceId", signal.optString("resourceId"))
                            .put("contentKey", signal.optString("key")).put("restUrl", signal.optString("url")));
                }
            }
        }
    }

    private static Call newCall(int callIndex, String remoteUri, String remoteName) {
        Call call = new Call();
        call.remoteUri = remoteUri;
        call.remoteName = remoteName != null ? remoteName : remoteUri.split("@")[0];
        call.participants.put(remoteUri, nextParticipantId++);
        calls.put(callIndex, call);
        return call;
    }

    private static void connect(int callIndex) throws JSONException {
        calls.get(callIndex).connected = true;
        reportState(callIndex, "CALL_STATE_CONNECTED", "");
        reportLayout(callIndex);
        signalRoom(calls.get(callIndex), "join");
    }

    /**
     * A disconnected call is forgotten. A meeting room's number is the call's vcnumber and its
     * meeting id.
     */
    private static void reportState(int callIndex, String state, String reason) throws JSONException {
        Call call = "CALL_STATE_DISCONNECTED".equals(state) ? calls.remove(callIndex) : calls.get(callIndex);
        String vcNumber = roomNumber(call);
        report("onCallStateUpdated", new JSONObject().put("callIndex", callIndex).put("state", state)
                .put("reason", reason).put("remoteURI", call.remoteUri).put("meetingId", vcNumber).put("vcnumber", vcNumber));
        if ("CALL_STATE_DISCONNECTED".equals(state) && call.connected) {
            signalRoom(call, "leave");
        }
    }

    private static String roomNumber(Call call) {
        return call.remoteUri.endsWith("@CONFNO") ? call.remoteUri.split("@")[0].split("\\*\\*")[0] : "";
    }

    /**
     * Tells the meeting cloud, through the push socket, that this phone joins or leaves a meeting
     * room's call.
     */
    private static void signalRoom(Call call, String event) throws JSONException {
        if (!roomNumber(call).isEmpty()) {
            report("onCallMsgSendRequest", new JSONObject().put("message",
                    new JSONObject().put("event", event).put("meetingNumber", roomNumber(call)).toString()));
        }
    }

    private static void reportLayout(int callIndex) throws JSONException {
        report("onVideoStreamChanged", new JSONObject().put("layoutInfos", layoutOf(calls.get(callIndex)))
                .put("showContent", false).put("hasVideoContent", false).put("participantsCount", calls.get(callIndex).participants.size()));
    }

    /**
     * One SDKLayoutInfo per participant, the names base64 as the engine sends them.
     */
    private static JSONArray layoutOf(Call call) throws JSONException {
        JSONArray infos = new JSONArray();
        for (Map.Entry<String, Integer> participant : call.participants.entrySet()) {
            String uri = participant.getKey();
            String name = uri.equals(call.remoteUri) ? call.remoteName : uri.split("@")[0];
            infos.put(new JSONObject().put("participantId", participant.getValue()).put("remoteID", uri)
                    .put("remoteName", Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)))
                    .put("remoteType", uri.contains("@") ? uri.substring(uri.indexOf('@') + 1) : "SOFT")
                    .put("dataSourceID", "remote-" + participant.getValue()).put("layoutVideoState", "kLayoutStateReceived"));
        }
        return infos;
    }

    private static void validateSocksProxy(final JSONObject args) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "OK";
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(args.optString("ip"), args.optInt("port")), 10000);
                } catch (SocketTimeoutException e) {
                    result = "SOCK_ERROR_TIMEOUT";
                } catch (IOException | IllegalArgumentException e) {
                    result = "SOCK_ERROR_NETWORK";
                }
                try {
                    report("onSocksProxyValidateCompleted", new JSONObject().put("errorCode", result));
                } catch (JSONException e) {
                    System.err.println("CallSdkJni validateSocksProxy failed: " + e);
                }
            }
        }, "SocksProxyValidate").start();
    }

    private static void report(String function, JSONObject args) {
        JniListener current = listener;
        if (current != null) {
            current.onJniMessage(function, args.toString());
        }
    }
}
