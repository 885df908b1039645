/*
 * Shows the in-call control bar: buttons for mute, video, camera, speaker, sharing, whiteboard,
 * recording, snapshot, hold meeting and hang-up, plus a running call-duration label.
 * setLayoutStatus inflates one of three layouts into the view, and bindViews finds that layout's
 * views and wires each tap to an action code sent to the CallActionListener. The host reports
 * outcomes back through setters such as setMuteState, setRecordingState and setWhiteboardState,
 * which update icons, labels and enabled looks. Mute flags, share flags, the call number and the
 * elapsed time live in fields, so they outlive re-inflation and bindViews reapplies them. Set the
 * action listener, and setPublicNemo for the observer layout, before setLayoutStatus, because
 * bindViews passes the listener into the controllers it builds and reads publicNemo once.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.utils.CommonUtils2;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.widget.CallRosterView;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.activity.call.view.SliderRelativeLayout;
import com.valvirex.android.activity.call.widget.DirectionPad;
import com.valvirex.android.activity.call.widget.FeccZoomController;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.view.dialog.CustomAlertDialog;
import com.valvirex.shared.call.RecordingState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fields hold the state of the current call, while view references are replaced each time
 * setLayoutStatus inflates a new layout. A reference therefore stays null, or keeps a view from an
 * earlier layout, when the current layout branch does not bind it.
 */
public class Toolbar extends RelativeLayout {
    private static final String TAG = "Toolbar";
    /**
     * In milliseconds. It serves both as the delay between ticks of timeRunnable and as the amount
     * each tick adds to elapsedTime, so the label counts ticks rather than reading a clock.
     */
    private static final int TIME_UPDATE_INTERVAL = 1000;
    /**
     * fade in animation duration
     */
    public static final int FADE_IN_DURATION = 150;
    /**
     * fade out animation duration
     */
    public static final int FADE_OUT_DURATION = 300;
    /**
     * Milliseconds counted by timeRunnable. Only that runnable ever changes it and nothing here
     * resets it, so when setLayoutStatus rebuilds the views the new timer continues from the old
     * total.
     */
    private long elapsedTime = 0;
    /**
     * True from the moment a whiteboard is started from the whiteboard entry until it is stopped
     * through a confirm dialog or setWhiteboardState(false). While it is true, the share hint
     * button offers to exit the whiteboard instead of opening the share menu.
     */
    private boolean inWhiteboard = false;

    public Toolbar(Context context) {
        super(context);
        // The fade animations are built in both constructors, so setVisible works even before any
        // layout has been inflated.
        initAnimations();
        this.context = context;
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
        this.context = context;
    }

    /**
     * Called when the network-state icon is tapped, and only if a listener was registered through
     * setStatisticsInfoListener.
     */
    public interface StatisticsListener {
        void onStatisticsClick();
    }

