package vulture.module.call;

/**
 * msg.what codes for the call thread's handler. The values are not declared in numeric order, so
 * check the whole list before adding one. A duplicate would route a message to the wrong handler
 * branch.
 */
public class CallMsg {
	private CallMsg(){}
	/**
	 * Make a call
	 */
	public static final int MAKE_CALL = 0x65;
	/**
	 * Hold a call
	 * @see {@link CallModule#holdCall()}
	 */
	public static final int HOLD_CALL = 0x66;
	/**
	 * Resume a hold call
	 * @see {@link CallModule#resumeCall()}
	 */
	public static final int RESUME_CALL = 0x67;
	/**
	 * Drop a call
	 * @see {@link CallModule#dropCall(int, String)}
	 */
	public static final int DROP_CALL = 0x68;
	/**
	 * Upgrade a call
	 * @see {@link CallModule#upgradeCall}
	 */
	public static final int UPGRADE_CALL = 0x69;
	/**
	 * Shutdown SDK
	 */
	public static final int SHUTDOWN_SDK = 0x6a;
	/**
	 * Enable lip sync
	 * @see CallModule#enableLipSync(boolean)
	 */
	public static final int ENABLE_LIP_SYNC = 0x6b;

	/**
	 * Start recording
	 * @see CallModule#startRecording(int, String, boolean)
	 */
	public static final int START_RECORDING = 0x6d;
	/**
	 * Carries "callIndex" and "remoteUri", matching the keys START_RECORDING uses.
	 */
	public static final int STOP_RECORDING = 0x6e;
	/**
	 * Carries "phone", "callIndex" and the "callOther" list. CANCEL_ADDOTHER carries only
	 * "callIndex" and "callOther".
	 */
	public static final int ADD_OTHER = 0x80;
	public static final int CANCEL_ADDOTHER = 0x81;
	/**
	 * Enable dba
	 * @see CallModule#enableDBA(boolean)
	 */
	public static final int ENABLE_DBA = 0x6f;
	
	/**
	 * Answer an incoming call.
	 * @see {@link CallModule#answerCall}
	 */
	public static final int ANSWER_CALL = 0x70;
	
	/**
	 * prepare call, set call info
	 * @see {@link CallModule#prepareCall}
	 */
	public static final int PREPARE_CALL = 0x72;
	
	/**
	 * request video stream info
	 * @see {@link CallModule#requestVideoStreams}
	 */
	public static final int REQUEST_VIDEO_STREAM = 0x73;

	/**
	 * Mute/UnMute
	 * @see {@link CallModule#muteVideo(int, boolean)}
	 */
	public static final int MUTE = 0x74;
	/**
	 * Carries "callIndex", "isPlay", "remoteUri", "callEventType" and "content".
	 */
	public static final int CLICK_BUZZER = 0x7d;
	
	/**
	 * Change call mode
	 * @see {@link CallModule#changeCallMode}
	 */

	public static final int CHANGE_CALL_MODE = 0x75;
	
	/**
	 * Request layout 
	 * @see {@link CallModule#requestLayoutInfo()}
	 */
	public static final int REQUEST_LAYOUT_INFO = 0x76;

	/**
	 * Request force layout.
	 * @see {@link CallModule#setLayoutForceTarget(int)}
	 */
	public static final int REQUEST_FORCE_LAYOUT = 0x77;
	
	/**
	 * far end hardware control
	 * @see {@link CallModule#farEndHardwareControl}
	 */
	public static final int FECC_CONTROL = 0x78;

	/**
	 * These switches carry their flag as a Boolean in msg.obj, not in the Bundle.
	 */
	public static final int ENABLE_AUDIO_AE_DUMP = 0x79;
	public static final int ENABLE_AUDIO_IO_DUMP = 0x7a;
	public static final int ENABLE_AUDIO_CODEC_DUMP = 0x7b;
	public static final int ENABLE_SPEAKER_TEST = 0x7c;
	public static final int ENABLE_AUDIO_FEATURE = 0x7e;
	public static final int ENABLE_MP_DUMP = 0x7f;
	/**
	 * Carries only "reason", with no callIndex.
	 */
	public static final int SDK_DROP_CALL = 0x84;

	public static final int ENABLE_NEW_FC = 0x82;
	public static final int SET_CONTENT_MODE = 0x83;

	public static final int START_WHITEBOARD = 0x86;
	public static final int STOP_WHITEBOARD = 0x87;

	public static final int SET_CONTENT_SUPPORT = 0x88;
	/**
	 * Carries "callIndex", "uri" and "dtmf".
	 */
	public static final int SEND_DTMF = 0x89;
}
