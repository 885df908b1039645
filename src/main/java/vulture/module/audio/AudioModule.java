/*
 * Runs the audio side of a call as one module in a container: messages from other modules and an
 * app-local audio broadcast are queued on a handler and dispatched to an AudioHandler, while the
 * module pushes AEC feature and output DRC settings to the call module. setContainer must run
 * first, since it creates the AudioHandler, registers the broadcast receiver and sends the initial
 * feature settings; destroy undoes the registration. Business-module configuration updates are
 * checked, stored in DebugPreferences, then resent to the call module through updateAudioFeature.
 * The public mute, speaker and loopback methods call the AudioHandler directly rather than going
 * through the handler queue.
 */
package vulture.module.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.utils.CommonUtils2;
import android.utils.SafeHandler;

import com.valvirex.shared.Msg;

import vulture.call.DebugPreferences;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class AudioModule implements Module {
    private static final String TAG = "AudioModule";

    private Context context;

    private ModuleContainer container;

    private AudioHandler audioController;
    private DebugPreferences audioProcessing;

    /**
     * Last feature mask sent to the call module; starting at 0 means the first updateAudioFeature
     * call always sends one, since getAudioFeature returns either 478 or 466, never 0.
     */
    private int aeFeatureMask = 0;

    private BroadcastReceiver audioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, so each delivery becomes a CA_AUDIO_DISABLED message
            // that goes through the same handler queue as container messages.
            String action = intent.getAction();
            if (action.equals("com.dragoon.android.broadcast.audio")) {
                handler.sendEmptyMessage(Msg.Call.CA_AUDIO_DISABLED);
            }
        }
    };

    /**
     * handleMessage casts its object argument to AudioModule, so it relies on SafeHandler passing
     * back the module given to the ModuleHandler constructor.
     */
    private Handler handler = new ModuleHandler(this);

    private static final class ModuleHandler extends SafeHandler {
        @Override
        public void handleMessage(Object object, Message message) {
            dispatchMessage((AudioModule) object, message);
        }

        /**
         * Each case uses audioController or container, so these messages must be handled only
         * after setContainer has run; stream cases read sourceId, and the received and removed
         * cases also read datasourceKey, from the message data; unknown codes are ignored.
         */
        public void dispatchMessage(AudioModule audioModule, Message message) {
            L.i(TAG, "handleMessage, msg.what=" + message.what);
            switch (message.what) {
                case Msg.Call.CA_AUDIO_START:
                    audioModule.audioController.start();
                    break;

                case Msg.Call.CA_AUDIO_STOP:
                    audioModule.audioController.release();
                    break;
                case Msg.Call.CA_AUDIO_DISABLED:
                    // audio broadcast received, forward it to the business module
                    Message sMsg = Message.obtain();
                    sMsg.what = Msg.Call.CA_AUDIO_DISABLED;
                    audioModule.container.sendMessage(audioModule.getModuleTag(), ModuleTag.BUSINESS_MODULE, sMsg);
                    break;
                case Msg.Call.CA_AUDIO_STREAM_REQUESTED:
                    // CA_AUDIO_READY goes to the activity proxy before the stream request is
                    // passed to the controller.
                    audioModule.notifyActivityProxy();
                    audioModule.audioController.onAudioStreamRequested(message.getData().getString("sourceId"));
                    break;
                case Msg.Call.CA_AUDIO_STREAM_RELEASED:
                    audioModule.audioController.onAudioStreamReleased(message.getData().getString("sourceId"));
                    break;
                case Msg.Call.CA_AUDIO_STREAM_RECEIVED:
                    audioModule.audioController.onAudioStreamReceived(message.getData().getString("sourceId"),
                            message.getData().getInt("datasourceKey"));
                    break;
                case Msg.Call.CA_AUDIO_STREAM_REMOVED:
                    audioModule.audioController.onAudioStreamRemoved(message.getData().getString("sourceId"),
                            message.getData().getInt("datasourceKey"));
                    break;
                case Msg.Business.BS_SET_AUDIO_CONFIG:
                    audioModule.applyAudioConfig(message);
                    break;
                default:
                    break;
            }
        }

        private ModuleHandler(AudioModule audioModule) {
            super(audioModule);
        }
    }

    public AudioModule(Context context) {
        this.context = context;
        audioProcessing = new DebugPreferences(this.context);
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.AUDIO_MODULE;
    }

    @Override
    public void onMessage(ModuleTag moduleTag, Message msg) {
        // Queues instead of handling inline, so the caller returns at once and dispatchMessage
        // runs later in arrival order.
        handler.sendMessage(msg);
    }

    @Override
    public void setContainer(ModuleContainer moduleContainer) {
        container = moduleContainer;

        // Both the controller and updateAudioFeature need container, so it is assigned first;
        // passing true also sends the stored output DRC gain at setup.
        audioController = new AudioHandler(context, container);
        registerAudioReceiver();
        updateAudioFeature(true);
    }

    private void registerAudioReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dragoon.android.broadcast.audio");

        // AudioCapture, in this app, is the sender; Android 14 requires the registration to say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(audioReceiver, filter);
        }
    }

    @Override
    public void destroy() {
        // Pairs with the registration in setContainer; Android throws IllegalArgumentException if
        // the receiver was never registered.
        context.unregisterReceiver(audioReceiver);
    }

    /**
     * turn on/off mic
     */
    public boolean switchMicMute() {
        L.i(TAG, "switchMicMute");
        return audioController.toggleMicMute();
    }

    public boolean isSpeakerMuted() {
        return audioController.getSpeakerMuted();
    }

    public void setSpeakerMute(boolean mute) {
        boolean isSpeakerMuted = audioController.getSpeakerMuted();
        // Toggling only on a mismatch makes this behave as a set: calling setSpeakerMute(true)
        // twice mutes once.
        if (mute != isSpeakerMuted) {
            L.i(TAG, "setSpeakerMute:" + mute);
            audioController.toggleSpeakerMute();
        }
    }

    public void switchSpeakerOnMode(boolean flag) {
        L.i(TAG, "switchSpeakerOnMode flag: " + flag);
        audioController.switchSpeakerOnMode(flag);
    }

    /**
     * turn on/off mic
     */
    public void setMicMute(boolean mute) {
        boolean muteInput = audioController.getMicMuted();
        L.i(TAG, "setMicMute mute: " + mute + ", muteInput: " + muteInput);
        // Same toggle-on-mismatch pattern as setSpeakerMute, so repeated calls with the same value
        // do nothing.
        if (mute != muteInput) {
            audioController.toggleMicMute();
        }
    }

    public void setMuteInput(boolean mute) {
        boolean muteInput = audioController.getMicMuted();
        L.i(TAG, "setMicMute mute: " + mute + ", muteInput: " + muteInput);
        // Unlike setMicMute, writes the value to the controller directly even when it already
        // matches; the log line reuses the setMicMute text.
        audioController.setMicMuted(mute);
    }

    public void resetAudio() {
        audioController.resumeAudioState();
    }

    public boolean isSpeakerOn() {
        return audioController.isCaptureAvailable();
    }

    /**
     * @return if true, it shows microphone off.
     */
    public boolean isMicMuted() {
        return audioController.getMicMuted();
    }

    public boolean isAudioLoopback() {
        return audioController.isExternalAudioConnected();
    }

    private int getAudioFeature() {
        // audio feature bit mask, depending on whether AEC is enabled
        int audioFeature;
        // Picks one of two fixed masks by the stored AEC flag; updateAudioFeature passes the
        // chosen value unchanged to the call module.
        if (audioProcessing.getEnableAec()) {
            audioFeature = 478;
        } else {
            audioFeature = 466;
        }
        L.i(TAG, "getAudioFeature audioFeature = " + audioFeature);
        return audioFeature;
    }

    protected void notifyActivityProxy() {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_AUDIO_READY;
        container.sendMessage(getModuleTag(), ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }

    private void updateAudioFeature(boolean updateDrcGain) {
        Module module = container.getModule(ModuleTag.CALL_MODULE);
        // Without the call module neither message is sent and aeFeatureMask keeps its old value,
        // so a later call tries again.
        if (module == null) {
            L.e(TAG, "call module not init?");
            return;
        }

        // Sends only when the mask changed. AEC mode is 1 when AEC is enabled and 2 otherwise,
        // with a fixed AE delay of 100.
        if (aeFeatureMask != getAudioFeature()) {
            aeFeatureMask = getAudioFeature();
            Message msg = Message.obtain();
            msg.what = Msg.Call.CA_SET_AUDIO_FEATURES;
            msg.getData().putInt("audioAECMode", (audioProcessing.getEnableAec() ? 1 : 2));
            msg.getData().putInt("aeFeatureMask", aeFeatureMask);
            msg.getData().putInt("audioAEDelay", 100);
            container.sendMessage(getModuleTag(), ModuleTag.CALL_MODULE, msg);
        }

        // setContainer passes true, and applyAudioConfig passes true only when it stored a new
        // gain.
        if (updateDrcGain) {
            Message msg = Message.obtain();
            msg.what = Msg.Call.CA_SET_AUDIO_OUT_DRC_PARAM;
            msg.getData().putDouble("outDRCGain", audioProcessing.getOutDrcGain());
            container.sendMessage(getModuleTag(), ModuleTag.CALL_MODULE, msg);
        }
    }

    /**
     * Every key is optional: blank or missing values are skipped and out-of-range values are
     * dropped silently. Non-numeric text makes parseInt or parseFloat throw, so fields after it in
     * the same message are not applied.
     */
    private void applyAudioConfig(Message msg) {
        String embedAec = msg.getData().getString("embedAEC");
        String audioSource = msg.getData().getString("audioSource");
        String streamType = msg.getData().getString("streamType");
        String captureSampleRate = msg.getData().getString("captureSampleRate");
        String renderSampleRate = msg.getData().getString("renderSampleRate");
        String outDrcGain = msg.getData().getString("outDRCGain");

        L.i(TAG, "Audio Configs: embedAEC=" + embedAec
                + ", audioSource=" + audioSource
                + ", streamType=" + streamType
                + ", captureSampleRate=" + captureSampleRate
                + ", renderSampleRate=" + renderSampleRate
                + ", outDRCGain=" + outDrcGain);

        if (CommonUtils2.isNotBlank(embedAec)) {
            // A "true" embedAEC (any case, trimmed) turns the stored AEC flag and the AE dump off;
            // any other non-blank text turns AEC on.
            if (embedAec.trim().equalsIgnoreCase("true")) {
                audioProcessing.setEnableAec(false);
                audioProcessing.setEnableAudioAeDump(false);
            } else {
                audioProcessing.setEnableAec(true);
            }
        }
        if (CommonUtils2.isNotBlank(audioSource)) {
            int nAudioSource = Integer.parseInt(audioSource.trim());
            // Accepts MediaRecorder sources from DEFAULT (0) through VOICE_COMMUNICATION (7): "7"
            // is stored, "9" is ignored.
            if (nAudioSource >= MediaRecorder.AudioSource.DEFAULT && nAudioSource <= MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
                audioProcessing.setCapAudioSource(nAudioSource);
            }
        }
        if (CommonUtils2.isNotBlank(streamType)) {
            int nStreamType = Integer.parseInt(streamType.trim());
            // Accepts stream types from STREAM_VOICE_CALL (0) through STREAM_MUSIC (3).
            if (nStreamType >= AudioManager.STREAM_VOICE_CALL && nStreamType <= AudioManager.STREAM_MUSIC) {
                audioProcessing.setPlayStreamType(nStreamType);
            }
        }
        if (CommonUtils2.isNotBlank(captureSampleRate)) {
            int nCaptureSampleRate = Integer.parseInt(captureSampleRate.trim());
            // Capture accepts 8000, 16000, 44100 or 48000; the render check below has no 8000.
            if (nCaptureSampleRate == 16000 || nCaptureSampleRate == 8000 || nCaptureSampleRate == 44100 || nCaptureSampleRate == 48000) {
                if (audioProcessing.getCapSampleRate() != nCaptureSampleRate) {
                    audioProcessing.setCapSampleRate(nCaptureSampleRate);
                }
            }
        }
        if (CommonUtils2.isNotBlank(renderSampleRate)) {
            int nRenderSampleRate = Integer.parseInt(renderSampleRate.trim());
            if (nRenderSampleRate == 16000 || nRenderSampleRate == 44100 || nRenderSampleRate == 48000) {
                if (audioProcessing.getPlaySampleRate() != nRenderSampleRate) {
                    audioProcessing.setPlaySampleRate(nRenderSampleRate);
                }
            }
        }
        boolean needUpdateDRC = false;
        if (CommonUtils2.isNotBlank(outDrcGain)) {
            float nOutDrcGain = Float.parseFloat(outDrcGain.trim());
            if (audioProcessing.getOutDrcGain() != nOutDrcGain) {
                // Gain must lie strictly between 0 and 10: "2.5" over a stored 1.0 is saved and
                // flags a DRC resend, while "10" or "0" is ignored.
                if ( nOutDrcGain > 0.0f && nOutDrcGain < 10.0f) {
                    audioProcessing.setOutDrcGain(nOutDrcGain);
                    needUpdateDRC = true;
                }
            }
        }
        // Always runs, so a changed AEC flag reaches the call module even when no DRC update is
        // needed.
        updateAudioFeature(needUpdateDRC);
    }
}
