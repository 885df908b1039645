package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ProgressBar;

import com.valvirex.android.R;

/**
 * Sets the volume of one audio stream from keys and drags and shows it for a moment in a panel
 * (a view holding a ProgressBar with id volume_progress). Tells its listener when the volume
 * goes to 0 or back from it.
 */
public class VolumeController {

    public interface OnMuteChangeListener {
        void onMuteChanged(boolean mute);
    }

    private static final int HIDE_DELAY_MS = 1000;

    private final AudioManager audioManager;
    private final View panel;
    private final ProgressBar progress;
    private final int streamType;
    private final int maxVolume;
    private int scrollBase = -1;
    private OnMuteChangeListener muteChangeListener;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            panel.setVisibility(View.GONE);
        }
    };

    public VolumeController(Context context, View panel, int streamType) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.panel = panel;
        this.progress = panel == null ? null : (ProgressBar) panel.findViewById(R.id.volume_progress);
        this.streamType = streamType;
        this.maxVolume = audioManager.getStreamMaxVolume(streamType);
        if (progress != null) {
            progress.setMax(maxVolume);
        }
    }

    public void setOnMuteChangeListener(OnMuteChangeListener listener) {
        this.muteChangeListener = listener;
    }

    public int getVolume() {
        return audioManager.getStreamVolume(streamType);
    }

    public void setVolume(int volume) {
        int old = getVolume();
        int target = Math.max(0, Math.min(volume, maxVolume));
        audioManager.setStreamVolume(streamType, target, 0);
        if (progress != null) {
            progress.setProgress(target);
        }
        if (muteChangeListener != null && (old == 0) != (target == 0)) {
            muteChangeListener.onMuteChanged(target == 0);
        }
    }

    public void increaseVolume() {
        setVolume(getVolume() + 1);
        showPanel();
        scheduleHide();
    }

    public void decreaseVolume() {
        setVolume(getVolume() - 1);
        showPanel();
        scheduleHide();
    }

    /**
     * @param percent the drag since the gesture began, as a share of the full volume range
     */
    public void adjustVolumeByScroll(float percent) {
        if (scrollBase < 0) {
            scrollBase = getVolume();
        }
        setVolume(scrollBase + Math.round(percent * maxVolume));
        showPanel();
    }

    public void mute() {
        setVolume(0);
    }

    /**
     * Brings a muted stream up to its lowest audible level.
     */
    public void setLowVolume() {
        if (getVolume() == 0) {
            setVolume(1);
        }
    }

    /**
     * Ends a drag and hides the panel after a second.
     */
    public void scheduleHide() {
        scrollBase = -1;
        if (panel != null) {
            panel.removeCallbacks(hideRunnable);
            panel.postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }

    private void showPanel() {
        if (panel != null) {
            panel.removeCallbacks(hideRunnable);
            panel.setVisibility(View.VISIBLE);
        }
    }
}
