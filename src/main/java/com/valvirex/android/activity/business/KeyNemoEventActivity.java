/*
 * Plays a device's recorded key events as video and lets the user delete, favorite and share them.
 * onCreate reads the device id and starting file id from the intent, and onViewAndServiceReady
 * loads the event list from the bound service and selects the starting event. Playback runs
 * through playEvent, getVodUrl (service URI, then an HTTP fetch off the main thread), an
 * initPlayerHandler message, initPlayer, initPlayerCore and prepareAsync, then onPrepared and
 * startPlayer, while TimerHandler polls progress every 200 ms. The shared playerState field gates
 * which player calls are allowed. Service replies for deletion, favoriting and public URLs arrive
 * through onMessage and drive the list and the Weibo or WeChat share flow.
 */
package com.valvirex.android.activity.business;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.log.L;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.utils.CommonUtils2;
import android.utils.SafeHandler;
import android.utils.imagecache.ImageLoader;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.base.widget.VolumeController;
import com.valvirex.android.adapter.KeyEventAdapter;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.KeyNemoEvent;
import com.valvirex.android.rest.model.VodFile;
import com.valvirex.android.thirdparty.webchat.WeChatImageUtil;
import com.valvirex.android.thirdparty.webchat.WeChatManager;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.ShareSelectDialog;
import com.valvirex.json.JsonUtils;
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
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.util.image.BitmapUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 关键事件视频播放页面框架
 */
