package vulture.module.call.sdk;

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

/**
 * Callback interface for call events. Every method is abstract, so an implementer must supply all
 * of them, even as empty bodies. Call indexes here refer to the same calls as the callIndex
 * arguments of ICallSdkWrap.
 */
public interface ICallSdkObserverWrap {
    
    /**
     * Invoked when network indicator level changed
     * 
     * @param networkIndicatorLevel, the current network indicator level
     */
    public void onNetworkIndicatorLevel(int networkIndicatorLevel);
    
    /**
     * Invoked when the SDK is going to send an call message to remote
     * 
     * @param message, the call message to send
     */
    public void onCallMsgSendRequest(String message);
    
    /**
     * Invoked when there is an exception happened in the SDK
     * 
     * @param callIndex, the call index of the call
     * @param exception, the description of the exception
     */
    public void onCallException(int callIndex, String exception);
    
    /**
     * Invoked when there is a call state changed
     * 
     * @param callIndex, the call index of the call
     * @param state, the new call state
     * @param remoteUri, the remote URI of the call
     * @param displayName, the remote display name
     * @param levelInDisplaySite, the level in display site
     * @param icon, the icon of the display name
     */
    public void onCallStateUpdated(int callIndex, CallState state, String remoteUri, String displayName, String levelInDisplaySite, String icon);
    
    /**
     * Invoked when there is a conference call state changed
     * 
     * @param callIndex, the call index of the call
     * @param state, the new conference call state
     */
    public void onConfCall(int callIndex, CallInfo state);
    
    /**
     * Invoked when there is a conference management state changed
     * 
     * @param callIndex, the call index of the conference call
     * @param conferenceId, the conference Id
     * @param conferenceName, the conference name
     * @param supportMuteAll, mute all function supported if true
     * @param conferenceMode, the conference mode
     * @param supportLock, lock function supported if true
     * @param supportRecording, recording function supported if true
     * @param supportStreaming, streaming function supported if true
     * @param isHost, is host if true
     * @param hostMuted, muted by host if true
     * @param hostVideoMuted, video muted by host if true
     * @param isLocked, conference is locked if true
     */
    public void onConfMgmtStateChanged(int callIndex, String conferenceId, String conferenceName, boolean supportMuteAll, int conferenceMode, boolean supportLock, 
            boolean supportRecording, boolean supportStreaming, boolean isHost, boolean hostMuted, boolean hostVideoMuted, boolean isLocked);
    
    /**
     * Invoked when the state of a conferee is changed
     * 
     * @param callIndex, the call index of the conference call
     * @param stateInfo, the callee state info
     */
    public void onConfereeStateChanged(int callIndex, CalleeStateInfo stateInfo);

    /**
     * Invoked when got the audio source
     * 
     * @param remoteUri, the uri of the source
     */
    public void onAudioSourceRequested(String remoteUri);
    
    /**
     * Invoked when release audio source
     * 
     * @param remoteUri, the uri of the source
     */
    public void onAudioSourceReleased(String remoteUri);
    
    /**
     * Invoked when got video source
     * 
     * @param remoteUri, the uri of the source
     * @param xResolution, the needed resolution in x axis
     * @param yResolution, the needed resolution in y axis
     * @param frameRate, the needed frame rate in fps
     */
    public void onVideoSourceRequested(String remoteUri, int xResolution, int yResolution, float frameRate);
    
    /**
     * Invoked when release video source
     * 
     * @param remoteUri, the uri of the source
     */
    public void onVideoSourceReleased(String remoteUri);
    
    /**
     * Invoked when got audio sink
     * 
     * @param remoteUri, the Uri of the sink
     * @param sinkIndex, the Index of the sink
     */
    public void onAudioSinkRequested(String remoteUri, int sinkIndex);
    
    /*
     * Invoked when release audio sink
     * 
     * @param remoteUri, the Uri of the sink
     * @param sinkIndex, the Index of the sink
     */
    public void onAudioSinkReleased(String remoteUri, int sinkIndex);
    
    /**
     * Invoked when the held media state updated
     * 
     * @param callIndex, the call index of the call
     * @param held, held diagram is sent if true
     */
    public void onHoldMedia(int callIndex, boolean held);
    
    /**
     * Invoked when a UDP block is reported
     */
    public void onUdpBlockReport();
    
    /**
     * Invoked when validating the socks proxy completely
     * 
     * @param result, the result of the validation
     */
    public void onSocksProxyValidateCompleted(String result);
    
    /**
     * Invoked when CDR report to be sent
     * 
     * @param reportEvent, the report event
     */
    public void onCDRReport(ReportEvent reportEvent);
    
