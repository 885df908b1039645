/*
 * Records 16-bit mono PCM from an AudioRecord on its own thread and pushes fixed 20 ms frames to
 * NativeDataSourceManager under the current source id. setConfig must run before startCapture: it
 * builds the recorder, sizes the frame buffer and can attach the platform echo canceler to the
 * recorder's session. The reader thread keeps running while the recording flag is set; stopCapture
 * clears the flag, joins the thread, then releases the recorder and canceler, so setConfig is
 * needed again before the next capture. Each read result updates the available flag, and a missing
 * recorder or a failed start sends ACTION_AUDIO_BROADCAST.
 */
package vulture.module.audio;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.SystemClock;
import android.utils.CommonUtils2;

import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * AudioCapture:音频捕捉类
 */
public class AudioCapture {

    // tag
    private static final String TAG = "AudioCapture";
    // 录音线程
    private Thread recordingThread;
    // 是否正在录制
    private AtomicBoolean recording = new AtomicBoolean(false);
    // 是否被静音
    private volatile boolean muted = false;
    // 是否使用音频回音消除
    private boolean usingEmbedAec = false;
    // audio 是否可用
    private volatile boolean available = true;
    // 上下文
    private Context appContext;
    // 回声消除对象
    private AcousticEchoCanceler echoCanceler;
    // 音频录制对象
    private AudioRecord audioRecord;
    // 音频源Id
    private volatile String sourceId;
    // 每次读取的帧长(字节)
    private int bufferSize;

    public AudioCapture(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 设置录制配置
     *
     * @param audioSourceId  录制音频源Id
     * @param sampleRate     音频采样率
     * @param usingEmbedAEC5 是否启用音频回音消除
     */
    public void setConfig(int audioSourceId, int sampleRate, boolean usingEmbedAEC5) {
        this.usingEmbedAec = usingEmbedAEC5;

        L.i(TAG, "AudioCapture setConfig: audioSource=" + audioSourceId + ", sampleRate=" + sampleRate + ", usingEmbedAEC=" + usingEmbedAEC5);

        // 创建录制对象
        audioRecord = createAudioRecord(audioSourceId, sampleRate);
        // On failure audioRecord stays null, no echo canceler is created, and startCapture will
        // only broadcast and return.
        if (audioRecord == null) {
            L.i(TAG, "AudioCapture getAudioRecord failed");
            return;
        }

        // initAec's result is not checked; if it fails, echoCanceler stays null and releaseAec
        // later does nothing.
        if (usingEmbedAec)
            initAec(audioRecord.getAudioSessionId());
    }

    public boolean getMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        L.i(TAG, "setMute from " + this.muted + " to " + muted);
        // muted is volatile because the recording thread reads it for every frame.
        this.muted = muted;
    }

