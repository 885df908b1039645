// Stand-in for the native call and media engine (the JNI library behind CallSdkJni, not available
// here; not rebuilt). It loads no library and answers the invokeSdk functions that the app calls,
// reporting to the registered JniListener, in the engine's function names and JSON, what the
// engine would:
// - startCall: the far end answers at once: onCallStateUpdated CALL_STATE_CONNECTED.
// - endCall: onCallStateUpdated CALL_STATE_DISCONNECTED with the given reason.
// - notifyCallMsgReceived (signalling that came through the push socket, category 1), a JSON
//   object: {"event":"invite","callInfo":{CallInfo fields}} rings as onCallInvitation under a new
//   call index; {"event":"bye","remoteURI":"...","reason":"..."} ends the calls with that remote
//   (all calls without remoteURI). acceptCall then connects the ringing call.
// - validateSocksProxy: tries a TCP connection to the proxy and reports
//   onSocksProxyValidateCompleted ("OK", SOCK_ERROR_TIMEOUT or SOCK_ERROR_NETWORK).
// - initSDK/uilog: log lines go to the log file that initSDK names.
// Media (audio, video, content) is neither sent nor received.
package vulture.module.call.sdk;

import android.content.res.AssetManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CallSdkJni {

    public interface JniListener {
        String onJniMessage(String function, String in);
    }

    private static JniListener listener;

    private static int nextCallIndex = 1;

    /**
     * Calls in progress: call index to remote uri.
     */
    private static final Map<Integer, String> calls = new LinkedHashMap<Integer, String>();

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
                    log = new PrintWriter(new FileWriter(new JSONObject(in).getString("logPath"), true), true);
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
                    int callIndex = args.getInt("call_index");
                    calls.put(callIndex, args.optString("callee_uri"));
                    reportState(callIndex, "CALL_STATE_CONNECTED", "");
                    return null;
                }
                case "acceptCall": {
                    int callIndex = new JSONObject(in).getInt("call_index");
                    if (calls.containsKey(callIndex)) {
                        reportState(callIndex, "CALL_STATE_CONNECTED", "");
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
                case "notifyCallMsgReceived":
                    onSignal(new JSONObject(new JSONObject(in).getString("message")));
                    return null;
                case "validateSocksProxy":
                    validateSocksProxy(new JSONObject(in));
                    return null;
                case "getStatistics":
                    return calls.isEmpty() ? null : "{}";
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
        if ("invite".equals(signal.optString("event"))) {
            JSONObject callInfo = signal.getJSONObject("callInfo");
            int callIndex = nextCallIndex++;
            calls.put(callIndex, callInfo.optString("remoteURI"));
            report("onCallInvitation", new JSONObject().put("callIndex", callIndex).put("callInfo", callInfo));
        } else if ("bye".equals(signal.optString("event"))) {
            String remoteUri = signal.optString("remoteURI", null);
            for (Map.Entry<Integer, String> call : new ArrayList<Map.Entry<Integer, String>>(calls.entrySet())) {
                if (remoteUri == null || remoteUri.equals(call.getValue())) {
                    reportState(call.getKey(), "CALL_STATE_DISCONNECTED", signal.optString("reason", "hangup"));
                }
            }
        }
    }

    /**
     * A disconnected call is forgotten.
     */
    private static void reportState(int callIndex, String state, String reason) throws JSONException {
        String remoteUri = "CALL_STATE_DISCONNECTED".equals(state) ? calls.remove(callIndex) : calls.get(callIndex);
        report("onCallStateUpdated", new JSONObject().put("callIndex", callIndex).put("state", state)
                .put("reason", reason).put("remoteURI", remoteUri).put("meetingId", "").put("vcnumber", ""));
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