    /**
     * Ticks once per interval: it adds 1000 to elapsedTime, formats the total into callTimeText,
     * and reposts itself on that same view. For example, after three ticks elapsedTime is 3000 and
     * formatDuration receives 3000.
     */
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            elapsedTime += TIME_UPDATE_INTERVAL;
            callTimeText.setText(CommonUtils2.formatDuration(elapsedTime));
            // Reposting on callTimeText means that only removeCallbacks on that same view instance
            // (stopTimer or an end-call tap) stops the loop. That is why setLayoutStatus stops the
            // timer before it drops the old views.
            callTimeText.postDelayed(timeRunnable, TIME_UPDATE_INTERVAL);
        }
    };

    private RelativeLayout micMuteLayout;

    private RelativeLayout handUpLayout;
    private ImageButton muteBtn;
    private ImageButton videoMuteBtn;
    private ImageButton switchCameraBtn;

    private ImageView switchToVerticalIcon;

    private ImageView stopWatchIcon;

    private RelativeLayout topContentLayout;

    private RelativeLayout otherLayout;

    private TextView callTimeText;

    private ImageButton switchSpeakerBtn;

    /**
     * These values outlive layout changes. bindViews pushes muteState and muteVideoState back into
     * the freshly inflated buttons, and the getters report them to the host.
     */
    private AtomicBoolean muteState = new AtomicBoolean(false);
    private AtomicBoolean muteVideoState = new AtomicBoolean(false);
    private AtomicBoolean buzzerState = new AtomicBoolean(false);

    /**
     * Only setRecordingState changes this flag. The record tap reads it to decide whether to
     * request start or stop, but does not flip it itself.
     */
    private boolean recording;

    /**
     * The logical visibility requested through setVisible. It differs from the view's actual
     * visibility while a fade-out is still running.
     */
    private boolean visible = false;

    private Button saveDumpBtn;
    private TextView callNumberText;

    /**
     * The "more" menu is closed by setting it INVISIBLE (hideDialog) and opens only from
     * INVISIBLE. The share menu below is closed by setting it GONE (removeDialog) and opens only
     * from GONE.
     */
    private LinearLayout moreDialog;

    private TextView shareHintText;

    private LinearLayout shareDialog;

    private TextView videoMuteText;

    private View shareLine, whiteboardLine, inviteCallLine, recordLine;
    private View audioOnlyMuteLine;

    private RelativeLayout switchCameraLayout;

    private RelativeLayout switchSpeakerLayout;

    private MediaPlayer cameraClickPlayer;

    private TextView audioOnlyText;

    private TextView shareImageText;

    private TextView whiteboardText;

    private TextView recordText;

    private TextView snapshotText;
    private TextView liveText;
    private TextView inviteCallText;

    private TextView holdMeetingText, holdMeetingNumText;

    private TextView keyboardText;

    private ImageView holdMeetingIcon;

    private RelativeLayout holdMeetingLayout;

    private ImageButton handUpBtn;

    private TextView handUpText;

    private Button enableVoiceBtn;
    /**
     * Receives every action code sent from this bar. Handlers call it without a null check, so it
     * must be set before any button can be tapped.
     */
    CallActionListener actionListener;

    /**
     * Toggled by the audio-only entry. setAudioOnlyState mirrors it in the UI and it is sent to
     * the listener in a Bundle.
     */
    private boolean audioOnly = false;

    /**
     * Starts true and is flipped on each accepted speaker tap. The new value is sent under
     * "key_call_speaker_mode_flag".
     */
    private boolean speakerOn = true;

    /**
     * True while a picture is being shared. Both the share image entry and
     * setShareContentImageStatus write it, and it decides how the share hint button reacts.
     */
    private boolean shareImage = false;

    /**
     * Written only by setShareScreenText and stopShareScreen. The screen-share entry only sends a
     * request, so this flag changes once the host reports back.
     */
    private boolean shareScreen = false;

    /**
     * Stored and returned through setHandsup and isHandsup. No UI in this class reads it.
     */
    private boolean handsup = false;

    private RelativeLayout topAreaLayout;

    private Button statsBtn;

    private Button rosterBtn;

    private RelativeLayout endCallLayout;

    private StatisticsListener statisticsListener;

    private CallStatisticsView statisticsView;
    private CallRosterView rosterView;

    private SliderRelativeLayout scrollTalkBar;

    /**
     * Null until the first setLayoutStatus call. It selects which branch of bindViews binds views
     * and listeners.
     */
    private CallActivity.LayoutStatus layoutStatus;

    private DirectionPad secondaryController;
    private FeccZoomController feccZoomController;
    private String callNumber;
    private Context context;
    private View marhineLayout;
    /**
     * Read only when the observer layout is bound, where it decides which of the two leave icons
     * is shown. Changing it later has no effect until the layout is bound again.
     */
    private boolean publicNemo;

    /**
     * 设置是否是公共设备
     */
    public void setPublicNemo(boolean publicNemo) {
        this.publicNemo = publicNemo;
    }

    /**
     * 控制界面显示/隐藏动画
     */
    private AlphaAnimation fadeInAnim = null, fadeOutAnim = null;

    public void setActionListener(CallActionListener listener) {
        actionListener = listener;
    }

    /**
     * Builds both animations once. Later calls to setVisible reuse the same instances.
     */
    private void initAnimations() {
        fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(FADE_IN_DURATION);
        fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(FADE_OUT_DURATION);
        // Fill-after keeps the bar at alpha 0 once the fade-out ends, so it does not flash back to
        // opaque before the end listener sets it to GONE.
        fadeOutAnim.setFillEnabled(true);
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // The flag is checked again at the end, so a bar that was made visible again while
                // fading out is not hidden.
                if (!visible) {
                    // invisible, hide layout
                    clearAnimation();
                    setVisibility(GONE);
                }
            }

        });
    }

    /**
     * Reached only through three long presses on the mute button, in the layouts that bind
     * muteBtn.
     */
    private void showDebugButtons() {
        statsBtn.setVisibility(View.VISIBLE);
        rosterBtn.setVisibility(View.VISIBLE);
        saveDumpBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the switch-camera button back on without changing its alpha, unlike
     * setSwitchCameraButtonEnable.
     */
    public void enableSwitchCamera() {
        switchCameraBtn.setEnabled(true);
    }

    public void showTopContentOnly() {
        topContentLayout.setVisibility(View.VISIBLE);
        otherLayout.setVisibility(View.GONE);
    }

    public void showTopContentWithOthers() {
        topContentLayout.setVisibility(View.VISIBLE);
        otherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 获取UI上的控件对象
     */
    private void bindViews() {
        topContentLayout = (RelativeLayout) findViewById(R.id.toolbar_top_content);
        otherLayout = (RelativeLayout) findViewById(R.id.toolbar_others);
        statsBtn = (Button) findViewById(R.id.stats_btn);
        rosterBtn = (Button) findViewById(R.id.roster_btn);
        saveDumpBtn = (Button) findViewById(R.id.save_dump);
        shareHintText = (TextView) findViewById(R.id.share_text);
        // Despite its variable name, this is the entry that toggles the "more" menu.
        TextView shareLayoutImg = (TextView) findViewById(R.id.more_img);
        moreDialog = (LinearLayout) findViewById(R.id.more_layout_dialog);
        shareDialog = (LinearLayout) findViewById(R.id.share_layout_dialog);
        // The null checks exist because not every inflated layout has a share hint button.
        if (shareHintText != null) {
            //共享按钮
            shareHintText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.i(TAG, "isInWitheBoard::" + inWhiteboard);
                    L.i(TAG, "mShareImage::" + shareImage);
                    // Choices are checked in a fixed order. An active whiteboard asks for
                    // confirmation to exit, then an image share is stopped directly, then a screen
                    // share is stopped, and only when none of these is active does the tap toggle
                    // the share menu.
                    if (inWhiteboard) {
                        //弹框提示退出白板
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getContext())
                                .builder()
                                .setTitle(getContext().getString(R.string.exit_white_board_title))
                                .setMsg(getContext().getString(R.string.exit_white_board_content))
                                .setPositiveButton(getContext().getString(R.string.sure),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // On confirmation the whiteboard is stopped, the
                                                // hint goes back to its idle icon and text, and the
                                                // share menu closes. Cancelling leaves everything as
                                                // it was.
                                                actionListener.onAction(CallActionListener.ACTION_STOP_WHITEBOARD, null);
                                                shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                                                shareHintText.setText(getResources().getString(R.string.call_share_text));
                                                removeDialog(shareDialog);
                                                inWhiteboard = false;
                                            }
                                        }).setNegativeButton(getContext().getString(R.string.cancel),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).setCancelable(false);
                        alertDialog.show();
                    } else if (shareImage) {
                        // Stopping an image share here sends the stop action and resets the hint,
                        // but leaves the shareImage flag as it is.
                        actionListener.onAction(CallActionListener.ACTION_STOP_SHARE_IMAGE, null);
                        shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                        shareHintText.setText(getResources().getString(R.string.call_share_text));
                    } else if (shareScreen) {
                        stopShareScreen();
                    } else {
                        // Opening the share menu also hides the more menu, so only one of the two
                        // menus is showing at a time.
                        if (shareDialog.getVisibility() == View.GONE) {
                            shareDialog.setVisibility(View.VISIBLE);
                            moreDialog.setVisibility(View.INVISIBLE);
                        } else {
                            removeDialog(shareDialog);
                        }
                    }
                }
            });
        }
        ImageView networkState = (ImageView) findViewById(R.id.network_state);
        if (networkState != null) {
            networkState.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a registered listener the tap does nothing.
                    if (statisticsListener != null) {
                        statisticsListener.onStatisticsClick();
                    }

                }
            });
        }

        //下方菜单
        if (shareLayoutImg != null) {
            shareLayoutImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more menu opens only from INVISIBLE and closes the share menu as it
                    // opens. In any other state the tap goes through hideDialog.
                    if (moreDialog.getVisibility() == INVISIBLE) {
                        moreDialog.setVisibility(View.VISIBLE);
                        shareDialog.setVisibility(View.GONE);
                    } else {
                        hideDialog(moreDialog);
                    }
                }
            });
        }

        // Expects setStatisticsView to have been called first. The view is shown here and hidden
        // again by its own close listener.
        statsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                statisticsView.setVisibility(VISIBLE);
                actionListener.onAction(CallActionListener.ACTION_SHOW_STATISTICS, null);
            }
        });
        //通话人员信息
        rosterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rosterView.setVisibility(VISIBLE);
                actionListener.onAction(CallActionListener.ACTION_SHOW_ROSTER, null);
            }
        });
        //保存log 按钮
        saveDumpBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction(CallActionListener.ACTION_RESUME_CALL, null);
            }
        });
        // Landscape layout, with the full set of controls. These views are bound only in this
        // branch, so setters that use them without a null check depend on this layout having been
        // bound at least once.
        if (layoutStatus == CallActivity.LayoutStatus.SVC_OR_HARD) {
            topAreaLayout = (RelativeLayout) findViewById(R.id.top_area);
            enableVoiceBtn = (Button) findViewById(R.id.enable_voice);
            switchCameraLayout = (RelativeLayout) findViewById(R.id.switch_camera_layout);
            switchSpeakerLayout = (RelativeLayout) findViewById(R.id.switch_speaker_layout);
            switchCameraBtn = (ImageButton) findViewById(R.id.switch_camera);

            audioOnlyText = (TextView) findViewById(R.id.toolbar_text_audio_noly_mute);
            shareImageText = (TextView) findViewById(R.id.toolbar_text_share);
            shareScreenText = (TextView) findViewById(R.id.toolbar_text_sharescreen);

            shareLine = findViewById(R.id.share_line);
            whiteboardLine = findViewById(R.id.whiteboard_line);
            inviteCallLine = findViewById(R.id.invite_call_line);
            recordLine = findViewById(R.id.record_line);
            audioOnlyMuteLine = findViewById(R.id.audio_noly_mute_line);

            // Binds the face-info entry and its divider, and shows both only when the
            // customization preference enables face detection.
            initFaceInfo();

            whiteboardText = (TextView) findViewById(R.id.toolbar_text_whiteboard);
            switchSpeakerBtn = (ImageButton) findViewById(R.id.switch_speaker);

            // Built with the current actionListener, so the listener has to be set before this
            // layout is bound.
            feccZoomController = new FeccZoomController(Toolbar.this, actionListener);

            recordText = (TextView) findViewById(R.id.toolbar_text_record);
            marhineLayout = findViewById(R.id.marhine_layout);
            //设置录制按钮的状态
            setRecordButtonEnable(false);
            /*
             * 共用的部分
             */
            micMuteLayout = (RelativeLayout) findViewById(R.id.mic_mute_view);
            muteBtn = (ImageButton) findViewById(R.id.mute_btn);
            videoMuteBtn = (ImageButton) findViewById(R.id.video_mute_btn);
            snapshotText = (TextView) findViewById(R.id.toolbar_text_snapshot);
            videoMuteText = (TextView) findViewById(R.id.video_mute_text);
            handUpLayout = (RelativeLayout) findViewById(R.id.handup_view);
            handUpBtn = (ImageButton) findViewById(R.id.handup_btn);
            handUpText = (TextView) findViewById(R.id.handup_text);
            endCallLayout = (RelativeLayout) findViewById(R.id.endcall_btn_layout);
            callTimeText = (TextView) findViewById(R.id.toolbar_call_time);
            callNumberText = (TextView) findViewById(R.id.toolbar_call_number);
            inviteCallText = (TextView) findViewById(R.id.toolbar_text_invite_call);
            holdMeetingLayout = (RelativeLayout) findViewById(R.id.hold_meeting);
            holdMeetingText = (TextView) findViewById(R.id.hold_meeting_text);
            // Sends the hold-meeting action. setHoldMeetingEnable can disable this layout so that
            // taps do nothing.
            holdMeetingLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_SHOW_HOLD_MEETING, null);
                }
            });
            holdMeetingNumText = (TextView) findViewById(R.id.hold_meeting_text_num);
            holdMeetingIcon = (ImageView) findViewById(R.id.hold_meeting_icon);

            // Opens the DTMF keypad through the listener and closes the more menu.
            keyboardText = (TextView) findViewById(R.id.keyboard);
            keyboardText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.i(TAG, "show keyboard true");
                    actionListener.onAction(CallActionListener.ACTION_SHOW_DTMF, null);
                    hideDialog(moreDialog);
                }
            });

            // The share-picture entry follows the customization on each bind, as the face info does.
            shareImageText.setVisibility(CustomizationPreference.getInstance().isImageShareShown() ? VISIBLE : GONE);
            // The divider copies the entry's visibility, so no divider remains next to a hidden
            // entry.
            shareLine.setVisibility(shareImageText.getVisibility());

            liveText = (TextView) findViewById(R.id.live_text);
            // Reapplies the number stored by setCallTitleNumber, because the freshly inflated
            // label is blank.
            callNumberText.setText(callNumber);
            feccZoomController.init();
            secondaryController = new DirectionPad(Toolbar.this, actionListener);

            // Starts the duration ticks on the newly bound label. setLayoutStatus has already
            // stopped the ticks on the old label.
            callTimeText.postDelayed(timeRunnable, TIME_UPDATE_INTERVAL);
            enableVoiceBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_ENABLE_VOICE, null);
                    // Once voice is enabled the top prompt area is hidden, and only
                    // setTopAreaVisible brings it back.
                    topAreaLayout.setVisibility(GONE);
                }
            });
            endCallLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button at once keeps a second tap from sending hang-up again.
                    // The timer is stopped so the label freezes at the final duration.
                    endCallLayout.setEnabled(false);
                    actionListener.onAction(CallActionListener.ACTION_HANG_UP, null);
                    callTimeText.removeCallbacks(timeRunnable);
                }
            });

            // Pushes the remembered mute state into the new button's icon before the click
            // listener is attached.
            setMuteState(muteState.get());
            muteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A normal tap resets the long-press count, so the debug buttons appear only
                    // after three long presses in a row. For example, long, long, tap, long leaves
                    // the count at 1.
                    longPressCount = 0;
                    actionListener.onAction(CallActionListener.ACTION_MUTE_AUDIO, null);
                }
            });
            handUpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_HANDUP, null);
                }
            });
            setMuteVideoState(muteVideoState.get());
            videoMuteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_MUTE_VIDEO, null);
                }
            });
            // This only stores the flag again. No view here reflects the buzzer state.
            setBuzzerState(buzzerState.get());
            inviteCallText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog(moreDialog);
                    actionListener.onAction(CallActionListener.ACTION_SHOW_ADD_MORE, null);
                }
            });

            // Label and colour change at once. The recording flag changes only when the host calls
            // setRecordingState. When a stop is requested the entry is disabled, and
            // setRecordingState re-enables it.
            recordText.setOnClickListener(new OnClickListener() {
                private void requestRecordStart() {
                    actionListener.onAction(CallActionListener.ACTION_START_RECORDING, null);
                }

                @Override
                public void onClick(View v) {
                    //UI立刻响应，后台再慢慢处理
                    hideDialog(moreDialog);
                    if (recording) {
                        recordText.setText(getResources().getString(R.string.button_text_record));
                        recordText.setTextColor(getResources().getColor(R.color.valvirex_white_90));
                        Bundle recordBundle = new Bundle();
                        // A stop started by the user carries "key_disableRecord" = true. The stop
                        // sent from setRecordingState carries no Bundle.
                        recordBundle.putBoolean("key_disableRecord", true);
                        requestRecordStop(recordBundle);
                    } else {
                        recordText.setText(getResources().getString(R.string.button_text_stop));
                        recordText.setTextColor(getResources().getColor(R.color.jalrovik_main_blue_service_deal));
                        requestRecordStart();
                    }
                    if (recording) {
                        recordText.setEnabled(false);
                    }
                }
            });

            // Closes the share menu, asks the host for a snapshot, and plays the shutter sound
            // unless notification volume is zero.
            snapshotText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(shareDialog);
                    actionListener.onAction(CallActionListener.ACTION_TAKE_SNAPSHOT, null);
                    playShutterSound();
                }
            });
            switchCameraBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchCameraBtn.isEnabled()) {
                        actionListener.onAction(CallActionListener.ACTION_SWITCH_CAMERA, null);
                    }
                }
            });
            // Each accepted tap flips audioOnly and disables the entry. It stays disabled until
            // the host calls setAudioOnlyButtonEnable(true), so a second tap cannot be sent before
            // the first is handled.
            audioOnlyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog(moreDialog);
                    if (audioOnlyText.isEnabled()) {
                        audioOnlyText.setEnabled(false);
                        audioOnly = !audioOnly;
                        if (audioOnly) {
                            switchCameraLayout.setVisibility(View.GONE);
                            switchCameraLayout.setVisibility(View.VISIBLE);
                        }
                        // Updates the UI before notifying the listener: the video-mute button is
                        // disabled, the label is switched, and the speaker and camera layouts swap
                        // visibility.
                        setAudioOnlyState(audioOnly);
                        Bundle cameraBundle = new Bundle();
                        cameraBundle.putBoolean("key_call_audio_only_flag", audioOnly);
                        actionListener.onAction(CallActionListener.ACTION_SET_AUDIO_ONLY_MODE, cameraBundle);
                    }
                }
            });

            //设置分享图片的状态
            setShareContentImageStatus(shareImage);
            shareImageText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(shareDialog);
                    // The flag is flipped first and then drives both the UI and the action. For
                    // example, false becomes true, the label switches to stop, and
                    // ACTION_START_SHARE_IMAGE goes out with "key_call_share_image_flag" = true.
                    shareImage = !shareImage;
                    setShareContentImageStatus(shareImage);
                    L.i(TAG, "mTextShare onClick() mShareImage:" + shareImage);
                    if (shareImage) {
                        L.i(TAG, "start share img");
                        Bundle shareBundle = new Bundle();
                        shareBundle.putBoolean("key_call_share_image_flag", shareImage);
                        actionListener.onAction(CallActionListener.ACTION_START_SHARE_IMAGE, shareBundle);
                    } else {
                        L.i(TAG, "stop share img");
                        actionListener.onAction(CallActionListener.ACTION_STOP_SHARE_IMAGE, null);
                    }
                }
            });

            shareScreenText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(shareDialog);
                    // Only requests a screen share. shareScreen and the hint change when the host
                    // calls setShareScreenText.
                    actionListener.onAction(CallActionListener.ACTION_REQUEST_SCREEN_SHARE, null);
                }
            });

            whiteboardText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(shareDialog);
                    // Starting needs no confirmation: the hint switches to its finish look, and
                    // both whiteboardOn and inWhiteboard are set before the start action goes out.
                    // Stopping asks first, through the same confirm dialog used by the share hint
                    // button.
                    if (!whiteboardOn) {
                        shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
                        shareHintText.setText(getResources().getString(R.string.call_share_finish_text));

                        whiteboardOn = !whiteboardOn;
                        inWhiteboard = true;
                        Bundle whiteboardBundle = new Bundle();
                        whiteboardBundle.putBoolean("key_call_whiteboard_flag", whiteboardOn);
                        actionListener.onAction(CallActionListener.ACTION_START_WHITEBOARD, whiteboardBundle);
                    } else {
                        CustomAlertDialog alertDialog = new CustomAlertDialog(getContext())
                                .builder()
                                .setTitle(getContext().getString(R.string.exit_white_board_title))
                                .setMsg(getContext().getString(R.string.exit_white_board_content))
                                .setPositiveButton(getContext().getString(R.string.sure),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // whiteboardOn is flipped only after the user
                                                // confirms, so cancelling leaves the whiteboard
                                                // running and the flag unchanged.
                                                whiteboardOn = !whiteboardOn;
                                                actionListener.onAction(CallActionListener.ACTION_STOP_WHITEBOARD, null);
                                                inWhiteboard = false;
                                                shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                                                shareHintText.setText(getResources().getString(R.string.call_share_text));
                                            }
                                        }).setNegativeButton(getContext().getString(R.string.cancel),
                                        new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }).setCancelable(false);
                        alertDialog.show();
                    }

                }
            });

            switchSpeakerBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is disabled until the host calls
                    // setSwitchSpeakerButtonEnable(true), so each change is sent once. The icon is
                    // updated at once from the flipped speakerOn value.
                    if (switchSpeakerBtn.isEnabled()) {
                        switchSpeakerBtn.setEnabled(false);
                        speakerOn = !speakerOn;
                        setToolbarSpeakerOnState(speakerOn);
                        Bundle speakerBundle = new Bundle();
                        speakerBundle.putBoolean("key_call_speaker_mode_flag", speakerOn);
                        actionListener.onAction(CallActionListener.ACTION_SET_SPEAKER_MODE, speakerBundle);
                    }
                }
            });

        } else if (layoutStatus == CallActivity.LayoutStatus.P2P_NO_HARD) {
            //单人 布局
            recordText = null;
            // The portrait single-party layout has no record entry, so recordText is cleared and
            // setRecordButtonEnable returns early. A fecc controller left over from an earlier
            // layout is released.
            if (feccZoomController != null) {
                feccZoomController.release();
            }
            switchCameraBtn = (ImageButton) findViewById(R.id.switch_camera);
            muteBtn = (ImageButton) findViewById(R.id.mute_btn);
            endCallLayout = (RelativeLayout) findViewById(R.id.endcall_btn_layout);
            callTimeText = (TextView) findViewById(R.id.toolbar_call_time);
            // The timer starts as soon as the label is bound and continues from the stored
            // elapsedTime.
            callTimeText.postDelayed(timeRunnable, TIME_UPDATE_INTERVAL);

            callNumberText = (TextView) findViewById(R.id.toolbar_call_number);
            videoMuteBtn = (ImageButton) findViewById(R.id.video_mute_btn);
            videoMuteText = (TextView) findViewById(R.id.video_mute_text);
            topAreaLayout = (RelativeLayout) findViewById(R.id.top_area);
            enableVoiceBtn = (Button) findViewById(R.id.enable_voice);
            // Reapplies the stored call number to the new label.
            callNumberText.setText(callNumber);
            initFaceInfo();
            enableVoiceBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_ENABLE_VOICE, null);
                    topAreaLayout.setVisibility(GONE);

                }
            });
            endCallLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    endCallLayout.setEnabled(false);
                    actionListener.onAction(CallActionListener.ACTION_HANG_UP, null);
                    callTimeText.removeCallbacks(timeRunnable);
                }
            });
            // The remembered mute states are pushed into the new buttons before their click
            // listeners are attached.
            setMuteState(muteState.get());
            muteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    longPressCount = 0;
                    actionListener.onAction(CallActionListener.ACTION_MUTE_AUDIO, null);
                }
            });
            setMuteVideoState(muteVideoState.get());
            videoMuteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_MUTE_VIDEO, null);
                }
            });

            switchCameraBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switchCameraBtn.isEnabled()) {
                        actionListener.onAction(CallActionListener.ACTION_SWITCH_CAMERA, null);
                    }
                }
            });
        } else if (layoutStatus == CallActivity.LayoutStatus.OBSERVER) {
            // Clearing muteBtn means the long-press debug trigger at the end of bindViews is not
            // attached in the observer layout.
            muteBtn = null;
            topAreaLayout = (RelativeLayout) findViewById(R.id.top_area);
            enableVoiceBtn = (Button) findViewById(R.id.enable_voice);
            feccZoomController = new FeccZoomController(Toolbar.this, actionListener);
            inviteCallText = (TextView) findViewById(R.id.toolbar_text_invite_call);
            recordText = (TextView) findViewById(R.id.toolbar_text_record);
            //设置录制按钮的状态
            setRecordButtonEnable(false);

            snapshotText = (TextView) findViewById(R.id.toolbar_text_snapshot);
            switchToVerticalIcon = (ImageView) findViewById(R.id.switch_to_vertical);
            stopWatchIcon = (ImageView) findViewById(R.id.stop_to_watch);
            scrollTalkBar = (SliderRelativeLayout) findViewById(R.id.scroll_talk_bar);
            // Exactly one of the two leave icons is shown: the vertical-switch icon when
            // publicNemo is false, the stop-watch icon when it is true. Both send hang-up.
            switchToVerticalIcon.setVisibility(publicNemo ? View.GONE : View.VISIBLE);
            stopWatchIcon.setVisibility(!publicNemo ? View.GONE : View.VISIBLE);
            endCallLayout = (RelativeLayout) findViewById(R.id.endcall_btn_layout);
            // callTimeText is bound a few lines further down. The listener reads it only when
            // tapped, after bindViews has finished.
            endCallLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    endCallLayout.setEnabled(false);
                    actionListener.onAction(CallActionListener.ACTION_HANG_UP, null);
                    callTimeText.removeCallbacks(timeRunnable);
                }
            });

            enableVoiceBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_ENABLE_VOICE, null);
                    topAreaLayout.setVisibility(GONE);
                }
            });

            callTimeText = (TextView) findViewById(R.id.toolbar_call_time);
            callTimeText.postDelayed(timeRunnable, TIME_UPDATE_INTERVAL);

            // The controller is created with the listener above and must be initialised before its
            // buttons are used.
            feccZoomController.init();
            // Same start and stop flow as in the landscape layout: the label changes at once, and
            // a stop request disables the entry until setRecordingState re-enables it.
            if (recordText != null) {
                recordText.setOnClickListener(new OnClickListener() {
                    private void requestRecordStart() {
                        actionListener.onAction(CallActionListener.ACTION_START_RECORDING, null);
                    }

                    @Override
                    public void onClick(View v) {
                        //UI立刻响应，后台再慢慢处理
                        hideDialog(moreDialog);
                        if (recording) {
                            recordText.setText(getResources().getString(R.string.button_text_record));
                            recordText.setTextColor(getResources().getColor(R.color.valvirex_white_90));
                            Bundle recordBundle = new Bundle();
                            recordBundle.putBoolean("key_disableRecord", true);
                            requestRecordStop(recordBundle);
                        } else {
                            recordText.setText(getResources().getString(R.string.button_text_stop));
                            recordText.setTextColor(getResources().getColor(R.color.jalrovik_main_blue_service_deal));
                            requestRecordStart();
                        }
                        if (recording) {
                            recordText.setEnabled(false);
                        }
                    }

                });
            }
            // Unlike the landscape version, this tap closes no menu. It only requests the snapshot
            // and plays the shutter sound.
            if (snapshotText != null) {
                snapshotText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onAction(CallActionListener.ACTION_TAKE_SNAPSHOT, null);
                        playShutterSound();
                    }
                });
            }
            switchToVerticalIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_HANG_UP, null);
                }
            });
            stopWatchIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onAction(CallActionListener.ACTION_HANG_UP, null);
                }
            });
            // Fires when the slider reports a trigger, and asks the host to switch this observer
            // into audio and video.
            scrollTalkBar.setOnTriggerListener(new SliderRelativeLayout.OnTriggerListener() {
                @Override
                public void onTrigger(SliderRelativeLayout v) {
                    actionListener.onAction(CallActionListener.ACTION_SWITCH_TO_AUDIO_VIDEO, null);
                }
            });
        }
        // Only layouts that bind muteBtn get the debug trigger. This is the landscape and portrait
        // layouts, since the observer branch clears it.
        if (muteBtn != null) {
            // three long presses on the mute button reveal the debug buttons
            muteBtn.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The count is shared with the mute tap handler. For example, three long
                    // presses in a row bring it to 3, which shows the debug buttons and resets it
                    // to 0.
                    longPressCount++;
                    if (longPressCount >= 3) {
                        showDebugButtons();
                        longPressCount = 0;
                    }
                    // Returning true consumes the long press, so no ordinary click, and no mute,
                    // follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 点击分享按钮关闭分享为主显
     */
    public void stopShareScreen() {
        shareScreen = false;
        actionListener.onAction(CallActionListener.ACTION_STOP_SCREEN_SHARE, null);
        // If a whiteboard is still active, the hint keeps its finish look so that the next tap
        // offers to exit the whiteboard.
        if (!inWhiteboard) {
            shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
            shareHintText.setText(getResources().getString(R.string.call_share_text));
        }
    }

    /**
     * 点击分享按钮关闭分享图片
     */
    public void stopShareImage() {
        // Clears the image-share flag, sends the cancel-share action, and always resets the hint
        // to its idle look.
        shareImage = false;
        actionListener.onAction(CallActionListener.ACTION_CANCEL_SHARE, null);
        shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
        shareHintText.setText(getResources().getString(R.string.call_share_text));
    }

    /**
     * 设置分享按钮状态
     */
    public void setShareScreenText(boolean start) {
        // The host calls this to report the screen-share state. The hint shows the finish look
        // while sharing and the idle look otherwise.
        shareScreen = start;
        if (start) {
            shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareHintText.setText(getResources().getString(R.string.call_share_finish_text));
        } else {
            shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
            shareHintText.setText(getResources().getString(R.string.call_share_text));
        }
    }

    public void setHoldMeetingNum(int num, boolean isView) {
        L.i(TAG, "holdMeetingText_num is null:" + (holdMeetingNumText == null) + ",num:" + num + ",isView:" + isView);
        if (holdMeetingNumText != null) {
            // When isView is false the count label is cleared rather than hidden, whatever num is.
            holdMeetingNumText.setText(isView ? String.valueOf(num) : "");
        }
    }

    /**
     * While a screen share is active the hint gets the finish icon and text. Otherwise only its
     * text changes to the stop-image string, and the icon stays as it was.
     */
    public void updateShareStatus() {
        if (shareScreen) {
            shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareHintText.setText(getResources().getString(R.string.call_share_finish_text));
        } else {
            shareHintText.setText(R.string.button_stop_share_content_image);
        }
    }

    public boolean isShareScreen() {
        return shareScreen;
    }

    /**
     * 设置共享按钮状态
     */
    public void setShareHint(boolean status) {
        // Does nothing when the layout has no share hint button.
        if (shareHintText == null) {
            return;
        }
        // Only a false status changes the hint, giving it the finish look. A true status leaves it
        // as it is.
        if (!status) {
            shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.finish_share), null, null);
            shareHintText.setText(getResources().getString(R.string.call_share_finish_text));
        }
    }

    /**
     * Closes with INVISIBLE, which keeps the menu's space in the layout. The more-menu toggle
     * checks for exactly this state.
     */
    public void hideDialog(LinearLayout dialog) {
        if (dialog != null && dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes with GONE. The share hint button opens the share menu only from GONE, so these two
     * menus must each keep their own close style.
     */
    private void removeDialog(LinearLayout dialog) {
        if (dialog != null && dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.GONE);
        }
    }

    /**
     * Every stop request goes through here. A stop from the user carries a Bundle, while the one
     * sent from setRecordingState passes null.
     */
    private void requestRecordStop(Bundle recordBundle) {
        actionListener.onAction(CallActionListener.ACTION_STOP_RECORDING, recordBundle);
    }

    /**
     * 设置录制、邀请呼叫、白板、分享图片、举办会议按钮是否显示
     */
    public void setFeatureButtonsVisible(boolean showRecord, boolean showInvite, boolean showWhiteBoard, boolean showShareImage, boolean showHoldMeeting) {
        // Each entry is shown or hidden together with its divider. The checks are on the entries
        // only, which works because the dividers are bound in the landscape branch alongside them.
        if (recordText != null) {
            recordText.setVisibility(showRecord ? View.VISIBLE : View.GONE);
            recordLine.setVisibility(showRecord ? View.VISIBLE : View.GONE);
        }
        if (inviteCallText != null) {
            inviteCallText.setVisibility(showInvite ? View.VISIBLE : View.GONE);
            inviteCallLine.setVisibility(showInvite ? View.VISIBLE : View.GONE);
        }
        if (whiteboardText != null) {
            whiteboardText.setVisibility(showWhiteBoard ? View.VISIBLE : View.GONE);
            whiteboardLine.setVisibility(showWhiteBoard ? View.VISIBLE : View.GONE);
        }
        if (shareImageText != null) {
            shareImageText.setVisibility(showShareImage ? View.VISIBLE : View.GONE);
            shareLine.setVisibility(showShareImage ? View.VISIBLE : View.GONE);
        }
        if (holdMeetingLayout != null) {
            holdMeetingLayout.setVisibility(showHoldMeeting ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置布局样式：单人模式、SVC模式、观察者模式
     */
    public void setLayoutStatus(CallActivity.LayoutStatus newLayoutStatus) {
        // Asking for the current status again does nothing, so views, listeners and the timer are
        // not rebuilt on every call.
        if (layoutStatus == newLayoutStatus) return;
        // Each of the three known statuses picks a layout. Any other value, including null, is
        // stored without inflating, and the existing views stay in place.
        int layoutId = 0;
        boolean isHardCodeScreen = false;
        if (newLayoutStatus == CallActivity.LayoutStatus.P2P_NO_HARD) {
            layoutId = R.layout.conversation_toolbar_portrait;
            isHardCodeScreen = true;
        } else if (newLayoutStatus == CallActivity.LayoutStatus.SVC_OR_HARD) {
            layoutId = R.layout.conversation_toolbar_landscape;
            isHardCodeScreen = true;
        } else if (newLayoutStatus == CallActivity.LayoutStatus.OBSERVER) {
            layoutId = R.layout.conversation_toolbar_observer;
            isHardCodeScreen = true;
        }
        this.layoutStatus = newLayoutStatus;
        if (isHardCodeScreen) {
            L.i("NEMO_UI", "Toolbar layout select by status: " + newLayoutStatus);
            // The ticks run on the old callTimeText, which is about to be detached, so they must
            // be stopped first. bindViews starts them again on the new label.
            stopTimer();
            removeAllViews();
            // Inflates straight into this view. bindViews then finds every control among the new
            // children.
            View.inflate(getContext(), layoutId, this);
            bindViews();
            invalidate();
        }
    }

    /**
     * Returns early in layouts without the audio-only entry. A disabled entry is also made
     * non-clickable and dimmed.
     */
    public void setAudioOnlyButtonEnable(boolean enable) {
        if (audioOnlyText == null) {
            return;
        }
        if (audioOnlyText != null) {
            audioOnlyText.setEnabled(enable);
        }
        if (!enable) {
            audioOnlyText.setClickable(false);
            audioOnlyText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            audioOnlyText.setClickable(true);
            audioOnlyText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    public void setMuteViewButtonEnable(boolean enable) {
        if (videoMuteBtn != null) {
            // These are 0–255 image alphas: 250 is nearly opaque and 50 is faint. The button is
            // disabled too, so its clicks are ignored.
            videoMuteBtn.setAlpha(enable ? 250 : 50);
            videoMuteBtn.setEnabled(enable);
        }
    }

    /**
     * No null guard, so it expects the landscape layout to have been bound. Disabling makes the
     * entry non-clickable and dims its text.
     */
    public void setShareImageButtonEnable(boolean enable) {
        L.i(TAG, "setShareImageButtonEnable: status:" + enable);
        if (!enable) {
            shareImageText.setClickable(false);
            shareImageText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            shareImageText.setClickable(true);
            shareImageText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    /**
     * Same pattern as the share image entry, for the screen-share entry bound in the landscape
     * layout.
     */
    public void setShareScreenButtonEnable(boolean enable) {
        L.i(TAG, "setShareScreenButtonEnable: status:" + enable);
        if (!enable) {
            shareScreenText.setClickable(false);
            shareScreenText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            shareScreenText.setClickable(true);
            shareScreenText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }


    /**
     * Expects whiteboardText to be bound, which only the landscape layout does.
     */
    public void setWhiteboardButtonEnable(boolean enable) {
        if (!enable) {
            whiteboardText.setClickable(false);
            whiteboardText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            whiteboardText.setClickable(true);
            whiteboardText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    /**
     * Same 250 and 50 alphas as the video-mute button. Passing true here is how the host lets the
     * speaker tap handler accept the next tap.
     */
    public void setSwitchSpeakerButtonEnable(boolean enable) {
        if (switchSpeakerBtn != null) {
            if (enable) {
                switchSpeakerBtn.setAlpha(250);
            } else {
                switchSpeakerBtn.setAlpha(50);
            }
            switchSpeakerBtn.setEnabled(enable);
        }
    }

    /**
     * Returns early in the portrait layout, where recordText is null. Otherwise it sets
     * clickability and dims or brightens the text.
     */
    public void setRecordButtonEnable(boolean enable) {
        L.i(TAG, "disable record btn" + enable);
        if (recordText == null) {
            return;
        }
        if (!enable) {
            recordText.setClickable(false);
            recordText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            recordText.setClickable(true);
            recordText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    public void setCaptureButtonEnable(boolean enable) {
        if (snapshotText == null) {
            return;
        }
        if (!enable) {
            snapshotText.setClickable(false);
            snapshotText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            snapshotText.setClickable(true);
            snapshotText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    /**
     * No-op in layouts without the invite entry, which the portrait layout does not bind.
     */
    public void setAddotherButtonEnable(boolean enable) {
        if (inviteCallText != null) {
            if (!enable) {
                inviteCallText.setClickable(false);
                inviteCallText.setTextColor(getResources().getColor(R.color.white_30));
            } else {
                inviteCallText.setClickable(true);
                inviteCallText.setTextColor(getResources().getColor(R.color.white_90));
            }
        }
    }

    /**
     * Disabling also disables the whole hold-meeting layout, so its click listener stops firing,
     * and swaps the icon drawable. Enabling restores both.
     */
    public void setHoldMeetingEnable(boolean enable) {
        if (holdMeetingText != null) {
            if (!enable) {
                holdMeetingText.setEnabled(false);
                holdMeetingLayout.setEnabled(false);
                Drawable drawableTop = getResources().getDrawable(R.drawable.hold_meeting_enable);
                // setBackground does not need explicit bounds. They are set here to the drawable's
                // minimum size.
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                holdMeetingIcon.setBackground(drawableTop);
                holdMeetingText.setTextColor(getResources().getColor(R.color.white_30));
            } else {
                holdMeetingText.setEnabled(true);
                holdMeetingLayout.setEnabled(true);
                Drawable drawableTop = getResources().getDrawable(R.drawable.hold_meeting);
                drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
                holdMeetingIcon.setBackground(drawableTop);
                holdMeetingText.setTextColor(getResources().getColor(R.color.white_90));
            }
        }
    }

    public void setSwitchCameraButtonEnable(boolean enable) {
        if (switchCameraBtn != null) {
            if (enable) {
                switchCameraBtn.setAlpha(250);
            } else {
                switchCameraBtn.setAlpha(50);
            }
            switchCameraBtn.setEnabled(enable);
        }
    }

    public void setTopAreaVisible(boolean visible) {
        if (topAreaLayout != null) {
            // Uses INVISIBLE rather than GONE, so the space stays reserved and nearby views do not
            // shift.
            topAreaLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public boolean getVisible() {
        return visible;
    }

    public void setFECCButtonVisible(boolean visible) {
        // Each fecc call does nothing until a landscape or observer layout has created the
        // controller.
        if (feccZoomController != null)
            feccZoomController.setFeccButtonVisible(visible);
    }

    public void setZoomInOutVisible(boolean visible) {
        if (feccZoomController != null)
            feccZoomController.setZoomInOutVisible(visible);
    }

    public void setFeccZoomState(boolean isTu, boolean isZoomTele) {
        if (feccZoomController != null)
            feccZoomController.setZoomState(isTu, isZoomTele);
    }

    public void setStatisticsInfoListener(StatisticsListener listener) {
        this.statisticsListener = listener;
    }

    /**
     * true selects the call_hold_meeting string and false the call_hold_meeting_text string.
     * Nothing happens when the layout has no hold-meeting label.
     */
    public void setHoldMeetingText(boolean isSame) {

        if (holdMeetingText == null) {
            return;
        }
        if (isSame) {
            holdMeetingText.setText(context.getResources().getString(R.string.call_hold_meeting));
        } else {
            holdMeetingText.setText(context.getResources().getString(R.string.call_hold_meeting_text));
        }
    }

    public void setVisible(boolean visible) {
        // A repeated value returns early, so neither fade restarts.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (this.visible) {
            // The view must be made visible before the fade-in, because the end of an earlier
            // fade-out may have set it to GONE.
            setVisibility(VISIBLE);
        } else {
            // Both menus are closed while hiding, so they are not open when the bar comes back.
            hideDialog(moreDialog);
            removeDialog(shareDialog);
        }

        // The fade-out's end listener sets the bar to GONE, but only if it is still meant to be
        // hidden when the fade finishes.
        startAnimation(visible ? fadeInAnim : fadeOutAnim);
    }

    /**
     * 设置图标的状态 开始录制
     */
    public void setRecordingState(RecordingState recordingState) {
        // A null state is ignored. In the portrait layout, where recordText is null, the recording
        // flag is not updated either.
        if (recordingState == null) {
            return;
        }
        L.i("NEMO_UI", "Toolbar setRecordingState recordingState " + recordingState);
        if (recordText != null) {
            // Re-enables the entry that the record tap disabled when a stop was requested.
            recordText.setEnabled(true);
            switch (recordingState) {
                // A recording counts as running from the moment it starts, so the next tap asks to
                // stop it.
                case RECORDING_STATE_STARTING:
                case RECORDING_STATE_ACTING:
                    recording = true;
                    break;
                // Idle resets the label, sends a stop request with no Bundle, and clears the flag.
                case RECORDING_STATE_IDLE:
                    recordText.setText(getResources().getString(R.string.button_text_record));
                    requestRecordStop(null);
                    recording = false;
                    break;
                default:
                    break;
            }

        }

    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * With audio-only on, video mute is disabled, the speaker layout is shown and the camera
     * layout hidden. With it off the opposite applies, and both layouts keep their space because
     * INVISIBLE is used.
     */
    private void setAudioOnlyState(boolean isOn) {
        setMuteViewButtonEnable(!isOn);
        L.i(TAG, "setAudioOnlyState flag:" + isOn);
        if (isOn) {
            audioOnlyText.setTextColor(getResources().getColor(R.color.jalrovik_main_blue_service_deal));
            audioOnlyText.setText(R.string.button_audio_stop_only_mute);
        } else {
            audioOnlyText.setTextColor(getResources().getColor(R.color.valvirex_white_90));
            audioOnlyText.setText(R.string.button_audio_only_mute);
        }
        switchSpeakerLayout.setVisibility(isOn ? VISIBLE : INVISIBLE);
        switchCameraLayout.setVisibility(!isOn ? VISIBLE : INVISIBLE);
    }

    /**
     * Sets the icon and background from the speaker state. It uses the speaker button directly, so
     * it expects the landscape layout to be bound.
     */
    public void setToolbarSpeakerOnState(boolean isSpeakOn) {
        if (isSpeakOn) {
            setButtonIcon(switchSpeakerBtn, R.drawable.ic_svc_toolbar_switch_speaker, isSpeakOn);
            switchSpeakerBtn.setBackgroundResource(R.drawable.bg_toolbar_white);
        } else {
            setButtonIcon(switchSpeakerBtn, R.drawable.ic_svc_toolbar_switch_speaker_pressed, isSpeakOn);
            switchSpeakerBtn.setBackgroundResource(R.drawable.bg_toolbar_only_white_pressed);
        }
    }

    public boolean getMuteState() {
        return muteState.get();
    }

    /**
     * The flag is stored before the icon is set, so getMuteState matches the new state even when
     * no mute button is bound.
     */
    public void setMuteState(boolean mute) {
        this.muteState.set(mute);
        if (mute) {
            setButtonIcon(muteBtn, R.drawable.cancle_mute, false);
        } else {
            setButtonIcon(muteBtn, R.drawable.mute, true);
        }
    }

    /**
     * Expects videoMuteText to be bound. Both the landscape and portrait layouts bind it, the
     * observer layout does not.
     */
    public void setMuteVideoState(boolean mute) {
        this.muteVideoState.set(mute);
        if (mute) {
            setButtonIcon(videoMuteBtn, R.drawable.cancle_video, false);
            videoMuteText.setText(getContext().getResources().getString(R.string.button_text_video_unmute));
        } else {
            videoMuteText.setText(getContext().getResources().getString(R.string.button_text_video_mute));
            setButtonIcon(videoMuteBtn, R.drawable.video, true);
        }
    }

    public void setHandupViewVisibility(boolean visible) {
        if (handUpLayout != null)
            handUpLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMicMuteViewVisibility(boolean visible) {
        if (micMuteLayout != null)
            micMuteLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setButtonIcon(ImageButton button, int icon, boolean setRes) {
        // Passing a null button does nothing, so the mute setters can run in layouts where that
        // button is missing.
        if (button != null) {
            button.setImageResource(icon);
        }
    }

    public boolean getMuteVideoState() {
        return muteVideoState.get();
    }

    public boolean getBuzzerState() {
        return buzzerState.get();
    }

    public void setBuzzerState(boolean state) {
        this.buzzerState.set(state);
    }

    /**
     * The view starts hidden. Its close button hides it again, resets its contents and sends the
     * hide-statistics action.
     */
    public void setStatisticsView(final CallStatisticsView statisticsView) {
        this.statisticsView = statisticsView;
        this.statisticsView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbar.this.statisticsView.setVisibility(INVISIBLE);
                Toolbar.this.statisticsView.reset();
                actionListener.onAction(CallActionListener.ACTION_HIDE_STATISTICS, null);
            }
        });
        this.statisticsView.setVisibility(INVISIBLE);
    }

    public CallStatisticsView getStatisticsView() {
        return statisticsView;
    }

    /**
     * The view starts hidden. Its close button hides it and sends the hide-roster action.
     */
    public void setRosterView(final CallRosterView rosterView) {
        this.rosterView = rosterView;
        this.rosterView.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolbar.this.rosterView.setVisibility(INVISIBLE);
                actionListener.onAction(CallActionListener.ACTION_HIDE_ROSTER, null);
            }
        });
        this.rosterView.setVisibility(INVISIBLE);
    }

    public CallRosterView getRosterView() {
        return rosterView;
    }

    /**
     * Unlike setVisible(false), this also stops the duration ticks. Only a later bindViews starts
     * them again.
     */
    public void hide() {
        setVisible(false);
        stopTimer();
    }

    public void stopTimer() {
        // Does nothing before any layout has been bound. Removing callbacks that were never posted
        // is harmless.
        if (callTimeText != null) {
            callTimeText.removeCallbacks(timeRunnable);
        }
    }

    private void playShutterSound() {
        AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // At notification volume 0 no sound is played. Any other level plays the click.
        switch (audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)) {
            case 0:
                break;

            default:
                // The player is created once and reused for each snapshot. MediaPlayer.create
                // returns null when it fails, so the start call is guarded.
                if (cameraClickPlayer == null) {
                    Uri uri = Uri.parse("/system/media/audio/ui/camera_click.ogg");
                    cameraClickPlayer = MediaPlayer.create(this.getContext(), uri);
                }
                if (cameraClickPlayer != null) {
                    cameraClickPlayer.start();
                }
                break;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the view leaves the window. A later snapshot creates a new one.
        if (cameraClickPlayer != null) {
            cameraClickPlayer.release();
            cameraClickPlayer = null;
        }
    }

    public void setCallTitleNumber(String phoneNumber) {
        // Null or empty numbers are ignored, so an earlier number stays. The value is stored so
        // bindViews can fill the label of the next layout.
        if (!TextUtils.isEmpty(phoneNumber)) {
            callNumber = phoneNumber;
            if (callNumberText != null) {
                callNumberText.setText(callNumber);
            }
        }
    }

    /**
     * 设置截图按钮
     */
    public void setShareContentStatus(boolean start) {
        // While content is being shared the snapshot entry is made non-clickable and dimmed. When
        // sharing ends it is restored. There is no null guard, so snapshotText must be bound.
        if (start) {
            snapshotText.setClickable(false);
            snapshotText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            snapshotText.setClickable(true);
            snapshotText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    /**
     * Same effect on the snapshot entry as setShareContentStatus, driven by the image-share state.
     */
    public void setShareImageStatus(boolean status) {
        if (status) {
            snapshotText.setClickable(false);
            snapshotText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            snapshotText.setClickable(true);
            snapshotText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }


    /**
     * 设置截图按钮
     */
    public void setShareContentImageStatus(boolean start) {
        // Stores the flag and updates the share image label. While sharing, the snapshot entry is
        // dimmed and non-clickable.
        shareImage = start;
        if (shareImage) {
            shareImageText.setText(R.string.button_stop_share_content_image);
            snapshotText.setClickable(false);
            snapshotText.setTextColor(getResources().getColor(R.color.white_30));
        } else {
            shareImageText.setText(R.string.button_share_image);
            // The hint returns to its idle look only when no whiteboard is active, so an active
            // whiteboard keeps its finish hint.
            if (!whiteboardOn) {
                shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                shareHintText.setText(getResources().getString(R.string.call_share_text));
            }
            snapshotText.setClickable(true);
            snapshotText.setTextColor(getResources().getColor(R.color.white_90));
        }
    }

    public boolean isShareImage() {
        return shareImage;
    }

    /**
     * Flipped by the whiteboard entry and set by setWhiteboardState. It decides whether the next
     * whiteboard tap starts a whiteboard or asks before stopping it.
     */
    private boolean whiteboardOn = false;

    /**
     * 设置白板按钮状态
     */
    public void setWhiteboardState(boolean start) {
        // Only whiteboardText is checked, but snapshotText and shareHintText are used too. That
        // holds in the landscape layout, which binds all three.
        if (whiteboardText != null) {
            whiteboardOn = start;
            if (whiteboardOn) {
                whiteboardText.setText(R.string.button_text_whiteboard_stop);
                snapshotText.setClickable(false);
                snapshotText.setTextColor(getResources().getColor(R.color.white_30));
            } else {
                whiteboardText.setText(R.string.button_text_whiteboard_start);
                snapshotText.setClickable(true);
                snapshotText.setTextColor(getResources().getColor(R.color.white_90));
                // The hint is reset only when no image is being shared, which mirrors the check in
                // setShareContentImageStatus.
                if (!shareImage) {
                    shareHintText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.share), null, null);
                    shareHintText.setText(getResources().getString(R.string.call_share_text));
                }
                // Stopping from the host also clears inWhiteboard, so the share hint button opens
                // its menu again.
                inWhiteboard = false;
            }
        }
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    /**
     * 设置举手的状态
     */
    public void setHandupState(boolean showHandUp, boolean showHandDown, boolean showEndSpeech) {
        // The three flags are applied in order and the last true one wins. For example, showHandUp
        // and showEndSpeech both true leave the end-speech icon and text.
        if (handUpBtn != null) {
            if (showHandUp) {
                handUpBtn.setImageResource(R.drawable.ic_toolbar_hand_up);
                handUpText.setText(R.string.button_text_handup);
            }
            if (showHandDown) {
                handUpBtn.setImageResource(R.drawable.ic_toolbar_handdown);
                handUpText.setText(R.string.button_text_handdown);
            }
            if (showEndSpeech) {
                handUpBtn.setImageResource(R.drawable.ic_toolbar_end_speech);
                handUpText.setText(R.string.button_text_endspeech);
            }
        }
    }

    public void setMarhineButtonVisible(boolean visible) {
        // Uses INVISIBLE, so the space stays reserved. Nothing happens in layouts without this
        // view.
        if (marhineLayout != null)
            marhineLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setLiveText(String result) {
        // Nothing happens in layouts without the live label, which only the landscape branch
        // binds.
        if (liveText != null) {
            liveText.setText(result);
        }
    }

    public boolean isHandsup() {
        return handsup;
    }

    public void setHandsup(boolean handsup) {
        this.handsup = handsup;
    }


    /**
     * Called from both the landscape and portrait branches, each of which needs face_tv and
     * face_line. The entry and its divider share one visibility, read from the customization
     * preference on every bind.
     */
    private void initFaceInfo() {
        faceText = (TextView) findViewById(R.id.face_tv);
        faceLine = findViewById(R.id.face_line);
        CustomizationPreference customizationPreference = CustomizationPreference.getInstance();
        faceText.setVisibility(customizationPreference.isFaceDetectShown() ? VISIBLE : GONE);
        faceLine.setVisibility(customizationPreference.isFaceDetectShown() ? VISIBLE : GONE);
        faceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // faceInfoShown is flipped on each tap, and the label and action follow it: the
                // first tap sends show-face-info and the next sends hide-face-info. The more menu
                // is closed after each tap.
                if (faceInfoShown) {
                    faceInfoShown = false;
                    faceText.setText(R.string.button_open_face_info);
                    actionListener.onAction(CallActionListener.ACTION_HIDE_FACE_INFO, null);
                } else {
                    faceInfoShown = true;
                    faceText.setText(R.string.button_close_face_info);
                    actionListener.onAction(CallActionListener.ACTION_SHOW_FACE_INFO, null);
                }
                hideDialog(moreDialog);
            }
        });
    }

    TextView faceText;
    private View faceLine;
    //人脸信息是否已经显示
    boolean faceInfoShown;
    /**
     * Counts consecutive long presses on the mute button. A normal mute tap resets it to 0, and it
     * goes back to 0 again after the debug buttons appear.
     */
    private int longPressCount;
    /**
     * Bound only in the landscape layout. setShareScreenButtonEnable uses it without a null check.
     */
    private TextView shareScreenText;
}
