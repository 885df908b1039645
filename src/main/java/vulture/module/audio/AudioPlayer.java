/*
 * Plays a mono 16-bit PCM stream through an AudioTrack fed by a dedicated thread that pulls audio
 * from NativeDataSourceManager in 20 ms frames. configure must come before startPlay, and stopPlay
 * releases the track, so each play session needs a fresh configure. Each frame takes the people
 * source (or silence), mixes in the content source when it yields data, optionally hands the frame
 * to a loopback source with a playback timestamp, then writes it to the track. The source ids and
 * mute flag are volatile so setters on other threads take effect on the next frame.
 */
package vulture.module.audio;

import android.log.L;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class AudioPlayer {
    private static final String TAG = "AudioPlay";

    public static final int PEOPLE_SOURCE_TYPE = 0;
    public static final int CONTENT_SOURCE_TYPE = 2;

    private AudioTrack audioTrack;
    private Thread playThread;

    private AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * When true, the zeroed loopbackBuffer replaces the mixed frame for both track output and
     * loopback; stopPlay resets it to false.
     */
    private volatile boolean mute = false;

    /**
     * A null id turns that source off from the next frame on.
     */
    private volatile String peopleSourceId = null;
    private volatile String contentSourceId = null;
    private volatile String loopbackSourceId = null;

    public void configure(int streamType, int sampleRate) {
        int minBufferSizeInBytes;

        L.i(TAG, "config input: streamType=" + streamType + ", sampleRate=" + sampleRate);

        // A negative error from getMinBufferSize makes the constructor throw; the catch leaves
        // audioTrack unchanged, which is null on a first call, so startPlay then returns early.
        minBufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioTrack = new AudioTrack(streamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSizeInBytes, AudioTrack.MODE_STREAM);

            L.i(TAG, "config success: minBufferSize = " + minBufferSizeInBytes +
                    ", sampleRate = " + audioTrack.getSampleRate());
        } catch (Exception e) {
            L.w(TAG, "construct: create audio tracker failed, message is " + e.getMessage());
        }
    }

    public void startPlay() {
        if (audioTrack == null) {
            L.w(TAG, "startPlay: audioTracker is null");
            return;
        }

        L.i(TAG, "startPlay: sampleRate: " + audioTrack.getSampleRate());

        // Only the call that flips the flag from false to true starts a thread, so there is at
        // most one play thread per session.
        if (!playing.compareAndSet(false, true)) {
            L.w(TAG, "startPlay: isAudioTracking value is not expected");
            return;
        }

        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                L.i(TAG, "startPlay: tracking thread enter, id: " + playThread.getId());

                try {
                    audioTrack.play();
                } catch (Exception e) {
                    L.w(TAG, "startPlay: audioTracker play failed, message is " + e.getMessage());
                    return;
                }

                // 20 ms of 16-bit mono PCM
                int needRead = (audioTrack.getSampleRate() * 2 * 20 / 1000);
                // At 16000 Hz this is 640 bytes, at 48000 Hz 1920; all three buffers share that
                // size.
                byte[] buffer = new byte[needRead];
                byte[] contentBuffer = new byte[needRead];
                // Never written, so it stays zeroed and serves as the muted frame.
                byte[] loopbackBuffer = new byte[needRead];
                // Bytes accepted by the track so far, compared with the play head to estimate how
                // much audio is still queued.
                long totalCount = 0;

                while (playing.get()) {
                    if (peopleSourceId != null) {
                        boolean ret = NativeDataSourceManager.getAudioData(peopleSourceId, PEOPLE_SOURCE_TYPE, buffer, needRead, audioTrack.getSampleRate());
                        // On failure the frame becomes silence after a 5 ms pause, so playback
                        // goes on without replaying stale data.
                        if (!ret) {
                            L.w(TAG, "DataSourceManager.getAudioData failed, sourceId: " + peopleSourceId);
                            SystemClock.sleep(5);
                            Arrays.fill(buffer, (byte) 0);
                        }
                    } else {
                        Arrays.fill(buffer, (byte) 0);
                    }

                    if (contentSourceId != null) {
                        boolean ret = NativeDataSourceManager.getAudioData(contentSourceId, CONTENT_SOURCE_TYPE, contentBuffer, needRead, audioTrack.getSampleRate());
                        // Content is mixed into buffer only when it produced data; otherwise the
                        // people frame plays alone.
                        if (ret) {
                            NativeDataSourceManager.mixAudioBuffer(buffer, contentBuffer, needRead);
                        }
                    }

                    if (loopbackSourceId != null) {
                        // The head position counts frames, and one mono 16-bit frame is 2 bytes,
                        // so this is bytes written but not yet played.
                        long cacheSize = totalCount - (audioTrack.getPlaybackHeadPosition() * 2);
                        if (cacheSize < 0) {
                            L.w(TAG, "AudioPlay something wrong, sourceId: " + peopleSourceId
                                    + ", totalCount = " + totalCount + ", remainData = " + cacheSize);
                            // Subtracting a negative value raises totalCount to what has been
                            // played, so the estimate restarts from zero.
                            totalCount -= cacheSize;
                            cacheSize = 0;
                        }

                        // Timestamp in 100 ns units: now plus the time the queued bytes take to
                        // play. At 16000 Hz, 3200 queued bytes add 3200*10^7/32000 = 1,000,000
                        // units, which is 100 ms.
                        long clock = (System.nanoTime() / 100);
                        clock += (cacheSize * 10 * 1000 * 1000) / (audioTrack.getSampleRate() * 2);

                        NativeDataSourceManager.putLoopbackData(loopbackSourceId, (mute ? loopbackBuffer : buffer), needRead, audioTrack.getSampleRate(), clock);
                    }

                    // A short or negative write is logged and paced with a 5 ms sleep; only
                    // non-negative counts are added to totalCount.
                    int ret = audioTrack.write((mute ? loopbackBuffer : buffer), 0, needRead);
                    if (ret != needRead) {
                        L.i(TAG, "startPlay: Tracker Thread error with result=" + ret);
                        SystemClock.sleep(5);
                    }

                    if (ret >= 0) {
                        totalCount += ret;
                    }
                }

                try {
                    // The play thread stops the track itself after the loop ends; stopPlay
                    // releases it only after join returns.
                    audioTrack.stop();
                } catch (Exception e) {
                    L.w(TAG, "startPlay: audioTracker stop failed, message is " + e.getMessage());
                }

                L.i(TAG, "startPlay: audio tracking thread exit");
            }
        }, "Audio Tracker");
        playThread.start();
    }

    public void stopPlay() {
        L.i(TAG, "stopPlay: stop play");

        mute = false;

        if (audioTrack == null) {
            L.i(TAG, "stopPlay: stop play failed, audioTracker is null");
            return;
        }

        // Clearing the flag ends the loop after the current frame, and join waits for the thread's
        // stop before the track is released.
        playing.set(false);

        if (playThread != null) {
            try {
                playThread.join();
            } catch (InterruptedException e) {
                L.w(TAG, "stopPlay: audioTrackingThread join failed, message is " + e.getMessage());
            } finally {
                playThread = null;
            }
        }

        if (audioTrack != null) {
            try {
                audioTrack.release();
            } catch (Exception e) {
                L.w(TAG, "startPlay: audioTracker release failed, message is " + e.getMessage());
            } finally {
                // Nulled even when release fails, so the next session must call configure again.
                audioTrack = null;
            }
        }
    }

    public void setMute(Boolean muted) {
        L.i(TAG, "setMute: change mute from " + mute + " to " + muted);
        mute = muted;
    }

    public void setPeopleSourceId(String sourceId) {
        L.i(TAG, "setPeopleSourceId: source id from " + peopleSourceId + " to " + sourceId);
        peopleSourceId = sourceId;
    }

    public String getPeopleSourceId() {
        return peopleSourceId;
    }

    public void setContentSourceId(String sourceId) {
        L.i(TAG, "setContentSourceId: source id from " + contentSourceId + " to " + sourceId);
        contentSourceId = sourceId;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public void setLoopbackSourceId(String sourceId) {
        L.i(TAG, "setLoopbackSourceId: source id from " + loopbackSourceId + " to " + sourceId);
        loopbackSourceId = sourceId;
    }
}
