/*
 * Turns each call-control request into a named command for the native call SDK. Most methods pack
 * their arguments into a map under fixed key names, serialize it with JsonUtils, and hand the
 * function name and JSON text to invokeSdk, which may log the payload and then forwards both to
 * CallSdkJni. Several argument-free methods pass a null payload instead. Only the statistics
 * getters and generateCallIndex read the JSON reply. takePictureBySourceId alone skips invokeSdk
 * and returns raw bytes. The class keeps no per-call state, so callers must pass the call index
 * that ties commands to one call.
 */
package vulture.module.call.sdk;

import android.log.L;
import android.text.TextUtils;
import android.util.Log;
import android.utils.StringUtils;

import com.valvirex.json.JsonUtils;
import com.valvirex.shared.LayoutMode;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallSdkWrapImpl implements ICallSdkWrap {


    /**
     * Built once and reused by generateCallIndex so each reply is parsed as a map of String to
     * Integer.
     */
    private static final Type INTEGER_MAP_TYPE = new TypeToken<Map<String, Integer>>() {}.getType();

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected CallSdkWrapImpl() {

    }

    @Override
    public void notifyCallMsgReceived(String message) {
        Map<String, String> params = new HashMap<String, String>();
        // The raw message travels as a string value under "message" rather than being merged into
        // the payload.
        params.put("message", message);
        this.invokeSdk("notifyCallMsgReceived", JsonUtils.toJson(params));
    }

    @Override
    public void notifyCallMsgSendFailed() {
        // A null payload skips the log line in invokeSdk, so this call leaves no trace in the log.
        this.invokeSdk("notifyCallMsgSendFailed", null);
    }

    @Override
    public void notifyNetworkChanged(NetworkState network) {

        // A null state sends nothing, so the SDK keeps whatever network it was last told about.
        if (network == null) {
            return;
        }

        Map<String, Object> map = new HashMap<String, Object>();

        // Null IP and SSID become empty strings, so both keys are always present in the payload.
        if (network.getIpAddr() == null) {
            map.put("address", "");
        } else {
            map.put("address", network.getIpAddr());
        }

        // Only WIFI and the four listed mobile classes get a nonzero code; any other type or
        // mobile class falls through to 0. For example, WIFI with a null SSID sends address,
        // networkType 1 and networkKey "".
        if (network.getType() == NetworkState.NetworkType.WIFI) {
            map.put("networkType", 1);
        } else if (network.getType() == NetworkState.NetworkType.MOBILE) {
            NetworkState.MobileNetworkClass mobileNetworkClass = network.getMobileNetworkClass();
            if (mobileNetworkClass == NetworkState.MobileNetworkClass.CLASS_3G) {
                map.put("networkType", 2);
            } else if (mobileNetworkClass == NetworkState.MobileNetworkClass.CLASS_2G) {
                map.put("networkType", 4);
            } else if (mobileNetworkClass == NetworkState.MobileNetworkClass.CLASS_4G) {
                map.put("networkType", 5);
            } else if(mobileNetworkClass == NetworkState.MobileNetworkClass.CLASS_3G_CHINA_MOBILE){
                map.put("networkType",7);
            }
        }

        // Keeps networkType mandatory even when none of the branches above matched.
        if (!map.containsKey("networkType")) {
            map.put("networkType", 0);
        }

        if (network.getSSID() == null) {
            map.put("networkKey", "");
        } else {
            map.put("networkKey", network.getSSID());
        }

        this.invokeSdk("notifyNetworkChanged", JsonUtils.toJson(map));
    }

    @Override
    public void setConfig(String config) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("config", config);
        // The config text is left out of this log. invokeSdk logs the payload
        // only if it holds neither "crypto" nor "password".
        L.i("setConfig");
        // The whole config string is nested as one value under "config", so its contents reach
        // invokeSdk already escaped.
        this.invokeSdk("setConfig", JsonUtils.toJson(params));
    }

    @Override
    public void validateSocksProxy(String ip, int port, String userName, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ip", ip);
        params.put("port", port);
        params.put("userName", userName);
        params.put("password", password);
        // the password is left out of the log
        L.i("validateSocksProxy: ip:" + ip + ", port:" + port + ", userName:" + userName);
        // The payload contains the key "password", so invokeSdk also skips its log; the line above
        // is the only record of this request.
        this.invokeSdk("validateSocksProxy", JsonUtils.toJson(params));
    }

    @Override
    public void startCall(int callIndex, String calleeUri, PeerType calleeType, Boolean replace,
            CallMode callmode, String callerNumber, String calleeDisplayName, String level,
            String liveId, ArrayList<String> callee_uri_alias) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("call_index", callIndex);
        // Audio-only is sent as the integer 1; every other CallMode is put in the map as the enum
        // value and left to JsonUtils to serialize.
        if (callmode == CallMode.CallMode_AudioOnly) {
            params.put("call_mode", 1);
        } else {
            params.put("call_mode", callmode);
        }



        params.put("callee_uri", calleeUri);
        params.put("callee_uri_alias", callee_uri_alias);

        // With callerNumber "100", append becomes the JSON text of {"caller_number":"100"} and is
        // stored as a string inside the outer JSON. With a null callerNumber, append is an empty
        // string.
        String append = null;
        Map<String, String> caller = new HashMap<String, String>();
        if (callerNumber != null) {
            caller.put("caller_number", callerNumber);
            append = JsonUtils.toJson(caller);
        }

        if (append != null) {
            params.put("append", append);
        } else {
            params.put("append", "");
        }


        params.put("local_type", level);
        params.put("live_id", liveId);

        // Only the keys set above reach the SDK. Parameters that are never put in the map are not
        // sent.
        this.invokeSdk("startCall", JsonUtils.toJson(params));
    }

    @Override
    public void holdCall() {
        this.invokeSdk("holdCall", null);
    }

    @Override
    public void resumeCall() {
        this.invokeSdk("resumeCall", null);
    }

    @Override
    public void endCall(int callIndex, String reason) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reason", reason);
        // Key spelling differs between commands (callIndex here, call_index in startCall), and the
        // SDK matches these exact names, so keys must not be unified.
        params.put("callIndex", callIndex);
        this.invokeSdk("endCall", JsonUtils.toJson(params));
    }

    @Override
    public void upgradeCall(CallMode callmode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent as the enum name string, and calling name() means callmode must not be null.
        params.put("callmode", callmode.name());
        this.invokeSdk("upgradeCall",  JsonUtils.toJson(params));
    }

    private String invokeSdk(String function, String in) {
        // payloads carrying crypto data or passwords are not logged
        if(in!=null && in.indexOf("crypto") < 0 && in.indexOf("password") < 0){
            L.i(String.format("CallSdkWrapImpl->invokeSdk, function:%s, in:%s", function, in));
        }
        // Returns whatever CallSdkJni gives back. Most callers ignore it; the getters parse it as
        // JSON.
        return CallSdkJni.invokeSdk(function, in);
    }

    @Override
    public void shutdownSdk() {
        this.invokeSdk("shutdownSdk", null);
    }

    @Override
    public void startRecording(int callIndex, String remoteUri, boolean isLocal) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        params.put("remoteUri", remoteUri);
        params.put("isLocal", isLocal);
        // The SDK function name differs from the method name: requestStartRecording, and
        // requestStopRecording for stopRecording.
        this.invokeSdk("requestStartRecording", JsonUtils.toJson(params));
    }

    @Override
    public void stopRecording(int callIndex, String remoteUri) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        // A null remoteUri is sent as the string "-1" instead of being omitted.
        if (remoteUri == null) {
            params.put("remoteUri", "-1");
        } else {
            params.put("remoteUri", remoteUri);
        }

        this.invokeSdk("requestStopRecording", JsonUtils.toJson(params));
    }

    @Override
    public void addOtherCallee(int callIndex, String callerNumber, ArrayList<String> call_added_uris) {
        ArrayList<Map<String, String>> uris = null;
        // Each URI is wrapped in its own object, so ["a","b"] becomes [{"uri":"a"},{"uri":"b"}]. A
        // null list stays null and is later sent as "-1".
        if (call_added_uris != null) {
            uris = new ArrayList<Map<String, String>>();
            for (String uri : call_added_uris) {
                Map<String, String> uriMap = new HashMap<String, String>();
                uriMap.put("uri", uri);
                uris.add(uriMap);
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("call_index", callIndex);
        if (uris == null) {
            params.put("call_added_uris", "-1");
        } else {
            params.put("call_added_uris", uris);
        }
        // Builds append the same way startCall does: a nested JSON string, or "" when callerNumber
        // is null.
        String append = null;
        Map<String, String> caller = new HashMap<String, String>();
        if (callerNumber != null) {
            caller.put("caller_number", callerNumber);
            append = JsonUtils.toJson(caller);
        }
        if (append != null) {
            params.put("append", append);
        } else {
            params.put("append", "");
        }
        this.invokeSdk("addOtherCallee", JsonUtils.toJson(params));
    }

    @Override
    public void cancelAddCallee(int callIndex, ArrayList<String> removedCallees) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("call_index", callIndex);
        // Same key as addOtherCallee, but the URIs are sent as a plain string list rather than
        // wrapped objects; a null list again becomes "-1".
        if (removedCallees == null) {
            params.put("call_added_uris", "-1");
        } else {
            params.put("call_added_uris", removedCallees);
        }
        this.invokeSdk("cancelAddCallee", JsonUtils.toJson(params));
    }

    @Override
    public Map<String, Object> getStatistics() {
        Map<String, Object> statistics = null;
        String stat = this.invokeSdk("getStatistics", null);
        // A null reply leaves statistics null, which is returned as is.
        if (stat != null) {
            Type statType = new TypeToken<Map<String, Object>>(){}.getType();
            statistics = (Map<String, Object>) JsonUtils.fromJsonType(stat, statType);
        }
        if(statistics != null){
            // Only a present, non-null layoutStatistics entry is rewritten in place with
            // StringUtils.convert and an empty second argument; all other entries keep their
            // parsed JSON form.
            if(statistics.containsKey("layoutStatistics")){
                String layoutStatitics = (String) statistics.get("layoutStatistics");
                if(layoutStatitics != null){
                    statistics.put("layoutStatistics", StringUtils.convert(layoutStatitics, ""));
                }
            }
        }
        return statistics;
    }

    @Override
    public void enableAVSync(boolean enable) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("enabled", enable);
        this.invokeSdk("enableAVSync", JsonUtils.toJson(params));
    }

    @Override
    public void setAudioConfig(String key, int value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", key);
        params.put("value", value);
        this.invokeSdk("setAudioConfig", JsonUtils.toJson(params));
    }

    @Override
    public void setAELoggingFolder(String path) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", path);
        this.invokeSdk("setAELoggingFolder", JsonUtils.toJson(params));
    }

    @Override
    public void enableMpDump(boolean enable) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("enabled", enable);
        this.invokeSdk("enableMpDump", JsonUtils.toJson(params));
    }

    @Override
    public void enableDBA(boolean enable) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("enabled", enable);
        this.invokeSdk("enableDBA", JsonUtils.toJson(params));
    }

    @Override
    public int generateCallIndex() {
        String in = this.invokeSdk("generateCallIndex", null);
        // The reply must be JSON with a "callIndex" entry. A parse that yields null makes this
        // method return 0.
        Map<String, Integer> out = (Map<String, Integer>) JsonUtils.fromJsonType(in, INTEGER_MAP_TYPE);
        if(out == null){
            return 0;
        }else{
            return out.get("callIndex");
        }
    }

    @Override
    public void acceptCall(int callIndex, String calleeUri, PeerType calleeType, Boolean noCallControl, CallMode callMode, Boolean replace) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("call_index", callIndex);
        params.put("callee_uri", calleeUri);
        params.put("nocallcontrol", noCallControl);
        params.put("call_mode", callMode);
        params.put("replace", replace);
        this.invokeSdk("acceptCall", JsonUtils.toJson(params));
    }

    /**
     * Not declared in ICallSdkWrap, so callers need this concrete type to reach it.
     */
    public void requestVideoStreams(ArrayList<VideoStreamRequest> videoStreamRequests) {

        // The request list is serialized whole by JsonUtils under a single key.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("videoStreamRequests", videoStreamRequests);
        this.invokeSdk("requestVideoStreams", JsonUtils.toJson(params));
    }

    @Override
    public void mute(int callIndex, MediaType mediaType, boolean onoff) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        params.put("mediaType", mediaType);
        // true means mute and false means unmute for the given media type.
        params.put("isMute", onoff);
        this.invokeSdk("mute", JsonUtils.toJson(params));
    }

    @Override
    public void Buzzer(int buzzerType, boolean onOff, String fileName) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("filePath", fileName);
        // The same filePath payload goes to startPlaySound or stopPlaySound, depending on onOff.
        if(onOff) {
            this.invokeSdk("startPlaySound", JsonUtils.toJson(params));
        } else {
            this.invokeSdk("stopPlaySound", JsonUtils.toJson(params));
        }
    }

    @Override
    public void callEventType(int callIndex, boolean flag, String callUri, String remoteUri, String callEventType, String content) {
        // Sent under the SDK function name callEventNotify with only these four keys.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        params.put("remoteUri", remoteUri);
        params.put("callEventType", callEventType);
        params.put("content", content);
        this.invokeSdk("callEventNotify", JsonUtils.toJson(params));
    }

    @Override
    public void changeCallMode(int callIndex, CallMode mode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        params.put("callmode", mode);
        this.invokeSdk("changeCallMode", JsonUtils.toJson(params));
    }

    @Override
    public void setAudioEvent(String event) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("audioEvent", event);
        this.invokeSdk("setAudioEvent", JsonUtils.toJson(params));
    }

    @Override
    public void setAudioFeatures(int audioAECMode, int AEFeatureMask, int audioAEDelay) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("audioAECMode", audioAECMode);
        // The key is spelled aeFeatureMask, which differs from the parameter name. The SDK reads
        // the key as written here.
        params.put("aeFeatureMask", AEFeatureMask);
        params.put("audioAEDelay", audioAEDelay);
        this.invokeSdk("setAudioFeatures", JsonUtils.toJson(params));

    }

    @Override
    public void setAudioOutDRCParam(float outDrcGain) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("outDRCGain", outDrcGain);
        this.invokeSdk("setAudioOutDRCParam", JsonUtils.toJson(params));
    }

    @Override
    public void setLayoutConfig(LayoutMode layoutMode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The LayoutMode enum value is placed directly in the map for JsonUtils to serialize.
        params.put("layoutMode", layoutMode);
        this.invokeSdk("setLayoutConfig", JsonUtils.toJson(params));
    }

    //设置指定某一路的大小
    @Override
    public void setLayoutForceTarget(int participantId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent under the key participantId, whatever the interface calls the parameter.
        params.put("participantId", participantId);
        this.invokeSdk("setLayoutForceTarget", JsonUtils.toJson(params));
    }

    @Override
    public void setLayoutOffset(int layoutOffset) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("layoutOffset", layoutOffset);
        this.invokeSdk("setLayoutOffset", JsonUtils.toJson(params));
    }

    @Override
    public void requestLayoutInfo() {
        // Takes no payload and reads no reply from invokeSdk.
        this.invokeSdk("requestLayoutInfo", null);
    }

    @Override
    public void setContentMode(boolean isThumbnail) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("isThumbnail", isThumbnail);
        this.invokeSdk("setContentMode", JsonUtils.toJson(params));
    }

    @Override
    public void farEndHardwareControl(int participantId, FECCCommand command, int value) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("participantId", participantId);
        params.put("command", command);
        // The value argument is sent under the key "angle".
        params.put("angle", value);
        // Logs through android.util.Log with tag CallSDK, separately from invokeSdk's own log, and
        // needs command to be non-null because of name().
        Log.i("CallSDK", command.name());
        this.invokeSdk("farEndHardwareControl", JsonUtils.toJson(params));
    }

    @Override
    public byte[] takePictureBySourceId(String requestUri) {
        // Goes straight to CallSdkJni and returns its byte array without logging or JSON handling.
        return CallSdkJni.takePictureBySourceId(requestUri);
    }

    @Override
    public void notifyCDRResult(boolean hasReported, int reportSequence) {
        Map<String, Object> params = new HashMap<String, Object>();
        // hasReported is sent as "isSuccess" and reportSequence as "id", so the SDK can match the
        // result to its report.
        params.put("isSuccess", hasReported);
        params.put("id", reportSequence);
        this.invokeSdk("notifyCDRResult", JsonUtils.toJson(params));
    }

    @Override
    public void saveDump() {
        // Sends a serialized empty map rather than null, so unlike the null-payload calls this one
        // passes invokeSdk's logging check.
        this.invokeSdk("saveDump", JsonUtils.toJson(new HashMap<String, Object>()));
    }

    @Override
    public void startPictureSharing(int callIndex) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        // clientId and shareType are fixed at 1; stopPictureSharing sends the same clientId so it
        // matches this start.
        params.put("clientId", 1);
        params.put("shareType", 1);
        this.invokeSdk("startPictureSharing", JsonUtils.toJson(params));
    }

    @Override
    public void stopPictureSharing(int callIndex) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callIndex);
        params.put("clientId", 1);
        this.invokeSdk("stopPictureSharing", JsonUtils.toJson(params));
    }

    @Override
    public void setDualStreamSupport(boolean support) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dualStreamSupport", support);
        this.invokeSdk("setDualStreamSupport", JsonUtils.toJson(params));
    }

    @Override
    public void dualStreamStart(int callId, int mode, int vao) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Start and stop send identical keys, so the mode and type passed to stop should match
        // those given to start.
        params.put("callIndex", callId);
        params.put("dualStreamMode", mode);
        params.put("dualStreamType", vao);
        this.invokeSdk("dualStreamStart", JsonUtils.toJson(params));
    }

    @Override
    public void dualStreamStop(int callId, int mode, int vao) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callIndex", callId);
        params.put("dualStreamMode", mode);
        params.put("dualStreamType", vao);
        this.invokeSdk("dualStreamStop", JsonUtils.toJson(params));
    }

    @Override
    public void customLayout(CustomLayoutInfo layoutInfo) {
        // The layout object is serialized directly as the payload, with no wrapping map.
        this.invokeSdk("customLayout", JsonUtils.toJson(layoutInfo));
    }

    @Override
    public void requestRoster() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Always asks for the window starting at index 0 with length 20; callers cannot choose
        // another range.
        params.put("startIndex", 0);
        params.put("length", 20);
        this.invokeSdk("requestRoster", JsonUtils.toJson(params));
    }

    @Override
	public void whiteboardStart(int callIndex) {
		// The capacity argument only sizes the map and adds no keys.
		Map<String,Object> params = new HashMap<String, Object>(2);
		params.put("callIndex", callIndex);
		// whiteboardData is always sent as an empty string when starting.
		params.put("whiteboardData", "");
		this.invokeSdk("whiteboardStart", JsonUtils.toJson(params));
	}

	@Override
	public void whiteboardStop(int callIndex) {
		Map<String,Object> params = new HashMap<String, Object>(2);
		params.put("callIndex", callIndex);
		this.invokeSdk("whiteboardStop", JsonUtils.toJson(params));
	}

	@Override
	public void setContentSupport(boolean support) {
		Map<String,Object> params = new HashMap<String, Object>(2);
		params.put("contentSupport", support);
		this.invokeSdk("setContentSupport", JsonUtils.toJson(params));		
	}
	
	@Override
	public void sendDtmf(int callIndex,String remoteUri, String dtmfContent) {
		Map<String,Object> params = new HashMap<String, Object>(3);
		params.put("callIndex",callIndex);
		params.put("uri", remoteUri);
		params.put("dtmf", dtmfContent);
		// Sent to the SDK as dialDtmf, with the remote URI under "uri" and the digits under
		// "dtmf".
		this.invokeSdk("dialDtmf", JsonUtils.toJson(params));
		
	}

    @Override
    public NewStatisticsInfo getStatisticsInfo() {
        Map<String, Object> params = new HashMap<String, Object>(2);
        // Sends a serialized empty map as the payload, then logs the raw reply before parsing it.
        String in = this.invokeSdk("getStatisticsInfo", JsonUtils.toJson(params));
        L.i("getStatisticsInfo",in);
        NewStatisticsInfo out = JsonUtils.fromJson(in,NewStatisticsInfo.class);
        // A null or empty reply returns null instead of the parsed object.
        if (!TextUtils.isEmpty(in)) {
            return out;
        }
        return null;
    }
}
