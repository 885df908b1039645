/*
 * Plays one recorded video full screen through a MediaPlayer shared by every instance of this
 * activity, drawing onto a SurfaceView and reporting progress to a ControlBar. Setup waits for the
 * surface: surfaceCreated and onResume both call initVideoPlayer, which resets the player,
 * registers this activity for every player callback and prepares asynchronously. onPrepared then
 * starts playback and seeks to the position saved in onPause. TimerHandler polls the player once a
 * second to move the progress display and to detect the end of playback. For the share control
 * event, the activity first asks the background service for a public URL; when onMessage receives
 * it with code 200, it posts a link to Weibo or WeChat.
 */
package com.valvirex.android.activity.business.recording;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.base.widget.VolumeController;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.thirdparty.webchat.WeChatImageUtil;
import com.valvirex.android.thirdparty.webchat.WeChatManager;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.dialog.ShareSelectDialog.ShareType;
import com.valvirex.shared.Msg;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.util.image.BitmapUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is itself the listener for the player, the surface holder and the control bar, so
 * all of these callbacks share the fields below.
 */
public class RecordingPlayerActivity extends BaseMobileActivity implements OnBufferingUpdateListener, OnCompletionListener,
        OnErrorListener, OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
        OnVideoSizeChangedListener,
        SurfaceHolder.Callback, ControlEventListener {

    private static final String TAG = "RecordingPlayerActivity";

    /**
     * Intent extra keys. onCreate reads both without null checks, so the extras bundle and the
     * VodFile must be present.
     */
    public static final String PATH = "video_path";
    public static final String VOD_FILE = "key_vod_file";

    /**
     * Rotation animation for the loading spinner. It is loaded in onCreate and started or cleared
     * by setLoadingVisiable.
     */
    private static Animation operatingAnim;

    /**
     * Built in onCreate from a localized pattern with Locale.US. It formats share titles when the
     * file has no display name.
     */
    private static SimpleDateFormat formatMonth;

    // One player for the whole app, reused by each playback session.
    private static final MediaPlayer glbMediaPlayer = new MediaPlayer();

    /**
     * The data source passed to setDataSource on every initVideoPlayer call.
     */
    private String mVideoPath;
    private VodFile mVodFile;

    private ControlBar controlBar;

    /**
     * Points at glbMediaPlayer and is set to null in onDestroy, so the null checks elsewhere then
     * skip all player calls.
     */
    private MediaPlayer mMediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;

    /**
     * Gate for initVideoPlayer: setDisplay needs a live surface, so a call that comes before
     * surfaceCreated does nothing, and surfaceCreated does the setup instead.
     */
    private boolean surfaceViewCreated = false;

    private ImageView mLoadingView;

    private GestureDetector mGestureDetector;
    private VolumeController mVolumeManager;

    /**
     * timerHandler drives the one-second progress ticks; handler only schedules the runnable that
     * hides the control bar.
     */
    private TimerHandler timerHandler = new TimerHandler(this);
    private Handler handler = new Handler();

    /**
     * Playback position in milliseconds, saved in onPause and sought to in onPrepared. A value of
     * 0 skips the seek.
     */
    private int mLastPosition;
    /**
     * Starts as the file's public ID and is replaced by the publicUrl string returned by
     * BS_GEN_VOD_PUBLIC_URL before any share is sent.
     */
    private String mVideoPublicId;
    private ImageView mThumbnailView;
    /**
     * Set only when the thumbnail load succeeds. While it is null, shares go out without an image.
     */
    private Bitmap thumpnailBitmap = null;
    /**
     * Set only when buffering paused a video that was playing, so BUFFERING_END resumes playback
     * only in that case.
     */
    private boolean needResume;
    /**
     * Surface size recorded in surfaceCreated and used by resizeVideoView as the box the video is
     * fitted into.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Chosen by control event 6 and read in onMessage once the public URL arrives, because the
     * share itself waits for the service reply.
     */
    private boolean shareIsCircle = false;
    private ShareType shareType;

    /**
     * One-second progress tick. While the player plays, each tick re-arms itself, so ticking stops
     * on its own once playback halts and the end-of-play branch has settled.
     */
    static class TimerHandler extends SafeHandler<RecordingPlayerActivity> {

        public static final int MSG_UPDATE = 0;

        /**
         * start runs stop and then the delayed send as one locked pair, so after start returns,
         * exactly one MSG_UPDATE is pending.
         */
        private Object lock = new Object();

        public TimerHandler(RecordingPlayerActivity owner) {
            super(owner);
        }

        public void start() {
            synchronized (lock) {
                stop();
                sendEmptyMessageDelayed(MSG_UPDATE, 1000);
            }
        }

        public void stop() {
            removeMessages(MSG_UPDATE);
        }

        /**
         * The owning activity is passed in by SafeHandler, and every access goes through it.
         */
        @Override
        public void handleMessage(RecordingPlayerActivity owner, android.os.Message msg) {
            if (msg.what == MSG_UPDATE) {
                // Re-arming first keeps the one-second cadence. The bar uses the file's stated
                // duration, not the player's own duration.
                if (owner.isPlaying()) {
                    start();
                    int position = owner.mMediaPlayer.getCurrentPosition();
                    owner.controlBar.updateProgressDisplay(position, (int) owner.mVodFile.getDuration());
                    if (owner.mThumbnailView.getVisibility() == View.VISIBLE) {
                        owner.mThumbnailView.setVisibility(View.GONE);
                    }
                } else {
                    // Playback is no longer running but the bar is not yet at the end. Example
                    // with duration 60000 and the bar at 20000: this tick jumps the bar to 60000,
                    // stops the player and re-arms, so the next tick takes the else branch.
                    if (owner.controlBar.getCurrentProgress() != (int) owner.mVodFile.getDuration()) {
                        owner.controlBar.updateProgressDisplay((int) owner.mVodFile.getDuration(), (int) owner.mVodFile.getDuration());
                        if(owner.mMediaPlayer != null){
                            owner.mMediaPlayer.stop();
                        }

                        start();
                    } else {
                        // The bar already sits at the full duration, so the view returns to its
                        // start state (thumbnail, pause icon, progress 0, bar shown). Nothing
                        // re-arms the tick, so ticking ends here.
                        owner.mThumbnailView.setVisibility(View.VISIBLE);
                        owner.controlBar.pauseStatus();
                        owner.controlBar.updateProgressDisplay(0, (int) owner.mVodFile.getDuration());
                        if (!owner.controlBar.getVisible()) {
                            owner.controlBar.setVisible(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * Hides the control bar. startPlay and onUserInteraction repost it 5000 ms ahead, so the bar
     * hides after 5 seconds without input.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            controlBar.setVisible(false);
        }
    };

    /**
     * Both checks must pass. Otherwise the share methods show a centered toast and send nothing.
     */
    private static boolean isWeiboAppInstalled(IWeiboShareAPI weiboAPI) {
        return weiboAPI.isWeiboAppInstalled() && weiboAPI.isWeiboAppSupportAPI();
    }

    private static boolean isWXAppInstalled(IWXAPI wxapi) {
        return wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        operatingAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is shown, even
        // while paused, unlike setScreenOnWhilePlaying.
        Window window = getWindow();
        // 设置当前窗体为全屏显示
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If a hardware key is used to control volume of the application
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_recording_player);

        formatMonth = new SimpleDateFormat(getString(R.string.vod_file_date_format), Locale.US);

        // getExtras or the VodFile being null makes the following lines throw, so callers must
        // supply both PATH and VOD_FILE.
        mVideoPath = getIntent().getExtras().getString(PATH);
        mVodFile = getIntent().getExtras().getParcelable(VOD_FILE);
        mVideoPublicId = mVodFile.getPublicID();
        surfaceView = (SurfaceView) findViewById(R.id.videoSurfaceView);
        mThumbnailView = (ImageView) findViewById(R.id.thumbnailView);
        // The control bar title falls back to the start-time text when the display name is null or
        // empty.
        String name = TextUtils.isEmpty(mVodFile.getDisplayName()) ? mVodFile.getStartTimeText() : mVodFile.getDisplayName();
        controlBar = new ControlBar(findViewById(R.id.videoPlayerBar), this, name);

        mLoadingView = (ImageView) findViewById(R.id.img_loading);

        // Reuses the static player. Its listeners and display are bound later in initVideoPlayer,
        // not here.
        mMediaPlayer = glbMediaPlayer;

        holder = surfaceView.getHolder();
        // Registering the callback makes surfaceCreated run, and that triggers the first
        // initVideoPlayer.
        holder.addCallback(this);

        // A new activity always starts from 0, whatever position the shared player still holds.
        mLastPosition = 0;
        if (mVodFile.getHttpThumbnail() != null) {
            // The listener decides who sets the image. Returning false on failure leaves the
            // failure to the loader's default handling, while returning true on success tells
            // Glide this listener has already set the image.
            ImageLoader.getInstance().load(mVodFile.getHttpThumbnail(), mThumbnailView, new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    thumpnailBitmap = resource;
                    // A null resource closes the player screen.
                    if (null == thumpnailBitmap) {
                        finish();
                        return false;
                    }
                    mThumbnailView.setImageBitmap(resource);
                    mThumbnailView.setVisibility(View.VISIBLE);
                    return true;
                }
            });

        } else {
            // Without a thumbnail URL, nothing covers the surface before the first frame.
            mThumbnailView.setVisibility(View.GONE);
        }

        // Fed from onTouchEvent. It handles vertical drags for volume and single taps that toggle
        // the control bar.
        mGestureDetector = new GestureDetector(this, new SurfaceGestureListener());

        mVolumeManager = new VolumeController(this, findViewById(R.id.operation_volume_brightness),
                AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector consumes stop here. An ACTION_UP it does not consume ends the
        // gesture, and ACTION_MASK strips the pointer-index bits before the comparison.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Lets the volume overlay hide after its own delay once the finger lifts.
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }

        return false;
    }

    private void endGesture() {
        mVolumeManager.scheduleHide();
    }

    private class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * e1 gives a view-relative Y and e2 a raw screen Y. Their difference is divided by half
         * the surface's shorter side, so an upward drag gives a positive fraction. Example: short
         * side 1080 gives 540; a drag from 800 to 530 gives 270 / 540 = 0.5.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float mOldY = e1.getY();
            int y = (int) e2.getRawY();
            int halfWindowHeight = (int) (Math.min(surfaceView.getWidth(), surfaceView.getHeight()) * 0.5);

            mVolumeManager.adjustVolumeByScroll((mOldY - y) / halfWindowHeight);

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Toggles the bar without rescheduling the auto-hide. onUserInteraction already
            // reposts it for each touch.
            controlBar.setVisible(!controlBar.getVisible());
            return true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        L.i("surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {// 进行创建
        // The size is recorded before initVideoPlayer so that resizeVideoView, which runs from
        // onPrepared, has a baseline.
        screenWidth = surfaceView.getWidth();
        screenHeight = surfaceView.getHeight();
        surfaceViewCreated = true;
        initVideoPlayer();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        L.i("surfaceDestroyed called");
        // Cleared so that a later onResume does not bind the player to a surface that is gone.
        surfaceViewCreated = false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        L.i("onVideoSizeChanged called");
        resizeVideoView();
    }

    /**
     * Fits the video inside the surface while keeping its aspect ratio. On a 1920x1080 surface, a
     * 640x480 video (1.33 < 1.78) becomes 1440x1080, and a 2.35:1 video becomes 1920x817.
     */
    private void resizeVideoView() {
        if (mMediaPlayer == null) return;
        float videoWidth = mMediaPlayer.getVideoWidth();
        float videoHeight = mMediaPlayer.getVideoHeight();
        float videoProportion = videoWidth / videoHeight;
        float screenProportion = (float) screenWidth / screenHeight;

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // A wider video fills the width and gets bars above and below; otherwise it fills the
        // height and gets bars at the sides.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * screenHeight);
            lp.height = screenHeight;
        }
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        L.i("onSeekComplete called");
        // Ends the spinner shown by control event 4 and resumes playback at the new position.
        setLoadingVisiable(false);
        startPlay();
    }

    /**
     * If start throws, the method returns before the bar, the timer or the auto-hide are touched.
     * With a null player it still switches the UI to the playing state.
     */
    private void startPlay() {
        if (mMediaPlayer != null) {
            try {
                L.e("recording player before start");
                mMediaPlayer.start();
                L.e("recording player after start");
            }catch (RuntimeException re){
                L.e("MediaPlayer Start:" + re.getMessage());
                return;
            }

        }
        // Switches the bar to the playing state, starts the progress ticks and pushes the
        // auto-hide back to 5 seconds.
        controlBar.playingStatus();
        timerHandler.start();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Pauses only a playing player, but always sets the pause status and stops the ticks, so
     * TimerHandler cannot reach its end-of-play branch while paused.
     */
    private void pausePlay() {
        if (isPlaying() && mMediaPlayer != null) mMediaPlayer.pause();
        controlBar.pauseStatus();
        timerHandler.stop();
    }

    /**
     * Playback starts from 0 first. When a saved position exists, the seek that follows fires
     * onSeekComplete, which calls startPlay again.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setLoadingVisiable(false);
        resizeVideoView();
        startPlay();
        if (mLastPosition > 0) {
            mediaPlayer.seekTo(mLastPosition);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only pauses and records the position. onResume later resets and re-prepares the shared
     * player, and playback continues from the saved position.
     */
    @Override
    protected void onPause() {
        releaseMediaPlayer();
        timerHandler.stop();
        super.onPause();
    }

    private void releaseMediaPlayer() {
        // Reads the position before pausing. The log shows it in whole seconds.
        mLastPosition = mMediaPlayer.getCurrentPosition();
        L.i("----" + mLastPosition / 1000);
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    /**
     * On first launch the surface does not exist yet, so this call returns at once and
     * surfaceCreated does the setup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initVideoPlayer();
    }

    private void initVideoPlayer() {
        // reset returns the player to idle from any state, which setDataSource requires. The order
        // is then data source, display, listeners, and finally prepareAsync, whose completion
        // arrives in onPrepared.
        if (!surfaceViewCreated) return;
        try {
            // 重置
            mMediaPlayer.reset();
            // 设置路径
            mMediaPlayer.setDataSource(mVideoPath);
            // 显示
            mMediaPlayer.setDisplay(holder);
            // 设置监听

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            // Takes effect through the SurfaceHolder passed to setDisplay above.
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // 开始播放
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure here is only logged. The player stays unprepared until another
            // initVideoPlayer, for example control event 7.
            L.e("exception while initVideoPlayer, " + e.getMessage(), e);
        }
    }

    /**
     * The player is static and outlives this activity, so it is stopped and every listener and the
     * display are detached. Callbacks then no longer reach this finished instance.
     */
    @Override
    protected void onDestroy() {
        timerHandler.stop();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.setDisplay(null);
            // From here on, isPlaying returns false and the null-guarded paths skip the player.
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Buffering pauses a playing video and shows the spinner, and the end of buffering resumes
     * only what buffering paused. Returning true marks every info event as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        L.e("onInfo:" + what + "--" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlaying()) {
                    pausePlay();
                    needResume = true;
                }
                setLoadingVisiable(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume) {
                    needResume = false;
                    startPlay();
                }
                setLoadingVisiable(false);
                break;
        }
        return true;
    }

    /**
     * When the service reports no network, the user is alerted and false is returned, which makes
     * MediaPlayer go on to call onCompletion. A RemoteException falls through to the diagnostic
     * path below.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (!getAIDLService().isNetworkAvailable()) {
                AlertUtil.alertNoNetwork();
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("Play error, ");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                sb.append("what: Media server died.");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                sb.append("what: Unspecified media player error.");
                break;
            default:
                sb.append("what: UNKNOWN");
                break;
        }
        sb.append(", ");

        // Only MEDIA_ERROR_IO alerts the user; the other codes are only logged.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                sb.append("extra: File or network related operation errors.");
                AlertUtil.alertPlayVodError();
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                sb.append("extra: Bitstream is not conforming to the related coding standard or file spec.");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                sb.append("extra: Some operation takes too long to complete, usually more than 3-5 seconds. ");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                sb.append("extra: Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                break;
            default:
                sb.append("extra: UNKNOWN");
                break;
        }
        L.e("onError called, what is:" + what + ", extra is:" + extra + " msg:" + sb.toString());
        mp.reset();
        // The player has been reset, and returning true keeps MediaPlayer from also calling onCompletion.
        return true;
    }

    /**
     * stop leaves the player stopped, so the next timer tick sees that it is not playing and runs
     * the end-of-play branch.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        L.i("onComletion called");
        stopPlay();
    }

    /**
     * Frees the surface's drawing cache before stopping the player. Both calls tolerate a missing
     * player.
     */
    private void stopPlay() {
        surfaceView.destroyDrawingCache();
        if (mMediaPlayer != null) mMediaPlayer.stop();
    }

    /**
     * Codes from the control bar: 0 play; 1 and 3 pause; 2 stop and close; 4 seek to position,
     * with the spinner shown until onSeekComplete; 5 refresh the time text; 6 share; 7 rebuild the
     * player. Any other code is ignored.
     */
    @Override
    public void onControlEvent(int event, int position) {
        L.i(String.valueOf(event));
        switch (event) {
            case 0:
                startPlay();
                break;
            case 1:
                pausePlay();
                break;
            case 2:
                stopPlay();
                finish();
                break;
            case 3:
                pausePlay();
                break;
            case 4:
                setLoadingVisiable(true);
                mMediaPlayer.seekTo(position);
                break;
            case 5:
                controlBar.updateTimerDisplay(mMediaPlayer.getCurrentPosition());
                break;
            case 6:
                pausePlay();
                // Here position carries a ShareType ordinal. For example, the ordinal of
                // WEIXIN_CIRCLE sets shareIsCircle to true, and values()[position] picks the enum
                // constant.
                shareIsCircle = position == ShareType.WEIXIN_CIRCLE.ordinal();
                shareType = ShareType.values()[position];
                popupDialog(R.string.loading);

                try {
                    // The reply arrives in onMessage, which hides the loading dialog. Here the
                    // dialog is hidden only when the service call itself fails.
                    getAIDLService().genVodPublicUrl(mVodFile.getFileId(), mVodFile.getFavoriteId(),
                            mVodFile.getOperator());
                } catch (RemoteException e) {
                    L.e(TAG, e);
                    hideDialog();
                }

                break;
            case 7:
                initVideoPlayer();
                break;
        }
    }

    /**
     * The Boolean is unboxed, so a null argument would throw.
     */
    private void setLoadingVisiable(Boolean visiable) {
        mLoadingView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        if (visiable) {
            mLoadingView.startAnimation(operatingAnim);
        } else {
            mLoadingView.clearAnimation();
        }
    }

    /**
     * Buffering progress is only logged.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        L.e("onInfo:onBufferingUpdate  " + percent);
    }

    /**
     * Any key or touch pushes the control bar's auto-hide back to 5 seconds.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Both volume keys are consumed and routed to the VolumeController for STREAM_MUSIC; other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVolumeManager.decreaseVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mVolumeManager.increaseVolume();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the static formatter built in onCreate, so it needs onCreate to have run.
     */
    private String formatMonth(long milliseconds) {
        return formatMonth.format(new Date(milliseconds));
    }

    /**
     * Builds a fresh API object on each call. The message carries the share text, the thumbnail
     * when one is loaded, and a webpage object. The transaction is the current time in
     * milliseconds.
     */
    private void sendToWeibo() {
        IWeiboShareAPI weiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboAPI.registerApp();

        if (!isWeiboAppInstalled(weiboAPI)) {

            Toast toast = Toast.makeText(this, getResources().getString(R.string.vod_share_no_weibo), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }

        WeiboMultiMessage msg = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.video_share_desp);
        msg.textObject = textObject;

        if (thumpnailBitmap != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(thumpnailBitmap);
            msg.imageObject = imageObject;
        }

        msg.mediaObject = getWebpageObj(getApplicationContext());

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = msg;
        weiboAPI.sendRequest(this, request);
    }

    /**
     * The thumbnail image is added only when thumpnailBitmap has been loaded.
     * The title falls back to the formatted start time when the display name is empty.
     */
    private WebpageObject getWebpageObj(Context context) {
        // identify gets a new GUID for each share. The thumbnail is scaled to 260x146 and then
        // cropped to a square before it is attached.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = TextUtils.isEmpty(mVodFile.getDisplayName()) ? formatMonth(mVodFile.getStartTime()) : mVodFile
                .getDisplayName();
        mediaObject.description = getString(R.string.video_share_desp);
        if (thumpnailBitmap != null) {
            Bitmap bitmap = Bitmap.createScaledBitmap(thumpnailBitmap, 260, 146, true);
            bitmap = BitmapUtil.cropToSquare(bitmap);
            mediaObject.setThumbImage(bitmap);
        }
        // mVideoPublicId holds the value stored by onMessage at this point, because sending
        // happens only after that reply.
        mediaObject.actionUrl = UrlManager.getInstance().getEncodedVodPubUrl(mVideoPublicId);
        return mediaObject;
    }

    /**
     * isTimeline selects the timeline scene over a chat session. The message title falls back to
     * the formatted start time when the display name is empty.
     */
    private void shareToWeixin(boolean isTimeline, String pid) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        if (!isWXAppInstalled(api)) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.vod_share_no_weixin), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }

        // The registered result listener ignores the outcome.
        WeChatManager.getInstance().setResultListener(new WeChatManager.WeChatResultListener() {
            @Override
            public void onResult(boolean isSuccess) {

            }
        });

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = UrlManager.getInstance().getEncodedVodPubUrl(pid);

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = TextUtils.isEmpty(mVodFile.getDisplayName()) ? formatMonth(mVodFile.getStartTime()) : mVodFile.getDisplayName();
        msg.description = getString(R.string.video_share_desp);
        // The thumbnail is scaled to 260x146, cropped to a square, combined with the share icon
        // and encoded to bytes; the intermediate bitmaps are recycled after encoding.
        if (thumpnailBitmap != null) {
            Bitmap scaledThumbnail = Bitmap.createScaledBitmap(thumpnailBitmap, 260, 146, true);
            Bitmap croppedThumbnail = BitmapUtil.cropToSquare(scaledThumbnail);
            Bitmap share_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_share_thumb);
            msg.thumbData = WeChatImageUtil.bmpToByteArray(CommonUtils.toConformBitmap(croppedThumbnail, share_icon, true), true);
            scaledThumbnail.recycle();
            croppedThumbnail.recycle();
            share_icon.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "vedio_" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Only the public-URL reply is handled. The loading dialog closes on any result, and a code
     * other than 200 leaves the player paused with nothing shared.
     */
    @Override
    protected void onMessage(android.os.Message msg) {
        if (msg.what == Msg.Business.BS_GEN_VOD_PUBLIC_URL) {
            hideDialog();
            if (msg.arg1 == 200) {
                mVideoPublicId = msg.getData().getString("publicUrl");

                // SINA_WEIBO goes to Weibo; every other share type goes to WeChat, with
                // shareIsCircle choosing the timeline.
                if (shareType == ShareType.SINA_WEIBO) {
                    sendToWeibo();
                } else {
                    shareToWeixin(shareIsCircle, mVideoPublicId);
                }
            }
        }
    }

}
