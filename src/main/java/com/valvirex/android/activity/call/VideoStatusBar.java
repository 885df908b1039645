/*
 * Status bar that fades in with a message when video quality is degraded and fades out when it
 * returns to normal. setStatus maps a status number from VideoStatus to a string and then calls
 * setVisible. setVisible tracks the shown flag and runs a 150 ms fade-in or a 300 ms fade-out, and
 * the fade-out's end listener sets the bar to GONE only if it was not shown again in the meantime.
 * The last status passed in is kept for getCurrentVideoStatus.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;

public class VideoStatusBar extends RelativeLayout {

    private TextView statusText;
    private AlphaAnimation fadeInAnimation = null;
    private AlphaAnimation fadeOutAnimation = null;
    private boolean shown = false;

    private int currentStatus;

    public VideoStatusBar(Context context) {
        super(context);
        initView();
    }

    public VideoStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void createAnimations() {
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(150);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(300);
        fadeOutAnimation.setFillEnabled(true);
        // Fill-after holds the bar fully transparent once the fade-out ends, until the listener
        // clears the animation.
        fadeOutAnimation.setFillAfter(true);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // If setVisible(true) arrived during the fade-out, shown is true here and the bar
                // is left visible.
                if (!VideoStatusBar.this.isBarShown()) {
                    VideoStatusBar.this.clearAnimation();
                    VideoStatusBar.this.setVisibility(View.GONE);
                }
            }
        });

    }

    public void initView() {
        View.inflate(getContext(), R.layout.conversation_videostatus_bar, this);
        statusText = (TextView) this.findViewById(R.id.video_status_text);
        createAnimations();
    }

    public boolean isBarShown() {
        return shown;
    }

    public void setVisible(boolean visible) {

        // A repeat of the current value starts no animation.
        if (shown == visible) {
            return;
        }

        shown = visible;

        if (shown) {
            setVisibility(View.VISIBLE);
        } else {
            // The bar stays visible while the fade-out runs. The end listener sets it to GONE
            // once the animation is cleared.
            setVisibility(View.VISIBLE);
        }
        // Both branches leave the bar VISIBLE; only the fade-out listener completes the hide.
        this.startAnimation(visible ? fadeInAnimation : fadeOutAnimation);

    }

    public void setStatus(int status) {
        // Raw ints are compared with the enum numbers; for example, 4 and 5 both show the
        // network-error text.
        if (status == VideoStatus.VIDEO_STATUS_NORMAL.getStatus()) {
            if (isBarShown()) {
                setVisible(false);
            }
        } else {
            if (status == VideoStatus.VIDEO_STATUS_LOW_AS_LOCAL_BW.getStatus()) {
                statusText.setText(R.string.video_status_as_low_local_bw);
            } else if (status == VideoStatus.VIDEO_STATUS_LOW_AS_LOCAL_HARDWARE.getStatus()) {
                statusText.setText(R.string.video_status_as_low_local_hardware);
            } else if (status == VideoStatus.VIDEO_STATUS_LOW_AS_REMOTE.getStatus()) {
                statusText.setText(R.string.video_status_as_low_local_remote);
            } else if (status == VideoStatus.VIDEO_STATUS_NETWORK_ERROR.getStatus()) {
                statusText.setText(R.string.video_status_network_error);
            } else if (status == VideoStatus.VIDEO_STATUS_LOCAL_WIFI_ISSUE.getStatus()) {
                statusText.setText(R.string.video_status_network_error);
            }
            // A non-normal number not in the enum, such as 9, keeps the previous text but still
            // shows the bar.
            if(!isBarShown()) {
                setVisible(true);
            }

        }
        // The status is stored for every input, including normal.
        currentStatus = status;
    }

    public int getCurrentVideoStatus() {
        return currentStatus;
    }

    public void setCurrentVideoStatus(int videoStatus) {
        // Changes only the stored value; the bar is not updated.
        currentStatus = videoStatus;
    }

    /**
     * setStatus compares incoming ints with these numbers, so changing a number changes which
     * input selects each text.
     */
    public enum VideoStatus {
        VIDEO_STATUS_NORMAL(0),
        VIDEO_STATUS_LOW_AS_LOCAL_BW(1),
        VIDEO_STATUS_LOW_AS_LOCAL_HARDWARE(2),
        VIDEO_STATUS_LOW_AS_REMOTE(3),
        VIDEO_STATUS_NETWORK_ERROR(4),
        VIDEO_STATUS_LOCAL_WIFI_ISSUE(5);

        private int status;

        VideoStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }


}