    /**
     * Invoked when one call is replaced by another. oldCallIndex identifies the call being
     * replaced and callIndex the call that takes its place. The remaining parameters describe the
     * remote end of the new call.
     */
    public void onCallReplace(int oldCallIndex, int callIndex, CallMode callMode, String terminalUri, String remoteDisplayName, String remoteDisplaySite);

    /**
     * Invoked when got IM message notification
     * 
     * @param callIndex, the call index of the call
     * @param sender, the sender of the message
     * @param message, the content of the message
     */
    public void onIMNotification(int callIndex, String sender, String message);
    
    /**
     * Invoked when got call invitation
     * 
     * @param callIndex, the callIndex of the call
     * @param callInfo, the call information
     */
    public void onCallInvitation(int callIndex, CallInfo callInfo);
    
    /**
     * Invoked when got recording state update notification
     * 
     * @param remoteUri, the remote Uri of the call
     * @param recordingState, new recording state
     * @param userName, the user name of the call
     */
    public void onRecordingStateChanged(String remoteUri, RecordingState recordingState, String userName);
    
    /**
     * Invoked when got event report
     * 
     * @param eventReport, the content of the report
     */
    public void onEventReport(String eventReport);
    
    /**
     * Invoked when got live status notification
     * 
     * @param callIndex, the call index of the call
     * @param isOnLive, the current live state
     * @param userName, the user name
     */
    public void onLiveStatusNotification(int callIndex, boolean isOnLive, String userName);
    
    /**
     * Invoked when got record status notification
     * 
     * @param callIndex, the call index of the call
     * @param isRecording, The current record state
     * @param userName, the user name
     */
    public void onRecordStatusNotification(int callIndex, boolean isRecording, String userName);
    
    /**
     * Invoked when got picture sharing state updated notification
     * 
     * @param callIndex, the call index of the call
     * @param shareType, the ShareType of the picture
     * @param contentState, the new content state
     * @param remoteUri, remote Uri
     * @param remoteDisplayName, remote displayname
     * @param remoteDisplaySite, remote display site
     */
    public void onPictureSharingStateChanged(int callIndex, int shareType, ContentState contentState, String remoteUri, String remoteDisplayName, String remoteDisplaySite);
    
    /**
     * Invoked when got dual stream state changed notification
     * 
     * @param callIndex the call index of the call
     * @param dualStreamMode the mode of the dual stream
     * @param dualStreamType the type of the dual stream
     * @param remoteUri the remote uri of the call
     * @param state the new state of the dual stream
     */
    public void onDualStreamStateChanged(int callIndex, int dualStreamMode, int dualStreamType, String remoteUri, int state);
    
    /**
     * Invoked when face info updated
     * 
     * @param aiParam the AI data
     */
    public void onAiFaceRecv(AIParam aiParam);
    
    /**
     * Invoked when face has updated
     * 
     * @param aiParam the AI data
     */
    public void onLocalFaceDetected(AIParam aiParam);

    /**
     * Invoked when whiteboard state changed
     * 
     * @param callIndex the call index of the call
     * @param whiteboardState current whiteboard state
     * @param whiteboardId the id of the whiteboard
     */
    public void onWhiteboardStateChanged(int callIndex,String whiteboardState,String whiteboardId);
    
    /**
     * Invoked when roster information changed
     * 
     * @param rosterInfo the roster info
     */
    public void onRosterChanged(RosterInfo rosterInfo);
    
    /**
     * invoked when video status is changed
     * 
     * @param isVideoGranted
     */
    public void onVideoStatusChange(int isVideoGranted);

	/**
	 * Invoked with the call index and a diagnose file name for upload.
	 */
	public void onUploadFile(int callIndex, String diagnoseFileName);

    /**
     * Parameter names use snake case here, unlike the other callbacks. call_uri identifies the
     * call the event belongs to.
     */
    public void onCallEventReport(int call_index, CallEventType event_type, String call_uri);

    /**
     * activeSpeaker is passed as a plain int.
     */
    public void onActiveSpeakerChanged(int activeSpeaker);

     /**
      * Carries stop flags for video, audio and content, together with the layout entries and a
      * layout offset, all in one callback. sdkLayoutInfos is an ArrayList, and its element order
      * is whatever the caller supplies.
      */
     public void onVideoStreamChanged(boolean videoStopped, boolean audioStopped, boolean contentStopped,ArrayList<SDKLayoutInfo> sdkLayoutInfos, int layoutOffset);

     /**
      * howling is true when howling is detected and false otherwise.
      */
     public void onHowlingDetected(boolean howling);
}
