/*
 * Drives a video player's overlay, turning taps on play, stop and share and touches on the seek
 * bar into integer events for a ControlEventListener. The owner pushes state back through
 * playingStatus, pauseStatus and updateProgressDisplay. A local flag records whether playback is
 * running and picks the play-button icon. setVisible fades the top and bottom bars in or out; a
 * fade-out closes any share popup first and ends by hiding the whole root view. Share choices are
 * reported as EVENT_SHARE with a ShareType ordinal as the parameter.
 */
package com.valvirex.android.activity.business.recording;

import android.utils.CommonUtils2;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.SelectSharePopupWindow;
import com.valvirex.android.view.dialog.ShareSelectDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.concurrent.atomic.AtomicBoolean;

public class ControlBar {
  /**
   * Length in milliseconds of both the fade-in and the fade-out.
   */
  public static final int ANIMATION_DURATION_HIDE = 300;
  /**
   * Null whenever no share popup is open; closeShareDialog resets it.
   */
  private SelectSharePopupWindow mShareWindow;
  private final ControlEventListener eventListener;
  private TextView mTimerPositionDisplay;
  private TextView mTimerDurationDisplay;
  private ImageButton mVideoPlayerPlayBtn;
  private SeekBar mSeekBar;
  private View mTopBar;
  private View mBottomBar;
  private TextView mVideoName;
  private AlphaAnimation mAlphShowaAnimation = null;
  private AlphaAnimation mAlphHideAnimation = null;

  // 当前播放状态
  private AtomicBoolean playingStatus = new AtomicBoolean(false);

  /**
   * Last duration applied as the seek bar's max; it starts at 0, so the first positive duration
   * always gets applied.
   */
  private int progressMax;

  /**
   * The whole overlay root; the fade-out's end listener sets it to GONE.
   */
  private final View controlBarView;

