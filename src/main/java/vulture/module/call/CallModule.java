/*
 * Front end of the call module: each public call-control method packs its arguments into an
 * Android Message, in the Bundle, arg1 or obj, and posts it to one background ThreadedHandler
 * whose callback is a CallModuleProcessor. setContainer must run first, because it builds the
 * processor and starts the thread. Until then, and after destroy, posted messages are only logged
 * and dropped. A few getters skip the queue and read the processor or the SDK wrapper singleton
 * directly on the caller's thread. prepareCall and answerCall queue the debug switch messages
 * ahead of their own message.
 */
package vulture.module.call;

import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.VideoStreamRequest;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;

import java.util.ArrayList;
import java.util.Map;

import vulture.call.DebugPreferences;
import vulture.module.base.ModuleTag;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.call.sdk.extend.CallSdkWrapExtend;

public class CallModule implements Module {

	/**
	 * Created in setContainer and used both as the handler callback and by the direct getters, so
	 * those getters need setContainer to have run.
	 */
	private CallModuleProcessor mProcessor;

	private final String THREAD_NAME = "CallModuleThread";

	/**
	 * Volatile because destroy can clear it from another thread while callers read it. It stays
	 * null until setContainer and becomes null again after stopCallThread.
	 */
	private volatile ThreadedHandler callThread;
	/**
	 * Guards the teardown in stopCallThread so SHUTDOWN_SDK is queued and the thread stopped at
	 * most once.
	 */
	private Object mModuleLock = new Object();
	private Context mContext;
	private ModuleContainer mModuleContainer;

	public CallModule(Context context) {
		this.mContext = context;
	}

	@Override
	public ModuleTag getModuleTag() {
		return ModuleTag.CALL_MODULE;
	}

	@Override
	public void setContainer(ModuleContainer container) {
		this.mModuleContainer = container;
		// Each call replaces the processor and starts a new thread, so any earlier thread is no
		// longer referenced here.
		this.mProcessor = new CallModuleProcessor(mModuleContainer, mContext);
		callThread = ThreadedHandler.create(THREAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND, mProcessor);
	}

	@Override
	public void onMessage(ModuleTag moduleTag, Message message) {
		// Reads the volatile field once, so the null check and the send use the same handler even
		// if destroy clears the field in between.
		ThreadedHandler thread = callThread;
		if (thread != null) {
			thread.sendMessage(message);
		} else {
			L.e("CallModule, onMessage, callThread is NULL!");
		}
	}

	/**
	 * Private twin of the public onMessage, used by the helper methods below, with the same
	 * single-read null check.
	 */
	private void onMessage(Message message) {
		ThreadedHandler thread = callThread;
		if (thread != null) {
			thread.sendMessage(message);
		} else {
			L.e("CallModule, onMessage, callThread is NULL!");
		}
	}

	/**
	 * ==================================================================================================================================
	 * Thread Manager
	 */

	private void stopCallThread() {
		// Double-checked: the outer test skips the lock when teardown is already done, and the
		// inner test stops a second caller from repeating it.
		if (callThread != null) {
			synchronized (mModuleLock) {
				if (callThread != null) {
					L.i("Stoping CallThread...");
					//self call sdk uninit sdk
					shutdownSdk();
					callThread.stop();
					// Later requests now find a null handler and are logged and dropped.
					callThread = null;
					L.i("CallThread quitted by received message: ModuleMsg.Push.PUSH_INACTIVE");
				}
			}
		}
	}

	/**
	 * Reads callThread without a null check, so it may only be called from inside the locked,
	 * non-null branch of stopCallThread.
	 */
	private void shutdownSdk() {
		Message m = Message.obtain();
		m.what = CallMsg.SHUTDOWN_SDK;
		callThread.sendMessage(m);
	}

	/**
	 * ==================================================================================================================================
	 * Call Thread Message Handler
	 */

