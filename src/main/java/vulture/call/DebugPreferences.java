/*
 * Stores call and audio tuning values in a private SharedPreferences file named after the app
 * package, with one getter and one setter per stored key. Each getter falls back to a fixed
 * default when its key has never been written. Each setter writes one key and commits it
 * synchronously before returning. AudioHandler reads the capture, playback and audio mode values
 * from here when it starts capture and playback and when it re-applies audio routing, so changes
 * take effect on the next such call.
 */
package vulture.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;

/**
 * DebugPreferences:调试相关偏好设置辅助类
 */
public class DebugPreferences {
    /**
     * Returned by getCallRate until KEY_CALL_RATE has been stored.
     */
    public static final int DEFAULT_CALL_RATE = 512;
    public static final int DEFAULT_FRAME_RATE = 15;

    public static final String SIZE_1280_720 = "1280_720";

    public static final String SIZE_640_360 = "640_360";
    /**
     * Holds the same string as SIZE_640_360, so a value stored or compared under either name
     * matches both.
     */
    public static final String SIZE_640_360_ALT = SIZE_640_360;

    public static final String SIZE_320_180 = "320_180";
    /**
     * These are compile-time constants, so Java inlines them into the classes that read them;
     * changing one means recompiling those readers.
     */
    public static final boolean FLAG_ENABLED = true;
    public static final boolean FLAG_DISABLED_1 = false;
    public static final boolean FLAG_DISABLED_2 = false;
    public static final boolean FLAG_DISABLED_3 = false;

    /**
     * Default for getIceStunServer, so an unset server reads back as this constant rather than
     * null.
     */
    public static final String DEFAULT_EMPTY_STRING = "";
    /**
     * Defaults returned by getIceRto, getIceRc and getIceRm while their keys are unset.
     */
    public static final int DEFAULT_ICE_RTO = 500;
    public static final int DEFAULT_ICE_RC = 5;
    public static final int DEFAULT_ICE_RM = 16;


    public static final String AUDIO_ONLY_MODE = "AUDIO_ONLY";
    public static final String AUDIO_VIDEO_MODE = "AUDIO_VIDEO";
    public static final String AUDIO_CONTENT_ONLY_MODE = "AUDIO_CONTENT_ONLY";

    /**
     * Each alias holds the same string as its base constant rather than a distinct size.
     */
    public static final String SIZE_640_360_ALT2 = SIZE_640_360;
    public static final String SIZE_320_180_ALT = SIZE_320_180;
    public static final String SIZE_1280_720_ALT = SIZE_1280_720;
    public static final String SIZE_1980_1080 = "1980_1080";

    // Use this key to store the call rate preference
    public static final String KEY_CALL_RATE = "call_rate";

    /**
     * Unlike the other keys this one is private, so code outside this class reaches it only
     * through getEnableEventReport and setEnableEventReport.
     */
    private static final String KEY_ENABLE_EVENT_REPORT = "enable_event_report";

    public static final String KEY_ENABLE_DBA = "enable_dba";

    public static final String KEY_ENABLE_ICE = "enable_ice";

    public static final String KEY_ENABLE_TEL = "enable_tel";

    public static final String KEY_ENABLE_AUTOMATION_TEST = "enable_automation_test";

    public static final String KEY_AUTOTEST_ROOM_ID = "autotest_room_id";

    public static final String KEY_ICE_STUN_SERVER = "ice_stun_server";

    public static final String KEY_ICE_RTO = "ice_rto";

    public static final String KEY_ICE_RC = "ice_rc";

    public static final String KEY_ICE_RM = "ice_rm";

    /**
     * Appended to the package name to form the preferences file name; see the constructor.
     */
    private static final String PREFERENCES_SUFFIX = "_debugging_preferences";

    /**
     * Separate instances built on the same context open the same named file, so they read and
     * write the same stored values.
     */
    private SharedPreferences prefs;

    public DebugPreferences(Context context) {
        // For a package named p, the file is p_debugging_preferences, and MODE_PRIVATE limits
        // access to this app.
        prefs = context.getSharedPreferences(context.getPackageName().concat
                (PREFERENCES_SUFFIX), Context.MODE_PRIVATE);
    }

    public int getCallRate() {
        // Returns DEFAULT_CALL_RATE (512) until setCallRate stores a value.
        return prefs.getInt(KEY_CALL_RATE, DEFAULT_CALL_RATE);
    }

    public void setCallRate(final int callRate) {
        // commit() writes to storage synchronously and returns whether it succeeded; that result
        // is ignored here, and every setter in this class follows the same pattern.
        prefs.edit().putInt(KEY_CALL_RATE, callRate).commit();
    }

    public boolean getEnableDba() {
        // Defaults to true, unlike the ICE, telephony and automation test flags below, which
        // default to false.
        return prefs.getBoolean(KEY_ENABLE_DBA, true);
    }

