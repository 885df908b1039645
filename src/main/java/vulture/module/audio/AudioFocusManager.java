/*
 * Wraps AudioManager audio focus for voice calls as a process-wide singleton. requestFocus
 * registers a media button receiver and asks for transient focus on the voice-call stream, and
 * releaseFocus undoes both. The focused flag keeps repeated calls from doing either twice. Focus
 * changes from the platform are forwarded as raw AudioManager codes to the one FocusChangeListener
 * set through setFocusListener.
 */
package vulture.module.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.log.L;
import android.media.AudioManager;

/**
 * AudioFocusManager:音频焦点管理类
 */

public class AudioFocusManager {
    // tag
    private static final String TAG = "AudioFocusManager";
    /**
     * Created lazily by getInstance, so the context of the first call is the one that is kept.
     */
    private static AudioFocusManager sharedInstance;
    // 焦点监听器
    private FocusChangeListener focusListener = null;
    // 媒体按键接收者
    private ComponentName mediaButtonReceiver = null;
    // 音频管理
    private AudioManager audioManager = null;
    // 焦点
    private volatile boolean focused = false;
    // 焦点变更监听器
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager
            .OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int i) {
            L.i(TAG, "audio focus changed to " + i);
            // Changes that arrive before a listener is set, or after it is set to null, are
            // dropped.
            if (focusListener != null) {
                // 将事件下发
                focusListener.onFocusChanged(i);
            }
        }
    };

    private AudioFocusManager(Context ctx) {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(ctx.getPackageName(), BroadcastReceiver.class.getName());
    }

    public static AudioFocusManager getInstance(Context ctx) {
        // Later calls return the existing instance whatever context they pass.
        if (sharedInstance == null)
            sharedInstance = new AudioFocusManager(ctx);
        return sharedInstance;
    }

    public void setFocusListener(FocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    public void requestFocus() {

        // Prevents a second registration and focus request while focus is held.
        if (focused) {
            L.w(TAG, "requestFocus, current state is focused");
            return;
        }

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // 申请音频焦点
        int result = audioManager.requestAudioFocus(
                focusChangeListener,
                // 通话音频流
                AudioManager.STREAM_VOICE_CALL,
                // 短时焦点请求
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        );
        // focused is set only when the request is granted, so after a refusal the next
        // requestFocus registers the receiver and asks again.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i(TAG, "requestFocus, request focus success");
            focused = true;
        } else {
            L.i(TAG, "requestFocus, request focus failed");
        }
    }

    public void releaseFocus() {
        if (!focused) {
            L.w(TAG, "releaseFocus, current state isn't focused");
            return;
        }

        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        int result = audioManager.abandonAudioFocus(focusChangeListener);
        // If abandoning is not granted, focused stays true and a later releaseFocus tries again.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            L.i(TAG, "releaseFocus, request focus success");
            focused = false;
        } else {
            L.i(TAG, "releaseFocus, request focus failed");
        }

    }

    /**
     * Receives the AudioManager focus change codes unchanged.
     */
    public interface FocusChangeListener {
        void onFocusChanged(int code);
    }

}
