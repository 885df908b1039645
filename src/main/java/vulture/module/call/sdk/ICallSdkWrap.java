package vulture.module.call.sdk;

import com.valvirex.shared.LayoutMode;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Requests from the app to the call SDK. Each method sends one named native request, and most of
 * them return nothing. Results arrive later through ICallSdkObserverWrap, where such a callback
 * exists.
 */
public interface ICallSdkWrap {
    
    /**
     * Notify new call message received to SDK
     * 
     * @param rawCallMsg, the received raw call message
     */
    public void notifyCallMsgReceived(String rawCallMsg);

    /**
     * Notify the SDK that the sending of the call message failed
     */
    public void notifyCallMsgSendFailed();
    
    /**
     * Notify network state changed
     * 
     * @param networkState, new network state
     */
    public void notifyNetworkChanged(NetworkState networkState);
    
    /**
     * Set Config
     * 
     * @param config
     */
    public void setConfig(String config);

    /**
     * The password is sent to the SDK but kept out of the log. The outcome arrives later through
     * onSocksProxyValidateCompleted.
     */
    public void validateSocksProxy(String ip, int port, String userName, String password);
    
    /**
     * Start a new call
     * 
     * @param callindex
     * @param calleeUri
     * @param calleeType
     * @param replaceCurrent
     * @param callmode
     * @param callerNumber, if not needed, set it to null
     * @param calleeDisplayName
     * @param level
     * @param liveId
     * @param callee_uri_alias
     */
    public void startCall(int callindex, String calleeUri, PeerType calleeType, Boolean replaceCurrent, CallMode callmode, String callerNumber, String calleeDisplayName, String level, String liveId, ArrayList<String> callee_uri_alias);

    /**
     * Hold current call
     */
    public void holdCall();
    
    /**
     * Resume current call
     */
    public void resumeCall();
    
    /**
     * End current call
     * 
     * @param callid
     * @param reason
     */
    public void endCall(int callid, String reason);
    
    /**
     * @param callmode
     */
    public void upgradeCall(CallMode callmode);
    
    /**
     * Free all the resources of the CallSDK
     */
    public void shutdownSdk();
    
    /**
     * Start recording of the remoteUri
     * 
     * @param callIndex
     * @param remoteUri
     * @param localRecord
     */
    public void startRecording(int callIndex, String remoteUri, boolean localRecord);
    
    /**
     * Stop the recording of the remoteUri
     * 
     * @param callIndex
     * @param remoteUri
     */
    public void stopRecording(int callIndex, String remoteUri);
    
    /**
     * Request add others call to current call
     * 
     * @param callIndex
     * @param callerNumber
     * @param call_added_uris
     */
    public void addOtherCallee(int callIndex, String callerNumber, ArrayList<String> call_added_uris);
    
    /**
     * Cancel adding callees
     * 
     * @param callIndex
     * @param callerUri
     */
    public void cancelAddCallee(int callIndex, ArrayList<String> callerUri);
    
    /**
     * Enable av sync 
     * 
     * @param enable
     */
    public void enableAVSync(boolean enable);
    
    /**
     * Set AE Config
     * 
     * @param key
     * @param value
     */
    public void setAudioConfig(String key, int value);


    /**
     * Sends the event string as "audioEvent".
     */
    public void setAudioEvent(String event);
    
    /**
     * Set ae logging folder
     * 
     * @param path
     */
    public void setAELoggingFolder(String path);
    
    /**
     * Enable mp dump
     * 
     * @param enable
     */
    public void enableMpDump(boolean enable);
    
    /**
     * enable is sent as the "enabled" flag.
     */
    public void enableDBA(boolean enable);
    
    /**
     * Get statistics
     * 
     * @return statistics
     */
    public Map<String, Object> getStatistics();
    
    /**
     * Generate call index
     */
    public int generateCallIndex();

    /**
     * accept incoming call
     * @param callIndex
     * @param calleeUri
     * @param calleeType
     * @param noCallControl
     * @param callMode
     * @param replaceCurrent
     */
    public void acceptCall(int callIndex, String calleeUri, PeerType calleeType, Boolean noCallControl, CallMode callMode, Boolean replaceCurrent);
    