    public void setEnableDba(final boolean enable) {
        prefs.edit().putBoolean(KEY_ENABLE_DBA, enable).commit();
    }

    public boolean getEnableIce() {
        return prefs.getBoolean(KEY_ENABLE_ICE, false);
    }

    public void setEnableIce(final boolean enable) {
        prefs.edit().putBoolean(KEY_ENABLE_ICE, enable).commit();
    }

    public boolean getEnableTel() {
        return prefs.getBoolean(KEY_ENABLE_TEL, false);
    }

    public void setEnableTel(final boolean enable) {
        prefs.edit().putBoolean(KEY_ENABLE_TEL, enable).commit();
    }

    public boolean getEnableAutomationTest() {
        return prefs.getBoolean(KEY_ENABLE_AUTOMATION_TEST, false);
    }

    public void setEnableAutomationTest(final boolean enable) {
        prefs.edit().putBoolean
                (KEY_ENABLE_AUTOMATION_TEST, enable).commit();
    }

    public int getAutotestRoomId() {
        // Returns 0 when no room has been stored, so callers cannot tell an unset id from a stored
        // 0.
        return prefs.getInt(KEY_AUTOTEST_ROOM_ID, 0);
    }

    public void setAutotestRoomId(final int roomId) {
        prefs.edit().putInt(KEY_AUTOTEST_ROOM_ID, roomId).commit();
    }

    public String getIceStunServer() {
        // Falls back to the empty default when unset; passing null to
        // SharedPreferences.Editor.putString removes the key, so a stored null also reads back as
        // the default.
        return prefs.getString(KEY_ICE_STUN_SERVER, DEFAULT_EMPTY_STRING);
    }

    public void setIceStunServer(final String stunServer) {
        prefs.edit().putString(KEY_ICE_STUN_SERVER, stunServer).commit();
    }

    public int getIceRto() {
        return prefs.getInt(KEY_ICE_RTO, DEFAULT_ICE_RTO);
    }

    public void setIceRto(final int rto) {
        prefs.edit().putInt(KEY_ICE_RTO, rto).commit();
    }

    public int getIceRc() {
        return prefs.getInt(KEY_ICE_RC, DEFAULT_ICE_RC);
    }

    public void setIceRc(final int rc) {
        prefs.edit().putInt(KEY_ICE_RC, rc).commit();
    }

    public int getIceRm() {
        return prefs.getInt(KEY_ICE_RM, DEFAULT_ICE_RM);
    }

    public void setIceRm(final int rm) {
        prefs.edit().putInt(KEY_ICE_RM, rm).commit();
    }

    public static final String KEY_PUSH_MODULE_ACTIVE = "push_module_active";
    public static final String KEY_AUTO_ANSWER = "auto_answer";

    public boolean getAutoAnswer() {
        return prefs.getBoolean(KEY_AUTO_ANSWER, false);
    }

    public void setAutoAnswer(final boolean autoAnswer) {
        prefs.edit().putBoolean(KEY_AUTO_ANSWER, autoAnswer).commit();
    }

    public static final String KEY_ENABLE_LIP_SYNC = "enable_lip_sync";

    public boolean getEnableLipSync() {
        // Lip sync is treated as enabled until it is explicitly turned off.
        return prefs.getBoolean(KEY_ENABLE_LIP_SYNC, true);

    }

    public void setEnableLipSync(final boolean enableLipSync) {
        prefs.edit().putBoolean(KEY_ENABLE_LIP_SYNC, enableLipSync).commit();
    }

    public static final String KEY_USING_OPENSLES = "using_opensles_default";

    public static final String KEY_ENABLE_AEC = "enable_aec";

    public static final String KEY_ENABLE_AUDIO_AE_DUMP = "enable_audio_ae_dump";

    public static final String KEY_ENABLE_AUDIO_IO_DUMP = "enable_audio_io_dump";

    public static final String KEY_ENABLE_AUDIO_CODEC_DUMP = "enable_audio_codec_dump";

    public static final String KEY_CAP_AUDIO_SOURCE = "cap_audio_source";

    public static final String KEY_CAP_SAMPLE_RATE = "cap_sample_rate";

    public static final String KEY_PLAY_STREAM_TYPE = "play_stream_type";

    public static final String KEY_PLAY_SAMPLE_RATE = "play_sample_rate";

    public static final String KEY_OUT_DRC_GAIN = "out_drc_gain";

    public static final String KEY_AUDIO_MODE = "audio_mode";

    // Audio configuration preferences
    public boolean getEnableAec() {
        // Defaults to true; AudioHandler.start passes the negation of this value as AudioCapture's
        // embedded-AEC switch, so with the default the platform echo canceler is not attached.
        return prefs.getBoolean(KEY_ENABLE_AEC, true);
    }