    public void startCapture() {
        // Without a recorder, listeners are notified through ACTION_AUDIO_BROADCAST and no thread
        // is started.
        if (audioRecord == null) {
            sendAudioBroadcast();
            L.w(TAG, "startCapture failed: recorder is null");
            return;
        }

        L.i(TAG,
                "startCapture: sourceId: " + sourceId + ", state: " + audioRecord.getState()
                        + ", sampleRate: " + audioRecord.getSampleRate() + ", audioSource: "
                        + audioRecord.getAudioSource());

        // compareAndSet lets only one caller start a thread; a second startCapture while the flag
        // is set returns without doing anything.
        if (!recording.compareAndSet(false, true)) {
            L.w(TAG, "startCapture: isRecording value is not expected");
            return;
        }

        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                L.i(TAG, "startCapture: Recorder Thread Enter, id: " + recordingThread.getId());
                // 设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

                // If startRecording throws, capture is marked unavailable and a broadcast is sent.
                // The thread ends, but recording stays true, so any later startCapture is refused
                // until stopCapture clears it.
                try {
                    // 启动录制
                    audioRecord.startRecording();
                } catch (Exception e) {
                    L.w(TAG, "startCapture: startRecording failed, message is " + e.getMessage());
                    setAvailable(false);
                    sendAudioBroadcast();
                    return;
                }

                L.i(TAG, "startCapture: recoder is started");

                // Sized by createAudioRecord; at 16000 Hz this is 640 bytes per read.
                byte[] audio = new byte[bufferSize];
                // Java zero-fills new arrays, and this buffer is never written, so it is always
                // one frame of silence.
                byte[] nullA = new byte[bufferSize];
                while (recording.get()) {
                    int ret = audioRecord.read(audio, 0, bufferSize);
                    // Every read refreshes the available flag: a positive count marks capture
                    // usable, while zero or an error code marks it unavailable.
                    onReadResult(ret);
                    if (ret > 0) {
                        // Frames read while no source id is set are discarded, which lets
                        // AudioHandler keep capture running between streams.
                        if (CommonUtils2.isNotBlank(sourceId)) {
                            // The full bufferSize is pushed even when read returned fewer bytes,
                            // stamped with System.nanoTime()/100, which counts 100-nanosecond
                            // ticks.
                            byte[] realAudio = audio;

                            // 请求禁音并且启用音频回音消除
                            if (muted && usingEmbedAec) {
                                // Silence replaces audio only when muted and the embedded canceler
                                // was requested; with that flag off, muted frames are pushed
                                // unchanged.
                                realAudio = nullA;
                            }

                            // 填充音频数据
                            NativeDataSourceManager
                                    .putAudioData(sourceId, realAudio, bufferSize, audioRecord.getSampleRate(), System.nanoTime() / 100);
                        }
                    } else {
                        L.i(TAG, "startCapture: Recording Thread read data error, ret=" + ret);
                        // Waits 5 ms after a failed read so that a persistent error does not make
                        // the loop spin at full speed.
                        SystemClock.sleep(5);
                    }
                }

                // 停止录制
                try {
                    // The recorder is stopped on this thread after the loop exits; stopCapture
                    // waits for this through join before releasing it.
                    audioRecord.stop();
                } catch (Exception e) {
                    L.w(TAG, "startCapture: stop recoder failed");
                }

                L.i(TAG, "startCapture: Recorder Thread Exit");
            }
        }, "Audio Recorder");

        recordingThread.start();
    }

    private boolean onReadResult(int readCode) {
        // 读取到数据则视为可用
        boolean ret = readCode > 0;
        this.setAvailable(ret);
        return ret;
    }

    private void sendAudioBroadcast() {
        Intent intent = new Intent(AudioHandler.ACTION_AUDIO_BROADCAST);
        appContext.sendBroadcast(intent);
    }

    public void stopCapture() {
        L.i(TAG, "stopCapture enter");

        // Mute is reset on every stop, so each new capture starts unmuted.
        this.muted = false;
        if (audioRecord == null) {
            L.w(TAG, "stopCapture failed: recorder is null");
            return;
        }

        // Clearing the flag ends the reader loop after its current read; join then waits, so
        // release never runs while the thread still uses the recorder.
        recording.set(false);
        if (recordingThread != null) {
            try {
                recordingThread.join();
            } catch (InterruptedException e) {
                L.w(TAG, "stopCapture: recordingThread join failed, message is " + e.getMessage());
            } finally {
                // The thread reference is dropped even if join was interrupted.
                recordingThread = null;
            }
        }
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (Exception e) {
                L.w(TAG, "startCapture: release recoder failed, message is " + e.getMessage());
            } finally {
                audioRecord = null;
            }
        }

        // The canceler is released after the recorder whose audio session it was attached to.
        releaseAec();

        L.i(TAG, "stopCapture exit");
    }

    private AudioRecord createAudioRecord(int audioSourceId, int sampleRate) {
        try {
            // This method returns null when the rate is rejected or the recorder fails to
            // initialise, and it also sets the audioRecord field and bufferSize.
            int minBandSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBandSize == AudioRecord.ERROR_BAD_VALUE) {
                L.w(TAG, "AudioRecord.getAudioRecord: getMinBufferSize failed, audioSource="
                        + audioSourceId + ", sampleRate = " + sampleRate);
                return null;
            }

            // 记录帧长
            final int FRAME_LEN_ms = 20;
            bufferSize = sampleRate * 2 * FRAME_LEN_ms / 1000;// 2 for 16bit
            // The platform buffer is never smaller than the minimum. For example, a 1280-byte
            // minimum with a 640-byte frame gives 2560, and a 512-byte minimum with a 640-byte
            // frame gives 512+640 = 1152.
            int recordBufferSize = bufferSize > minBandSize ? minBandSize + bufferSize : minBandSize * 2;
            audioRecord = new AudioRecord(
                    // 录制音频源Id
                    audioSourceId,
                    // 采样率 频率
                    sampleRate,
                    // 声道
                    AudioFormat.CHANNEL_IN_MONO,
                    // 格式
                    AudioFormat.ENCODING_PCM_16BIT,
                    // 缓存大小
                    recordBufferSize
            );

            // A constructed recorder can still be uninitialised; it is released at once so its
            // native resources are not held.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                L.w(TAG, "AudioRecord.getAudioRecord: try audioSource (" + audioSourceId +
                        "),  sampleRate (" + sampleRate + ") failed.");

                audioRecord.release();
                audioRecord = null;

                return null;
            }

            L.i(TAG, "getAudioRecord successful, sampleRate = " + sampleRate
                    + ", audioSource = " + audioSourceId + ", bufferSize = " + recordBufferSize);

            return audioRecord;
        } catch (Exception ex) {
            L.w(TAG, "getAudioRecord failed, sampleRate = " + sampleRate
                    + ", audioSource = " + audioSourceId + ", error: " + ex.getMessage());
            return null;
        }
    }

    private boolean initAec(int audioSession) {
        // Negative session ids are rejected before the platform effect is queried.
        if (audioSession < 0) {
            L.w(TAG, "initAEC: bad audioSession " + audioSession);
            return false;
        }

        if (!AcousticEchoCanceler.isAvailable()) {
            L.w(TAG, "initAEC: AcousticEchoCanceler.isAvailable() false");
            return false;
        }

        // 创建回声消除对象
        try {
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            if (echoCanceler == null) {
                L.w(TAG, "initAEC: canceler create fail");
                return false;
            }
        } catch (Exception e) {
            L.w(TAG, "initAEC: create aec exception, " + e.getMessage());
            return false;
        }


        // 启用回声消除
        echoCanceler.setEnabled(true);
        L.i(TAG, "initAEC: canceler Enabled = " + echoCanceler.getEnabled());

        // Returns the state the effect reports after being enabled, which can still be false.
        return echoCanceler.getEnabled();
    }

    private boolean releaseAec() {
        if (echoCanceler == null) {
            return false;
        }

        L.i(TAG, "releaseAEC");

        // 关闭并释放回声消除
        echoCanceler.setEnabled(false);
        // Disabled and released before the reference is cleared; further calls return false until
        // initAec runs again.
        echoCanceler.release();
        echoCanceler = null;

        return true;
    }

    /**
     * Becomes false after a failed start or read, and is set back to true by every successful
     * read.
     */
    public boolean getAvailable() {
        return available;
    }

    public void setAvailable(boolean mAvailable) {
        this.available = mAvailable;
    }

    public void setSourceId(String id) {
        L.i(TAG, "setSourceId: source id from " + sourceId + " to " + id);
        // sourceId is volatile, so the reader thread sees the change on its next frame; a null or
        // blank id, as judged by CommonUtils2.isNotBlank, stops frames from being pushed.
        sourceId = id;
    }
}