    /**
     * Initiates call media mute
     * 
     * @param callIndex
     * @param mediaType
     * @param onOff, false: unmute, true: mute
     */
    public void mute(int callIndex, MediaType mediaType, boolean onOff);
    
    /**
     * Buzzer on/off
     * 
     * @param buzzerType
     * @param onOff, true: start playing, false: stop playing
     * @param fileName , file need to play
     */
    public void Buzzer(int buzzerType, boolean onOff, String fileName);
    
    /**
     * Send call event type
     * 
     * @param callIndex
     * @param flag
     * @param callUri
     * @param remoteUri
     * @param callEventType
     * @param content
     */
	public void callEventType(int callIndex, boolean flag, String callUri, String remoteUri, String callEventType, String content);
    
    /**
     * Change the mode of a call
     * 
     * @param callIndex
     * @param mode
     */
    public void changeCallMode(int callIndex, CallMode mode);
    
    //音频AEC参数
    public void setAudioFeatures(int audioAECMode,int AEFeatureMask,int audioAEDelay);
    
    /**
     * The gain is sent as a float under "outDRCGain".
     */
    public void setAudioOutDRCParam(float outDRCGain);
    
    /**
     * @param layoutMode
     */
    public void setLayoutConfig(LayoutMode layoutMode);


    /**
     * The argument is a participant id and is sent as "participantId".
     */
    public void setLayoutForceTarget(int forceTarget);
    
    /**
     * Sends the offset as-is, with no range check on this side.
     */
    public void setLayoutOffset(int layoutOffset);

    /**
     * Sends a request with no payload.
     */
    public void requestLayoutInfo();
    
    /**
     * isThumbnail is passed through unchanged.
     */
    public void setContentMode(boolean isThumbnail);
    
    /**
     * 远程摄像机控制接口,控制远端的摄像机的移动和zoom
     * 
     * @param participantId
     * @param command
     * @param value
     */
    public void farEndHardwareControl(int participantId, FECCCommand command, int value);
    
    /**
     * Returns raw bytes straight from the native layer. No JSON encoding or logging is involved.
     */
    public byte[] takePictureBySourceId(String requestUri);
    
    /**
     * Notify CDR has been reported
     * 
     * @param hasReported
     * @param reportSequence
     */
    public void notifyCDRResult(boolean hasReported, int reportSequence);
    
    /**
     * Save the dump
     */
    public void saveDump();
    
    /**
     * Start picture sharing
     * 
     * @param callIndex
     */
    public void startPictureSharing(int callIndex);
    
    /**
     * Stop picture sharing
     * 
     * @param callIndex
     */
    public void stopPictureSharing(int callIndex);
    
    /**
     * Enable dual stream support
     * 
     * @param support, dual stream will be displayed if support is true
     */
    public void setDualStreamSupport(boolean support);
    
    /**
     * Dual stream start 
     * 
     * @param callId 
     * @param mode
     * @param vao
     */
    public void dualStreamStart(int callId, int mode, int vao);
    
    /**
     * Dual stream stop 
     * 
     * @param callId 
     * @param mode
     * @param vao
     */
    public void dualStreamStop(int callId, int mode, int vao);

    /**
     * The layout object is serialized whole as the payload.
     */
    public void customLayout(CustomLayoutInfo layoutInfo);

    /**
     * Always asks for a fixed window: 20 entries, starting at index 0.
     */
    public void requestRoster();
    
    /**
     * Sends an empty whiteboardData string along with callIndex.
     */
    public void whiteboardStart(int callIndex);
    
    /**
     * Sends only callIndex.
     */
    public void whiteboardStop(int callIndex);

    /**
     * support is sent as "contentSupport".
     */
    public void setContentSupport(boolean support);

	/**
	 * Sent to the native function "dialDtmf".
	 */
	public void sendDtmf(int callIndex,String remoteUri, String dtmfContent);

    /**
     * Returns null when the native reply is null or empty.
     */
    public NewStatisticsInfo getStatisticsInfo();    
}
