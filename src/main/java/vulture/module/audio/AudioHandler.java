/*
 * Coordinates local call audio. It owns an AudioCapture and an AudioPlayer, chooses speaker, wired
 * or Bluetooth routing, and reacts to callbacks from the HeadsetManager and AudioFocusManager
 * singletons. start configures both directions from DebugPreferences and requests focus; the
 * stream methods then bind source ids so captured and received audio flow, and release and close
 * undo this. Mute changes are reported to the call module as CA_SET_AUDIO_EVENT messages through
 * the ModuleContainer. Focus loss mutes the speaker and saves the previous mute state so that
 * regaining focus can restore it.
 */
package vulture.module.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;
import android.os.Message;

import com.valvirex.shared.Msg;

import vulture.call.DebugPreferences;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * AudioHandler:本地音频操作类
 */
@SuppressLint("NewApi")
public class AudioHandler implements AudioFocusManager.FocusChangeListener,
        HeadsetManager.HeadsetStateListener {
    // 音频广播
    public static final String ACTION_AUDIO_BROADCAST = "com.dragoon.android.broadcast.audio";
    private static final String TAG = "AudioHandler";
    private ModuleContainer moduleRegistry;
    private AudioCapture audioCapture;
    /**
     * The AudioPlayer whose loopback, people and content source ids this class sets.
     */
    private AudioPlayer audioSourceRouter;
    private AudioFocusManager focusManager;
    /**
     * HeadsetManager singleton; its connection state drives every routing decision in
     * resumeAudioState.
     */
    private HeadsetManager audioRouteManager;
    private AudioManager audioManager;
    // 麦克风静音标识
    private boolean micMuted = false;
    // 扬声器静音标识
    private boolean speakerMuted = false;
    // 扬声器开关标识
    private boolean speakerphoneOff = false;
    // 焦点丢失前扬声器静音标识
    private boolean speakerMutedBeforeFocusLoss = false;
    // 是否丢失焦点标识
    private boolean focusLost = false;
    /**
     * Read on each start and resumeAudioState call, so preference changes apply on the next such
     * call, not immediately.
     */
    private DebugPreferences debugPreferences;

    public AudioHandler(Context context, ModuleContainer moduleContext) {
        this.moduleRegistry = moduleContext;

        // 音频捕捉
        this.audioCapture = new AudioCapture(context);
        // 音频播放
        this.audioSourceRouter = new AudioPlayer();
        // 音频管理器
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        debugPreferences = new DebugPreferences(context);
        L.i(TAG, "AudioHandler Constructor: manufacture = " + android.os.Build.MANUFACTURER + ", model = " + android.os.Build.MODEL + ", version = " + android.os.Build.VERSION.RELEASE);

        // 音频路由器管理器并监听事件
        this.audioRouteManager = HeadsetManager.getInstance(context);
        // Both managers are singletons that hold one listener each, so a newer AudioHandler
        // replaces this one as the receiver of their callbacks.
        this.audioRouteManager.setListener(this);

        // 音频焦点管理器并监听事件
        this.focusManager = AudioFocusManager.getInstance(context);
        this.focusManager.setFocusListener(this);
    }

    public void close() {
        L.i(TAG, "AudioHandler close");
        // close resets the mode and stops both directions but does not give up audio focus; only
        // release can abandon focus.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioCapture.stopCapture();
        audioSourceRouter.stopPlay();
        audioRouteManager.unregister();
        // Clearing speakerphoneOff makes the next resumeAudioState choose the loudspeaker again
        // when no headset is connected.
        speakerphoneOff = false;
    }

    public void start() {
        // Routing is applied first, before the recorder and player are rebuilt.
        resumeAudioState();

        // Any previous recorder is stopped and released before setConfig builds a new one.
        audioCapture.stopCapture();
        // The third argument negates the AEC preference: with enable_aec at its default of true,
        // the platform AcousticEchoCanceler is not attached.
        audioCapture.setConfig(
                debugPreferences.getCapAudioSource(),
                debugPreferences.getCapSampleRate(),
                !debugPreferences.getEnableAec()
        );
        // Capture starts with no source id, so frames are read but dropped until
        // onAudioStreamRequested binds one.
        audioCapture.setSourceId(null);
        audioCapture.startCapture();

        audioSourceRouter.setLoopbackSourceId(null);

        audioManager.setMode(debugPreferences.getAudioMode());
        audioRouteManager.register();

        focusManager.requestFocus();
        // Cleared even if the focus request was refused, so the next focus loss callback will mute
        // the speaker.
        focusLost = false;

        // The player is stopped before it is configured and started again, in the same way as the
        // capture restart above.
        audioSourceRouter.stopPlay();
        audioSourceRouter.configure(
                debugPreferences.getPlayStreamType(),
                debugPreferences.getPlaySampleRate()
        );
        audioSourceRouter.startPlay();
    }

    public void release() {
        // Turns the loudspeaker preference back on and re-applies routing before the mode is
        // reset.
        switchSpeakerOnMode(true);

        // 重置模式
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // 置空资源Id并停止录制和播放
        audioSourceRouter.setLoopbackSourceId(null);
        audioSourceRouter.setContentSourceId(null);
        audioSourceRouter.setPeopleSourceId((String) null);
        audioSourceRouter.stopPlay();

        audioCapture.setSourceId(null);
        audioCapture.stopCapture();

        // 释放音频焦点
        if (audioSourceRouter.getPeopleSourceId() == null
                && audioSourceRouter.getContentSourceId() == null) {
            // Focus is released only when both received source ids read back as null. focusLost is
            // set so that later loss callbacks do nothing, and the speaker mute flag is reset
            // without calling the player.
            audioSourceRouter.stopPlay();
            focusManager.releaseFocus();
            focusLost = true;
            speakerMuted = false;
        }

        // close then resets the mode again; its stopCapture finds no recorder and returns early.
        close();
    }

    public void onAudioStreamRequested(String sourceId) {
        L.i(TAG, "AudioHandler handleAudioStreamRequested sourceId=" + sourceId);

        // The same id both tags captured frames and sets the player's loopback source.
        audioCapture.setSourceId(sourceId);
        audioSourceRouter.setLoopbackSourceId(sourceId);
    }

    public void onAudioStreamReleased(String sourceId) {
        L.i(TAG, "AudioHandler handleAudioStreamReleased sourceId = " + sourceId);

        audioCapture.setSourceId(null);
        audioSourceRouter.setLoopbackSourceId(null);
    }

    public void onAudioStreamReceived(String sourceId, int vsk) {
        L.i(TAG, "AudioHandler handleAudioStreamReceived sourceId = " + sourceId +
                ", sourceKey = " + vsk);

        // A vsk of 2 selects the content slot; any other value selects the people slot.
        if (vsk == 2) {
            audioSourceRouter.setContentSourceId(sourceId);
        } else {
            audioSourceRouter.setPeopleSourceId(sourceId);
        }
    }

    public void onAudioStreamRemoved(String sourceId, int vsk) {
        L.i(TAG, "AudioHandler handleAudioStreamRemoved sourceId = " + sourceId +
                ", sourceKey = " + vsk);

        // The slot is chosen the same way as in onAudioStreamReceived and cleared without
        // comparing sourceId with the id it currently holds.
        if (vsk == 2) {
            audioSourceRouter.setContentSourceId(null);
        } else {
            audioSourceRouter.setPeopleSourceId((String) null);
        }
    }

    public boolean toggleMicMute() {
        L.i(TAG, "AudioHandler switchMicMute mMuteInput: " + micMuted);

        // The flag is flipped and applied to capture before the event is sent, so the call module
        // sees a state that is already in effect.
        micMuted = !micMuted;
        audioCapture.setMuted(micMuted);

        // 宣布事件
        String audioEvent = "microphone " + (micMuted ? "mute" : "unmute");
        Message message = Message.obtain();
        // 音频事件消息
        message.what = Msg.Call.CA_SET_AUDIO_EVENT;
        message.getData().putString("audioEvent", audioEvent);
        moduleRegistry.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);

        return micMuted;
    }

    public boolean setMicMuted(boolean muted) {
        L.i(TAG, "AudioHandler switchMicMute mMuteInput: " + micMuted);

        // Unlike setSpeakerMute, this sends the event even when the value does not change.
        micMuted = muted;
        audioCapture.setMuted(micMuted);

        // 宣布事件
        String audioEvent = "microphone " + (micMuted ? "mute" : "unmute");
        Message message = Message.obtain();
        message.what = Msg.Call.CA_SET_AUDIO_EVENT;
        message.getData().putString("audioEvent", audioEvent);
        moduleRegistry.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);

        return micMuted;
    }


    public boolean getMicMuted() {
        return micMuted;
    }

    public boolean toggleSpeakerMute() {
        speakerMuted = !speakerMuted;
        audioSourceRouter.setMute(speakerMuted);

        // 宣布事件
        String audioEvent = "speaker " + (speakerMuted ? "mute" : "unmute");
        Message message = Message.obtain();
        message.what = Msg.Call.CA_SET_AUDIO_EVENT;
        message.getData().putString("audioEvent", audioEvent);
        moduleRegistry.sendMessage(ModuleTag.AUDIO_MODULE, ModuleTag.CALL_MODULE, message);

        return speakerMuted;
    }

    public void setSpeakerMute(boolean mute) {
        L.i(TAG, "setSpeakerMute mute:" + mute + ",  mMuteOutput:" + speakerMuted);

        // Only an actual change toggles, so repeating the current value sends no duplicate event.
        if (mute != speakerMuted) {
            toggleSpeakerMute();
        }
    }


    public void switchSpeakerOnMode(boolean flag) {
        L.i(TAG,
                "switchSpeakerOnMode isSpeakerphoneOn: " + audioManager.isSpeakerphoneOn() +
                        ", flag: " + flag);
        // 强制将开关关闭
        speakerphoneOff = !flag;
        // speakerphoneOff records the request, but resumeAudioState below can override it; for
        // example, flag true with a wired headset connected still ends with the speaker off.
        if (audioManager.isSpeakerphoneOn() != flag) {
            audioManager.setSpeakerphoneOn(flag);
        }

        resumeAudioState();
    }

    public boolean getSpeakerMuted() {
        return speakerMuted;
    }

    /**
     * synchronized so that calls from headset callbacks, focus handling and the control methods do
     * not interleave their mode and speaker changes.
     */
    public synchronized void resumeAudioState() {
        L.i(TAG, "resumeAudioState: bluetooth: "
                + audioRouteManager.isBluetoothHeadsetConnected() + ", a2dp: "
                + audioRouteManager.isBluetoothA2dpConnected() + ", wired headset: "
                + audioRouteManager.isWiredHeadsetConnected());

        L.i(TAG, "resumeAudioState: before setMode, mode: " + audioManager.getMode());
        // 如果蓝牙耳机已经连接
        if (audioRouteManager.isBluetoothHeadsetConnected()) {
            // A connected Bluetooth headset takes priority over every other case: normal mode,
            // Bluetooth routing on and the loudspeaker off, whatever speakerphoneOff says.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            L.i(TAG, "resumeAudioState: before setBluetoothOn, bluetoothScoOn: " + audioManager.isBluetoothScoOn());
            audioRouteManager.setBluetoothOn(true);
            L.i(TAG, "resumeAudioState: before setSpeakerphoneOn, speakerOn: " + audioManager.isSpeakerphoneOn());
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioRouteManager.setBluetoothOn(false);
            L.i(TAG, "resumeAudioState: before setSpeakerphoneOn, speakerOn: " + audioManager.isSpeakerphoneOn());
            // 如果有线耳机已经连接则关闭扬声器
            if (audioRouteManager.isWiredHeadsetConnected()) {
                // Without Bluetooth, a wired headset comes first, then the speakerphoneOff
                // request, and otherwise the loudspeaker is used. For example, no headset and
                // switchSpeakerOnMode(false) leaves the speaker off.
                audioManager.setSpeakerphoneOn(false);
            } else if (speakerphoneOff) {
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setSpeakerphoneOn(true);
            }
            L.i(TAG, "resumeAudioState: before setMode, mode: " + audioManager.getMode());
            // Only this branch applies the preferred mode; the Bluetooth branch keeps MODE_NORMAL.
            audioManager.setMode(debugPreferences.getAudioMode());
        }
        L.i(TAG, "resumeAudioState: after setMode, mode: " + audioManager.getMode());
    }

    public boolean isCaptureAvailable() {
        return audioCapture.getAvailable();
    }

    /**
     * Check if external audio device is connected, such as headset or
     * bluetooth headset.
     *
     * @return return true if external audio device is connected.
     */
    public boolean isExternalAudioConnected() {
        // A2DP-only connections do not count here, even though resumeAudioState reports them.
        return audioRouteManager.isBluetoothHeadsetConnected()
                || audioRouteManager.isWiredHeadsetConnected();
    }

    @Override
    public void onStateChanged(int type, int state) {
        L.i(TAG, "onHeadsetStateChanged type: " + type + ", state: " + state);
        // Any headset event, whatever its type or state, re-runs the full routing decision.
        resumeAudioState();
    }

    @Override
    public void onFocusChanged(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            L.i(TAG, "onAudioFocusChange: loss transient!");
            // The guard stops repeated losses from overwriting the mute state saved at the first
            // one.
            if (!focusLost) {
                focusLost = true;
                speakerMutedBeforeFocusLoss = getSpeakerMuted();
                setSpeakerMute(true);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            L.i(TAG, "onAudioFocusChange: loss transient can duck! do nothing");
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Resume playback
            L.i(TAG, "onAudioFocusChange: gain focus!");
            if (focusLost) {
                focusLost = false;
                // A speaker that was muted before the loss stays muted; for example, if true was
                // saved at the loss, a gain only re-applies routing.
                if (!speakerMutedBeforeFocusLoss) {
                    setSpeakerMute(false);
                }
                resumeAudioState();
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            L.i(TAG, "onAudioFocusChange: loss focus!");
            // Permanent loss is handled the same way as transient loss; only a later
            // AUDIOFOCUS_GAIN undoes it.
            if (!focusLost) {
                focusLost = true;
                speakerMutedBeforeFocusLoss = getSpeakerMuted();
                setSpeakerMute(true);
            }
        }

        L.i(TAG, "onAudioFocusChange: done! mFocusLoss is " + focusLost);
    }


}