	public void prepareCall(boolean isLoginRoom, String remoteUri, PeerType peerType, CallMode callMode, String phone, String callerNumber, String localType, String liveId, ArrayList<String> calleeUriAlias) {
		Bundle bundle = new Bundle();
		Message msg = Message.obtain();
		msg.what = CallMsg.PREPARE_CALL;
		bundle.putParcelable("peertype", peerType);
		bundle.putParcelable("callmode", callMode);
		bundle.putString("remoteUri", remoteUri);
		bundle.putString("phone", phone);
		bundle.putString("localType", localType);
		bundle.putString("caller_number", callerNumber);
		bundle.putString("liveId", liveId);
		bundle.putStringArrayList("callee_uri_alias", calleeUriAlias);
		msg.setData(bundle);

		// The eight enable messages are posted before PREPARE_CALL, so they sit ahead of it on the
		// call thread's queue.
		setDebugConfig(isLoginRoom);
		onMessage(msg);
	}

	/**
	 * 业务类型类的 debug开关,可以提前预置查看。
	 */
	private void setDebugConfig(boolean isLoginRoom){
		DebugPreferences debugPreferences = new DebugPreferences(mContext);
		enableLipSync(isLoginRoom ? debugPreferences.getEnableLipSync() : true);
		enableAudioAEDump(isLoginRoom ?debugPreferences.getEnableAudioAeDump() :false);
		enableAudioIODump(isLoginRoom ? debugPreferences.getEnableAudioIoDump() :false);
		enableAudioCodecDump(isLoginRoom ? debugPreferences.getEnableAudioCodecDump() :false);
		enableAudioSpeakerTest(isLoginRoom ? debugPreferences.getEnableSpeakerTest() : false);
		enableDBA(isLoginRoom?debugPreferences.getEnableDba():true);
		enableMpDump(false);
		enableNewFc(debugPreferences.getEnableNewFc());
	}

	public void answerCall(boolean isLoginRoom, int callIndex, String callNumber,PeerType peerType, CallMode callMode, boolean isReplace) {
		Bundle bundle = new Bundle();
		bundle.putInt("callIndex",  callIndex);
		bundle.putString("uri", callNumber);
		bundle.putParcelable("peertype",  peerType);
		bundle.putParcelable("callmode",  callMode);
		bundle.putBoolean("replace",  isReplace);
		Message msg = Message.obtain();
		msg.what = CallMsg.ANSWER_CALL;
		msg.setData(bundle);

		// Same ordering as prepareCall: the debug switches are queued ahead of ANSWER_CALL.
		setDebugConfig(isLoginRoom);
		onMessage(msg);
	}

	public void holdCall() {
		Message msg = Message.obtain();
		msg.what = CallMsg.HOLD_CALL;
		onMessage(msg);
	}

	public void resumeCall() {
		Message msg = Message.obtain();
		msg.what = CallMsg.RESUME_CALL;
		onMessage(msg);
	}

	public void dropCall(int callIndex, String reason) {
		Message msg = Message.obtain();
		msg.what = CallMsg.DROP_CALL;
		// Message.getData creates the Bundle on first use, so the keys can be put without building
		// a Bundle first.
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("reason", reason);
		onMessage(msg);
	}