  public ControlBar(View viewById, ControlEventListener eventListener, String name) {
    this.controlBarView = viewById;
    this.eventListener = eventListener;
    mVideoPlayerPlayBtn = (ImageButton) viewById.findViewById(R.id.videoPlayerPlayBtn);
    mTimerPositionDisplay = (TextView) viewById.findViewById(R.id.play_time_position);
    mTimerDurationDisplay = (TextView) viewById.findViewById(R.id.play_time_duration);
    mVideoName = (TextView) viewById.findViewById(R.id.video_play_video_name);
    mSeekBar = (SeekBar) viewById.findViewById(R.id.videoPlayerProgressBar);
    mTopBar = viewById.findViewById(R.id.top_area);
    mBottomBar = viewById.findViewById(R.id.bottom_area);
    // 分享按钮 隐藏
    ImageButton mVideoPlayerShareBtn = (ImageButton) viewById.findViewById(R.id.videoPlayerShareBtn);
    mVideoPlayerShareBtn.setVisibility(View.GONE);
    // The listener stays wired even though the button is hidden, so making the button visible is
    // enough to enable the share popup.
    mVideoPlayerShareBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View view) {
        VdsAgent.onClick(this, view);
        onShareButtonClicked(view);
      }
    });
    mVideoName.setText(name);
    mVideoPlayerPlayBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // A tap while playing pauses; otherwise it starts playback and switches the icon right
        // away, without waiting for the owner to confirm.
        if (playingStatus.get()) {
          updatePlayingStatus(false);
          ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_PAUSE, 0);
        } else {
          int progress = mSeekBar.getProgress();
          // Progress 0 means nothing has played yet, so it reloads: at 0 the event is
          // EVENT_RELOAD, and at 1500 it is EVENT_PLAY.
          if(progress == 0) {
            ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_RELOAD, 0);
          } else {
            ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_PLAY, 0);
          }
          updatePlayingStatus(true);
        }
      }
    });
    View videoPlayerStopBtn = viewById.findViewById(R.id.videoPlayerStopBtn);
    videoPlayerStopBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Stop leaves the playing flag and icon unchanged; they change only when the owner calls
        // pauseStatus.
        ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_STOP, 0);
      }
    });

    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Position for the current touch, taken when the touch starts and updated while dragging.
      // A touch that never moves reports the position at touch start.
      int progressChanged = 0;

      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The third argument is true only for user-driven changes, so positions pushed by
        // updateProgressDisplay never emit drag events.
        if (b) {
          progressChanged = i;
          ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_PROGRESS_DRAGING, i);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        progressChanged = seekBar.getProgress();
        ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_PROGRESS_START, 0);
      }

      @Override
      @Instrumented
      public void onStopTrackingTouch(SeekBar seekBar) {
        VdsAgent.onStopTrackingTouch(this, seekBar);
        // Sends the final position, so a drag released at 42000 produces EVENT_PROGRESS_STOP with
        // 42000.
        ControlBar.this.eventListener.onControlEvent(ControlEventListener.EVENT_PROGRESS_STOP, progressChanged);
      }
    });
    initAnimations();
  }

  /**
   * Closes the popup before dispatching; a click on any other id just closes it and sends no
   * event.
   */
  private View.OnClickListener itemsOnClick = new View.OnClickListener() {

    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      // 隐藏弹出窗口
      closeShareDialog();
      //触发分享的子项
      if (v.getId() == R.id.button_select_friend) {
        // The parameter is the enum ordinal, so the listener maps it back through ShareType's
        // declaration order.
        eventListener.onControlEvent(ControlEventListener.EVENT_SHARE, ShareSelectDialog.ShareType.WEIXIN_FRIEND.ordinal());
      } else if (v.getId() == R.id.button_select_circle) {
        eventListener.onControlEvent(ControlEventListener.EVENT_SHARE, ShareSelectDialog.ShareType.WEIXIN_CIRCLE.ordinal());
      } else if (v.getId() == R.id.button_select_weibo) {
        eventListener.onControlEvent(ControlEventListener.EVENT_SHARE, ShareSelectDialog.ShareType.SINA_WEIBO.ordinal());
      }
    }
  };

  private void onShareButtonClicked(View view) {
    mShareWindow = new SelectSharePopupWindow(view.getContext(), itemsOnClick);
    //显示窗口
    int butXOffset = -view.getWidth()*2;
    int butYOffset = (int) (view.getHeight()*6.25);
    mShareWindow.showAsDropDown(view, butXOffset, -butYOffset); //设置layout在PopupWindow中显示的位置
    if (VdsAgent.isRightClass("com/valvirex/android/view/dialog/SelectSharePopupWindow", "showAsDropDown",
        "(Landroid/view/View;II)V", "android/widget/PopupWindow")) {
      VdsAgent.showAsDropDown((PopupWindow) mShareWindow, view, butXOffset, -butYOffset);
    }
  }

  private void initAnimations() {
    mAlphShowaAnimation = new AlphaAnimation(0f, 1.0f);
    mAlphShowaAnimation.setDuration(ANIMATION_DURATION_HIDE);
    // Keeps the end alpha after the fade, so the bars stay fully shown or fully transparent.
    mAlphShowaAnimation.setFillAfter(true);

    mAlphHideAnimation = new AlphaAnimation(1.0f, 0f);
    mAlphHideAnimation.setDuration(ANIMATION_DURATION_HIDE);
    mAlphHideAnimation.setFillAfter(true);
    // Only the fade-out has a listener; the fade-in needs none because the view is made visible
    // before it starts.
    mAlphHideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        controlBarView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  private void updatePlayingStatus(boolean playing) {
    playingStatus.set(playing);
    if (playingStatus.get()) {
      mVideoPlayerPlayBtn.setBackgroundResource(R.drawable.nemo_theme_player_btn_pause);
    } else {
      mVideoPlayerPlayBtn.setBackgroundResource(R.drawable.nemo_theme_player_btn_play);
    }
  }

  public void playingStatus() {
    updatePlayingStatus(true);
  }

  public void pauseStatus() {
    updatePlayingStatus(false);
  }


  public void updateTimerDisplay(int position) {
    String time = CommonUtils2.formatDuration(position);
    mTimerPositionDisplay.setText(time);
  }

  public void updateProgressDisplay(int position, int duration) {
    // Zero or negative durations, and repeats of the current one, leave the max and duration label
    // untouched. For example, 0 followed by 90000 updates them once.
    if (duration > 0 && duration != progressMax) {
      progressMax = duration;
      mSeekBar.setMax(progressMax);
      mTimerDurationDisplay.setText(CommonUtils2.formatDuration(progressMax));
    }
    // The bar clamps the position to its range, while the timer text shows the raw position.
    mSeekBar.setProgress(position);
    updateTimerDisplay(position);
  }

  public int getCurrentProgress() {
    return mSeekBar.getProgress();
  }

  private void closeShareDialog(){
    // 关闭时忽略异常，并始终清空引用
    try {
      if (mShareWindow != null && mShareWindow.isShowing()) {
        mShareWindow.dismiss();
      }
    } catch (Exception e) {
      //ignore
    } finally {
      mShareWindow = null;
    }
  }

  public boolean getVisible() {
    // True only for VISIBLE; both INVISIBLE and GONE count as hidden.
    return controlBarView.getVisibility() == View.VISIBLE ? true : false;
  }

  public void setVisible(boolean visible) {
    // Showing sets the view VISIBLE before the fade-in so the animation is seen; hiding keeps it
    // visible until the fade-out ends.
    if (visible) {
      controlBarView.setVisibility(View.VISIBLE);
    } else {
      closeShareDialog();
    }
    mTopBar.startAnimation(visible ? mAlphShowaAnimation : mAlphHideAnimation);
    mBottomBar.startAnimation(visible ? mAlphShowaAnimation : mAlphHideAnimation);
  }
}