public class KeyNemoEventActivity extends BaseMobileActivity implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    /**
     * The activity's own view of the MediaPlayer lifecycle. startPlayer moves only Paused to
     * Started; a freshly prepared player stays Prepared until onVideoSizeChanged reports a
     * non-zero size and sets Started.
     */
    private enum PlayerState {
        Init, BeforePrepare, Prepared, Started, Paused, Stopped, Error
    }

    private SurfaceHolder holder;

    private static final String TAG = "KeyNemoEventActivity";
    public static final String NEMOEVENT_DEVICEID_KEY = "deviceId";
    public static final String NEMOEVENT_EVENT_KEY = "keynemoevent";

    /**
     * Intent extra keys read in onCreate. A missing device id or file id defaults to -1, which
     * makes onCreate call finish().
     */
    public static final String NEMOEVENT_FILE_ID = "nemo_event_file_id";
    public static final String NEMOEVENT_USER_ID = "nemo_event_user_id";
    /**
     * The value under this key is compared case-insensitively with the OFF type of
     * Config.EnableAutoRecordType to decide whether the list gets its auto-record header.
     */
    public static final String NEMOEVENT_USER_DEVICE_CONFIG_ENABLE_AUTO_RECORD = "nemo_event_user_device_config_enable_auto_record";
    private long m_deviceId;
    private long m_startFileId;
    private long m_userId;
    private String mEnableAutoRecordOfUserDeviceConfig;
    /**
     * The selected event. It is set by onViewAndServiceReady when the starting file id is found,
     * and by playEvent on every later selection; initPlayer and the share button do nothing while
     * it is null.
     */
    private KeyNemoEvent m_curKeyEvent;

    private SurfaceView surfaceView;
    private SeekBar mSeekBar, mSeekBarFs;

    private ImageButton playBtn, playBtnFs, saveOrShareBtn, saveOrShareBtnBtnFs;
    private ImageView imageView_mask;
    private KeyEventAdapter adapter;


    private TextView KeyEventNameLabel;
    private ImageView mLoadingView;
    private TextView mPlayNextText;
    private MediaPlayer mMediaPlayer;
    private VolumeController mVolumeManager;

    /**
     * Static fields are reassigned by every onCreate, so all instances share whichever animation
     * and formatters were loaded last.
     */
    private static Animation operatingAnim;
    private static SimpleDateFormat formatTime, formatMonth;

    PlayerState playerState = PlayerState.Init;


    // 视频时长和进度
    private int videoDuration;
    /**
     * Last position, in milliseconds, written to the seek bars. Zero means no tick has been shown
     * since initPlayer, so the stall and loading check in updateProgressDisplay is skipped.
     */
    private int m_lastPorgressBarPos = 0;

    /**
     * Data source handed to initPlayerCore. playEvent first stores the raw URI here; the
     * asynchronous HTTP response in getVodUrl later overwrites it with the JSON form of the reply.
     */
    private String vodUrlString;
    /**
     * Set to 16/9 in surfaceCreated. onVideoSizeChanged only triggers a resize and never changes
     * it, so every layout uses that ratio.
     */
    private float m_aspectRatio;
    /**
     * Latest buffering percentage (0 to 100) reported by onBufferingUpdate.
     */
    private int videoBufferedPercent;

    /**
     * Share state. The dialog callback stores the type and event, and later asynchronous replies
     * (favorite result, public URL, thumbnail load) read these fields rather than receiving them
     * as arguments.
     */
    private VodFile sharedVodFile;
    private ShareSelectDialog.ShareType shareType;
    private boolean isCircleShare;
    private KeyNemoEvent sharedEvent;

    private RelativeLayout simuTitleBarLinearLayout;   //module Title bar

    private View simuToolBar;

    //in full screen
    private ImageView normalScreenBtn;
    private ImageView enableAutoRecordHelp;
    private ImageView fullScreenBtn;
    private View keyEventControlBarFs;
    private ImageView keyEventActionBFFs;
    private View keyEventActionBarFs;
    private View upSep;
    private View downSep;
    private View keyEventControlBar;
    private View playerArea;
    private ImageView playerViewImg;
    private TextView progressInfoFS;
    private TextView eventDurationFS;


    /**
     * True between entering full screen and backFromFullScreen. It gates the auto-hide timer,
     * volume scrolling and tap-to-toggle of the full-screen bars.
     */
    boolean fullScreenMode;
    /**
     * normalArea* hold the portrait player-area size captured in surfaceCreated; area* hold the
     * current target size that resizeVideoView and setVideoView fit the video into.
     */
    private int normalAreaWidth;
    private int normalAreaHeight;
    private int areaWidth;
    private int areaHeight;

    /**
     * Sharing needs the Weibo app to be installed and to also support the SDK API; either check
     * failing blocks the share.
     */
    private static boolean isWeiboAppInstalled(IWeiboShareAPI mWeiboAPI) {
        return mWeiboAPI.isWeiboAppInstalled() && mWeiboAPI.isWeiboAppSupportAPI();
    }

    private static boolean isWXAppInstalled(IWXAPI mWeixinAPI) {
        return mWeixinAPI.isWXAppInstalled() && mWeixinAPI.isWXAppSupportAPI();
    }

    View.OnClickListener destroySelfBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };

    /**
     * Maps file id to adapter index, without the list-header offset. It is rebuilt whenever the
     * adapter's list changes and read by initPlayer, onCompletion and onSetFavoriteResult.
     */
    private HashMap<Long, Long> m_FidToPos = new HashMap<Long, Long>();
    private ListView listView;

    /**
     * Resetting the player leaves playerState at Init. When the user returns, the startPlayer call
     * in onResume therefore returns early and playback does not resume by itself.
     */
    View.OnClickListener enableAutoRecordHelpOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetPlayer();

            Intent intent = new Intent(KeyNemoEventActivity.this, WebPageActivity.class);
            intent.putExtra("webpageactivity.key.url", UrlManager.getInstance().getNemoConfigHelpUrl());
            intent.putExtra("webpageactivity.key.title", getString(R.string.keyevent_auto_record_help));
            startActivity(intent);
        }
    };

    View.OnClickListener backFromFullScreenBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Acts only while landscape is the requested orientation, which is what
            // gotoFullScreenBtnListener sets on entering full screen.
            if (getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                backFromFullScreen();
            }
        }
    };

    /**
     * Playback needs both the surface and the service. Whichever of surfaceCreated or
     * onViewAndServiceReady runs second sees the other one ready and calls playEvent.
     */
    private boolean surfaceViewCreated = false;


    private TimerHandler timerHandler = new TimerHandler(this);


    /**
     * A self-rearming tick. Each MSG_UPDATE reposts itself 200 ms later before doing work, so
     * ticks keep coming in every state until stop() is called; the display updates only while
     * Started.
     */
    static class TimerHandler extends SafeHandler<KeyNemoEventActivity> {
        public static final int MSG_UPDATE = 0;
        private Object lock = new Object();


        public TimerHandler(KeyNemoEventActivity ref) {
            super(ref);
        }

        /**
         * Removing any pending tick before posting keeps at most one MSG_UPDATE queued, so
         * repeated start() calls restart the 200 ms delay instead of stacking timers.
         */
        public void start() {
            synchronized (lock) {
                this.stop();
                this.sendEmptyMessageDelayed(MSG_UPDATE,200);
            }
        }

        public void stop() {
            this.removeMessages(MSG_UPDATE);
        }

        @Override
        public void handleMessage(KeyNemoEventActivity activity, Message msg) {
            if (msg.what == MSG_UPDATE) {
                // Rearming comes before the state check, so ticks continue through Prepared and
                // other states and pick up as soon as playback reaches Started.
                start();
                if (activity.playerState == PlayerState.Started) {
                    activity.updateProgressDisplay(
                            activity.mMediaPlayer.getCurrentPosition(), activity.videoDuration);
                }
            }

        }
    }

    /**
     * Shared by the normal and full-screen bars. Dragging stops the timer so ticks cannot move the
     * thumb; releasing seeks, and onSeekComplete restarts the timer.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            timerHandler.stop();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The target is kept so updateProgressDisplay can ignore ticks at or before it. For
            // example, after a release at 30000 ms, a tick still reporting 29800 is skipped, and
            // the first tick past 30000 clears the mark.
            endSeekProgress = seekBar.getProgress();
            mMediaPlayer.seekTo(endSeekProgress);
        }
    };

    //不为0表示拖动进度条结束，标注结束进度
    int endSeekProgress = 0;

    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Main-thread handler, created during construction, for delayed work: the 100 ms
     * initialization retry, the 5 s full-screen bar hide and the posted list selection.
     */
    private Handler handler = new Handler();

    /**
     * Retries every 100 ms while the player sits in Prepared. Once the state has moved on, it
     * initializes the player with the url captured in its field by initPlayer.
     */
    private class InitVideoRunnable implements Runnable {

        public String url = null;

        @Override
        public void run() {
            if (playerState == PlayerState.Prepared) {
                L.i("KeyNemoEventActivity post init in runnable");
                handler.postDelayed(runnableInitVideo, 100);
            } else {
                L.i("KeyNemoEventActivity init in runnable:");
                initPlayerCore(url);
            }
        }

    }

    private InitVideoRunnable runnableInitVideo = new InitVideoRunnable();

    View.OnClickListener playBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only Started, Paused, Stopped and Error react to a tap; in Init, BeforePrepare or
            // Prepared the button does nothing.
            if (playerState == PlayerState.Started) { // play to pause
                pausePlayer();
            } else if (playerState == PlayerState.Paused) { // pause to play
                startPlayer();
            } else if (playerState == PlayerState.Stopped
                    || playerState == PlayerState.Error) { // stop to play
                // Restarting from Stopped or Error goes back through playEvent, which fetches the
                // VOD URI again rather than reusing the old source.
                playEvent(m_curKeyEvent);
            }
        }
    };

    private Boolean showPlayNextText = false;

    /**
     * List positions include header rows, but adapter indexes do not. With the auto-record header
     * shown, a tap at position 1 is adapter index 0, and the header count is added back for
     * setSelection and setItemChecked.
     */
    AdapterView.OnItemClickListener viewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position < 0) {
                return;
            }
            if (listView.getHeaderViewsCount() > 0) {
                position -= listView.getHeaderViewsCount();
            }
            // 点击的是列表头
            if (position < 0) {
                return;
            }
            KeyNemoEvent event = adapter.getEvent(position);
            listView.setSelection(position + listView.getHeaderViewsCount());
            listView.setItemChecked(position + listView.getHeaderViewsCount(), true);
            adapter.setSelectedFileId(event.getFileId());
            adapter.notifyDataSetChanged();

            // A manual pick clears the flag that shows the "play next" hint, which onCompletion
            // sets only for automatic advance.
            showPlayNextText = false;
            playEvent(event);

        }

    };

    View.OnClickListener onclickMask = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            disappearMask();
        }

    };

    View.OnClickListener saveOrShareBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            {
                if (m_curKeyEvent != null) {
                    onSelectShare(m_curKeyEvent);
                }
            }
        }
    };

    /**
     * Filled by the Glide callback in shareVod and read by sendToWeibo, shareToWeixin and
     * getWebpageObj; it is always loaded before either share call.
     */
    private Bitmap thumpnailBitmap = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // 加载视频加载动画
        operatingAnim = AnimationUtils.loadAnimation(getBaseContext(),
                R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        fullScreenMode = false;

        formatMonth = new SimpleDateFormat(getString(R.string.vod_file_date_format), Locale.US);
        formatTime = new SimpleDateFormat(getString(R.string.vod_file_time_format), Locale.US);
        setContentView(R.layout.activity_key_nemoevent);


        // 使用我们自己的 Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        m_curKeyEvent = null;
        Intent start = getIntent();
        m_deviceId = start.getLongExtra(NEMOEVENT_DEVICEID_KEY, -1);
        m_startFileId = start.getLongExtra(NEMOEVENT_FILE_ID, -1);
        m_userId = start.getLongExtra(NEMOEVENT_USER_ID, -1);
        mEnableAutoRecordOfUserDeviceConfig = start.getStringExtra(NEMOEVENT_USER_DEVICE_CONFIG_ENABLE_AUTO_RECORD);
        // finish() only schedules closing, so the rest of onCreate still runs and the view fields
        // are set for any callbacks that arrive before the activity goes away.
        if (m_deviceId == -1) {
            finish();
        }
        if (m_startFileId == -1) {
            finish();
        }

        // The adapter starts empty and is filled once the service is ready in
        // onViewAndServiceReady.
        List<KeyNemoEvent> events = new ArrayList<KeyNemoEvent>();
        adapter = new KeyEventAdapter(this, events);

        simuTitleBarLinearLayout = (RelativeLayout) findViewById(R.id.KeyEventSimuTitleBarLinearLayout);
        simuToolBar = findViewById(R.id.KeyEventSimuTitleBar);
        simuToolBar.setOnClickListener(destroySelfBtnListener);

        enableAutoRecordHelp = (ImageView) findViewById(R.id.enable_auto_record_help);
        enableAutoRecordHelp.setOnClickListener(enableAutoRecordHelpOnclick);

        upSep = findViewById(R.id.KeyEventFullScreenUpSep);
        downSep = findViewById(R.id.KeyEventFullScreenDownSep);

        keyEventControlBar = findViewById(R.id.KeyEventControlBar);
        keyEventControlBarFs = findViewById(R.id.KeyEventControlBarFs);
        keyEventActionBarFs = findViewById(R.id.KeyEventActionBarInFullScreen);
        keyEventActionBFFs = (ImageView) findViewById(R.id.BackFromScreen);
        playerArea = findViewById(R.id.VideoPlayerViewForKeyEvent);
        playerViewImg = (ImageView) findViewById(R.id.imageViewPlayer);

        progressInfoFS = (TextView) findViewById(R.id.KeyEventProgressInfoFullScreen);
        eventDurationFS = (TextView) findViewById(R.id.KeyEventDurationFullScreen);

        surfaceView = (SurfaceView) findViewById(R.id.videoSurfaceViewForKeyEvent);
        mLoadingView = (ImageView) findViewById(R.id.img_loading);
        mPlayNextText = (TextView) findViewById(R.id.play_next_text);
        playBtn = (ImageButton) findViewById(R.id.videoPlayerPlayBtnForKeyEvent);
        saveOrShareBtn = (ImageButton) findViewById(R.id.saveOrShareKeyeventBtn);
        playBtnFs = (ImageButton) findViewById(R.id.videoPlayerPlayBtnForKeyEventInFS);
        saveOrShareBtnBtnFs = (ImageButton) findViewById(R.id.saveOrShareKeyeventBtnInFS);
        imageView_mask = (ImageView) findViewById(R.id.save_vod_guide);

        imageView_mask.setOnClickListener(onclickMask);

        KeyEventNameLabel = (TextView) findViewById(R.id.KeyEventNameInFullScreen);
        fullScreenBtn = (ImageView) findViewById(R.id.SwitchToFullScreen);
        normalScreenBtn = (ImageView) findViewById(R.id.BackFromScreen);

        mSeekBar = (SeekBar) findViewById(R.id.videoPlayerProgressBarForKeyEvent);
        mSeekBarFs = (SeekBar) findViewById(R.id.videoPlayerProgressBarForKeyEventInFS);

        mSeekBar.setOnSeekBarChangeListener(seekBarListener);
        mSeekBarFs.setOnSeekBarChangeListener(seekBarListener);

        playBtn.setOnClickListener(playBtnListener);
        playBtnFs.setOnClickListener(playBtnListener);
        saveOrShareBtn.setOnClickListener(saveOrShareBtnListener);
        saveOrShareBtnBtnFs.setOnClickListener(saveOrShareBtnListener);
        normalScreenBtn.setOnClickListener(backFromFullScreenBtnListener);

        fullScreenBtn.setOnClickListener(gotoFullScreenBtnListener);

        // One MediaPlayer serves every event in turn. initPlayerCore resets it between sources,
        // and it is released only from onDestroy.
        mMediaPlayer = new MediaPlayer();

        holder = surfaceView.getHolder();
        // The surface callbacks gate playback through surfaceViewCreated and record the normal
        // player-area size.
        holder.addCallback(this);

        // With zero here, onPrepared performs no resume seek.
        mLastPosition = 0;

        mGestureDetector = new GestureDetector(this, new SurfaceGestureListener());

        mVolumeManager = new VolumeController(this, findViewById(R.id.operation_volume_brightness),
                AudioManager.STREAM_MUSIC);

        // 使用handler延迟启动播放操作
        initPlayerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if ((msg.arg1 == 100))
                    initPlayer();
                else if ((msg.arg1 == 101)) {
                    pausePlayer();
                }
            }
        };

        // 根据标志位确定是否显示遮罩
        showMask();

    }

    /**
     * Runs once the service binding is available. The auto-record header is added before
     * setAdapter, which older ListView versions require for header views.
     */
    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {

        listView = (ListView) findViewById(R.id.KeyNemoEventList);
        addListViewHeaderForEnableAutoRecordView();

        listView.setOnItemClickListener(viewItemClickListener);
        // Applies the same header adjustment as a tap. An index past the adapter's end is logged
        // and treated as no event, so the long press is not consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
                if (position < 0) {
                    return false;
                }
                if (listView.getHeaderViewsCount() > 0) {
                    position -= listView.getHeaderViewsCount();
                }
                // 长按的是列表头
                if (position < 0) {
                    return false;
                }
                KeyNemoEvent event = null;
                try {
                    event = adapter.getEvent(position);
                } catch (IndexOutOfBoundsException e) {
                    L.e(" IndexOutOfBoundsException " + e.getMessage());
                }

                if (event == null) {
                    return false;
                }

                // The date text comes from the tapped row's own view and is used as the popup's
                // caption.
                popupSelect(event, ((TextView) view.findViewById(R.id.keyevent_list_item_date)).getText().toString());
                return true;
            }
        });


        listView.setAdapter(adapter);

        // On a RemoteException, events stays null: the list remains empty, m_curKeyEvent stays
        // null and nothing plays.
        List<KeyNemoEvent> events = null;
        try {
            events = service.getKeyNemoEvents(m_deviceId);
        } catch (RemoteException e) {

        }
        if (events != null && !events.isEmpty()) {
            adapter.setEvents(events);
            adapter.setCurrentUserId(m_userId);
            int selectedIndex = 0;
            // Builds the file-id map and finds the starting event in one pass. If the match is at
            // index 3 with the header shown, row 4 is selected and checked.
            for (int i = 0; i < events.size(); i++) {
                long fid = events.get(i).getFileId();
                m_FidToPos.put(fid, Long.valueOf(i));
                if (m_startFileId != -1 && fid == m_startFileId) {
                    m_curKeyEvent = events.get(i);
                    selectedIndex = i;
                }
            }
            if (m_curKeyEvent != null) {
                listView.setSelection(selectedIndex + listView.getHeaderViewsCount());
                listView.setItemChecked(selectedIndex + listView.getHeaderViewsCount(), true);
                adapter.setSelectedFileId(m_curKeyEvent.getFileId());
            }
            adapter.notifyDataSetChanged();
        }
        // A starting file id that is absent from the list is cleared to -1.
        if (m_curKeyEvent == null) {
            m_startFileId = -1;
        }

        // If the surface already exists and nothing has started, playback begins here; otherwise
        // surfaceCreated will start it.
        if (surfaceViewCreated && playerState == PlayerState.Init) {
            playEvent(m_curKeyEvent);
        }
    }

    private void addListViewHeaderForEnableAutoRecordView(){
        // A null or empty config value adds no header; only the OFF type, ignoring case, does.
        if(!TextUtils.isEmpty(mEnableAutoRecordOfUserDeviceConfig)&&mEnableAutoRecordOfUserDeviceConfig.equalsIgnoreCase(Config.EnableAutoRecordType.OFF.getType())) {
            LayoutInflater inflater = getLayoutInflater();
            View header = inflater.inflate(R.layout.key_nemo_event_header, listView,false);
            TextView enableAutoRecordText = (TextView)header.findViewById(R.id.enable_auto_record_text);
            enableAutoRecordText.setText(getString(R.string.keyevent_auto_record_off_text));
            listView.addHeaderView(header);

        }
    }

    /**
     * Offers a single delete action, type 1. Playback pauses while the service removes the
     * metadata, and the BS_REMOVE_METADATA reply in onMessage hides the dialog and resumes or
     * switches events. A RemoteException undoes the pause at once.
     */
    protected void popupSelect(final KeyNemoEvent event, String createDate) {
        String[] items = new String[1];


        items[0] = PopupUpSelect.createItem(
                getString(R.string.vod_list_action_delete), 1);
        new PopupUpSelect(this, items,
                new PopupUpSelect.PopupSelectListener() {
                    @Override
                    public void onSelect(int type) {
                        if (type == 1) { // DELETE
                            popupDialog(R.string.loading);
                            pausePlayer();

                            try {
                                getAIDLService().removeMetadata(event.getId());
                            } catch (RemoteException e) {
                                hideDialog();
                                AlertUtil.toastText(R.string.keyevent_delete_failed);
                                startPlayer();

                            }

                        }
                    }
                },
                createDate);
    }

    /**
     * The gesture detector gets each touch first. An unconsumed ACTION_UP ends a volume gesture so
     * the overlay can hide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event))
            return true;

        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }

        return false;
    }

    @Override
    protected void onPause() {
        L.i("KeyNemoEventActivity onPause called");
        Message msg = Message.obtain();
        msg.arg1 = 101;
        // The pause is posted as a 101 message rather than called directly, so it runs after
        // onPause has returned.
        initPlayerHandler.sendMessage(msg);
        super.onPause();
    }

    @Override
    protected void onResume() {
        L.i("onResume called");

        super.onResume();
        // The service may still be unbound when onResume runs, so it is null-checked before
        // clearing notifications.
        if (getAIDLService() != null) {
            try {
                getAIDLService().clearNotifications();
            } catch (RemoteException e) {

            }
        }

        // startPlayer returns early in Init or Started, so this call resumes playback only from
        // Paused, Prepared, Stopped or Error.
        startPlayer();
    }

    @Override
    protected void onDestroy() {
        L.i("onDestroy called");
        // The pending initialization retry is removed first so it cannot touch the player after
        // destruction. When playerState is Prepared, the player is left unreleased.
        handler.removeCallbacks(runnableInitVideo);
        if (playerState != PlayerState.Prepared) {
            releasePlayer();
        } else {
            L
                    .i("KeyNemoEventActivity not release mediaplayer to avoid anr");
        }
        super.onDestroy();
    }

    /**
     * Shows or hides the spinner. The "play next" text appears only after an automatic advance and
     * while the new source is still at position 0; hiding always removes it.
     */
    private void setLoadingVisiable(Boolean visiable) {

        mLoadingView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        if (visiable) {
            if (showPlayNextText && mMediaPlayer.getCurrentPosition() == 0) {
                mPlayNextText.setVisibility(View.VISIBLE);
            }
            mLoadingView.startAnimation(operatingAnim);
        } else {
            mLoadingView.clearAnimation();
            mPlayNextText.setVisibility(View.GONE);
        }

    }

    /**
     * Only full-screen mode shows the volume overlay, so only then is its hide scheduled.
     */
    private void endGesture() {

        if (fullScreenMode) {
            mVolumeManager.scheduleHide();
        }
    }

    private Boolean checkMyspaceAvailable() {
        return true;
    }

    /**
     * Re-reads the event from the service by id so the favorite flag is current. An existing
     * favorite goes straight to the public-URL request unless the type is FAVORITY_ONLY; otherwise
     * a favorite is requested, and its reply reaches onSetFavoriteResult.
     */
    private void SetFavorities(KeyNemoEvent event, String name) {

        if (!checkMyspaceAvailable()) {
            return;
        }
        long eventId = event.getId();
        long deviceId = event.getDevice();
        KeyNemoEvent keyNemoEvent = null;
        try {
            keyNemoEvent = getAIDLService().queryKeyEventById(eventId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (keyNemoEvent != null) {
            event = keyNemoEvent;
        }
        if (event.isFavority()) {
            if (shareType != ShareSelectDialog.ShareType.FAVORITY_ONLY) {
                try {
                    getAIDLService().genVodPublicUrl(event.getId(), event.getFavoriteId(),event.getOperator());
                } catch (RemoteException e) {

                }
            }
        } else { // SET
            try {
                getAIDLService().requestFavorities(deviceId, eventId, name, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The chosen type, the circle flag and the event are stored before branching, because later
     * replies read them. FAVORITY_ONLY opens SaveToNemoCircleAlbum unless the event is already a
     * favorite; every other type starts the favorite-then-share chain.
     */
    private void onSelectShare(final KeyNemoEvent event) {
        ShareSelectDialog
                .newInstance(getSupportFragmentManager(),
                        new ShareSelectDialog.InputCallback() {
                            @Override
                            public void onCallback(
                                    ShareSelectDialog.ShareType type) {
                                sharedEvent = event;
                                isCircleShare = type == ShareSelectDialog.ShareType.WEIXIN_CIRCLE;
                                shareType = type;
                                if (shareType == ShareSelectDialog.ShareType.FAVORITY_ONLY) {
                                    if (event != null) {
                                        if (sharedEvent.isFavority()) {
                                            AlertUtil
                                                    .toastText(R.string.prompt_has_shared);
                                        } else {
                                            saveToNemoCircleAlbum(event);
                                        }
                                    }
                                } else {
                                    onShareWaySelected(event);
                                }
                            }
                        });

    }


    private void saveToNemoCircleAlbum(KeyNemoEvent event) {
        Intent intent = new Intent(this, SaveToNemoCircleAlbum.class);
        // The cast requires KeyNemoEvent to be Parcelable; otherwise it throws a
        // ClassCastException.
        intent.putExtra("m_sharedata", (Parcelable) event);
        intent.putExtra(NEMOEVENT_USER_ID,m_userId);
        startActivity(intent);
    }


    private Handler showInputDialogHandler = new Handler();
    private DialogFragment inputDialog;


    /**
     * Prompts only for the current event. The default name is the event start time formatted with
     * vod_file_date_format, and empty input falls back to it.
     */
    private void showInputDialog(final KeyNemoEvent event) {
        if (event == null) {
            return;
        }
        if (event != m_curKeyEvent) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.vod_file_date_format), Locale.US);
        final String display = sdf.format(new Date(
                event.getStartTime()));
        inputDialog = NemoInputDialog.newInstanceWithPrompt(
                getSupportFragmentManager(), new NemoInputDialog.InputCallback() {
                    @Override
                    public void onCallback(String input) {

                        // 完成EditText事件处理
                        inputDialog.dismiss();
                        if (TextUtils.isEmpty(input)) { // user didn't input,
                            // use display name
                            SetFavorities(event, display);
                        } else {  // user did input
                            SetFavorities(event, input);
                        }

                    }
                }, null, display, R.string.save_to_fav,
                R.string.save_to_fav_prompt, 1);


    }

    /**
     * Builds the thumbnail URL, stores it on the VOD file and preloads it with Glide. The share
     * continues only in onResourceReady, with a non-null bitmap and a non-empty public ID; a
     * failed load shares nothing. Returning false leaves Glide's normal handling in place.
     */
    private void shareVod() {
        String url = getHttpThumbNail(sharedVodFile);
        sharedVodFile.setHttpThumbnail(url);
        ImageLoader.getInstance().preloadBitmap(
                sharedVodFile.getHttpThumbnail(), new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        thumpnailBitmap = resource;
                        if (thumpnailBitmap == null) {
                            return false;
                        }
                        if (TextUtils.isEmpty(sharedVodFile.getPublicID())) {
                            return false;
                        }
                        // Every type other than SINA_WEIBO, including the circle share, goes to
                        // WeChat; isCircleShare picks the scene there.
                        if (shareType == ShareSelectDialog.ShareType.SINA_WEIBO) {
                            sendToWeibo();
                        } else {
                            shareToWeixin();
                        }
                        return false;
                    }

                }
        );
    }

    /**
     * Unlike the favorite-only path, this uses the formatted start time as the favorite name
     * without prompting.
     */
    private void onShareWaySelected(final KeyNemoEvent event) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.vod_file_date_format), Locale.US);
        final String display = sdf.format(new Date(
                event.getStartTime()));
        SetFavorities(event, display);
    }

    /**
     * Fits the surface inside the area while keeping ratio va. A 1080x800 area (ratio 1.35) with
     * va 1.78 is wider than the area, so the width is 1080 and the height is 607; a 2000x900 area
     * (ratio 2.22) keeps a height of 900 and a width of 1600.
     */
    private void setVideoView(int vw, int vh, float va) {
        float rateView = vw / (float) vh;
        ViewGroup.LayoutParams vparam = surfaceView.getLayoutParams();
        if (va > rateView) {
            vparam.width = vw;
            vparam.height = (int) (vw / va);
        } else {
            vparam.height = vh;
            vparam.width = (int) (vh * va);
        }
        surfaceView.setLayoutParams(vparam);

    }

    /**
     * Each dismissal raises a persistent counter. showMask shows the guide only while the counter
     * is 0, so the guide appears until it is dismissed the first time; commit writes
     * synchronously.
     */
    private void disappearMask() {
        imageView_mask.setVisibility(View.GONE);
        SharedPreferences pre = getSharedPreferences("ShowVodSaveMask",
                0);
        int i = pre.getInt("ShowVodSaveMask", 0);
        SharedPreferences.Editor edit = pre.edit();
        edit.putInt("ShowVodSaveMask", i + 1);
        edit.commit();
    }

    private void showMask() {
        SharedPreferences pre = getSharedPreferences("ShowVodSaveMask",
                0);
        int i = pre.getInt("ShowVodSaveMask", 0);
        if (i == 0) {
            imageView_mask.setVisibility(View.VISIBLE);
        }
    }

    private void resizeVideoView() {

        if (mMediaPlayer == null)
            return;

        // Uses the current area, which is normal or full-screen depending on mode.
        setVideoView(areaWidth, areaHeight,
                m_aspectRatio);
    }

    private Handler initPlayerHandler;
    private GestureDetector mGestureDetector;
    private int mLastPosition;

    /**
     * The event becomes current even when the push connection is down, but then no URL is fetched.
     * A RemoteException from isPushActive is logged and the fetch continues.
     */
    private void playEvent(KeyNemoEvent event) {
        if (event == null) {
            return;
        }

        m_curKeyEvent = event;
        try {
            if (!getAIDLService().isPushActive()) {
                L.e("play keyevent, but websocket is disconnect");
                AlertUtil.alertNoNetwork();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        String url = getVodUrl(m_curKeyEvent);

        // This runs before the HTTP reply in getVodUrl, which is delivered on the main thread only
        // after this method returns and then replaces the value.
        this.vodUrlString = url;
    }

    /**
     * Asks the service for the VOD URI. A null URI shows a toast and stops there. Otherwise a GET
     * runs on the io scheduler, and a successful reply stores the JSON form of the response and
     * posts message 100 unless playback is paused. The raw URI is returned.
     */
    private String getVodUrl(KeyNemoEvent event) {
        String url = null;
        try {
            url = getAIDLService().getVodUri(event.getId(), event.getCryptoKey());
        } catch (RemoteException e) {

        }

        if (url == null) {
            Toast.makeText(
                    this,
                    getResources().getString(R.string.keyevent_play_error),
                    Toast.LENGTH_SHORT).show();
            return url;
        }

        CustomRestAccessor.getInstance().getByUrl(url)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(url) {

                    @Override
                    public void onNext(Object appJson,boolean ok) {
                        if(ok){
                            vodUrlString = JsonUtils.toJson(appJson);
                            if ((playerState != PlayerState.Paused)) {
                                Message msg = Message.obtain();
                                msg.arg1 = 100;
                                initPlayerHandler.sendMessage(msg);
                            }
                        }
                    }
        });

        return url;
    }

    private void updateProgressDisplay(int postion, int duration) {

        // Clamping comes first, so a position of 12000 against a duration of 10000 is drawn as
        // 10000.
        if (postion > duration) {
            postion = duration;
        }

        if (duration <= 0) {
            return;
        }

        // Compares each tick with the previous one. An unchanged position (say 4000, then 4000
        // again 200 ms later) shows the spinner as a stall; a change hides it and the poster
        // thumbnail.
        if (m_lastPorgressBarPos != 0) {
            if (postion != m_lastPorgressBarPos) {
                setLoadingVisiable(false);
                playerViewImg.setVisibility(View.GONE);
            } else {
                setLoadingVisiable(true);
            }
        }

        // While a seek target is set, ticks at or before it leave the bars alone, so the thumb
        // does not jump back before the seek lands. resetPlayState's call with 0 also returns here
        // in that case.
        if (endSeekProgress != 0) {
            if (postion <= endSeekProgress) {
                return;
            }
        }
        endSeekProgress = 0;

        m_lastPorgressBarPos = postion;
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(postion);
        mSeekBarFs.setMax(duration);
        mSeekBarFs.setProgress(postion);
        // Only the full-screen label gets the elapsed-time text; the normal layout shows the bar
        // alone.
        progressInfoFS.setText(CommonUtils2.formatDuration(postion));


        if (videoBufferedPercent * duration / 100 > duration) {
        }
    }

    /**
     * Toggles FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS through the
     * add and clear flag calls. The false branch reverses both.
     */
    private void EnableFullScreen(boolean enable) {

        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    private Runnable inputShareDialogRunnable = new Runnable() {

        @Override
        public void run() {
            // Shows the name prompt only for a favorite-only share with a stored event;
            // showInputDialog also requires that event to be the current one.
            if (shareType == ShareSelectDialog.ShareType.FAVORITY_ONLY && sharedEvent != null) {
                showInputDialog(sharedEvent);
            }
        }

    };

    View.OnClickListener favoriteBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Already-favorited events are skipped, so the prompt never creates a second favorite.
            if (m_curKeyEvent != null && !m_curKeyEvent.isFavority()) {
                showInputDialog(m_curKeyEvent);
            }
        }
    };

    private Runnable runnableHideBar = new Runnable() {

        @Override
        public void run() {
            setToolbarVisiable(false);
        }

    };

    View.OnClickListener gotoFullScreenBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Entering full screen works only from portrait as the requested orientation. The
            // normal chrome is hidden, landscape is requested and the player area is sized to the
            // display metrics read at that moment.
            if (getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                fullScreenMode = true;

                simuTitleBarLinearLayout.setVisibility(View.GONE);
                simuToolBar.setVisibility(View.GONE);
                enableAutoRecordHelp.setVisibility(View.GONE);
                fullScreenBtn.setVisibility(View.GONE);

                keyEventControlBar.setVisibility(View.GONE);

                EnableFullScreen(true);

                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                keyEventControlBarFs.setVisibility(View.VISIBLE);
                keyEventActionBarFs.setVisibility(View.VISIBLE);
                keyEventActionBFFs.setVisibility(View.VISIBLE);
                upSep.setVisibility(View.VISIBLE);
                downSep.setVisibility(View.VISIBLE);

                //显示全屏，设定区域大小
                ViewGroup.LayoutParams lp = playerArea.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                lp.width = dm.widthPixels;
                lp.height = dm.heightPixels;
                playerArea.setLayoutParams(lp);

                areaWidth = dm.widthPixels;
                areaHeight = dm.heightPixels;
                setVideoView(areaWidth,areaHeight,m_aspectRatio);
            }

            // Any tap in full screen restarts the 5 s timer that hides the full-screen bars;
            // onUserInteraction restarts it the same way.
            if (fullScreenMode) {
                handler.removeCallbacks(runnableHideBar);
                handler.postDelayed(runnableHideBar, 5 * 1000);
            }

        }
    };

    /**
     * Reverses full screen, including the window flags and orientation, and restores the player
     * area to the portrait size captured in surfaceCreated.
     */
    private void backFromFullScreen() {
        fullScreenMode = false;

        //取消全屏状态的控件
        keyEventControlBarFs.setVisibility(View.GONE);
        keyEventActionBarFs.setVisibility(View.GONE);
        keyEventActionBFFs.setVisibility(View.GONE);
        upSep.setVisibility(View.GONE);
        downSep.setVisibility(View.GONE);

        EnableFullScreen(false);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        fullScreenBtn.setVisibility(View.VISIBLE);
        simuTitleBarLinearLayout.setVisibility(View.VISIBLE);
        simuToolBar.setVisibility(View.VISIBLE);
        enableAutoRecordHelp.setVisibility(View.VISIBLE);
        keyEventControlBar.setVisibility(View.VISIBLE);

        //恢复大小
        ViewGroup.LayoutParams lp = playerArea.getLayoutParams();
        lp.width = normalAreaWidth;
        lp.height = normalAreaHeight;
        playerArea.setLayoutParams(lp);
        areaWidth = normalAreaWidth;
        areaHeight = normalAreaHeight;
        setVideoView(areaWidth,areaHeight,m_aspectRatio);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // In landscape, Back leaves full screen instead of closing the activity; in
                // portrait it falls through to the default handling.
                if (getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    backFromFullScreen();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys are routed to the player's VolumeController and consumed, so the
                // system volume panel does not handle them.
                mVolumeManager.increaseVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVolumeManager.decreaseVolume();
                return true;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Uses the static formatter built in onCreate from vod_file_date_format; it serves as the
     * share title when the display name is empty.
     */
    private String formatMonth(long time) {
        return formatMonth.format(new Date(time));
    }


    public Long getNemoDeviceId() {
        return m_deviceId;
    }

    @Override
    protected void onMessage(Message msg) {
        // obj holds the set of device ids with new events, and the list reloads only when this
        // device is among them.
        if (msg.what == Msg.Business.BS_NEW_KEY_EVENT) {
            HashSet<Long> deviceIds = (HashSet<Long>) msg.obj;
            if (deviceIds.contains(getNemoDeviceId())) {
                updateTable();
            }
        } else if (msg.what == Msg.Business.BS_SET_FAVORITY_RESPONSE) {
            onSetFavoriteResult(msg);

        } else if (msg.what == Msg.Business.BS_REMOVE_METADATA) {
            // arg1 200 means success, with obj holding the deleted event id. Any other code keeps
            // the list and shows the failure toast.
            hideDialog();
            if (msg.arg1 == 200) {
                long eventId = (Long) msg.obj;
                // The index is read before removal. The event that followed then sits at pos and
                // is played. When pos is past the new last index the player is reset instead.
                int pos = adapter.indexOfEvent(eventId);
                adapter.removeEvent(eventId);
                // Indexes after the removed row shift down by one, so the file-id map is rebuilt
                // from the adapter.
                m_FidToPos.clear();
                for (int i = 0; i < adapter.getCount(); i++) {
                    m_FidToPos.put(adapter.getEvent(i).getFileId(), Long.valueOf(i));
                }
                // Deleting the current event closes the screen when the list is now empty and
                // otherwise stops and advances. Deleting a different event resumes the playback
                // paused in popupSelect.
                if (m_curKeyEvent != null && m_curKeyEvent.getId() == eventId) {
                    if (adapter.getCount() == 0) {
                        AlertUtil.toastText(R.string.keyevent_empty);
                        finish();
                    } else {
                        if (pos >= adapter.getCount()) {
                            resetPlayState();
                        } else {
                            resetPlayState();
                            playKeyEventByAdapterIndex(pos);
                        }
                    }
                } else {
                    startPlayer();
                }
            } else {
                AlertUtil.toastText(R.string.keyevent_delete_failed);
            }

        } else if (msg.what == Msg.Business.BS_GEN_VOD_PUBLIC_URL) {
            // The reply carries the URL and file id in its Bundle; only code 200 continues to the
            // share.
            String publicUrl = msg.getData().getString("publicUrl");
            Long fileId = msg.getData().getLong("vodFileId");
            if (msg.arg1 == 200) {
                onVodPublicUrlResult(fileId, publicUrl);
            }
        }
    }

    /**
     * The file id arrives in the int field arg2, and on success obj is a list whose first element
     * is the new favorite id. Unknown file ids are ignored; otherwise the row is marked and,
     * unless the share type is FAVORITY_ONLY, the public-URL request continues the share chain.
     */
    private void onSetFavoriteResult(Message msg) {
        long fileId = msg.arg2;
        if (msg.arg1 == 200) {
            long favId = (Long) ((ArrayList) msg.obj).get(0);
            Long posObj = m_FidToPos.get(fileId);
            if (posObj == null) {
                return;
            }
            int pos = posObj.intValue();
            KeyNemoEvent event = adapter.getEvent(pos);
            event.setFavority(true);
            event.setFavoriteId(favId);
            adapter.notifyDataSetChanged();
            if (shareType != ShareSelectDialog.ShareType.FAVORITY_ONLY) {
                try {
                    getAIDLService().genVodPublicUrl(event.getId(), favId,event.getOperator());
                } catch (RemoteException e) {

                }
            }
        } else if (msg.arg1 == 3900) {
        } else if (msg.arg1 != 200) {
        }

    }

    /**
     * Builds Weibo's webpage card. The title is the display name or the formatted start date; the
     * thumbnail is scaled to 260x146 and cropped square, with the intermediate bitmap recycled;
     * the link is the signed public VOD URL.
     */
    private WebpageObject getWebpageObj(Context context) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = TextUtils.isEmpty(sharedVodFile.getDisplayName()) ? formatMonth(sharedVodFile.getStartTime()) : sharedVodFile.getDisplayName();

        mediaObject.description = getString(R.string.video_share_desp);

        Bitmap bitmap = Bitmap.createScaledBitmap(thumpnailBitmap, 260, 146, true);
        Bitmap scaledBitmap = BitmapUtil.cropToSquare(bitmap);
        bitmap.recycle();

        mediaObject.setThumbImage(scaledBitmap);
        String url = UrlManager.getInstance().getVodPubUrl(sharedVodFile.getPublicID());
        url = SignUtil.signUri(url, null).toString();
        mediaObject.actionUrl = url;
        return mediaObject;
    }

    private void sendToWeibo() {
        // Registration comes before the install check, and a missing or unsupported app shows a
        // centered toast and stops.
        IWeiboShareAPI mWeiboAPI = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY_PLACEHOLDER");
        mWeiboAPI.registerApp();

        if (!isWeiboAppInstalled(mWeiboAPI)) {
            Toast toast = Toast
                    .makeText(this,
                            getResources().getString(R.string.vod_share_no_weibo),
                            Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = getString(R.string.video_share_desp);
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(thumpnailBitmap);
        weiboMessage.imageObject = imageObject;
        WebpageObject mediaObject = getWebpageObj(getApplicationContext());
        weiboMessage.mediaObject = mediaObject;

        //2 创建微博发送消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id that distinguishes this
        // request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboAPI.sendRequest(this, request);

    }

    /**
     * Registers with WeChat, checks the app and builds a webpage message to the signed public URL.
     * The thumbnail is composed from the cropped bitmap and a bundled logo, converted to bytes,
     * and the intermediates are recycled afterwards.
     */
    private void shareToWeixin() {
        final IWXAPI mWeixinAPI = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER");
        mWeixinAPI.registerApp("WEIXIN_APP_ID_PLACEHOLDER");

        if (!isWXAppInstalled(mWeixinAPI)) {
            Toast toast = Toast
                    .makeText(this,
                            getResources().getString(R.string.vod_share_no_weixin),
                            Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            return;
        }

        String url = UrlManager.getInstance().getVodPubUrl(sharedVodFile.getPublicID());
        url = SignUtil.signUri(url, null).toString();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = TextUtils.isEmpty(sharedVodFile.getDisplayName()) ? formatMonth(sharedVodFile.getStartTime()) : sharedVodFile.getDisplayName();
        msg.description = getString(R.string.video_share_desp);

        WeChatManager.getInstance().setResultListener(new WeChatManager.WeChatResultListener() {
            @Override
            public void onResult(boolean success) {

            }
        });
        Bitmap bitmap = Bitmap.createScaledBitmap(thumpnailBitmap, 260, 146, true);
        Bitmap scaledBitmap = BitmapUtil.cropToSquare(bitmap);
        Bitmap shareLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_share_thumb);
        Bitmap thumbBmp = CommonUtils.toConformBitmap(scaledBitmap, shareLogo, true);
        msg.thumbData = WeChatImageUtil.bmpToByteArray(thumbBmp, true);
        bitmap.recycle();
        scaledBitmap.recycle();
        shareLogo.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "vedio_" + System.currentTimeMillis();
        req.message = msg;
        // A circle share posts to the timeline; every other WeChat type sends to a chat session.
        req.scene = isCircleShare ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWeixinAPI.sendReq(req);
    }

    private String getHttpThumbNail(VodFile vodFile) {
        return UrlManager.getInstance().getEncodedThumbnailUrl(vodFile
                .getThumbnail(), vodFile.getFileId());
    }


    /**
     * The VOD file is looked up by id. A RemoteException or a null result ends the share silently.
     */
    private void onVodPublicUrlResult(long fileId, String url) {
        try {
            sharedVodFile = getAIDLService().getVodFileByFileId(fileId);
        } catch (RemoteException e) {
            L.e(TAG, e);
            sharedVodFile = null;
        }
        if (sharedVodFile == null) {
            return;
        }
        shareVod();
    }

    /**
     * Reloads events after a new-event message and rebuilds the file-id map to match. The checked
     * row and selected file id are not reapplied here.
     */
    private void updateTable() {
        List<KeyNemoEvent> events = null;
        try {
            events = getAIDLService().getKeyNemoEvents(m_deviceId);
            m_FidToPos.clear();
            if (events != null && !events.isEmpty()) {
                for (int i = 0; i < events.size(); i++) {
                    long fid = events.get(i).getFileId();
                    m_FidToPos.put(fid, Long.valueOf(i));
                }
                adapter.setEvents(events);
                adapter.notifyDataSetChanged();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key in full screen postpones hiding the bars by another 5 s.
        if (fullScreenMode) {
            handler.removeCallbacks(runnableHideBar);
            handler.postDelayed(runnableHideBar, 5 * 1000);
        }
    }

    /**
     * Shows or hides all five full-screen overlay views together: both bars, the back button and
     * both separators.
     */
    private void setToolbarVisiable(boolean visiable) {
        if (visiable) {
            keyEventControlBarFs.setVisibility(View.VISIBLE);
            keyEventActionBarFs.setVisibility(View.VISIBLE);
            keyEventActionBFFs.setVisibility(View.VISIBLE);
            upSep.setVisibility(View.VISIBLE);
            downSep.setVisibility(View.VISIBLE);

        } else {
            keyEventControlBarFs.setVisibility(View.GONE);
            keyEventActionBarFs.setVisibility(View.GONE);
            keyEventActionBFFs.setVisibility(View.GONE);
            upSep.setVisibility(View.GONE);
            downSep.setVisibility(View.GONE);
        }
    }


    // 视频播放
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        L.i("surfaceChanged called");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Captures the player-area size while in portrait as the normal size later restored by
        // backFromFullScreen. The aspect ratio is fixed at 16/9 here.
        normalAreaWidth = playerArea.getWidth();
        areaWidth = normalAreaWidth;
        normalAreaHeight = playerArea.getHeight();
        areaHeight = normalAreaHeight;
        m_aspectRatio = 16.0f / 9.0f;

        surfaceViewCreated = true;

        // Only an idle player starts here; a surface that comes back while playback is in progress
        // does not restart it.
        if (playerState == PlayerState.Init) {
            playEvent(m_curKeyEvent);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        L.i("surfaceDestroyed called");
        // While this is false, initPlayer returns early, so no source is started without a
        // surface.
        surfaceViewCreated = false;
    }

    private void initPlayer() {

        // Aborts when there is no event, when paused or when the surface is missing. Events whose
        // state is 0 show the keyevent_on_uploading toast instead of playing.
        if (m_curKeyEvent == null) {
            return;
        }

        if (playerState == PlayerState.Paused) {
            return;
        }

        if (!surfaceViewCreated) {
            return;
        }

        if (m_curKeyEvent.getState() == 0) {
            L.e("get play url fail !");
            Toast toast = Toast.makeText(this, getResources().getString(R.string.keyevent_on_uploading), Toast.LENGTH_SHORT);
            toast.show();
            return;

        }

        // The thumbnail is shown as a poster until the first position change, when
        // updateProgressDisplay hides it.
        if (m_curKeyEvent.getThumbnail() != null) {
            String url = UrlManager.getInstance().getEncodedThumbnailUrl(
                    m_curKeyEvent.getThumbnail(), m_curKeyEvent.getFileId());
            imageLoader.loadWithPlaceholder(url, playerViewImg, R.drawable.bg_cell_state_small);
        } else {
            playerViewImg.setBackgroundResource(R.drawable.bg_cell_state_small);
        }
        playerViewImg.setVisibility(View.VISIBLE);
        try {
            videoDuration = (int) m_curKeyEvent.getDuration();

            progressInfoFS.setText(CommonUtils2.formatDuration(0));

            eventDurationFS.setText(CommonUtils2
                    .formatDuration(videoDuration));
            // If the file id is missing from m_FidToPos, unboxing throws, and the catch below
            // skips every remaining step, including initialization.
            KeyEventNameLabel.setText(adapter.formatEventTitle(m_curKeyEvent,
                    m_FidToPos.get(m_curKeyEvent.getFileId()).intValue()));

            m_lastPorgressBarPos = 0;
            videoBufferedPercent = 0;

            // 初始化视频
            if (playerState != PlayerState.Prepared) {
                playerState = PlayerState.BeforePrepare;
                initPlayerCore(vodUrlString);
            } else {
                L
                        .i("KeyNemoEventActivity decoder is building, delay 100 ms to init player");
                runnableInitVideo.url = vodUrlString;
                handler.removeCallbacks(runnableInitVideo);
                handler.postDelayed(runnableInitVideo, 100);
            }

            setLoadingVisiable(true);

            // Marks the event played in the service and in the adapter row so the list shows it as
            // watched.
            getAIDLService().markEventPlayed(m_curKeyEvent.getFileId());
            int pos = m_FidToPos.get(m_curKeyEvent.getFileId()).intValue();
            adapter.getEvent(pos).setPlayed(true);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            L.e(
                    "exception while initVideoPlayer, " + e.getMessage(), e);
        }

        // Clears any seek target left from the previous event so its first ticks are not ignored.
        endSeekProgress = 0;
    }

    /**
     * Resetting sets playerState to Init, which overwrites initPlayer's BeforePrepare, so the
     * state stays Init throughout the asynchronous prepare. Any of the four exceptions from
     * setDataSource sets Error, shows an alert and stops before preparing.
     */
    @SuppressLint("NewApi")
    private void initPlayerCore(String url) {
        // 重置当前播放
        resetPlayer();

        // 初始化播放器视频地址
        try {
            mMediaPlayer.setDataSource(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            playerState = PlayerState.Error;
        } catch (SecurityException e) {
            e.printStackTrace();
            playerState = PlayerState.Error;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            playerState = PlayerState.Error;
        } catch (IOException e) {
            e.printStackTrace();
            playerState = PlayerState.Error;
        }
        if (playerState == PlayerState.Error) {
            AlertUtil.alertPlayVodError();
            return;
        }

        // The surface is attached before preparing so decoded frames render to it.
        mMediaPlayer.setDisplay(holder);

        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);

        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);

        // 异步缓冲视频播放
        mMediaPlayer.prepareAsync();
    }

    // 开始播放,设置状态为播放
    private void startPlayer() {
        // 已开始则自动跳过

        if (playerState == PlayerState.Started
                || playerState == PlayerState.Init)
            return;

        // From Prepared, start() is called but the state stays Prepared until onVideoSizeChanged;
        // only Paused moves to Started here. A RuntimeException from start() sets Error without
        // starting the timer.
        playBtn.setImageResource(R.drawable.icon_keyplay_pause);
        playBtnFs.setImageResource(R.drawable.nemo_theme_player_btn_pause);

        try {
            L.e("KeyNemoEventActivity before start");
            mMediaPlayer.start();
            L.e("KeyNemoEventActivity after start");
        } catch (RuntimeException e) {
            L.e("MediaPlayer Start:" + e.getMessage());
            playerState = PlayerState.Error;
            return;
        }

        timerHandler.start();

        // 暂停状态则转入开始状态
        if (playerState == PlayerState.Paused)
            playerState = PlayerState.Started;

    }

    // 暂停播放,设置状态为暂停
    private void pausePlayer() {
        // 未处于播放状态自动跳过
        if (playerState != PlayerState.Started)
            return;

        // Pausing works only from Started, so a tap before the first video size report, while the
        // state is still Prepared, is ignored.
        playBtn.setImageResource(R.drawable.icon_keyplay_play);
        playBtnFs.setImageResource(R.drawable.nemo_theme_player_btn_play);

        timerHandler.stop();

        mMediaPlayer.pause();
        playerState = PlayerState.Paused;
    }

    // 结束播放,设置状态为结束
    private void stopPlayer() {

        // The drawing cache is dropped before the state check, so that step happens even when the
        // stop is skipped.
        if (surfaceView != null) {
            surfaceView.destroyDrawingCache();
        }
        // 初始或结束状态自动跳过
        if (playerState == PlayerState.Init || playerState == PlayerState.Stopped)
            return;

        timerHandler.stop();

        if (mMediaPlayer != null) {
            L.e("KeyNemoEventActivity before stop");
            // The null check matters because releasePlayer sets mMediaPlayer to null afterwards.
            mMediaPlayer.stop();
            L.e("KeyNemoEventActivity after stop");
        }
        playerState = PlayerState.Stopped;
    }

    // 重置播放，播放器进入空闲状态
    private void resetPlayer() {
        // Returns the player to idle and playerState to Init, so a new data source can be set.
        if (surfaceView != null) {
            surfaceView.destroyDrawingCache();
        }

        if (mMediaPlayer == null)
            return;

        L.e("KeyNemoEventActivity before reset");
        mMediaPlayer.reset();
        L.e("KeyNemoEventActivity after reset");
        playerState = PlayerState.Init;
    }

    // 释放播放器
    private void releasePlayer() {
        // Stop, reset and release run in that order, and the field is nulled so later null checks
        // skip player calls.
        if (mMediaPlayer == null)
            return;

        // 结束播放
        stopPlayer();
        // 重置播放器
        resetPlayer();
        // 释放播放器
        L.e("KeyNemoEventActivity before release");
        mMediaPlayer.release();
        L.e("KeyNemoEventActivity after release");
        mMediaPlayer = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        L.i("onPrepared called");

        // A paused player is left prepared but not started, and the state stays Paused.
        if (playerState == PlayerState.Paused) {
            return;
        }

        // Prepared is set before startPlayer, which calls start() but leaves the state Prepared
        // until the first video size arrives.
        playerState = PlayerState.Prepared;

        resizeVideoView();
        // 缓冲完成，开始播放
        startPlayer();

        // 根据上次播放进度继续播放
        if (mLastPosition > 0) {
            mp.seekTo(mLastPosition);
        }

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        L.e("onInfo:" + what + "--" + extra);
        // Returning true marks every info event as handled after it is logged.
        return true;
    }

    // 播放错误
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("Play error, ");
        // Builds a readable log line from the what and extra codes. Only MEDIA_ERROR_IO alerts the
        // user; the other codes are logged only.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                buffer.append("what: Unspecified media player error.");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                buffer.append("what: Media server died.");
                break;
            default:
                buffer.append("what: " + "UNKNOWN");
                break;
        }

        buffer.append(", ");

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO://-1004
                buffer.append("extra: File or network related operation errors.");
                AlertUtil.alertPlayVodError();
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED://-1007
                buffer.append("extra: Bitstream is not conforming to the related coding standard or file spec.");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED://-1010
                buffer.append("extra: Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT://-110
                buffer.append("extra: Some operation takes too long to complete, usually more than 3-5 seconds. ");
                break;
            default:
                buffer.append("extra: " + "UNKNOWN");
                break;
        }

        L.e("onError called, what is:" + what
                + ", extra is:" + extra + " msg:" + buffer.toString());
        playerState = PlayerState.Error;

        // Returning false makes MediaPlayer call onCompletion next. With playerState set to Error,
        // resetPlayState skips stopping and onCompletion skips the automatic advance.
        return false;
    }

    // 完成事件
    @Override
    public void onCompletion(MediaPlayer mp) {
        // After stopping, playback advances to the next adapter row. With three events and the
        // current one at index 2, index 3 is out of range and nothing plays.
        L.i("onComletion called");
        resetPlayState();
        if (m_curKeyEvent == null || m_FidToPos == null) {
            return;
        }
        long currentFid = m_curKeyEvent.getFileId();
        if (m_FidToPos.get(currentFid) == null) {
            return;
        }
        if (playerState == PlayerState.Error) {
            return;
        }
        int currentPos = m_FidToPos.get(currentFid).intValue();
        // The flag lets setLoadingVisiable show the "play next" hint while the new source is still
        // at position 0.
        showPlayNextText = true;
        playKeyEventByAdapterIndex(currentPos + 1);
    }

    private void resetPlayState() {
        // Zeroes the bars and shows the play icons. The player is stopped unless it is in Error,
        // where calling stop would not be a valid transition.
        updateProgressDisplay(0, videoDuration);
        playBtn.setImageResource(R.drawable.icon_keyplay_play);
        playBtnFs.setImageResource(R.drawable.nemo_theme_player_btn_play);

        if (playerState == PlayerState.Error) {
            return;
        }
        // 结束播放
        stopPlayer();
    }

    private void playKeyEventByAdapterIndex(final int index) {
        // Indexes outside the adapter are ignored, which is how the end of the list stops
        // automatic advance.
        if (index >= adapter.getCount() || index < 0) {
            return;
        }

        KeyNemoEvent nextEvent = adapter.getEvent(index);
        // The list selection is posted so it runs after the adapter change below has been applied.
        // The header count converts the adapter index to a list position.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(index + listView.getHeaderViewsCount());
                listView.setItemChecked(index + listView.getHeaderViewsCount(), true);
            }
        });
        adapter.setSelectedFileId(nextEvent.getFileId());
        adapter.notifyDataSetChanged();
        playEvent(nextEvent);
    }

    // 视频缓冲进度处理
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        // The percentage is only stored and logged; the display does not show it.
        videoBufferedPercent = percent;
        L.e("onInfo:onBufferingUpdate  " + videoBufferedPercent);

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        L.i("onVideoSizeChanged called");
        // A non-zero size is the first sign that frames are decoding, so Started is set here,
        // after which ticks update the display and pausing works.
        if (width != 0 && height != 0) {
            playerState = PlayerState.Started;
            L.e("KeyNemoEventActivity after decoder ready");
        }
        resizeVideoView();
    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        L.i("onSeekComplete called");
        // Restarts the progress timer stopped when the seek-bar drag began.
        timerHandler.start();
    }

    /**
     * Vertical drags over the activity adjust volume in full screen, and single taps toggle the
     * full-screen bars.
     */
    private class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float mOldY = e1.getY();
            int y = (int) e2.getRawY();

            int windowWidth = surfaceView.getWidth();
            int windowHeight = surfaceView.getHeight();

            // 滑动距离相对于视图较短边一半的比例
            int halfSize = (int) (Math.min(windowWidth, windowHeight) * 0.5);
            float percent = (mOldY - y) / halfSize;
            if (fullScreenMode) {
                mVolumeManager.adjustVolumeByScroll(percent);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (fullScreenMode) {
                // Toggles all full-screen bars together, using the control bar's visibility as the
                // current state.
                setToolbarVisiable(keyEventControlBarFs.getVisibility() == View.GONE);
            }
            return true;
        }

    }

}