	/**
	 * Unlike dropCall, it carries no call index, only the reason.
	 */
	public void sdkDropCall( String reason) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SDK_DROP_CALL;
		msg.getData().putString("reason", reason);
		onMessage(msg);
	}


	public void upgradeCall(CallMode callMode) {
		Message msg = Message.obtain();
		msg.what = CallMsg.UPGRADE_CALL;
		msg.getData().putParcelable("callmode", callMode);
		onMessage(msg);
	}

	@Override
	public void destroy() {
		stopCallThread();
	}	
	
	/**
	 * The name is stored under the "remoteUri" key, which is the key stopRecording uses too.
	 */
	public void startRecording(int callIndex, String name, boolean local) {
		Message msg = Message.obtain();
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("remoteUri", name);
		msg.getData().putBoolean("isLocal", local);
		msg.what = CallMsg.START_RECORDING;
		onMessage(msg);
	}

	public void stopRecording(int callIndex, String remoteUri) {
		Message msg = Message.obtain();
		msg.what = CallMsg.STOP_RECORDING;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putString("remoteUri", remoteUri);
		onMessage(msg);
	}
	
	public void addother(int callIndex,String number, ArrayList<String> callOther ) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ADD_OTHER;
		msg.getData().putString("phone",number);
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putStringArrayList("callOther", callOther);
		onMessage(msg);
	}
	public void cancelAddother(  int callIndex,ArrayList<String> callOther) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CANCEL_ADDOTHER;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putStringArrayList("callOther", callOther);
		onMessage(msg);
	}
	
	/**
	 * Runs on the caller's thread and reads the SDK wrapper singleton directly, without going
	 * through the queue.
	 */
	public Map<String, Object> getStatistics() {		
		return CallSdkWrapExtend.getInstance().getStatistics();
	}
	
	public void enableLipSync(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_LIP_SYNC;
		// The flag is autoboxed to a Boolean in obj, not put in the Bundle. The same holds for
		// every enable method below.
		msg.obj = isEnable;
		onMessage(msg);
	}
	
	public void enableAudioAEDump(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_AE_DUMP;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void enableAudioIODump(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_IO_DUMP;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void enableAudioCodecDump(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_AUDIO_CODEC_DUMP;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void enableAudioSpeakerTest(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_SPEAKER_TEST;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void enableNewFc(boolean isEnable) {
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_NEW_FC;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void enableMpDump(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_MP_DUMP;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void enableDBA(boolean isEnable){
		Message msg = Message.obtain();
		msg.what = CallMsg.ENABLE_DBA;
		msg.obj = isEnable;
		onMessage(msg);
	}

	public void requestVideoStreams(ArrayList<VideoStreamRequest> videoStreamRequests) {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_VIDEO_STREAM;
		msg.getData().putParcelableArrayList("videoStreamRequests", videoStreamRequests);
		onMessage(msg);
	}
	
	/**
	 * Shares the MUTE code with muteAudio; only the mediaType Parcelable tells the processor which
	 * stream to mute.
	 */
	public void muteVideo(int callIndex, boolean isMute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_PeopleVideo);
		msg.getData().putBoolean("isMute", isMute);
		onMessage(msg);
	}

	public void clickBuzzer(int callIndex,boolean isCall,String remoteUri,String callEventType,String content) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CLICK_BUZZER;
		msg.getData().putInt("callIndex", callIndex);
		// isCall is stored under the "isPlay" key.
		msg.getData().putBoolean("isPlay", isCall);
		msg.getData().putString("remoteUri", remoteUri);
		msg.getData().putString("callEventType", callEventType);
		msg.getData().putString("content", content);
		onMessage(msg);
	}
	public void muteAudio(int callIndex, boolean isMute) {
		Message msg = Message.obtain();
		msg.what = CallMsg.MUTE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("mediaType", MediaType.MeidaType_Audio);
		msg.getData().putBoolean("isMute", isMute);
		onMessage(msg);
	}
	public void changeCallMode(int callIndex, CallMode callMode) {
		Message msg = Message.obtain();
		msg.what = CallMsg.CHANGE_CALL_MODE;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putParcelable("callmode",  callMode);
		onMessage(msg);
	}

	/**
	 * Synchronous read from the processor; mProcessor is null before setContainer.
	 */
	public CallSession getOngoingSession() {
		return mProcessor.getOngoingSession();
	}
	
	public boolean isInCall(){
		return this.mProcessor.isInCall();
	}

	public void requestLayoutInfo() {
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_LAYOUT_INFO;
		onMessage(msg);
	}

	public void setLayoutForceTarget(int targetNumber){
		Message msg = Message.obtain();
		msg.what = CallMsg.REQUEST_FORCE_LAYOUT;
		// The target number goes in arg1 rather than the Bundle.
		msg.arg1 = targetNumber;
		onMessage(msg);
	}

	public void setContentMode(boolean contentThumbNail) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SET_CONTENT_MODE;
		msg.getData().putBoolean("contentThumbNail", contentThumbNail);
		onMessage(msg);
	}

	public void farEndHardwareControl(int participantId, FECCCommand command, int angle) {
		Message msg = Message.obtain();
		msg.what = CallMsg.FECC_CONTROL;
		msg.getData().putInt("participantId", participantId);
		msg.getData().putParcelable("command", command);
		msg.getData().putInt("angle", angle);
		onMessage(msg);
	}

	public void takeVideoCellScreenShot(String participantId) {
		Message msg = Message.obtain();
		// Msg.Call ids share the queue with CallMsg codes. The CallMsg codes lie in 0x65..0x89,
		// so none of the Msg.Call ids used here collides with them.
		msg.what = Msg.Call.CA_TAKE_SHOT;
		// The participant id travels as a String in obj.
		msg.obj = participantId;
		onMessage(msg);
	}

	public void contentStart(int callIndex) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_CONTENT_START;
		msg.getData().putInt("callIndex", callIndex);
		onMessage(msg);
	}

	public void contentStop(int callIndex) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_CONTENT_STOP;
		msg.getData().putInt("callIndex", callIndex);
		onMessage(msg);
	}



	public void dualStreamStart(int callIndex, int mediaType ,int streamType) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_DUALSTREAMSTATE_START;
		msg.getData().putInt("callIndex", callIndex);
		// mediaType is stored under "dualStreamMode" and streamType under "dualStreamType", so the
		// keys do not match the parameter names.
		msg.getData().putInt("dualStreamMode", mediaType);
		msg.getData().putInt("dualStreamType", streamType);
		onMessage(msg);
	}

	public void dualStreamStop(int callIndex, int mediaType, int streamType) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_DUALSTREAMSTATE_STOP;
		msg.getData().putInt("callIndex", callIndex);
		msg.getData().putInt("dualStreamMode", mediaType);
		msg.getData().putInt("dualStreamType", streamType);
		onMessage(msg);
	}

	public void sendCustomLayout(String customLayoutInfo) {
		// The JSON is parsed on the caller's thread before anything is queued, and the parsed
		// object is sent as a Parcelable.
		CustomLayoutInfo customLayout = JsonUtils.fromJson(customLayoutInfo, CustomLayoutInfo.class);
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_SEND_CUSTOMLAYOUT;
		msg.getData().putParcelable("customLayoutInfo", customLayout);
		onMessage(msg);
	}


	public void requestRoster() {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_SEND_REQUESTROSTER;
		onMessage(msg);
	}

	public void setDualStreamSupport(boolean dualgraphCapable) {
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_DUAL_STREAMSUPPORT;
		msg.getData().putBoolean("dualStreamSupport",dualgraphCapable);
		onMessage(msg);
	}

	public void saveDump(){
		Message msg = Message.obtain();
		msg.what = Msg.Call.CA_SAVE_DUMP;
		onMessage(msg);
	}

	public void startWhiteboard(int callIndex) {
		Message msg = Message.obtain();
		msg.what = CallMsg.START_WHITEBOARD;
		// The call index goes in arg1, not in the Bundle under "callIndex" as most other commands
		// here do.
		msg.arg1 = callIndex;
		onMessage(msg);
	}

	public void stopWhiteboard(int callIndex) {
		Message msg = Message.obtain();
		msg.what = CallMsg.STOP_WHITEBOARD;
		msg.arg1 = callIndex;
		onMessage(msg);
	}

	public void setContentSupport(boolean support) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SET_CONTENT_SUPPORT;
		msg.getData().putBoolean("contentSupport",support);
		onMessage(msg);
	}


	/**
	 * Like getStatistics, it reads the SDK wrapper on the caller's thread rather than through the
	 * queue.
	 */
	public NewStatisticsInfo getStatisticsInfo() {
		return CallSdkWrapExtend.getInstance().getStatisticsInfo();
	}

	public void sendDtmf(int callIndex, String uri, String inputText) {
		Message msg = Message.obtain();
		msg.what = CallMsg.SEND_DTMF;
		// Fills the lazily created Bundle in place, so no setData call is needed.
		Bundle bundle = msg.getData();
		bundle.putInt("callIndex",callIndex);
		bundle.putString("uri",uri);
		bundle.putString("dtmf",inputText);
		onMessage(msg);

	}

	enum CallModuleStatus {
		WORKING,
		NOT_WORKING
	}

}
