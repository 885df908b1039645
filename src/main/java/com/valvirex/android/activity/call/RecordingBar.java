/*
 * Recording indicator bar with a blinking icon and a text line. When setRecordingState gets the
 * acting state, it resets the elapsed time and starts two self-reposting runnables: a one-second
 * timer that shows the running duration and a half-second blink. The idle state cancels both,
 * hides the bar and may show a toast explaining why recording stopped. setRecordingIndicator is a
 * separate mode that shows who is recording and blinks the icon without the timer.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.log.L;
import android.util.AttributeSet;
import android.utils.CommonUtils2;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.call.RecordingState;

public class RecordingBar extends RelativeLayout {

    /**
     * The displayed time grows by exactly this amount per tick, so it counts ticks rather than
     * measuring wall time.
     */
    private static final int TIMER_INTERVAL_MS = 1000;
    private static final int BLINK_INTERVAL_MS = 500;

    private TextView timerText;
    private ImageView recordingIcon;
    private RecordingState recordingState;

    
    public RecordingBar(Context context) {
        super(context);
        initView();
    }

    public RecordingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        View.inflate(getContext(), R.layout.conversation_recording_bar, this);
        timerText = (TextView) this.findViewById(R.id.video_recording_timer);
        recordingIcon = (ImageView) this.findViewById(R.id.video_recording_icon);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Running total shared with timerTask; it is reset only when recording enters the acting
     * state.
     */
    long elapsedMillis = 0l;
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Example: after three ticks elapsedMillis is 3000, and the text is the recording
            // label, a space and CommonUtils2's formatting of 3000 ms.
            elapsedMillis += TIMER_INTERVAL_MS;
            timerText.setText(getResources().getString(R.string.recording_text) + " "
                    + CommonUtils2.formatDuration(elapsedMillis));
            // Reposting itself keeps the timer going until removeCallbacks on the same view
            // cancels it.
            timerText.postDelayed(timerTask, TIMER_INTERVAL_MS);
        }
    };

    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            // Toggling between VISIBLE and INVISIBLE keeps the icon's layout space while it
            // blinks.
            recordingIcon.setVisibility(recordingIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
        }
    };

    private void startTimers() {
        setVisible(true);
        // Removing pending posts first ensures only one chain of each runnable runs, even if
        // startTimers is called while already running.
        timerText.removeCallbacks(timerTask);
        recordingIcon.removeCallbacks(blinkTask);
        timerText.postDelayed(timerTask, TIMER_INTERVAL_MS);
        recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
    }

    public void setRecordingIndicator(boolean recording, String displayName) {
        if (recording) {
            setVisible(true);
            // Only the blink starts here; the timer is not posted, so the text stays the
            // who-is-recording message.
            timerText.setText(getContext().getString(R.string.who_is_recording, displayName));
            recordingIcon.removeCallbacks(blinkTask);
            recordingIcon.postDelayed(blinkTask, BLINK_INTERVAL_MS);
        } else {
            recordingIcon.removeCallbacks(blinkTask);
            setVisible(false);
        }


    }

    private void stopTimers() {
        timerText.removeCallbacks(timerTask);
        recordingIcon.removeCallbacks(blinkTask);
        setVisible(false);
    }

    private void showStopReason(String reason) {
        int reasonResId = -1;
        // A null reason or "RECORD_REASON_OK" shows nothing. Every other reason is matched
        // case-insensitively, and one not listed falls back to the service-unavailable text, so
        // any non-OK reason produces a toast.
        if (reason != null && !reason.equals("RECORD_REASON_OK")){
            if (reason.equalsIgnoreCase("RECORD_REASON_LOCAL_SPACE_FULL")) {
                reasonResId = R.string.recording_text_stopped_nemo_no_space;

            } else if (reason.equalsIgnoreCase("RECORD_REASON_REMOTE_NO_NEMO")) {
                reasonResId = R.string.recording_text_stopped_no_nemo_exist;
            } else if (reason.equalsIgnoreCase("RECORD_REASON_EXPIRE")) {
                reasonResId = R.string.recording_text_stopped_expired;
            } else if (reason.equalsIgnoreCase("RECORD_REASON_ACCOUNT_NO_SPACE")) {
                reasonResId = R.string.recording_text_stopped_account_no_space;
            } else if (reason.equalsIgnoreCase("RECORD_REASON_SERVICE_UNAVAILABLE")) {
                reasonResId = R.string.recording_service_unavailable;
            } else if (reason.equalsIgnoreCase("RECORD_RECORDING")) {
                reasonResId = R.string.someone_is_recording;
            } else if (reason.equalsIgnoreCase("RECORD_SERVER_FULL")
                    || reason.equalsIgnoreCase("RECORD_EXPIRE")) {
                reasonResId = R.string.recording_storage_not_enough;
            } else if (reason.equalsIgnoreCase("RECORD_EXCEED_CONCURRENCY_LIMIT")) {
                reasonResId = R.string.record_exceed_concurrency_limit;
            }else if (reason.equalsIgnoreCase("RECORD_REASON_CONCURRENCY_LIMIT")) {
                reasonResId = R.string.record_reason_concurrency_limit;
            } else {
                reasonResId = R.string.recording_service_unavailable;
            }
            if(reasonResId > -1) {
                AlertUtil.toastText(reasonResId);
            }
        }

    }
    
    public void setRecordingState(RecordingState state, String reason) {
        L.i("setRecordingState-reason " + reason);

        this.recordingState = state;

        // Only these two states change the bar; any other value is stored and otherwise ignored.
        switch (state) {
            case RECORDING_STATE_IDLE:
                stopTimers();
                showStopReason(reason);
                break;
            case RECORDING_STATE_ACTING:
                // The preparing text stays until the first timer tick replaces it one second
                // later.
                timerText.setText(R.string.recording_text_preparing);
                setVisible(true);
                // Zeroing before startTimers makes the first tick show 1000 ms.
                elapsedMillis = 0;
                startTimers();
                break;
        }
        
    }

    
    public RecordingState getRecordingState(){
        return recordingState;
    }
}