    public void setEnableAec(final boolean aec) {
        prefs.edit().putBoolean(KEY_ENABLE_AEC, aec).commit();
    }

    public boolean getEnableAudioAeDump() {
        return prefs.getBoolean(KEY_ENABLE_AUDIO_AE_DUMP, false);
    }

    public void setEnableAudioAeDump(final boolean dumpAndReplay) {
        prefs.edit().putBoolean(KEY_ENABLE_AUDIO_AE_DUMP, dumpAndReplay).commit();
    }

    public boolean getEnableAudioIoDump() {
        return prefs.getBoolean(KEY_ENABLE_AUDIO_IO_DUMP, false);
    }

    public void setEnableAudioIoDump(final boolean dumpRecorded) {
        prefs.edit().putBoolean(KEY_ENABLE_AUDIO_IO_DUMP, dumpRecorded).commit();
    }

    public boolean getEnableAudioCodecDump() {
        return prefs.getBoolean(KEY_ENABLE_AUDIO_CODEC_DUMP, false);
    }

    public void setEnableAudioCodecDump(final boolean dumpCodecStream) {
        prefs.edit().putBoolean(KEY_ENABLE_AUDIO_CODEC_DUMP, dumpCodecStream).commit();
    }

    public int getCapAudioSource() {
        // Read by AudioHandler.start as the AudioRecord source; defaults to the platform
        // voice-communication source.
        return prefs.getInt(KEY_CAP_AUDIO_SOURCE, MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    public void setCapAudioSource(final int audioSource) {
        prefs.edit().putInt(KEY_CAP_AUDIO_SOURCE, audioSource).commit();
    }

    public int getCapSampleRate() {
        // Capture rate in Hz; at the 16000 default, AudioCapture reads frames of 16000*2*20/1000 =
        // 640 bytes, which is 20 ms of audio.
        return prefs.getInt(KEY_CAP_SAMPLE_RATE, 16000);
    }

    public void setCapSampleRate(final int sampleRate) {
        prefs.edit().putInt(KEY_CAP_SAMPLE_RATE, sampleRate).commit();
    }

    public int getPlayStreamType() {
        // Passed to AudioPlayer.configure by AudioHandler.start, together with getPlaySampleRate.
        return prefs.getInt(KEY_PLAY_STREAM_TYPE, AudioManager.STREAM_VOICE_CALL);
    }

    public void setPlayStreamType(final int streamType) {
        prefs.edit().putInt(KEY_PLAY_STREAM_TYPE, streamType).commit();
    }

    public int getPlaySampleRate() {
        return prefs.getInt(KEY_PLAY_SAMPLE_RATE, 16000);
    }

    public void setPlaySampleRate(final int sampleRate) {
        prefs.edit().putInt(KEY_PLAY_SAMPLE_RATE, sampleRate).commit();
    }

    public float getOutDrcGain() {
        // Stored as a float with a default of 1.0; reading this key through getInt would throw
        // ClassCastException.
        return prefs.getFloat(KEY_OUT_DRC_GAIN, (float) 1.0);
    }

    public void setOutDrcGain(final float drcGain) {
        prefs.edit().putFloat(KEY_OUT_DRC_GAIN, drcGain).commit();
    }

    public int getAudioMode() {
        // Read both by AudioHandler.start and by resumeAudioState when no Bluetooth headset is
        // connected; defaults to MODE_IN_COMMUNICATION.
        return prefs.getInt(KEY_AUDIO_MODE, AudioManager.MODE_IN_COMMUNICATION);
    }

    public void setAudioMode(final int mode) {
        prefs.edit().putInt(KEY_AUDIO_MODE, mode).commit();
    }

    public static final String KEY_ENABLE_SPEAKER_TEST = "enable_speaker_test";

    public boolean getEnableSpeakerTest() {
        return prefs.getBoolean(KEY_ENABLE_SPEAKER_TEST, false);
    }

    public void setEnableSpeakerTest(final boolean enable){
        prefs.edit().putBoolean(KEY_ENABLE_SPEAKER_TEST, enable).commit();
    }

    public static final String KEY_ENABLE_NEW_FC = "enable_new_fc";

    public boolean getEnableNewFc() {
        return prefs.getBoolean(KEY_ENABLE_NEW_FC, true);
    }

    public void setEnableNewFc(final boolean enable){
        prefs.edit().putBoolean(KEY_ENABLE_NEW_FC, enable).commit();
    }

    public boolean getEnableEventReport() {
        // Event reporting is treated as enabled until it is explicitly turned off.
        return prefs.getBoolean(KEY_ENABLE_EVENT_REPORT, true);
    }

    public void setEnableEventReport(boolean enable) {
        prefs.edit().putBoolean(KEY_ENABLE_EVENT_REPORT, enable).commit();
    }

}
