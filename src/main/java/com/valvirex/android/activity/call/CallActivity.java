/*
 * Runs the in-call screen: it reads the call's setup from the launching intent, builds the video
 * grid, toolbar, content-sharing and whiteboard views, and wires them to a CallPresenter plus
 * share, sign and whiteboard presenters. Events from the call service arrive through the many
 * listener callbacks and are mostly forwarded to callController or to the views, while toolbar
 * taps come back through onAction and its large switch. The remote service is reached through
 * getAIDLService once onServiceConnected has run, so most methods check it for null and swallow
 * RemoteException. Lifecycle hooks pause the camera and arm a 30-minute drop timer in onStop, and
 * onStart undoes both.
 */
package com.valvirex.android.activity.call;

import android.Manifest;
import android.animation.OpenGLFragmentAnimation;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.log.L;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.utils.CommonUtils2;
import android.utils.StringUtils;
import android.utils.SysNotificationBuilder;
import android.utils.VersionUtil;
import android.utils.imagecache.AvatarCache;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OpenGLFragmentAnimationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.SplashActivity;
import com.valvirex.android.activity.base.BaseActivity;
import com.valvirex.android.activity.base.widget.CallRosterView;
import com.valvirex.android.activity.base.widget.CallStatisticsView;
import com.valvirex.android.activity.base.widget.VolumeController;
import com.valvirex.android.activity.business.MultipleImageChooserForShareImgActivity;
import com.valvirex.android.activity.call.addmore.AddMore;
import com.valvirex.android.activity.call.face.FaceContract;
import com.valvirex.android.activity.call.face.FacePresenterImpl;
import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.view.content.ContentFrame;
import com.valvirex.android.activity.call.view.content.ContentImageView;
import com.valvirex.android.activity.call.view.content.ContentRxProcessor;
import com.valvirex.android.activity.call.view.content.ContentTxProcessor;
import com.valvirex.android.activity.call.view.svc.VideoGroupView;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.adapter.IndicatorAdapter;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.business.MakeCallManager;
import com.valvirex.android.data.CheckRecordingPermissionModel;
import com.valvirex.android.data.CheckRecordingStorageModel;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.preferences.CustomizationPreference;
import com.valvirex.android.call.CallEventListener;
import com.valvirex.android.call.CallHandler;
import com.valvirex.android.call.CallPresenter;
import com.valvirex.android.call.LayoutListener;
import com.valvirex.android.call.MeetingEventListener;
import com.valvirex.android.call.ValueListener;
import com.valvirex.android.presenter.camera.ShareStopListener;
import com.valvirex.android.presenter.camera.UvcPresenter;
import com.valvirex.android.sign.remote.SignRemotePresenter;
import com.valvirex.android.presenter.share.CallAidlService;
import com.valvirex.android.presenter.share.ShareContentPresenter;
import com.valvirex.android.sign.presenter.SignPresenter;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.rest.model.DanmakuCommand;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonDef;
import com.valvirex.android.utils.Dtmf;
import com.valvirex.android.utils.MeetingChargePrompt;
import com.valvirex.android.utils.NemoAlertDialog;
import com.valvirex.android.view.RoundedImageView;
import com.valvirex.android.view.StatisticsRender;
import com.valvirex.android.view.dialog.CustomAlertDialog;
import com.valvirex.android.view.dialog.MeetingAlertDialog;
import com.valvirex.android.view.gridpassword.Util;
import com.valvirex.android.view.widget.danmaku.DanmakuItem;
import com.valvirex.android.view.widget.danmaku.DanmakuView;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.LayoutVideoState;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallEventType;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.CalleeStateInfo;
import com.valvirex.shared.call.ContentState;
import com.valvirex.shared.call.ContentStateInfo;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RecordingState;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.face.AIParam;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.call.camera.CameraHelper;
import vulture.module.call.camera.CameraOrientationChangeListener;
import vulture.sharing.wb.view.WhiteBoardTextureView;

/**
 * 通话页面
 */
public class CallActivity extends BaseActivity implements CallAidlService, ShareStopListener, CallEventListener, MeetingEventListener,
		ValueListener, LayoutListener, VolumeController.OnMuteChangeListener, Toolbar.StatisticsListener,
		PhoneStateMonitor.PhoneStateCallback, CallActionListener, FaceContract.FaceView2,
		ContentRxProcessor.CRXListener, VideoGroupView.BGCellLayoutInfoListener, VideoGroupView.ContentModeListener,
		VideoGroupView.ForceLayoutListener, VideoGroupView.VideoGroupListener, WhiteBoardCell.WhiteBoardCellListener,
		StatisticsRender.StatisticsOperationListener, EventListener, WhiteBoardTextureView.WhiteBoardListener {
		 /**
		 * 布局模式
		 */
		public enum LayoutStatus {
			/**
			 * Within this class only SVC_OR_HARD and OBSERVER are ever passed to setLayoutStatus2;
			 * the chosen value is handed on to videoGroupView and toolbar, which decide how each
			 * one is drawn.
			 */
			LOCAL,
			P2P_NO_HARD,
			SVC_OR_HARD,
			OBSERVER
			;
		}


	/**
	 * The cast throws ClassCastException if the object is not a FaceContract.FacePresenter. The
	 * presenter that actually receives AI face data is the one initFacePresenter stores in
	 * facePresenter during onCreate.
	 */
	@Override
	public void setPresenter(Object presenter) {
		setFacePresenter((FaceContract.FacePresenter) presenter);
	}

	private static final String TAG = "CallActivity";
	/**
	 * Intent extra read in onNewIntent; when it is true the share-image status is cleared and the
	 * method returns before any shared images in that intent are looked at.
	 */
	public static final String CONTENT_SHARE_CANCEL_FLAG = "content_share_cancell_flag";
	private static final int FAST_DELAY_MS = 500;
	private static final String CALL_EVENT_BUZZER = "CALL_EVENT_BUZZER";
	/**
	 * showStatistics reposts statisticsRunnable with this delay, so the statistics view refreshes
	 * every two seconds until stopStatisticsUpdate removes the runnable or releaseResources clears
	 * the handler.
	 */
	private static final int STATISTICS_INTERVAL_MS = 2000;
	/**
	 * Bundle keys read from the onAction arguments: the add-other key holds the parcelable list of
	 * invitees, the cancel key holds the remote URIs whose invitation is withdrawn.
	 */
	public static final String CALL_EVENT_ADD_OTHER = "CALL_EVENT_ADDOTHER";
	public static final String CALL_EVENT_CANCEL_ADD_OTHER = "CALL_EVENT_CANCEL_ADDOTHER";
	/**
	 * Set from notificationLockPeople; when the lock bar is tapped while this is true, the local
	 * view is first moved back to a small cell before the forced layout is cleared.
	 */
	private boolean localFullScreen;

	private VideoGroupView videoGroupView;
	private Toolbar toolbar;
	private AddOther addOther;
	private AddMore addMore;

	private AddOtherConference addOtherConference;

	private RecordingBar recordingBar;

	private VideoStatusBar videoStatusBar;

	private LinearLayout observerLayout;

	private RelativeLayout shareScreenLayout;

	private ContentImageView shareImageView;
	private RelativeLayout shareImageParentLayout;
	private LinearLayout shareImageIndicateLayout;
	private GridView indicateGrid;
	private IndicatorAdapter indicateAdapter;

	private ImageLoader avatarImageLoader;
	private AvatarCache imageCacheHelper;
	/**
	 * 软终端布局管理器
	 */
	private ViewGroup fragmentContainer;
	private CallFragmentSwitcher fragmentHelper;
	private ContentRxProcessor contentRxProcessor;
	private ContentTxProcessor contentTxProcessor;
	private StatisticsRender statisticsRender;

	private DanmakuView danmakuView;
	/**
	 * Updated by onMediaOnHold; while true, onDanmakuCommand treats every command, even a push, as
	 * a request to hide and clear the overlay.
	 */
	private boolean onhold;
	private UserProfile selfProfile = null;
	private String callTitleNumber;
	private String sourceId;
	private UserDevice device;
	private UvcPresenter mediaController;
	private boolean handupEnabled;

	/**
	 * These flags change only in onChairmanModeChanged when modeUpdated is true;
	 * refreshToolbarButtons and canRecord read them each time they run, so a later refresh keeps
	 * honouring the chairman's restrictions.
	 */
	private boolean feccDisabled;
	private boolean shareContentDisabled;
	private boolean shareImageDisabled;
	private boolean recordingDisabled;

	private PhoneStateMonitor phoneStateListener;
	private OpenGLFragmentAnimation openGLAnimation;
	private String action;
	private LayoutStatus layoutStatus;
	private CameraHelper cameraHelper;
	private VolumeController volumeBrightnessView;
	private String vcNumber;
	/**
	 * Guards initAddMore so the add-more panel is set up once, on the first CONNECTED state;
	 * onDestroy sets it back to false.
	 */
	private boolean connected;
	private String meetingId;
	private OnHoldContentView onHoldView;
	private CallMode callMode;
	/**
	 * Starts from the intent and is refreshed through isMyCMRNumber on connect and on each layout
	 * change; it picks the hold-meeting label and the conference-control branch in
	 * showHoldMeeting.
	 */
	private boolean isCurrentNumber;
	private FaceContract.FacePresenter facePresenter;

	/**
	 * 收听场景的信令处理者
	 **/
	private SignPresenter publicAnswerManager;
	CallPresenter callController;
    /**
     * 共享内容presenter
     */
	private ShareContentPresenter shareController;
	private SignRemotePresenter whiteboardController;

	/**
	 * Posted on delayHandler by onStop for audio-video calls and removed again by onStart and
	 * onDestroy, so it only fires if the screen stays hidden for the whole delay.
	 */
	private Runnable disconnectRunnable;
	private String callNumber;
	private ImageLoader imageLoader;
	private Dtmf dtmf;
	private RelativeLayout dtmfLayout;
	private LinearLayout dtmfView;
	private WebView holdMeetingWebView;
	private String holdMeetingUrl;
	private LinearLayout holdMeetingContainer;
	private ImageView liveImageView;
	private LinearLayout lockPeopleLayout;
	private boolean isSvcOrHard;
	/**
	 * Last state received in onContentStateChanged; seekShareImage and onLayoutChanged act on
	 * shared images only while it is CONTENT_STATE_SENDING.
	 */
	private ContentState contentState = ContentState.CONTENT_STATE_IDLE;
	/**
	 * Replaced by onNewIntent with the images returned from the chooser; shareImageIndex is the
	 * position of the image currently being sent and is reset to 0 when sending starts.
	 */
	private ArrayList<ImageParams> shareImages = new ArrayList<>();
	private int shareImageIndex = 0;
	private Handler mainHandler = new Handler();
	/**
	 * Picture URLs keyed by the contact id parsed from each remote URI. Entries are kept across
	 * layout changes, so when a lookup fails the previously cached picture is still applied.
	 */
	private Map<Long, String> profilePictures = new HashMap<>();
	private NotificationManager notificationManager = null;
	private String remoteUri = null;
	private String recordingUrl = null;
	/**
	 * recordingStarted reflects the last recording notification from the service and
	 * hasRecordingPermission the server check; both feed canRecord.
	 */
	private boolean recordingStarted = false;
	private boolean hasRecordingPermission = false;
	private Handler delayHandler = new Handler();
	private boolean hasVideoContent = false;
	/**
	 * Starts empty and is compared in onChairmanModeChanged to decide whether the "meeting held by
	 * someone else" toast is shown.
	 */
	private String chairmanUri = "";
	private String liveId = "";
	private boolean anonymousCall = false;
	private boolean pipEnabled = false;
	/**
	 * True while a whiteboard has taken over a people lock; onWhiteboardStopped uses it to bring
	 * the lock bar back, and updateLockLayout and notificationLockPeople keep the bar hidden
	 * meanwhile.
	 */
	private boolean whiteboardLockSuspended = false;
	private boolean faceDisplayEnabled = false;
	private boolean cameraDisabledToasted = false;

	/**
	 * Shows the camera-disabled alert at most once per activity instance; the receiver is
	 * registered in onStart and unregistered in onStop and onDestroy.
	 */
	private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.valvirex.android.broadcast.camera") && !cameraDisabledToasted) {
				cameraDisabledToasted = true;
				showPermissionAlert(getResources().getString(R.string.camera_disabled));
			}
		}
	};

	/**
	 * Handed to CameraHelper in onCreate; orientation changes reach this callback but nothing is
	 * done with them here.
	 */
	private CameraOrientationChangeListener orientationListener = new CameraOrientationChangeListener() {
		@Override
		public void onChanged(int orientation) {
		}
	};

	/**
	 * Reads every call parameter from the intent, inflates the layout, creates the views, then
	 * builds the presenters in dependency order before calling super.onCreate last. Fields set
	 * here (toolbar, videoGroupView, callController, shareController) are assumed non-null by
	 * nearly every other method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		// These window flags let the call screen show over the lock screen, wake the display and
		// keep it on for the length of the call.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		action = getIntent().getAction();
		callMode = CallIntent.getCallMode(getIntent());
		callFromBg = getIntent().getBooleanExtra("callFromBg", false);
		cameraEnabled = getIntent().getBooleanExtra("key_control_camera", true);
		isSvcOrHard = getIntent().getBooleanExtra("isSvcOrHard", false);
		isVirtualConference = getIntent().getBooleanExtra("isVirtualConference", false);
		virtualConferenceName = getIntent().getStringExtra("virtualConferenceName");
		liveId = CommonUtils2.toStringOrDefault((Object) getIntent().getStringExtra("liveId"), "");
		liveImageView = (ImageView) findViewById(R.id.live_img);
		callWithSetting = getIntent().getBooleanExtra("callWithSetting", false);
		callNumber = getIntent().getStringExtra("callNumber");
		isCurrentNumber = getIntent().getBooleanExtra("isCurrentNumber", false);
		// The pre-call mute choices are only stored here; they are applied once, on the first
		// CONNECTED state in onCallStateChanged2, after which callWithSetting is cleared.
		if (callWithSetting) {
			settingAudioMute = getIntent().getBooleanExtra("callSettingAudioMute", false);
			settingVideoMute = getIntent().getBooleanExtra("callSettingVideoMute", false);
		}
		L.i(TAG, String.format("onCreate, action is: %s isfrombg %b", action, Boolean.valueOf(callFromBg)));
		setContentView(R.layout.conversation_svc);
		imageLoader = ImageLoader.getInstance();
		dtmfLayout = (RelativeLayout) findViewById(R.id.dtmf_layout);
		device = CallIntent.getDevice(getIntent());
		// initToolbar has to run before setLayoutStatus2 and the anonymous check below, which both
		// use toolbar; it also creates statisticsRender, which callController receives further
		// down.
		initToolbar();
		anonymousCall = getIntent().getBooleanExtra("anonymousCall", false);
		if (toolbar != null && anonymousCall) {
			toolbar.setRecordButtonEnable(false);
		}
		initAddOtherConference();
		initFragmentContainer();
		shareScreenLayout = (RelativeLayout) findViewById(R.id.state_sharescreen_layout);
		shareScreenLayout.setOnClickListener(toolbarClickListener);
		shareImageView = (ContentImageView) findViewById(R.id.state_shareimage_layout);
		shareImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		shareImageParentLayout = (RelativeLayout) findViewById(R.id.state_shareimage_layoutparent);
		shareImageIndicateLayout = (LinearLayout) findViewById(R.id.state_shareimage_layoutindacate);
		indicateGrid = (GridView) findViewById(R.id.list_indicate);
		// Starts with one indicator dot; onNewIntent resizes the adapter to one dot per shared
		// image.
		indicateAdapter = new IndicatorAdapter(this, new int[]{1});
		indicateGrid.setAdapter(indicateAdapter);
		indicateAdapter.setSelectedIndex(0);
		shareImageView.setOnclickListener(toolbarClickListener);
		shareImageView.setCircleIndacateInterface(new ContentImageView.CircleIndacateInterface() {
			@Override
			public void updatePositon(int position) {
				indicateAdapter.setSelectedIndex(position);
			}
		});
		observerLayout = (LinearLayout) findViewById(R.id.other_observers);
		avatarImageLoader = ImageLoader.getInstance();
		imageCacheHelper = AvatarCache.getInstance();
		onHoldView = (OnHoldContentView) findViewById(R.id.on_hold_content);
		// All listeners are attached before init so the view can report back to this activity from
		// the start.
		videoGroupView = (VideoGroupView) findViewById(R.id.render_bg);
		videoGroupView.setListener(this);
		videoGroupView.setForceLayoutListener(this);
		videoGroupView.setBGCellLayoutInfoListener(this);
		videoGroupView.setActionListener(this);
		videoGroupView.setContext(this);
		videoGroupView.setContentModeListener(this);
		videoGroupView.init(false);
		videoGroupView.setWhiteBoardListener(this);
		videoGroupView.setWhiteBoardCellListener(this);
		OpenGLFragmentAnimationView animationView = (OpenGLFragmentAnimationView) findViewById(R.id.call_animation_view);
		openGLAnimation = new OpenGLFragmentAnimation(animationView);
		volumeBrightnessView = new VolumeController(this, findViewById(R.id.operation_volume_brightness), 0);
		volumeBrightnessView.setOnMuteChangeListener(this);
		phoneStateListener = new PhoneStateMonitor(this);
		phoneStateListener.startListening(this);
		String remoteUriString = CallIntent.getRemoteUriString(getIntent());
		// A blank remote URI ends the activity at once; super.onCreate still runs before finish so
		// the base class's creation step is not skipped.
		if (CommonUtils2.isBlank(remoteUriString)) {
			L.e(TAG, "RemoteUri is NULL!!");
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		remoteUri = remoteUriString;
		// isSvcOrHard forces SVC_OR_HARD; otherwise observer calls get OBSERVER. Because
		// layoutStatus is still null here, setLayoutStatus2 does not pop the toolbar up for this
		// first assignment.
		if (isSvcOrHard) {
			setLayoutStatus2(LayoutStatus.SVC_OR_HARD);
		} else {
			setLayoutStatus2(callMode == CallMode.CallMode_Observer ? LayoutStatus.OBSERVER : LayoutStatus.SVC_OR_HARD);
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		danmakuView = (DanmakuView) findViewById(R.id.danmakuView);
		dtmfView = (LinearLayout) findViewById(R.id.dtmf);
		holdMeetingWebView = (WebView) findViewById(R.id.webview_hostMeeting);
		holdMeetingContainer = (LinearLayout) findViewById(R.id.hold_meeting_container);
		holdMeetingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holdMeetingContainer.setVisibility(View.GONE);
				holdMeetingWebView.loadUrl("");
			}
		});
		// The conference-control page that showHoldMeeting loads into this web view runs with
		// JavaScript and a wide viewport.
		WebSettings settings = holdMeetingWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		lockPeopleLayout = (LinearLayout) findViewById(R.id.layout_lock_people);
		if (lockPeopleLayout != null) {
			// Tapping the lock bar undoes a people lock on all three sides: the presenter's forced
			// id, the view's forced layout, and the service target, which is set to 0.
			lockPeopleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					L.i("setForceLayout onClick:" + localFullScreen);
					if (localFullScreen) {
						videoGroupView.switchLocalViewToSmallCell();
					}
					callController.resetForceLayoutId();
					videoGroupView.clearFourceLayout();
					lockPeopleLayout.setVisibility(View.GONE);
					lockPeople = false;
					try {
						getAIDLService().setLayoutForceTarget(0);
					} catch (RemoteException e) {
					}
					L.i("callActivity localFullScreen:" + localFullScreen);
				}
			});
		}
		// Creation order matters: cameraHelper feeds mediaController, the content processors feed
		// callController, and callController must exist before disconnectRunnable and
		// shareController, which take it or its call index. sourceId is still null here;
		// onCallData later passes the real id through setChannelId and setContentId.
		publicAnswerManager = new SignPresenter(this, mainHandler);
		cameraHelper = new CameraHelper(this, orientationListener);
		mediaController = new UvcPresenter(this, videoGroupView, cameraHelper, sourceId, this);
		contentRxProcessor = new ContentRxProcessor(this);
		contentTxProcessor = new ContentTxProcessor(this, this);
		L.i(TAG, "callNumber:" + callNumber);
		callController = new CallPresenter(this, mainHandler, this, contentRxProcessor, contentTxProcessor);
		callController.setInCallScreen(true);
		callController.setLayoutListener(this);
		callController.setMeetingEventListener(this);
		callController.setValueListener(this);
		callController.setCameraHelper(cameraHelper);
		callController.setUvcPresenter(mediaController);
		callController.setRemoteUri(remoteUri);
		callController.setStatisticsRender(statisticsRender);
		if (device != null) {
			callController.setOutgoingMode(device.isPublicNemo());
		}
		// The runnable keeps only a weak reference, so a pending 30-minute drop does not keep the
		// presenter reachable after the activity is gone.
		disconnectRunnable = new DisconnectCallRunnable<>(callController);
		shareController = new ShareContentPresenter(this, callController.getCallIndex(), sourceId, this);
		whiteboardController = new SignRemotePresenter();
		initFacePresenter();
		// Seeds the saved volume that onResume and onCallEnded restore and the volume keys update.
		currentVolume = volumeBrightnessView.getVolume();
		super.onCreate(savedInstanceState);
	}

	private void initFacePresenter() {
		facePresenter = new FacePresenterImpl(this);
	}

	/**
	 * The alert is only shown when camera or microphone permission is missing; with both granted
	 * the message is just logged.
	 */
	private void showPermissionAlert(String alert) {
		L.i(TAG, "alert content:" + alert);
		boolean camera_granted = ContextCompat.checkSelfPermission(CallActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		boolean audio_granted = ContextCompat.checkSelfPermission(CallActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		if(!camera_granted || !audio_granted) {
			NemoAlertDialog.newInstance(getSupportFragmentManager(), alert, R.string.dialog_alert_Known);
		}
	}

	/**
	 * On the first call layoutStatus is null, so the toolbar is left alone; each later change
	 * shows the toolbar and restarts the five-second hide timer. Any status other than OBSERVER
	 * clears the observer avatar strip.
	 */
	public void setLayoutStatus2(LayoutStatus status) {

		if (layoutStatus != null) {
			setToolbarVisible(true);
			scheduleHideToolbar();
		}

		layoutStatus = status;
		videoGroupView.setLayoutStatus(status);

		toolbar.setLayoutStatus(status);
		if (status != LayoutStatus.OBSERVER) {
			observerLayout.removeAllViews();
		}
	}

	/**
	 * Teardown order: the pending drop runnable is cancelled first, then views, camera and handler
	 * callbacks are released, notifications cancelled, the phone listener and animation stopped,
	 * and the content processors destroyed. The mic input is unmuted through setAudioMute before
	 * super.onDestroy, and mediaController is destroyed only after it.
	 */
	@Override
	protected void onDestroy() {
		L.i(TAG, "onDestroy");
		if(shareImageView!=null){
			shareImageView.onDestroy();
			shareImageView.destroyDrawingCache();
		}

        if(delayHandler != null) {
            delayHandler.removeCallbacks(disconnectRunnable);
        }

		connected = false;
		releaseResources();
		cancelNotifications();
		phoneStateListener.stopListening(this);
		stopOpenGLAnimation();
		openGLAnimation.destroy();

		if (contentRxProcessor != null) {
			contentRxProcessor.destroy();
		}
		if (contentTxProcessor != null) {
			contentTxProcessor.destroy();
		}

		// The receiver field is set to null after a successful unregister, so a second pass skips
		// it; an exception from unregistering is only printed.
		try {
			if (cameraReceiver != null) {
				unregisterReceiver(cameraReceiver);
				cameraReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (videoGroupView != null) {
			videoGroupView.stopWhiteBoard();
		}

		setAudioMute(false);

		super.onDestroy();
		if (mediaController != null) {
			mediaController.onDestroy();
		}
	}

	/**
	 * Called from onDestroy, finishCall and exitCall, so it can run more than once per activity.
	 * removeCallbacksAndMessages(null) drops every pending runnable on mainHandler, including the
	 * toolbar hide timer, statistics refresh and live-count polling.
	 */
	private void releaseResources() {
		L.i(TAG, "releaseResources");
		if (cameraHelper != null) {
			cameraHelper.destroy();
		}
		if (videoGroupView != null) {
			videoGroupView.destroy();
		}
		fragmentHelper.clearFragment();
		if (mainHandler != null) {
			mainHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Together with synchronized on finishCall, this makes the disconnect sequence run at most
	 * once; later calls return immediately.
	 */
	private volatile boolean disconnecting = false;

	public synchronized void finishCall(String toast, String disconnectReason) {
		if (disconnecting) {
			return;
		}
		disconnecting = true;

		L.i(TAG, String.format(Locale.US, "disconnectCall. reason:%s toastMsg:%s", disconnectReason, toast));
		// If the toolbar shows the mic as muted, switchMicMute is called once to flip the
		// service's mic state before leaving.
		if (toolbar.getMuteState()) {
			try {
				getAIDLService().switchMicMute();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		releaseResources();
		if (toolbar != null) {
			toolbar.hide();
		}

		observerLayout.removeAllViews();
		// A timeout or cancel on a call that was started from the background sends the user to the
		// home screen instead of showing the reason toast; every other reason goes to
		// callToaseText.
		if ((disconnectReason.equalsIgnoreCase("time_out") || disconnectReason.equalsIgnoreCase("cancel")) && callFromBg) {
			returnToHome();
		} else {
			AlertUtil.callToaseText(disconnectReason);
		}

		// The whiteboard is disabled on the service for this call index before the activity
		// finishes.
		try {
			getAIDLService().enableWhiteBoard(callController.getCallIndex(), false);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}

		finish();
	}

	private void returnToHome() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	private volatile boolean callFromBg = false;

	/**
	 * The generic type only wraps the weak reference; run casts the target to CallPresenter, so
	 * any other type would fail there. If the presenter has been collected, run does nothing.
	 */
	public static class DisconnectCallRunnable<T> implements Runnable {

		private WeakReference<T> target;

		public DisconnectCallRunnable(T target) {
			this.target = new WeakReference<T>(target);
		}

		@Override
		public void run() {
			L.i(TAG, "disconnectCallRunnable run method called");
			CallPresenter presenter = null;
			if (target != null) {
				presenter = (CallPresenter) target.get();
			}
			if (presenter != null) {
				presenter.dropCall();
			}
		}
	}

	/**
	 * First point where the service is available: callController gets it before the whiteboard and
	 * share presenters, then the hold view is filled from the user profile. dtmf is only created
	 * here, which is why showDtmf and the click handlers check it for null.
	 */
	@Override
	protected void onServiceConnected(final IServiceAIDL service) {
		callController.onViewAndServiceReady(service);
		whiteboardController.setService(service);

		shareController.setListener(service);

		selfProfile = callController.getUserProfile();
		if(onHoldView != null && selfProfile != null){
			if(!TextUtils.isEmpty(selfProfile.getProfilePicture())){
				imageLoader.loadWithPlaceholder(selfProfile.getProfilePicture(), (ImageView)onHoldView.findViewById(R.id.user_picture), 0);
			}
			String displayName = selfProfile.getDisplayName();
			if(!TextUtils.isEmpty(displayName)){
				TextView selfName = (TextView)onHoldView.findViewById(R.id.self_name);
				selfName.setText(displayName);
			}
		}

		dtmf = new Dtmf(dtmfView, DtmfKeyForwarder.create(this, service));
	}

	/**
	 * 把拨号盘按键发送给主画面的远端
	 */
	void onDtmfKey(IServiceAIDL service, String key) {
		L.i(TAG, "onDtmfKey key::" + key);
		if (service != null) {
			try {
				// The key goes to the remote of the first layout entry; with a null or empty
				// layout list it is dropped after logging.
				if (callController.getLayoutInfos() != null && callController.getLayoutInfos().size() > 0) {
					L.i("sendDtmf 1\uff1a" + callController.getLayoutInfos().get(0).getRemoteID() + ":key:" + key);
					service.sendDtmf(callController.getCallIndex(), callController.getLayoutInfos().get(0).getRemoteID(), key);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    protected Messenger getMessenger() {
        // Each call builds a new Messenger around a fresh CallHandler bound to this activity.
        return new Messenger(new CallHandler(this));
    }

	/**
	 * 判断是否是内容共享，rx,tx.
	 */
	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
    public void onCallExtra(Bundle b) {
		// shareController parses the dual-stream bundle first, so isShareActive is read after the
		// update: high resolution is requested only when no share is active, and the video view is
		// told whether content is being received.
		callController.resetForceLayoutId();
		shareController.handleDualStreamStateChanged(b);
		callController.setHighResolution(!shareController.isShareActive());
		videoGroupView.setmReceiveContent(shareController.isShareActive());
		refreshToolbarButtons();
	}

	@Override
	public void onContentStateChanged(Bundle data) {

		// A bundle without a contentState does nothing. The remaining fields are copied into
		// ContentStateInfo objects for the transmit or receive processor.
		Parcelable state_parcel = data.getParcelable("contentState");
		if (state_parcel != null) {
			contentState = (ContentState) state_parcel;
			L.i(TAG, "handleContentStateChanged, state = " + contentState);

			int callIndex = data.getInt("callIndex");
			int contentClientId = data.getInt("contentClientId");
			String contentKey = data.getString("contentKey");
			String contentResourceId = data.getString("contentResourceId");
			String contentRestURL = data.getString("contentRestURL");

			// Receiving content closes any open whiteboard before the receive view is shown; every
			// other state clears the share-image flag.
			if (contentState == ContentState.CONTENT_STATE_RECEIVING) {
				if(VideoGroupView.isShowWhiteBoard()){
					stopWhiteboard();
				}

				toolbar.setShareImageStatus(true);
				videoGroupView.showCRXLoadingView();
				videoGroupView.showCRXView();
			} else {
				toolbar.setShareImageStatus(false);
			}

			// Idle and unknown both hide the receive view and stop transmission, so content
			// sending ends whichever of the two arrives.
			if (contentState == ContentState.CONTENT_STATE_IDLE ||
					contentState == ContentState.CONTENT_STATE_UNKNOW) {
				videoGroupView.hideCRXView();
				ContentStateInfo stateInfo = new ContentStateInfo(contentState, contentResourceId, contentKey, contentRestURL, callIndex,
						contentClientId);
				contentTxProcessor.setCTXState(stateInfo);
				contentTxProcessor.stopCTX();
				toolbar.setShareContentImageStatus(false);
			}

			// Sending refreshes the layout with content on and, if images were chosen, closes the
			// whiteboard and sends the first image, resetting shareImageIndex to 0. Every
			// non-sending state, idle included, is handed to the receive processor.
			if (contentState == ContentState.CONTENT_STATE_SENDING) {
				callController.updateLayoutInfos(callController.getLayoutInfos(), true);
				ContentStateInfo stateInfo = new ContentStateInfo(contentState, contentResourceId, contentKey, contentRestURL, callIndex,
						contentClientId);
				contentTxProcessor.setCTXState(stateInfo);
				if (!shareImages.isEmpty()) {
					if(VideoGroupView.isShowWhiteBoard()){
						stopWhiteboard();
					}

					videoGroupView.showCRXView();
					contentTxProcessor.prepareSendImage(shareImages.get(0));
					shareImageIndex = 0;
				}
			} else {
				ContentStateInfo stateInfo = new ContentStateInfo(contentState, contentResourceId, contentKey, contentRestURL, callIndex,
						contentClientId);
				contentRxProcessor.setCRXState(stateInfo);
			}
		}
	}

	@Override
	public void onCallConnected() {
		// Observers always join with the microphone muted.
		if (callMode == CallMode.CallMode_Observer)
			try {
				getAIDLService().setMicMute(true);
			} catch (RemoteException e) {
			}
	}

	/**
	 * Nothing on this screen waits for the audio path to be ready.
	 */
	@Override
	public void onCallReady() {
	}

	/**
	 * Makes the audio-disabled alert appear once per activity; onReset and the service can both
	 * trigger it.
	 */
	private boolean audioDisabledToasted = false;

	@Override
	public void onAudioDisabled() {
		if (!audioDisabledToasted) {
			audioDisabledToasted = true;
			showPermissionAlert(getResources().getString(R.string.audio_disabled));
		}

	}

	@Override
	public void onPrepareCallResult(MakeCallResult result) {
		L.i(TAG, "handlePrepareCallResult. makeCall result:" + result.toString());
		callController.handlePrepareCallResult(result);
	}

	/**
	 * Only acts when wipeHowling is true. In audio-video mode the mic and the speaker are muted on
	 * the service; in every mode the local volume control is muted and the toolbar is shown so the
	 * user sees the change.
	 */
	@Override
	public void onHowlingDetected(boolean wipeHowling) {
		if (wipeHowling) {
			try {
				if (callMode == CallMode.CallMode_AudioVideo) {
					setMuteAudioState(true, true);
					getAIDLService().setSpeakerMute(true);
				}
				volumeBrightnessView.mute();
				toolbar.setTopAreaVisible(true);
				setToolbarVisible(true);
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public void onVideoStatusChanged(int status) {

		// A status above normal schedules the bar to hide after five seconds, but only when
		// neither the bar nor the toolbar is already showing; a normal status cancels any pending
		// hide. The new status is applied in both cases.
		if (status > VideoStatusBar.VideoStatus.VIDEO_STATUS_NORMAL.getStatus()) {
			if (!videoStatusBar.isBarShown() && !toolbar.getVisible()) {
				scheduleHideVideoStatus();
			}
		} else {
			if (videoStatusBar.isBarShown()) {
				cancelHideVideoStatus();
			}
		}

		videoStatusBar.setStatus(status);
	}

	/**
	 * Rebuilds the observer strip from scratch. Hardware devices get a plain ImageView through the
	 * avatar cache; all others get an oval RoundedImageView with a white border. Each avatar has
	 * left, top and bottom margins but none on the right, and the strip is hidden while the
	 * toolbar is visible.
	 */
	private void showObserverAvatars(ArrayList<SDKLayoutInfo> layoutInfos) {
		observerLayout.removeAllViews();

		Context context = observerLayout.getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// dm.density is multiplied before the cast to int. At density 3 the avatar is 3 × 40 = 120
		// px, with 15 px margins and a 3 px border.
		int margins = (int) (dm.density * MARGIN_DP);
		int imageSize = (int) (dm.density * AVATAR_SIZE_DP);
		int borderWidth = (int) (dm.density * BORDER_WIDTH_DP);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
		params.setMargins(margins, margins, 0, margins);

		for (SDKLayoutInfo info : layoutInfos) {
			if (info.getRemoteType() == DeviceType.HARD) {
				ImageView imageView = new ImageView(context);
				String picUrl = info.getRemotePicture();
				imageCacheHelper.loadMemberAvatar(context, picUrl, imageView, R.drawable.ic_nemo_circle_nemo, R.drawable.ic_nemo_circle_nemo);
				observerLayout.addView(imageView, params);
			} else {
				RoundedImageView imageView = new RoundedImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setTag(info);
				imageView.setBorderColor(Color.WHITE);
				imageView.setBorderWidth(borderWidth);
				imageView.setOval(true);
				avatarImageLoader.loadWithPlaceholder(info.getRemotePicture(), imageView, R.drawable.ic_contact_user_capture_sqlare);
				observerLayout.addView(imageView, params);
			}
			if (toolbar.getVisible()) {
				observerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles a new layout list from the service: updates share and lock state, recomputes which
	 * toolbar buttons apply, then either renders observer avatars or fills profile pictures and
	 * forwards the list to callController. A null list is ignored.
	 */
	@Override
	public void onLayoutChanged(boolean isContentExist, boolean hasVideoContent, ArrayList<SDKLayoutInfo> layoutInfos) {

		if (layoutInfos == null) {
			return;
		}

		L.i(TAG, "handleLayoutChanged, showcontent:" + isContentExist + ", hasVideoContent: " + hasVideoContent);

		this.hasVideoContent = hasVideoContent;

		// When the content is video, the share-content button is flagged and isContentExist is
		// cleared, so later steps treat the layout as having no separate content frame.
		if (isContentExist && hasVideoContent) {
			toolbar.setShareContentStatus(true);
			isContentExist = false;
		}

		// Any video content cancels a people lock on the view, the presenter and the lock bar.
		if (lockPeopleLayout != null && hasVideoContent) {
			lockPeopleLayout.setVisibility(View.GONE);
			callController.resetForceLayoutId();
			videoGroupView.clearFourceLayout();
			lockPeople = false;
		}

		// 共享内容时内容界面
		if (contentState == ContentState.CONTENT_STATE_SENDING) {
			// While this phone is sending content the layout is always treated as having content,
			// whatever the service reported.
			shareController.setPendingShare(true);
			isContentExist = true;
		} else {
			shareController.setPendingShare(isContentExist);
		}

		if (getAIDLService() != null && !TextUtils.isEmpty(vcNumber)) {
			try {
				isCurrentNumber = getAIDLService().isMyCMRNumber(vcNumber);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		L.i(TAG, "handleLayoutChanged: vcNumber:" + this.vcNumber + "  isCurrentNumber:" + isCurrentNumber);

		// True only with no conference number and exactly one remote of type SOFT, DESK or H323.
		// For example a direct call to one desktop client disables adding people and hosting a
		// meeting.
		boolean onlyCallSoftOrPC = TextUtils.isEmpty(vcNumber) && layoutInfos.size() == 1
				&& ((layoutInfos.get(0)).getRemoteType() == DeviceType.SOFT
						|| (layoutInfos.get(0)).getRemoteType() == DeviceType.DESK || (layoutInfos.get(0)).getRemoteType() == DeviceType.H323);

		// 判断只能通话软终端或PC端则禁止加人操作
		toolbar.setAddotherButtonEnable(callMode != CallMode.CallMode_Observer && !this.anonymousCall && !onlyCallSoftOrPC);
		toolbar.setHoldMeetingEnable(!onlyCallSoftOrPC);
		toolbar.setHoldMeetingText(!onlyCallSoftOrPC && isCurrentNumber);

		// Observers only render when their own remote URI is in the list. The list is drawn as
		// given, and entries from index 1 on are shown as avatars; for three layouts, entries 1
		// and 2 become avatars. The method then returns without the steps below.
		if (callMode == CallMode.CallMode_Observer) {

			boolean isCallmode = false;
			for (SDKLayoutInfo info : layoutInfos) {
				if (remoteUri.equals(info.getRemoteID())) {
					isCallmode = true;
					break;
				}
			}
			if (isCallmode) {
				videoGroupView.setLayoutInfo(layoutInfos, isContentExist, hasVideoContent, callController.getSlotIndex());
				ArrayList<SDKLayoutInfo> removeLayoutInfo = new ArrayList<SDKLayoutInfo>();
				if (layoutInfos.size() > 1) {
					for (int i = 1; i < layoutInfos.size(); i++) {
						removeLayoutInfo.add(layoutInfos.get(i));
					}
				}

				callController.fillSoftPictures(removeLayoutInfo);
				callController.fillHardDevicePictures(removeLayoutInfo);
				showObserverAvatars(removeLayoutInfo);
			}
			return;
		}

		LayoutStatus newLayoutStatus = LayoutStatus.SVC_OR_HARD;
		// For non-hardware remotes the numeric part of the URI is used as a contact id, or -1 if
		// it does not parse, and the picture is looked up on the service and cached. Hardware
		// devices keep whatever picture they already have.
		for (SDKLayoutInfo info : layoutInfos) {
			if (info.getRemoteType() != DeviceType.HARD) {
				String uriValue = RemoteUri.getUriValue(info.getRemoteID());
				long id = CommonUtils2.toLongOrDefault(uriValue, -1L);
				UserProfile profile = null;
				try {
					profile = getAIDLService().getContactById(id);
				} catch (RemoteException e) {
				}
				if (profile != null) {
					String profilePicture = profile.getProfilePicture();
					profilePictures.put(id, profilePicture);
				}
				info.setRemotePicture(profilePictures.get(id));
			}
		}

		// newLayoutStatus is always SVC_OR_HARD here, so this only switches a status that is
		// neither SVC_OR_HARD nor OBSERVER.
		if (newLayoutStatus != layoutStatus && layoutStatus != LayoutStatus.OBSERVER) {
			setLayoutStatus2(newLayoutStatus);
		}

		callController.updateLayoutInfos(layoutInfos, isContentExist);
	}

	/**
	 * CONNECTED sets up the conference number, add-more panel, recording permission check and
	 * whiteboard, and runs onReset only for this screen's call index. DISCONNECTED is left to the
	 * presenter; all other states are ignored.
	 */
	@Override
	public void onCallStateChanged2(int callIndex, CallState callState, String reason, String peerId, String conferenceNo, String meetingId) {
		L.i(TAG, String.format(Locale.US, "handleCallStateChanged, callIndex:%d, callState is: %s", callIndex, String.valueOf(callState)));
		switch (callState) {
		case CALL_STATE_CONNECTED:
			this.vcNumber = conferenceNo;
			if (!connected) {
				connected = true;
				initAddMore();
			}
			if (!TextUtils.isEmpty(conferenceNo) && toolbar != null) {
				callController.setConferenceNo(conferenceNo);
				((TextView) toolbar.findViewById(R.id.toolbar_call_number)).setText(conferenceNo);
				try {
					if (getAIDLService() != null && !TextUtils.isEmpty(conferenceNo)) {
						isCurrentNumber = getAIDLService().isMyCMRNumber(conferenceNo);
						L.i(TAG, "conferenceNo: abc" + conferenceNo + ":isCurrentNumber:" + isCurrentNumber);
						if (toolbar != null) {
							toolbar.setHoldMeetingText(isCurrentNumber);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			L.i(TAG, "handleCallStateChanged vcNumber: " + conferenceNo);
			this.meetingId = meetingId;
			// The result comes back later through onRecordingPermissionChecked, which enables or
			// disables the record button.
			callController.checkRecordingPermission(conferenceNo);

			if (callController.getCallIndex() == callIndex) {
				onReset();
				callController.setCallConnected(true);
			}

			// The stored pre-call choices are applied once: video through toggleMuteVideo, audio
			// through restoreAudioMute.
			if (callWithSetting) {
				callWithSetting = false;
				if (settingVideoMute) {
					L.i(TAG, "mute video");
					toggleMuteVideo();
				}

				if (settingAudioMute) {
					L.i(TAG, "mute audio");
					restoreAudioMute();
				}
			}

			whiteboardController.enableWhiteboard(callController.getCallIndex());
			break;
		case CALL_STATE_DISCONNECTED:
			callController.onCallDisconnected(callIndex, reason, peerId);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallInfoUpdated(int callIndex, CallInfo info) {
		callController.handleIncomingCall(callIndex, info);
	}

	/**
	 * A redirect moves the call to a new index and mode: the whiteboard, recording bar and live
	 * banner are closed, the title is recomputed, and the index map entry for the old index is
	 * replaced by one mapping the new index to itself. Layout goes back to SVC_OR_HARD with the
	 * local view out of full screen, and a toolbar mute is re-synced through restoreMuteState.
	 */
	@Override
	public void onCallRedirected(int callIndex, int old, CallMode callMode, String meetingId, String remoteUri, String conferenceNo) {
		if (VideoGroupView.isShowWhiteBoard()) {
			onWhiteboardStopped();
		}

		if(!TextUtils.isEmpty(conferenceNo)){
			callController.setConferenceNo(conferenceNo);

		}

		if (recordingBar != null) {
			recordingBar.setVisible(false);
		}

		findViewById(R.id.conversation_live_container).setVisibility(View.GONE);
		
		if (toolbar != null) {
			String number = callController.resolveDialNumber(conferenceNo, remoteUri);
			toolbar.setCallTitleNumber(number);
		}

		callController.getCallIndexMap().delete(old);
		callController.setCallIndex(callIndex);
		callController.getCallIndexMap().put(callController.getCallIndex(), callController.getCallIndex());
		callController.setCallMode(callMode);

		this.vcNumber = conferenceNo;
		this.callMode = callMode;
		setLayoutStatus2(LayoutStatus.SVC_OR_HARD);

		observerLayout.removeAllViews();
		videoGroupView.setLocalFullScreen(false, false);
		restoreMuteState();
	}

	@Override
	public void onCalleeStateChanged(CalleeStateInfo info) {

		boolean isSuccess = info.getIsSuccess();
		SDKLayoutInfo removedInfo = null;
		// The loop keeps the last layout whose remote ID matches case-insensitively; removal
		// happens after the loop so the list is not changed while it is being iterated.
		for (SDKLayoutInfo layoutInfo : callController.getLayoutInfos()) {
			if (layoutInfo.getRemoteID().equalsIgnoreCase(info.getRemoteURI())) {
				removedInfo = layoutInfo;
			}
		}
		if (removedInfo != null) {
			callController.getLayoutInfos().remove(removedInfo);
			// A failed invitation removes the placeholder cell, marks the layout as failed and
			// toasts the reason; a successful one only removes the add-other cell.
			if (!isSuccess) {
				videoGroupView.removeAddotherByLayoutInfo(removedInfo);
				removedInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
				AlertUtil.addotherToaseText(removedInfo.getRemoteName(), info.getReason());
			} else {
				videoGroupView.removeAddotherCell(removedInfo);
			}
		}
	}

	@Override
	public void onAiParamReceived(AIParam aiParam) {
		L.i(TAG, "aiParam:" + aiParam);
		// Ignored when the parameter is missing, its participant id is negative, or face display
		// has been switched off through ACTION_HIDE_FACE_INFO.
		if (aiParam == null || aiParam.getParticipantId() < 0) {
			return;
		}
		if(!faceDisplayEnabled){
			L.i(TAG, "用户关闭了人脸显示!!!");
			return;
		}

		// The data counts as main when it belongs to the participant in the main cell.
		boolean main = mainLayoutInfo != null && mainLayoutInfo.getParticipantId() == aiParam.getParticipantId();
		facePresenter.handleAiParam(aiParam, main);
	}

	@Override
	public void onAiParamUpdated(AIParam aiParam) {
		L.i(TAG, "aiParam:" + aiParam);
		if (aiParam == null || aiParam.getParticipantId() < 0) {
			return;
		}
		if(!faceDisplayEnabled){
			L.i(TAG, "用户关闭了人脸显示!!!");
			return;
		}

		// Here main is true when the main cell shows the user's own profile id, whatever
		// participant the update is for.
		boolean main = false;
		if(selfProfile != null && mainLayoutInfo != null ) {
			main = mainLayoutInfo.getParticipantId() == selfProfile.getId();
		}
		facePresenter.handleAiParamUpdated(aiParam, main);
	}

	@Override
	public void showFaceViews(List<FaceView> views) {
		videoGroupView.showFaceView(views);
	}

	@Override
	public int[] getVideoSize() {
		// Both values are 0 until the view has been laid out.
		return new int[] { videoGroupView.getWidth(), videoGroupView.getHeight() };
	}

	@Override
	public void onCallData(Bundle bundle) {
		// The frame rate arrives as a float and is truncated, so 29.97 becomes 29.
		int fps = Float.valueOf(bundle.getFloat("framerate")).intValue();
		videoGroupView.setRequestRenderFramerate(fps);

		// The source id from the stream request is pushed to the presenter, the share presenter
		// and the camera presenter before the camera handles the request.
		sourceId = bundle.getString("sourceId");
		callController.setCallTag(sourceId);
		shareController.setContentId(sourceId);
		mediaController.setChannelId(sourceId);
		cameraHelper.handleStreamRequested(bundle);
		L.i(TAG, "handleStreamRequested, callmode is:" + callMode);
	}

	@Override
	public void onReset() {
		// Marking the call active enables volume-key handling, statistics polling and the in-call
		// notification in onStop.
		callController.getCallActive().set(true);

		fragmentHelper.showEmpty();
		setToolbarVisible(true);
		scheduleHideToolbar();
		videoGroupView.setFrameCellClickListener(toolbarClickListener);
		videoGroupView.setFrameCellLongClickListener(longClickListener);

		// only handle audio disabled if it hasn't been handled.
		try {
			// A speaker that is off is treated as audio being disabled, which shows the permission
			// alert at most once.
			if (!getAIDLService().isSpeakerOn()) {
				onAudioDisabled();
			}
		} catch (RemoteException e) {
		}

		if(isVirtualConference && virtualConferenceName != null) {
			AlertUtil.toastText(getResources().getString(R.string.welcom_enter_conference, virtualConferenceName));
		}
	}

	@Override
	public void onSetEnabled(boolean isCalling) {
		addOtherConference.setVisible(isCalling);
	}

	@Override
	public void onConferenceCallInfo(Bundle data) {
		addOtherConference.showCallInfo(data);
	}

	@Override
	public void onConferenceCallInfoUpdated(Bundle data) {
		addOtherConference.setCallInfo(data);
	}

	/**
	 * Dispatches every toolbar and panel action by code. Most cases forward to a helper here or to
	 * a presenter; unknown codes are only logged.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onAction(int nAction, Bundle args) {
		L.i(TAG, "onUserAction, nAction:" + nAction + ", args:" + args);
		boolean disableRecord;
		switch (nAction) {
		// Accepting or rejecting an incoming call both mark the call as not recordable.
		case ACTION_ACCEPT_CALL:
			callController.onUserAccept();
			callController.setRecordable(false);
			break;
		case ACTION_REJECT_CALL:
			callController.onUserReject();
			callController.setRecordable(false);
			break;
		case ACTION_CANCEL_CALL:
			callController.onUserCancel();
			break;
		case ACTION_HANG_UP:
			hangUp();
			break;
		case ACTION_START_RECORDING:
			callController.checkRecordingStorage(recordingUrl);
			break;
		// A missing bundle or key means disableRecord is false, so no toast is shown before
		// stopping.
		case ACTION_STOP_RECORDING: {
			disableRecord = false;
			if (args != null) {
				disableRecord = args.getBoolean("key_disableRecord", false);
			}
			stopRecordingWithNotice(disableRecord);
		}
			break;
		case ACTION_MUTE_AUDIO:
			toggleMuteAudio();
			break;
		case ACTION_TAKE_SNAPSHOT:
			captureLocalImage();
			break;
		case ACTION_SWITCH_CAMERA:
			switchCamera();
			break;
		case ACTION_MUTE_VIDEO:
			toggleMuteVideo();
			break;
		case ACTION_EXIT_CALL:
			exitCall();
			break;
		case ACTION_SWITCH_TO_AUDIO_VIDEO:
			switchToAudioVideo();
			break;
		case ACTION_FECC_TURN_LEFT:
			sendFecc(FECCCommand.FECC_TURN_LEFT);
			break;
		case ACTION_FECC_TURN_RIGHT:
			sendFecc(FECCCommand.FECC_TURN_RIGHT);
			break;
		case ACTION_FECC_TURN_STOP:
			sendFecc(FECCCommand.FECC_TURN_STOP);
			break;
		case ACTION_FECC_STEP_LEFT:
			sendFecc(FECCCommand.FECC_STEP_LEFT);
			break;
		case ACTION_FECC_STEP_RIGHT:
			sendFecc(FECCCommand.FECC_STEP_RIGHT);
			break;
		case ACTION_ENABLE_VOICE:
			enableVoice();
			break;
		case ACTION_SHOW_ADD_MORE:
			showAddMore();
			break;
		case ACTION_TILT_CAMERA_TURN_UP:
			sendFecc(FECCCommand.TILT_CAMERA_TURN_UP);
			break;
		case ACTION_TILT_CAMERA_TURN_DOWN:
			sendFecc(FECCCommand.TILT_CAMERA_TURN_DOWN);
			break;
		case ACTION_TILT_CAMERA_STEP_UP:
			sendFecc(FECCCommand.TILT_CAMERA_STEP_UP);
			break;
		case ACTION_TILT_CAMERA_STEP_DOWN:
			sendFecc(FECCCommand.TILT_CAMERA_STEP_DOWN);
			break;
		case ACTION_TILT_CAMERA_TURN_STOP:
			sendFecc(FECCCommand.TILT_CAMERA_TURN_STOP);
			break;
		// args is read without a null check in these two cases, so the sender has to supply a
		// bundle; a missing key counts as true.
		case ACTION_SET_AUDIO_ONLY_MODE:
			setAudioOnlyMode(args.getBoolean("key_call_audio_only_flag", true));
			break;
		case ACTION_SET_SPEAKER_MODE:
			setSpeakerMode(args.getBoolean("key_call_speaker_mode_flag", true));
			break;
		// The chooser only opens when sharing content is allowed by the chairman mode; the flag
		// read from args only sets the button state.
		case ACTION_START_SHARE_IMAGE:
			boolean show = args.getBoolean("key_call_share_image_flag");
			if (!shareContentDisabled) {
				toolbar.setShareContentImageStatus(show);
				openImageChooser();
			}
			break;
		case ACTION_NEXT_SHARE_IMAGE:
			seekShareImage(1);
			break;
		case ACTION_PREVIOUS_SHARE_IMAGE:
			seekShareImage(-1);
			break;
		case ACTION_STOP_SHARE_IMAGE:
			stopContentShare();
			break;
		case ACTION_START_WHITEBOARD:
			startWhiteboard();
			break;
		case ACTION_STOP_WHITEBOARD:
			stopWhiteboard();
			break;
		case ACTION_HANDUP:
			handleHandup();
			break;
		case ACTION_FECC_ZOOM_IN:
			sendFecc(FECCCommand.FECC_ZOOM_IN);
			break;
		case ACTION_FECC_ZOOM_OUT:
			sendFecc(FECCCommand.FECC_ZOOM_OUT);
			break;
		case ACTION_FECC_STEP_ZOOM_IN:
			sendFecc(FECCCommand.FECC_STEP_ZOOM_IN);
			break;
		case ACTION_FECC_STEP_ZOOM_OUT:
			sendFecc(FECCCommand.FECC_STEP_ZOOM_OUT);
			break;
		case ACTION_FECC_ZOOM_TURN_STOP:
			sendFecc(FECCCommand.FECC_ZOOM_TURN_STOP);
			break;
		case ACTION_SHOW_DTMF:
			showDtmf();
			break;
		case ACTION_SHOW_HOLD_MEETING:
			showHoldMeeting();
			break;
		case ACTION_REQUEST_SCREEN_SHARE:
			shareController.requestScreenShare();
			break;
		case ACTION_STOP_SCREEN_SHARE:
			shareController.stopSharing();
			break;
		case ACTION_CANCEL_SHARE:
			shareController.cancelShare();
			break;
		case ACTION_SHOW_FACE_INFO:
			faceDisplayEnabled = true;
			break;
		case ACTION_HIDE_FACE_INFO:
			faceDisplayEnabled = false;
			break;
		case ACTION_SHOW_STATISTICS:
			showStatistics();
			break;
		case ACTION_HIDE_STATISTICS:
			stopStatisticsUpdate();
			break;
		case ACTION_SHOW_ROSTER:
			callController.pollLayoutState();
			break;
		case ACTION_HIDE_ROSTER:
			callController.stopPollLayout();
			break;
		case ACTION_RESUME_CALL:
			callController.resumeCall();
			break;
		// The add-more panel is hidden even when no bundle came with the action.
		case ACTION_ADD_OTHER:
			if (args != null) {
				ArrayList valueList = args.getParcelableArrayList(CALL_EVENT_ADD_OTHER);
				callController.addMoreParticipants(callController.getCallIndex(), valueList);
			}
			addMore.setVisible(false);
			break;
		case ACTION_REJECT_OTHER_CALL:
			if (args != null) {
				int callIndexFromArgs = args.getInt("key_callIdex", -1);
				callController.setCurrentUri("");
				callController.recordMissedCall(args);
			}
			break;
		// Answering another call records it and answers it, then resetCallState stops recording,
		// the whiteboard, image sharing and any people lock left over from the current call.
		case ACTION_ANSWER_OTHER_CALL:
			if (args != null) {
				int callIndexFromArgs = args.getInt("key_callIdex", -1);
				CallMode callMode = args.getParcelable("key_callmode");
				String sipNumber = args.getString("key_remote_uri");
				PeerType peerType  = args.getParcelable("key_peer_type");
				callController.setCurrentUri("");
				callController.recordAndAnswerCall(args,peerType,callMode);
				resetCallState();
			}
			break;
		case ACTION_CANCEL_ADD_OTHER: {
			if (args != null) {
				ArrayList<String> cancelRemoteUris = args.getStringArrayList(CALL_EVENT_CANCEL_ADD_OTHER);
				callController.onAddMoreFailed(callController.getCallIndex(), cancelRemoteUris);
			}
		}
			break;
		case ACTION_204:
			break;
		// Both the vertical and the horizontal stop send the same MOVE_STOP command.
		case ACTION_MOVE_VERTICAL_STOP:
			sendFecc(FECCCommand.MOVE_STOP);
			break;
		case ACTION_MOVE_HORIZONTAL_STOP:
			sendFecc(FECCCommand.MOVE_STOP);
			break;
		case ACTION_MOVE_LEFT_TURN:
			sendFecc(FECCCommand.MOVE_LEFT_TURN);
			break;
		case ACTION_MOVE_LEFT_STEP:
			sendFecc(FECCCommand.MOVE_LEFT_STEP);
			break;
		case ACTION_MOVE_RIGHT_TURN:
			sendFecc(FECCCommand.MOVE_RIGHT_TURN);
			break;
		case ACTION_MOVE_RIGHT_STEP:
			sendFecc(FECCCommand.MOVE_RIGHT_STEP);
			break;
		case ACTION_MOVE_UP_TURN:
			sendFecc(FECCCommand.MOVE_UP_TURN);
			break;
		case ACTION_MOVE_UP_STEP:
			sendFecc(FECCCommand.MOVE_UP_STEP);
			break;
		case ACTION_MOVE_DOWN_TURN:
			sendFecc(FECCCommand.MOVE_DOWN_TURN);
			break;
		case ACTION_MOVE_DOWN_STEP:
			sendFecc(FECCCommand.MOVE_DOWN_STEP);
			break;
		default:
			L.w(TAG, "not deal this code:" + nAction);
			break;
		}
	}

	/**
	 * Hides the toolbar, the dialpad and the observer strip, then opens the conference-control
	 * page for the current conference number with locale, version, security key and a random value
	 * r between 0 and 9998 in the query.
	 */
	private void showHoldMeeting() {

		setToolbarVisible(false);
		dtmfLayout.setVisibility(View.GONE);
		if (dtmf != null) {
			dtmf.hide();
		}
		observerLayout.setVisibility(View.GONE);
		holdMeetingContainer.setVisibility(View.VISIBLE);

		UrlManager.getHost();
		final String VERSION = VersionUtil.getVersionName(this);
		final String SECURITY_KEY = RestManager.getSecurityKey();

		final String defaultLocale = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

		int m = new Random().nextInt(9999);

		if (isCurrentNumber) {
			holdMeetingUrl = UrlManager.getServerConfig().getConferenceControlUrl() + "?conferenceNo=" + callController.getConferenceNo()
					+ "&locale=" + defaultLocale + "&platform=app&version=" + VERSION + "&securityKey=" + SECURITY_KEY + "&r=" + m
					+ "&customizedkey=caslink";
		} else {
			holdMeetingUrl = UrlManager.getServerConfig().getConferenceControlUrl() + "?conferenceNo=" + callController.getConferenceNo()
					+ "&locale=" + defaultLocale + "&platform=app&version=" + VERSION + "&securityKey=" + SECURITY_KEY + "&r=" + m
					+ "&customizedkey=caslink";
		}

		L.i(TAG, "showHoldMeetingView()");
		holdMeetingWebView.loadUrl(holdMeetingUrl);
		// Links clicked inside the page are loaded back into the same web view instead of leaving
		// the app.
		holdMeetingWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				holdMeetingWebView.loadUrl(url);
				return true;
			}
		});

	}

	private void showDtmf() {
		dtmfLayout.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the toolbar's space in the layout while the dialpad is shown.
		toolbar.setVisibility(View.INVISIBLE);
		if (dtmf != null) {
			dtmf.show();
		}
	}

	/**
	 * Camera-control commands always target the participant in the main cell; with no main cell
	 * nothing is sent.
	 */
	private void sendFecc(FECCCommand command) {
		if (mainLayoutInfo != null) {
			callController.sendFecc(mainLayoutInfo.getParticipantId(), command);
		}
	}

	/**
	 * Leaves the screen without calling dropCall; an active recording is stopped with the notice
	 * first.
	 */
	private void exitCall() {
		if (toolbar.isRecording()) {
			stopRecordingWithNotice(true);
		}
		releaseResources();
		finish();
	}

	/**
	 * Switches the call mode on the service, unmutes the mic, moves back to the SVC_OR_HARD
	 * layout, copies the recording state to the toolbar, restarts the camera and resumes the call,
	 * in that order.
	 */
	private void switchToAudioVideo() {
		callMode = CallMode.CallMode_AudioVideo;
		try {
			getAIDLService().changeCallMode(callController.getCallIndex(), callMode);
			getAIDLService().setMicMute(false);
		} catch (RemoteException e) {
		}
		setLayoutStatus2(LayoutStatus.SVC_OR_HARD);
		toolbar.setRecordingState(recordingBar.getRecordingState());

		if (mediaController != null) {
			mediaController.startCamera();
		}

		try {
			getAIDLService().resumeCall();
		} catch (RemoteException e) {
		}
	}

	/**
	 * Re-posts itself every STATISTICS_INTERVAL_MS; when the service is missing or returns no
	 * statistics nothing is reposted, so the refresh loop stops.
	 */
	private void showStatistics() {
		if (getAIDLService() != null) {
			Map statistics = null;
			try {
				statistics = getAIDLService().getStatistics();
			} catch (RemoteException e) {
			}
			if (statistics != null) {
				toolbar.getStatisticsView().setStatistics(statistics);
				mainHandler.removeCallbacks(statisticsRunnable);
				mainHandler.postDelayed(statisticsRunnable, STATISTICS_INTERVAL_MS);
			}
		}
	}

	@Override
	public void onStatisticsClick() {
		if (toolbar != null && callController.getCallActive().get()) {
			callController.pollStatistics();
		}
	}

	private Runnable statisticsRunnable = new Runnable() {
		@Override
		public void run() {
			showStatistics();
		}
	};

	/**
	 * The pending refresh is only removed when the service is connected.
	 */
	private void stopStatisticsUpdate() {
		if (getAIDLService() != null) {
			mainHandler.removeCallbacks(statisticsRunnable);
		}
	}

	private void startRecording() {
		if (getAIDLService() != null) {
			try {
				getAIDLService().startRecording(callController.getCallIndex(), recordingUrl, false);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The own number is the login user's cell phone with its first four characters dropped, so
	 * "abcd1234" gives "1234". When disableRecord is set, a conference number that contains it
	 * gets the own-recording notice, any other the third-party notice. Any exception here, for
	 * example from a short or missing value, skips the toast only.
	 */
	private void stopRecordingWithNotice(boolean disableRecord) {
		if (getAIDLService() != null) {
			try {
				String selfNumber = getAIDLService().getLoginUser().getCellPhone().substring(4);
				L.i(TAG, "self number is " + selfNumber);
				if (disableRecord) {
					if (vcNumber.contains(selfNumber)) {
						Toast.makeText(this, R.string.self_record_notice, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getString(R.string.third_conf_record_notice), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The service is asked to stop only when a recording URL is known from the permission
			// check; the bar is reset to idle first.
			if (CommonUtils2.isNotBlank(recordingUrl)) {
				recordingBar.setRecordingState(RecordingState.RECORDING_STATE_IDLE, null);
				try {
					getAIDLService().stopRecording(callController.getCallIndex(), recordingUrl);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Runs only when the toolbar shows the mic as muted; the value switchMicMute returns is then
	 * applied as the new mute state to the call, the toolbar and the local cell.
	 */
	private void restoreMuteState() {
		if (toolbar.getMuteState() && getAIDLService() != null) {
			try {
				boolean mute = getAIDLService().switchMicMute();
				getAIDLService().muteAudio(callController.getCallIndex(), mute);
				toolbar.setMuteState(mute);
				videoGroupView.setMuteLocalAudio(mute);
				if (!mute) {
					toolbar.setTopAreaVisible(false);
				}
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * With the mic muted, pressing toggles between raising and lowering the hand; with the mic
	 * open it ends the speech. For example, a muted user who has not raised a hand raises it and
	 * the toolbar shows the raised state.
	 */
	private void handleHandup() {
		if (handupEnabled) {
			boolean curMuteState = false;
			try {
				curMuteState = getAIDLService().isMicMuted();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			L.i(TAG, "onUserHandup isMicMuted:" + curMuteState + ", isHandsup:" + toolbar.isHandsup());

			if (curMuteState) {
				if (toolbar.isHandsup()) {
					lowerHand();
					toolbar.setHandsup(false);
					toolbar.setHandupState(true, false, false);
				} else {
					raiseHand();
					toolbar.setHandsup(true);
					toolbar.setHandupState(false, true, false);
				}
			} else {
				cancelHandupRequest();
			}
		}
	}

	/**
	 * All three hand actions use meetingId from the last CONNECTED event and do nothing while it
	 * is blank.
	 */
	private void lowerHand() {
		if (CommonUtils2.isNotBlank(meetingId)) {
			callController.handDown(meetingId);
		}
	}

	private void raiseHand() {
		if (CommonUtils2.isNotBlank(meetingId)) {
			callController.handUp(meetingId);
			AlertUtil.toastText(R.string.speak_request_sent);
		}
	}

	private void cancelHandupRequest() {
		if (CommonUtils2.isNotBlank(meetingId)) {
			callController.endSpeech(meetingId);
		}
	}

	/**
	 * Flips the mic through switchMicMute and applies the returned state to the call, the toolbar
	 * and the local cell; a tip is toasted only when the new state is muted.
	 */
	private void toggleMuteAudio() {
		if (getAIDLService() != null) {
			try {
				boolean nextState = getAIDLService().switchMicMute();
				getAIDLService().muteAudio(callController.getCallIndex(), nextState);
				toolbar.setMuteState(nextState);
				L.i(TAG, "on user mute");
				videoGroupView.setMuteLocalAudio(nextState);
				if (!nextState) {
					toolbar.setTopAreaVisible(false);
				}
				if (nextState) {
					AlertUtil.toastText(R.string.audio_mute_tip);
				}
			} catch (RemoteException e) {
				L.e(TAG, e);
			}
		}
	}

	/**
	 * Same as toggleMuteAudio but sets an explicit state; used around phone calls by
	 * onPhoneStateChanged and onCallEnded.
	 */
	private void setMuteAudio(boolean muted) {
		if (getAIDLService() != null) {
			try {
				getAIDLService().setMicMute(muted);
				getAIDLService().muteAudio(callController.getCallIndex(), muted);
				toolbar.setMuteState(muted);
				L.i(TAG, "on user mute");
				videoGroupView.setMuteLocalAudio(muted);
				if (!muted) {
					toolbar.setTopAreaVisible(false);
				}
				if (muted) {
					AlertUtil.toastText(R.string.audio_mute_tip);
				}
			} catch (RemoteException e) {
				L.e(TAG, e);
			}
		}
	}

	/**
	 * Applies the pre-call audio choice through setAudioMute, which uses setMuteInput rather than
	 * setMicMute.
	 */
	public void restoreAudioMute() {
		if (getAIDLService() != null) {
			setAudioMute(settingAudioMute);
			if (settingAudioMute) {
				AlertUtil.toastText(R.string.audio_mute_tip);
			}
		}
	}

	/**
	 * Applies a chairman-mode update: "mute" and "unmute" change the mic and toast, any other
	 * value leaves it alone. The chairman URI and, when modeUpdated is set, the permission flags
	 * and toolbar buttons are then updated.
	 */
	@Override
	public void onChairmanModeChanged(int callIndex, String muted, String chairmanUri, boolean modeUpdated, boolean isAutomute, boolean handupEnabled,
			boolean feccDisabled, boolean shareContentDisabled, boolean shareImageDisabled, boolean whiteboardDisabled, boolean recordingDisabled) {

		if (muted.equalsIgnoreCase("mute")) {
			setMuteAudioState(true, false);
			AlertUtil.callToaseText("MUTED_BY_CONF_MANAGER");
		} else if (muted.equalsIgnoreCase("unmute")) {
			setMuteAudioState(false, false);
			AlertUtil.callToaseText("UNMUTED_BY_CONF_MANAGER");
		}

		// The stored URI is replaced when a chairman first appears or when the new value is empty.
		// A change from one non-empty URI to another keeps the old stored value and shows no
		// toast, though callController still receives the new one below.
		if ((this.chairmanUri.equals("") && !chairmanUri.equals("")) || chairmanUri.equals("")) {

			this.chairmanUri = chairmanUri;
			if (!TextUtils.isEmpty(chairmanUri)) {
				// The toast appears only when the chairman is not this user's own soft-terminal
				// URI.
				String remoteUri = RemoteUri.generateUri(String.valueOf(selfProfile.getId()), DeviceType.SOFT);

				if (!chairmanUri.equals(remoteUri))
					AlertUtil.callToaseText("CALL_HOLD_MODEL_METTING");
			}
		}

		L.i("onConfMgmtMute:chairmanuri=" + chairmanUri);

		callController.setChairmanUri(chairmanUri);
		videoGroupView.setChairmanuri(!TextUtils.isEmpty(chairmanUri));
		if (modeUpdated) {
			this.handupEnabled = handupEnabled;
			this.feccDisabled = feccDisabled;
			this.shareContentDisabled = shareContentDisabled;
			this.shareImageDisabled = shareImageDisabled;
			this.recordingDisabled = recordingDisabled;

			// With hand-raising on, the mic button is swapped for the hand button, and the mute
			// value also resets or confirms the hand state.
			if (this.handupEnabled) {
				toolbar.setMicMuteViewVisibility(false);
				toolbar.setHandupViewVisibility(true);

				if (muted.equalsIgnoreCase("mute")) {
					toolbar.setHandsup(false);
					toolbar.setHandupState(true, false, false);
					AlertUtil.toastText(getString(R.string.meeting_management_charimanmode_forcemute_tip));
				} else if (muted.equalsIgnoreCase("unmute")) {
					toolbar.setHandupState(false, false, true);
					AlertUtil.toastText(getString(R.string.meeting_management_charimanmode_handup_accepted));
				}
			} else {
				toolbar.setMicMuteViewVisibility(true);
				toolbar.setHandupViewVisibility(false);
			}
			L.i(TAG, "feccDisable:" + this.feccDisabled);
			// Camera-control buttons are only hidden here; refreshToolbarButtons decides when they
			// come back.
			if (this.feccDisabled) {
				toolbar.setFECCButtonVisible(false);
				toolbar.setMarhineButtonVisible(false);
			}

			// Order matters: the whiteboard and share-image checks below overwrite the buttons set
			// here, so shareContentDisabled alone decides only the share-screen button.
			if (this.shareContentDisabled) {
				toolbar.setShareImageButtonEnable(false);
				toolbar.setWhiteboardButtonEnable(false);
				toolbar.setShareScreenButtonEnable(false);
			} else {
				toolbar.setShareImageButtonEnable(true);
				toolbar.setWhiteboardButtonEnable(true);
				toolbar.setShareScreenButtonEnable(true);
			}

			if (whiteboardDisabled) {
				toolbar.setWhiteboardButtonEnable(false);
			} else {
				toolbar.setWhiteboardButtonEnable(true);
			}

			if (this.shareImageDisabled) {
				toolbar.setShareImageButtonEnable(false);
			} else {
				toolbar.setShareImageButtonEnable(true);
			}

			if (this.recordingDisabled) {
				toolbar.setRecordButtonEnable(false);
			} else {
				// With recording allowed by the chairman, the button still depends on every
				// condition in canRecord.
				toolbar.setRecordButtonEnable((canRecord()));
			}
		}
	}

	@Override
	public void onHandupCancelled() {
		toolbar.setHandsup(false);
		toolbar.setHandupState(true, false, false);
	}

	/**
	 * The mic is always set; the call's audio is muted only when local is true, as in
	 * onHowlingDetected. Chairman mutes pass false.
	 */
	private void setMuteAudioState(boolean mute, boolean local) {
		if (getAIDLService() != null) {
			try {
				getAIDLService().setMicMute(mute);
				if (local) {
					getAIDLService().muteAudio(callController.getCallIndex(), mute);
				}

				toolbar.setMuteState(mute);
				videoGroupView.setMuteLocalAudio(mute);
			} catch (RemoteException e) {
			}
		}
	}

	private void setAudioMute(boolean mute) {
		if (getAIDLService() != null) {
			try {
				getAIDLService().setMuteInput(mute);
				getAIDLService().muteAudio(callController.getCallIndex(), mute);
				toolbar.setMuteState(mute);
				videoGroupView.setMuteLocalAudio(mute);
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The new state is the opposite of what the toolbar shows; the toolbar, service, camera and
	 * local cell are all updated to it.
	 */
	private void toggleMuteVideo() {
		if (getAIDLService() != null) {
			boolean currentState = toolbar.getMuteVideoState();
			toolbar.setMuteVideoState(!currentState);

			setVideoMuted(!currentState);
			videoGroupView.setMuteLocalVideo(!currentState, SDKLayoutInfo.MuteReason.MuteByMyself);
		}
	}

	private void setVideoMuted(boolean nextState) {
		if (getAIDLService() != null) {

			// Observer calls never send video, so their mute state is not forwarded.
			if (callMode != CallMode.CallMode_Observer) {
				try {
					getAIDLService().muteVideo(callController.getCallIndex(), nextState);
					setCameraMuted(nextState);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Muting releases the camera in both cameraHelper and mediaController; unmuting only restarts
	 * it through mediaController.
	 */
	private void setCameraMuted(boolean isMuteVideo) {
		if (isMuteVideo) {
			cameraHelper.releaseCamera();
			if (mediaController != null) {
				mediaController.releaseCamera();
			}
		} else {
			if (mediaController != null) {
				mediaController.startCamera();
			}
		}
	}

	private void setSpeakerOn(boolean nextState) {
		L.i(TAG, "speaker on = " + nextState);
		try {
			getAIDLService().switchSpeakerOnMode(nextState);
		} catch (RemoteException e) {
		}
	}

	/**
	 * The camera is only toggled when the user has not muted video already. The call mode is
	 * flipped, buttons refreshed, and on leaving audio-only the local cell's mute overlay follows
	 * the toolbar again. The service then changes mode and resets audio, and the current mic state
	 * is re-applied through setAudioMute.
	 */
	private void setAudioOnlyMode(boolean nextState) {
		if (getAIDLService() != null) {
			if (nextState) {
				AlertUtil.toastText(R.string.button_enter_audio_only_mode);
			}
			L.e(TAG, "mute video state: " + toolbar.getMuteVideoState());
			if (!toolbar.getMuteVideoState()) {
				setCameraMuted(nextState);
			}
			callMode = nextState ? CallMode.CallMode_AudioOnly : CallMode.CallMode_AudioVideo;
			refreshToolbarButtons();
			toolbar.setSwitchCameraButtonEnable(!nextState);
			toolbar.setCaptureButtonEnable(!nextState);
			videoGroupView.setAudioOnlyMode(nextState);
			if (!nextState) {
				videoGroupView.setMuteLocalVideo(toolbar.getMuteVideoState(), SDKLayoutInfo.MuteReason.MuteByMyself);
			}
			try {
				getAIDLService().changeCallMode(callController.getCallIndex(), callMode);
			} catch (RemoteException e) {
			}
			resetAudioState();
			toolbar.setAudioOnlyButtonEnable(true);
			try {
				setAudioMute(getAIDLService().isMicMuted());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void setSpeakerMode(boolean nextState) {
		if (getAIDLService() != null) {
			if (!nextState) {
				AlertUtil.toastText(R.string.button_enter_headphone_mode);
			}
			setSpeakerOn(nextState);
			toolbar.setSwitchSpeakerButtonEnable(true);
		}
	}

	/**
	 * Only audio-video and audio-only calls can open the panel. Contacts, call records, devices
	 * and circles are loaded from callController before it is shown; the copy-link content for a
	 * conference number is requested from the service and arrives later in onCopyLinkContent.
	 */
	private void showAddMore() {
		if (addMore == null) {
			return;
		}
		if (callMode == CallMode.CallMode_AudioVideo || callMode == CallMode.CallMode_AudioOnly) {
			setToolbarVisible(false);
			int userId = callController.getUserId();
			addMore.setNumber2AvatarsMap(callController.getNemoAvatarsByNumber());
			addMore.setEnterpriseContacts(callController.getContactsExcludingUser(userId));
			addMore.setCallRecords(callController.getCallRecordsForDevice(userId));
			addMore.setDevicesAndCircles(callController.getWrappedDevices(), callController.getNemoCircles(), userId);
			addMore.setWindowManager(getWindowManager());
			addMore.clearSelection();

			addMore.setVisible(true);

			if (!TextUtils.isEmpty(vcNumber)) {
				try {
					getAIDLService().getCopyLinkContent(vcNumber);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void stopOpenGLAnimation() {
		if (openGLAnimation != null) {
			openGLAnimation.stop();
		}
	}

	private void captureLocalImage() {
		L.i(TAG, "onUserCapture");
		// Without a main cell or a data source id, only a failure toast is shown.
		if (mainLayoutInfo == null || mainLayoutInfo.getDataSourceID() == null) {
			AlertUtil.toastText(R.string.capture_failed);
			return;
		}
		try {
			getAIDLService().takeVideoCellScreenShot(mainLayoutInfo.getDataSourceID());
		} catch (RemoteException e) {
		}
	}

	private void switchCamera() {
		boolean isMuteVideo = toolbar.getMuteVideoState();
		// The camera cannot be switched while local video is muted.
		if(isMuteVideo){
			return;
		}
		if (mediaController != null ) {
			mediaController.switchCamera();
		}
	}

	@Override
	public void onShareFinished() {
		if (toolbar != null) {
			toolbar.stopShareScreen();
		}
	}

	@Override
	public void onMovedToBackground() {
		if (toolbar != null) {
			toolbar.updateShareStatus();
		}
	}

	@Override
	public void onScreenRecordStateChanged(boolean sharing) {
		if (toolbar != null) {
			toolbar.setShareScreenText(sharing);
		}
	}

	/**
	 * Local sharing hides the local video cell and keeps the toolbar from auto-hiding;
	 * onLocalShareStopped reverses both and restarts the hide timer.
	 */
	@Override
	public void onLocalShareStarted() {

	  shareScreenLayout.setVisibility(View.VISIBLE);
	  videoGroupView.getmLocalVideoCell().setVisibility(View.GONE);
		cancelHideToolbar();
	}

	@Override
	public void onLocalShareStopped() {
	   shareScreenLayout.setVisibility(View.GONE);
	   videoGroupView.getmLocalVideoCell().setVisibility(View.VISIBLE);
		scheduleHideToolbar();
		if(videoGroupView != null){
			videoGroupView.setmReciveContentInCorner(false);
		}
	}

	/**
	 * Shows the image-share layout with the chosen images and keeps the toolbar up until
	 * onRemoteContentStopped restarts its hide timer.
	 */
	@Override
	public void onRemoteContentStarted() {
		shareScreenLayout.setVisibility(View.GONE);
		shareImageParentLayout.setVisibility(View.VISIBLE);
		shareImageIndicateLayout.setVisibility(View.VISIBLE);
		cancelHideToolbar();
		shareImageView.addImage(sourceId, shareImages);

	}

	@Override
	public void onRemoteContentStopped() {
		shareImageView.onDestroy();
		shareImageView.destroyDrawingCache();
		shareImageParentLayout.setVisibility(View.INVISIBLE);
		shareImageIndicateLayout.setVisibility(View.INVISIBLE);
		scheduleHideToolbar();
		if (toolbar != null) {
			toolbar.setShareContentImageStatus(false);
		}
		if(videoGroupView != null){
			videoGroupView.setmReciveContentInCorner(false);
		}
	}

	@Override
	public void showCallView() {
		if (shareController.isSharingScreen()) {
			shareController.stopRecording();
		}
	}

	@Override
	public boolean isPendingShare() {
		return shareController.isPendingShare();
	}

	@Override
	public void setCallIndex(int callIndex) {
		shareController.setCallIndex(callIndex);
	}

	private void stopContentShare() {
		shareController.notifyShareState(3);
		toolbar.setShareContentImageStatus(false);
	}

	/**
	 * Only moves while this phone is sending, one image per call, and only to an index inside the
	 * list. With three images at index 2, +1 gives 3, which is out of range, so nothing is sent.
	 */
	private void seekShareImage(int seekStep) {
		if (contentState == ContentState.CONTENT_STATE_SENDING) {
			if (seekStep == 1) {
				int index = shareImageIndex + seekStep;
				if (index >= 0 && index < shareImages.size()) {
					contentTxProcessor.prepareSendImage(shareImages.get(index));
					shareImageIndex = shareImageIndex + 1;
				}
			} else if (seekStep == -1) {
				int index = shareImageIndex + seekStep;
				if (index >= 0 && index < shareImages.size()) {
					contentTxProcessor.prepareSendImage(shareImages.get(index));
					shareImageIndex = shareImageIndex - 1;
				}
			}

		}
	}

	/**
	 * Stops the timer and share presenter, destroys the camera presenter, then drops the call; the
	 * call is dropped even without a toolbar.
	 */
	public void hangUp() {
		L.i(TAG, "onUserHangup");

		if (toolbar != null) {
			toolbar.stopTimer();
			if (shareController != null) {
				if (shareController.isFloatDialogShowing()) {
					toolbar.stopShareScreen();
				}
				shareController.release();
			}
		}
		if (mediaController != null) {
			mediaController.onDestroy();
		}
		if (callController != null) {
			callController.dropCall();
		}

	}

	@Override
	public void onCustomMessage(Message msg) {

		L.i(TAG, "alertPublicAnswer: msg:" + msg);
		if (publicAnswerManager != null) {
			publicAnswerManager.onAnswerResult(msg);
		}
	}

	private void enableVoice() {
		L.i(TAG, "onUserEnableVoice");
		// The mic is toggled only in audio-video or audio-only mode with the service connected,
		// but the saved volume is restored and the low-volume state set in every case.
		if ((callMode == CallMode.CallMode_AudioVideo || callMode == CallMode.CallMode_AudioOnly) && getAIDLService() != null) {
			boolean nextState = callController.toggleMute();
			toolbar.setMuteState(nextState);
			videoGroupView.setMuteLocalAudio(nextState);
		}
		volumeBrightnessView.setVolume(currentVolume);
		volumeBrightnessView.setLowVolume();
	}

	/**
	 * Builds the toolbar, hooks up its statistics and roster views, creates the recording and
	 * video status bars and statisticsRender, then shows or hides the feature buttons according to
	 * the customization preferences.
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.conversation_toolbar);
		toolbar.setActionListener(this);
		CallStatisticsView statisticsView = (CallStatisticsView) findViewById(R.id.conversation_statics);
		toolbar.setStatisticsView(statisticsView);
		toolbar.setStatisticsInfoListener(this);
		CallRosterView rosterView = (CallRosterView) findViewById(R.id.conversation_roster);
		toolbar.setRosterView(rosterView);
		initRecordingBar();
		initVideoStatusBar();
		if (device != null) {
			toolbar.setPublicNemo(device.isPublicNemo());
		}
		// show statistics info
		ViewStub statisticsViews = (ViewStub) findViewById(R.id.view_statistics_info);
		statisticsRender = new StatisticsRender(statisticsViews, this);

		L.i(TAG, "customizationState data:" + JsonUtils.toJson(CustomizationPreference.getInstance().getAllSettings()));
		toolbar.setFeatureButtonsVisible(CustomizationPreference.getInstance().isRecordInCallShown(), CustomizationPreference.getInstance()
				.isInviteCallShown(), CustomizationPreference.getInstance().isWhiteboardShown(), CustomizationPreference.getInstance()
				.isImageShareShown(), CustomizationPreference.getInstance().isHostMeetingShown()

		);
	}

	private void initAddOtherConference() {
		addOtherConference = (AddOtherConference) findViewById(R.id.conversation_addother_conference);
		addOtherConference.setVisible(false);
		addOtherConference.setActionListener(this);
	}

	/**
	 * The panel is refreshed with whether a conference number is known, which is why this runs
	 * after vcNumber is set on connect.
	 */
	private void initAddMore() {
		addMore = (AddMore) findViewById(R.id.conversation_add_more);
		addMore.setVisible(false);
		if (getAIDLService() != null) {
			addMore.setiServiceAIDL(getAIDLService());
		}
		addMore.refresh(!TextUtils.isEmpty(vcNumber));
        addMore.setActionListener(this);
	}

	private void initRecordingBar() {
		recordingBar = (RecordingBar) findViewById(R.id.conversation_recordingbar);
		recordingBar.setVisible(false);
	}

	private void initVideoStatusBar() {
		videoStatusBar = (VideoStatusBar) findViewById(R.id.conversation_videostatus_bar);
		videoStatusBar.setVisible(false);
	}

	private void initFragmentContainer() {
		fragmentContainer = (ViewGroup) findViewById(R.id.fragment_container);
		fragmentHelper = new CallFragmentSwitcher(fragmentContainer, getSupportFragmentManager());
	}

	@Override
	public void onContentBitmapReady(ContentFrame frame, Bitmap[][] tiles) {
		videoGroupView.uploadBitmap(frame, tiles);
	}

	@Override
	public void onContentTypeUnkown() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	private boolean isVirtualConference = false;
	private String virtualConferenceName = null;

	/**
	 * Offers to leave this call and join the one described by the intent. On confirm it hangs up,
	 * waits 200 ms, then joins through joinVirtualConference when no login is needed and an action
	 * string exists, or places an anonymous call otherwise. Fast repeat clicks are ignored.
	 */
	private void showJoinMeetingDialog() {
		final String roomNumber = getIntent().getStringExtra("roomNumber");
		final String roomPwd = getIntent().getStringExtra("roomPwd");
		final String actionString = getIntent().getStringExtra("actionString");
		final boolean autoVideoMute = getIntent().getBooleanExtra("autoVideoMute", false);
		final boolean autoAudioMute = getIntent().getBooleanExtra("autoAudioMute", false);

		new MeetingAlertDialog(this).builder()
				.setTitle(getString(R.string.dialog_alert_joinmeeting))
				.setMsg(getString(R.string.dialog_alert_joinanothermeeting)).setPositiveButton(getString(R.string.join), new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Util.isFastClick()) {
					return;
				}
				hangUp();
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (!getAIDLService().checkNeedLogin() && !TextUtils.isEmpty(actionString)) {
								joinVirtualConference(actionString);
							} else {
								MakeCallManager manager = new MakeCallManager(CallActivity.this);
								manager.anonymousCall(roomNumber, roomPwd, autoVideoMute, autoAudioMute, false);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}, 200);

			}
		}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		}).setCancelable(false).show();
	}

	/**
	 * Values are pulled from actionString by their key prefixes and passed as extras; NEW_TASK
	 * with CLEAR_TASK starts the join screen in a fresh task before this activity finishes.
	 */
	private void joinVirtualConference(String actionString) {

		Intent intent = new Intent(CallActivity.this, SplashActivity.class);
		String displayName = CommonUtils2.getTruncatedParamValue(actionString, "displayName=");
		intent = new Intent(CallActivity.this, AnonymousAttendConferenceActivity.class);
		intent.putExtra("roomNumber", CommonUtils2.getParamValue(actionString, "number="));
		intent.putExtra("roomPwd", StringUtils.defaultIfNull(CommonUtils2.getParamValue(actionString, "pwd="), ""));
		intent.putExtra("isVirtualConference", true);
		intent.putExtra("virtualConferenceName", displayName.toString());
		intent.putExtra("topic", StringUtils.defaultIfNull(CommonUtils2.getParamValue(actionString, "topic="), ""));
		intent.putExtra("quitWhenCallFinish", CommonUtils2.getParamValue(actionString, "quitWhenCallFinish="));
		intent.putExtra("accessServer", CommonUtils2.getParamValue(actionString, "accessServer="));
		intent.putExtra("autoVideoMute", CommonUtils2.getParamValue(actionString, "autoVideoMute="));
		intent.putExtra("autoAudioMute", CommonUtils2.getParamValue(actionString, "autoAudioMute="));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume: callNumber:" + callNumber);
		L.i(TAG, "currentVolume:" + currentVolume);
		// currentVolume is -1 until onCreate reads it, so a negative value means there is nothing
		// to restore.
		if (currentVolume >= 0) {
			volumeBrightnessView.setVolume(currentVolume);
		}

		if(!TextUtils.isEmpty(callNumber)){
			callController.setConferenceNo(callNumber);
			((TextView) toolbar.findViewById(R.id.toolbar_call_number)).setText(callNumber);
		}

		if (toolbar != null) {
			final TextView pip = ((TextView) toolbar.findViewById(R.id.textView2));
			if (pip != null) {
				// A new click listener is set on every resume, replacing the previous one; the
				// flag hides or shows the small video cells and the label and colour follow it.
				pip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pipEnabled = !pipEnabled;
						if (videoGroupView != null) {
							videoGroupView.hideSmallVideo(pipEnabled);
							toolbar.hideDialog((LinearLayout)findViewById(R.id.more_layout_dialog));
						}
						if (pipEnabled) {
							pip.setText(R.string.button_open_pip);
							pip.setTextColor(getResources().getColor(R.color.jalrovik_main_blue_service_deal));
						} else {
							pip.setText(R.string.button_close_pip);
							pip.setTextColor(getResources().getColor(R.color.valvirex_white_90));
						}
					}
				});
			}
			L.i(TAG, "onResume: isCurrentNumber:" + isCurrentNumber);
		}
		L.i(TAG, "on resume");
	}

	private boolean callWithSetting = false;
	private boolean settingAudioMute = false;
	private boolean settingVideoMute = false;

	/**
	 * setIntent makes later getIntent calls see the new extras. The intent may carry a join
	 * request, new call settings, a share cancellation, or the images picked in the chooser.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		L.i(TAG, "onNewIntent");
		setIntent(intent);

		boolean isFromSchema = getIntent().getBooleanExtra("fromSchema", false);
		L.i(TAG, "onNewIntent isFromSchema=" + isFromSchema);
		if(isFromSchema){
			showJoinMeetingDialog();
		}

		callWithSetting = getIntent().getBooleanExtra("callWithSetting", false);
		anonymousCall = getIntent().getBooleanExtra("anonymousCall", false);

		if (callWithSetting) {
			settingAudioMute = getIntent().getBooleanExtra("callSettingAudioMute", false);
			settingVideoMute = getIntent().getBooleanExtra("callSettingVideoMute", false);
		}

		if (toolbar != null && anonymousCall) {
			toolbar.setRecordButtonEnable(false);
			toolbar.setAddotherButtonEnable(false);
		}

		if (intent.getBooleanExtra(CONTENT_SHARE_CANCEL_FLAG, false)) {
			toolbar.setShareContentImageStatus(false);
			return;
		}

		// A missing image list is replaced by an empty one, which clears the share-image status
		// below.
		shareImages = intent.getParcelableArrayListExtra("ContentSendImages.DATA");

		if (shareImages == null) {
			shareImages = new ArrayList<>();
		}

		if (shareImages != null && !shareImages.isEmpty()) {
			L.i(TAG, "start share image size: " + shareImages.size());
			toolbar.setShareHint(false);
			// The sharing mode is only set when this phone is not already sending, so a running
			// share is not restarted.
			if (contentState != ContentState.CONTENT_STATE_SENDING) {
				shareController.setSharingMode(3);
			}

			// The maximum is the last index; the indicator grid gets 40 px per image, so five
			// images give a 200 by 50 px grid.
			shareImageView.setMaxNumber(shareImages.size() - 1);
			indicateAdapter.setItemIds(new int[shareImages.size()]);
			indicateAdapter.setSelectedIndex(0);
			indicateGrid.setLayoutParams(new LinearLayout.LayoutParams(shareImages.size() * 40, 50));
		} else {
			toolbar.setShareContentImageStatus(false);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mediaController != null) {
			// Only pairs present in both arrays are passed to the camera presenter.
			int count = Math.min(permissions.length, grantResults.length);
			boolean granted;
			for (int index = 0; index < count; index++) {
				granted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
				mediaController.showPermissionDeniedToast(requestCode, permissions[index], granted);
			}
		}

		switch (requestCode) {
		case RecordService.REQUEST_CODE_STORAGE_PERMISSION:
		case RecordService.REQUEST_CODE_AUDIO_PERMISSION:
			// A denied storage or audio permission closes the screen.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "grantResults:" + grantResults, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case RecordService.REQUEST_CODE_APP_SETTINGS:
			Intent intentSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", getPackageName(), null);
			intentSettings.setData(uri);
			startActivityForResult(intentSettings, 1120);
			break;
		}
	}

	@Override
	public void stopStatisticsInfo() {
		callController.stopPollStatistics();
	}

	/**
	 * cancelAll removes every notification this app has posted, including the in-call one shown
	 * from onStop.
	 */
	private void cancelNotifications() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	@Override
	protected void onPause() {
		L.i(TAG, "onPause");
		if (mediaController != null) {
			mediaController.onStop();
		}

		super.onPause();

		L.i(TAG, "currentVolume:" + currentVolume);
	}

	/**
	 * Set by openImageChooser: the onStop that follows returns before pausing the camera or
	 * unregistering the receiver, and the next onStart clears the flag and returns early, so the
	 * call keeps running while the chooser is open.
	 */
	private boolean skipNextStart = false;
	/**
	 * Avatar sizes in dp used by showObserverAvatars, converted to pixels with the screen density.
	 */
	private static final int MARGIN_DP = 5;
	private static final int AVATAR_SIZE_DP = 40;
	private static final int BORDER_WIDTH_DP = 1;
	private AtomicBoolean exitGuard = new AtomicBoolean(false);

	/**
	 * Resumes the camera and moves the share dialog out of the way before the skip check, so these
	 * run even when returning from the image chooser. The rest re-registers the receiver, resumes
	 * views, clears notifications, cancels the drop timer and restarts video unless it was muted
	 * or the call is audio-only.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		L.i(TAG, "CallActivity onstart");
		if (mediaController != null) {
			mediaController.resumeCamera();
		}
		if (shareController != null) {
			shareController.moveToBackground();
		}
		if (skipNextStart) {
			skipNextStart = false;
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvirex.android.broadcast.camera");
		// Sent from outside the app; Android 14 requires the registration to say so.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cameraReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(cameraReceiver, filter);
		}

		if (videoGroupView != null) {
			videoGroupView.onResume();
		}
		if (fragmentHelper != null) {
			fragmentHelper.resume();
		}

		cancelNotifications();

		if (delayHandler != null) {
			delayHandler.removeCallbacks(disconnectRunnable);
		}
		boolean isMuteVideo = toolbar != null ? toolbar.getMuteVideoState() : false;
		if (!isMuteVideo && callMode != CallMode.CallMode_AudioOnly) {
			setVideoMuted(false);
		}
	}

	/**
	 * Returns early while returning from the chooser or while the screen is being shared, so
	 * sharing keeps the camera and receiver. Otherwise the camera is paused, the receiver removed,
	 * views paused, an in-call notification posted for an active call, and an audio-video call
	 * mutes its video and arms the drop timer.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
    @Override
	protected void onStop() {
		L.i(TAG, "onStop");
		super.onStop();
		shareController.resumeFloatDialog();
		if (skipNextStart || (shareController != null && shareController.isSharingScreen())) {
			return;
		}
		if (mediaController != null) {
			mediaController.pauseCamera();
		}

		try {
			unregisterReceiver(cameraReceiver);
		} catch (RuntimeException e) {

		}
		videoGroupView.onPause();
		fragmentHelper.pause();

		if (callController.getCallActive().get() && (callMode == CallMode.CallMode_AudioVideo || callMode == CallMode.CallMode_AudioOnly)) {
			SysNotificationBuilder.build(CallActivity.this, this.getString(R.string.app_name), getResources().getString(R.string.state_in_call), 0L,
					false, CommonDef.getNotificationId(), R.drawable.ic_launcher, R.raw.notification, IntentActions.Call.INCOMING);
		}

		if (callMode == CallMode.CallMode_AudioVideo) {
			setVideoMuted(true);
			// 1,800,000 ms is 30 minutes; onStart or onDestroy cancels it first if the user
			// returns.
			delayHandler.postDelayed(disconnectRunnable, 1800000L);
		}
	}

	/**
	 * Showing the toolbar leaves full screen and either cancels a pending status-bar hide or
	 * re-applies the current status; hiding it enters full screen and cancels that hide.
	 */
	private void setToolbarVisible(boolean visible) {
		if (visible) {
			if (videoStatusBar.isBarShown()) {
				cancelHideVideoStatus();
			} else { // restore
				videoStatusBar.setStatus(videoStatusBar.getCurrentVideoStatus());
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			cancelHideVideoStatus();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		toolbar.setVisible(visible);
	}

	/**
	 * Every gesture restarts the toolbar timer: any down or move cancels the hide and lifting or
	 * cancelling schedules it again. Always returns true after the views have received the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			L.i(TAG, "dispatchTouchEvent up");
			scheduleHideToolbar();
			break;
		default:
			cancelHideToolbar();
		}
		return true;
	}

	private void cancelHideToolbar() {
		mainHandler.removeCallbacks(hideToolbarDelayRunnable);
	}

	/**
	 * The toolbar hides five seconds after the last call here, since each call replaces the
	 * previous pending hide.
	 */
	public void scheduleHideToolbar() {
		mainHandler.removeCallbacks(hideToolbarDelayRunnable);
		mainHandler.postDelayed(hideToolbarDelayRunnable, 5000L);
	}

	private Runnable hideVideoStatusRunnable = new Runnable() {
		@Override
		public void run() {
			videoStatusBar.setVisible(false);
		}
	};

	private void scheduleHideVideoStatus() {
		mainHandler.removeCallbacks(hideVideoStatusRunnable);
		mainHandler.postDelayed(hideVideoStatusRunnable, 5000L);
	}

	/**
	 * When the toolbar hides, the observer avatars are shown in its place.
	 */
	private Runnable hideToolbarDelayRunnable = new Runnable() {
		@Override
		public void run() {
			setToolbarVisible(false);
			observerLayout.setVisibility(View.VISIBLE);
		}
	};

	private void cancelHideVideoStatus() {
		mainHandler.removeCallbacks(hideVideoStatusRunnable);
	}

	/**
	 * Speaker mute is left alone while the toolbar reports the speaker as off.
	 */
	@Override
	public void onMuteChanged(boolean mute) {
		if (toolbar != null && !toolbar.isSpeakerOn()) {
			return;
		}
		try {
			getAIDLService().setSpeakerMute(mute);
			if (!mute) {
				toolbar.setTopAreaVisible(false);
			}
		} catch (RemoteException e) {
		}
	}

	private int currentVolume = -1;

	/**
	 * Volume keys only change the call volume while a call is active and then record it in
	 * currentVolume. Back returns false without reaching super, so the default back handling in
	 * onKeyDown is bypassed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (callController.getCallActive().get()) {
				volumeBrightnessView.increaseVolume();
				currentVolume = volumeBrightnessView.getVolume();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (callController.getCallActive().get()) {
				volumeBrightnessView.decreaseVolume();
				currentVolume = volumeBrightnessView.getVolume();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void resetAudioState() {
		if (getAIDLService() != null) {
			try {
				getAIDLService().resetAudio();
			} catch (RemoteException e) {
			}
		}
	}

	@Override
	public void onPhoneStateChanged(int callState) {
		L.i(TAG, "onPhoneCallStart state=" + callState);
		// When the phone rings, the current mute is saved through setMutedBeforePhoneCall and an open mic is
		// muted; onCallEnded restores it. For example, an unmuted user saves false, is muted while
		// the phone call lasts, and is unmuted afterwards.
		if (callState == TelephonyManager.CALL_STATE_RINGING && getAIDLService() != null
				&& (callMode == CallMode.CallMode_AudioVideo || callMode == CallMode.CallMode_AudioOnly)) {
			boolean mute = toolbar.getMuteState();
			L.i(TAG, "onPhoneCallStart mute=" + mute + ",volume=" + volumeBrightnessView.getVolume() + ",currentVolume=" + currentVolume);
			if (callController != null) {
				callController.setMutedBeforePhoneCall(mute);
			}
			if (!mute) {
				setMuteAudio(!mute);
			}
		}
	}

	@Override
	public void onCallEnded() {
		L.i(TAG, "onPhoneCallStop");
		// The mute state saved when the phone rang is restored, together with the saved volume,
		// for audio-video and audio-only calls.
		if (getAIDLService() != null && (callMode == CallMode.CallMode_AudioVideo || callMode == CallMode.CallMode_AudioOnly)) {
			boolean mute = false;
			if (callController != null) {
				mute = callController.isMutedBeforePhoneCall();
			}
			L.i(TAG, "onPhoneCallStop mute=" + mute + ",volume=" + volumeBrightnessView.getVolume() + ",currentVolume=" + currentVolume);
			setMuteAudio(mute);
			volumeBrightnessView.setVolume(currentVolume);
			L.i(TAG, "onPhoneCallStop mute=" + mute + ",volume=" + volumeBrightnessView.getVolume() + ",currentVolume=" + currentVolume);
		}
	}

	/**
	 * Clears what belongs to the current call before another is answered: active recording,
	 * whiteboard, image sharing and people lock. The title then shows the saved invitation name
	 * after its first '-', so "abc-123" becomes "123" and a name without '-' is shown whole.
	 */
	private void resetCallState() {
		L.i(TAG, "reset call state, recording state is " + recordingBar.getRecordingState());
		if (recordingBar.getRecordingState() == RecordingState.RECORDING_STATE_ACTING) {
			L.i(TAG, "attend other conference, stop recording because is in recording state");
			stopRecordingWithNotice(true);
		}
		if (VideoGroupView.isShowWhiteBoard()) {
			L.i(TAG, "attend other conference, stop white board because is in white board state");
			stopWhiteboard();
		}
		if (toolbar.isShareImage()) {
			L.i(TAG, "stop share image because is in sharing state");
			stopContentShare();
		}
		if (lockPeople && lockPeopleLayout != null) {
			L.i(TAG, "resetCallState: lockPeople not null");
			lockPeopleLayout.setVisibility(View.GONE);
			callController.resetForceLayoutId();
			videoGroupView.clearFourceLayout();
			lockPeople = false;
		}

		if (toolbar != null) {
			
			toolbar.setHoldMeetingEnable(true);
			
			L.i(TAG, "resetCallState: toolbar not null");
			if (!TextUtils.isEmpty(callTitleNumber)) {
				toolbar.setCallTitleNumber(callTitleNumber.substring(callTitleNumber.indexOf("-") + 1, callTitleNumber.length()));
			}
		}
	}

	public void setFacePresenter(FaceContract.FacePresenter facePresenter) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void setForceLayout(final int participantId) {
		L.i(TAG, "setForceLayout participantId:" + participantId);
		callController.setForceLayoutAndRefresh(participantId);
	}

	private boolean lockPeople = false;
	/**
	 * A tap on the video closes the add-more panel if it is open; otherwise it toggles the toolbar
	 * and closes the dialpad. In both branches the observer strip is shown only while the toolbar
	 * is hidden, and the lock bar is updated last.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (addMore != null && addMore.getVisible()) {
				addMore.setVisible(false);
				setToolbarVisible(true);
				observerLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
			} else {
				setToolbarVisible(!toolbar.getVisible());
				dtmfLayout.setVisibility(View.GONE);
				if (dtmf != null) {
					dtmf.hide();
				}
				observerLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
			}
			updateLockLayout();
		}
	};

	/**
	 * Toggles the toolbar and returns the thumbnail cells to their original spots; returning false
	 * reports the long press as not consumed.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			setToolbarVisible(!toolbar.getVisible());
			observerLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
			videoGroupView.moveThumbCellsToOriginal();
			return false;
		}
	};

	/**
	 * Posted five seconds after each viewer-count result, so the count is polled as long as
	 * results keep arriving.
	 */
	private Runnable refreshLiveRunnable = new Runnable() {
		@Override
		public void run() {
			callController.queryLiveAudienceCount();
		}
	};

	private Runnable liveBlinkRunnable = new Runnable() {
		@Override
		public void run() {
			if (liveImageView != null) {
				liveImageView.setVisibility(liveImageView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
				liveImageView.postDelayed(liveBlinkRunnable, 500L);
			}
		}
	};

	/**
	 * With a lock active the bar is shown only while the toolbar is hidden and no whiteboard has
	 * suspended it; without a lock the forced layout is cleared on the view and the presenter.
	 */
	private void updateLockLayout() {
		if (lockPeople) {
			if (!whiteboardLockSuspended) {
				lockPeopleLayout.setVisibility(toolbar.getVisible() ? View.GONE : View.VISIBLE);
			}
			L.i(TAG, "abc toolbarisLock" + lockPeople);
		} else {
			lockPeopleLayout.setVisibility(View.GONE);
			videoGroupView.clearFourceLayout();
			callController.resetForceLayoutId();
		}
	}

	/**
	 * A lock click stores the participant as the forced layout id and shows the bar unless a
	 * whiteboard has suspended locks; any other notification sets the id to -1. The capture button
	 * follows allMute in both cases.
	 */
	@Override
	public void notificationLockPeople(boolean isLockClick, int participantId, boolean mLocalFullScreen, boolean allMute) {
		L.i("callActivity isLockClick:" + isLockClick + ":mLocalFullScreen:" + mLocalFullScreen);
		localFullScreen = mLocalFullScreen;
		toolbar.setCaptureButtonEnable(!allMute);
		if (isLockClick) {
			lockPeople = isLockClick;
			callController.setForceLayoutId(participantId);
			L.i(TAG, "abc notificationLockPeople...isLock" + lockPeople);
			if (!whiteboardLockSuspended)
				lockPeopleLayout.setVisibility(View.VISIBLE);
		} else {
			callController.setForceLayoutId(-1);
		}
	}

	@Override
	public void notificationMute(boolean isAudioMute, boolean isVideoMute) {
		// The capture button follows the video mute only when no share was cancelled and no
		// floating share dialog is up.
		if (toolbar != null && !shareController.isShareCanceled() && !shareController.isFloatDialogShowing()) {
			toolbar.setCaptureButtonEnable(!isVideoMute);
		}
	}

	@Override
	public void setContentMode(boolean highResolution) {
		callController.setHighResolution(highResolution);
	}

	private SDKLayoutInfo mainLayoutInfo = null;

	/**
	 * Called when the main cell changes; an H323 remote disables image sharing, then all dependent
	 * buttons are recomputed. A null main cell is treated as video-muted.
	 */
	@Override
	public void onChanged(SDKLayoutInfo newInfo) {
		L.i(TAG, "layout changed!!!");
		mainLayoutInfo = newInfo;

		if (mainLayoutInfo != null) {
			L.i(TAG, "main cell " + newInfo.getRemoteName() + ":layoutInfo:" + newInfo.toString());
		}
		if (mainLayoutInfo != null && mainLayoutInfo.getRemoteType() == DeviceType.H323) {
			toolbar.setShareImageButtonEnable(false);
		}
		refreshToolbarButtons();
		notificationMute(true, newInfo == null ? true : newInfo.isVideoMute());
	}

	private boolean cameraEnabled = true;

	/**
	 * Recomputes camera-control, remote, zoom, record and capture buttons from the main cell's
	 * FECC flags and the current restrictions. For example a hardware remote with feccOri 0x26 and
	 * video on shows both the FECC and the remote buttons, and zoom in is then disabled because
	 * the remote is shown.
	 */
	private void refreshToolbarButtons() {
		L.i(TAG, "onChanged : isSharingScreen:" + shareController.isSharingScreen());

		// 控制打开摄像机
		boolean feccFlag = mainLayoutInfo != null && !feccDisabled && cameraEnabled && !shareController.isSharingScreen()
				&& callMode != CallMode.CallMode_AudioOnly
				&& !mainLayoutInfo.isVideoMute()
				&& (hasFlagAudio(mainLayoutInfo.getFeccOri()) || hasFlagVideo(mainLayoutInfo.getFeccOri()));
		toolbar.setFECCButtonVisible(feccFlag);

		// 打开遥控器
		boolean machineFlag = mainLayoutInfo != null && !feccDisabled && cameraEnabled && !shareController.isSharingScreen()
				&& callMode != CallMode.CallMode_AudioOnly
				&& mainLayoutInfo.getRemoteType() == DeviceType.HARD && !mainLayoutInfo.isVideoMute()
				&& (hasFlagPan(mainLayoutInfo.getFeccOri()) || hasFlagZoom(mainLayoutInfo.getFeccOri()));
		toolbar.setMarhineButtonVisible(machineFlag);
		// 放大缩
		boolean zoomVisible = mainLayoutInfo != null && hasFlagCamera(mainLayoutInfo.getFeccOri());
		toolbar.setZoomInOutVisible(zoomVisible);

		toolbar.setRecordButtonEnable(canRecord());
		boolean zoomEnabled =
				!machineFlag && mainLayoutInfo != null && hasFlagAudio(mainLayoutInfo.getFeccOri());
		boolean shrinkEnabled = mainLayoutInfo != null && hasFlagVideo(mainLayoutInfo.getFeccOri());
		toolbar.setFeccZoomState(zoomEnabled, shrinkEnabled);

		boolean enabled = mainLayoutInfo != null && !toolbar.isAudioOnly() && !shareController.isShareCanceled() &&
				!shareController.isFloatDialogShowing() && !hasVideoContent && !mainLayoutInfo.isVideoMute();
		toolbar.setCaptureButtonEnable( enabled );
	}

	/**
	 * Each helper tests one bit of the FECC value: 2 here, 0x20 for pan and zoom, 0x10 for camera
	 * and 4 for video; so 0x16 sets the audio, video and camera flags but not pan.
	 */
	private boolean hasFlagAudio(int oritation) {
		return (oritation & 2) != 0;
	}

	private boolean hasFlagPan(int oritation) {
		return (oritation & 0x20) != 0;
	}

	private boolean hasFlagZoom(int oritation) {
		return (oritation & 0x20) != 0;
	}

	private boolean hasFlagCamera(int oritation) {
		return (oritation & 0x10) != 0;
	}

	private boolean hasFlagVideo(int oritation) {
		return (oritation & 4) != 0;
	}

	/**
	 * Recording needs all of these: a numbered conference, no recording already started (but this
	 * phone's own, which the button stops), permission from the server check, a non-anonymous
	 * call, and chairman consent.
	 */
	private boolean canRecord() {
		return CommonUtils2.isNotBlank(vcNumber) && (!recordingStarted || toolbar.isRecording()) && hasRecordingPermission && !anonymousCall && !recordingDisabled;
	}

	/**
	 * The camera switch completes on a callback; the toolbar change is posted to the UI thread
	 * with runOnUiThread.
	 */
	@Override
	public void onStopShare() {
		if (this.getAIDLService() != null) {
			cameraHelper.switchCamera(new CameraHelper.CameraSwitchCallback() {
				@Override
				public void onCameraOpen() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toolbar.enableSwitchCamera();
						}
					});
				}
			});
		}
	}

	@Override
	public void onMapReceived(Map<String, Object> info) {
		toolbar.getRosterView().setStatistics(info);
	}

	@Override
	public void onTextReceived(String value) {
		((TextView) toolbar.findViewById(R.id.toolbar_call_number)).setText(value);
	}

	@Override
	public void onUpdate() {
		fragmentHelper.showOutgoingToWatch();
	}

	@Override
	public void onShowOutgoing(Bundle data) {
		fragmentHelper.showOutgoing(data);
	}

	@Override
	public void onShowIncoming(Bundle data) {
		fragmentHelper.showIncoming(data);
	}

	@Override
	public void onLayoutAdded(SDKLayoutInfo layoutInfo) {
		videoGroupView.setLocalLayoutInfo(layoutInfo);
	}

	@Override
	public void onLayoutIdChanged(String url) {
		videoGroupView.setWhiteBoardUrl(url);
	}


	@Override
	public void onLayoutsSet(ArrayList<SDKLayoutInfo> layoutInfos) {
		videoGroupView.setLayoutInfo(layoutInfos, shareController.isPendingShare(), hasVideoContent, callController.getSlotIndex());
		if (addMore != null) {
			if (layoutInfos != null) {
				addMore.setLayoutInfos(layoutInfos);
			}
		}
	}

	@Override
	public void onLayoutRemoved(SDKLayoutInfo newInfo) {
		videoGroupView.removeAddotherByLayoutInfo(newInfo);
	}

	/**
	 * The content sender's pid becomes the slot index before the welcome toast and the custom
	 * layout, which is sent with the current forced layout id.
	 */
	@Override
	public void onRosterChanged(Message msg) {
		RosterInfo rosterInfo = (RosterInfo) (msg.getData().getSerializable("rosterinfo"));

		if (callController != null) {
			callController.setSlotIndex(rosterInfo.getContentSenderPid());
		}
		showFirstEnterToast(rosterInfo);
		updateRoster(rosterInfo);
	}

	private void updateRoster(RosterInfo info) {
		callController.sendCustomLayout(info, callController.getForceLayoutId());
	}

	@Override
	public void onRawData(byte[] data) {
		callController.saveCapturedPicture(data);
	}

	@Override
	public void onCallInfoSet(int callIndex, CallInfo info) {
		callController.handleAddingCall(callIndex, info);
	}

	@Override
	public void onCallClosed() {
		callController.dropCall();
	}

	@Override
	public void onVoteStarted(Message msg) {
		if (publicAnswerManager != null) {
			publicAnswerManager.onVoteStarted(msg);
		}
	}

	@Override
	public void onVoteStopped(Message msg) {
		if (publicAnswerManager != null) {
			publicAnswerManager.onVoteStopped(msg);
		}
	}

	@Override
	public void onSignResult(Message msg) {
		if (publicAnswerManager != null) {
			publicAnswerManager.handleSignResult(msg);
		}
	}

	@Override
	public void onCallInvitation(String name) {
		if (!TextUtils.isEmpty(name)) {
			callTitleNumber = name;
		}
	}

	private boolean firstEnterToast = true;

	/**
	 * The first-in-meeting toast is shown only when the first roster reports zero participants;
	 * after the first roster it never appears again. The hold-meeting count is the reported number
	 * plus one, so 3 shows as 4.
	 */
	private void showFirstEnterToast(RosterInfo rosterInfo) {
		L.i(TAG, "firstEnterMeetingToast:rosterInfo:" + rosterInfo);
		if (rosterInfo == null) {
			return;
		}
		int num = rosterInfo.getParticipantsNum();
		L.i(TAG, "participantNum:" + num);
		if (num == 0 && firstEnterToast) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AlertUtil.toastText(getResources().getString(R.string.welcom_enter_first_conference, virtualConferenceName));
				}
			}, 200);

		}
		L.i(TAG, "toolbar is null:" + (toolbar == null));
		if (toolbar != null) {
			toolbar.setHoldMeetingNum(num + 1, true);
		}
		firstEnterToast = false;
	}

	@Override
	public void onNetworkIndicatorLevel(Message msg) {
		L.i(TAG, "handleNetworkIndicatorLevel msg:" + msg.toString());
		int networkIndicatorLevel = msg.getData().getInt("networkIndicatorLevel");
		L.i(TAG, "handleNetworkIndicatorLevel networkIndicatorLevel:" + networkIndicatorLevel);

		ImageView networkStateView = (ImageView) toolbar.findViewById(R.id.network_state);
		// Levels 1 to 4 each pick an icon; any other value leaves the current icon.
		switch (networkIndicatorLevel) {
		case 1:
			networkStateView.setImageResource(R.drawable.network_state_one);
			break;
		case 2:
			networkStateView.setImageResource(R.drawable.network_state_two);
			break;
		case 3:
			networkStateView.setImageResource(R.drawable.network_state_three);
			break;
		case 4:
			networkStateView.setImageResource(R.drawable.network_state_four);
			break;
		}
	}

	/**
	 * Hold shows the hold view, trims the toolbar and clears the danmaku overlay; resuming
	 * reverses this and shows the full toolbar. The views change only when both onHoldView and
	 * toolbar exist.
	 */
	@Override
	public void onMediaOnHold(Message msg) {
		boolean isonhold = msg.getData().getBoolean("onholdInfo");
		onhold = isonhold;
		videoGroupView.setOnHoldMode(onhold);

		L.i(TAG, "handleOnholdMediaData isOnhold:" + isonhold);

		if (onHoldView != null && toolbar != null) {
			L.i(TAG, "handleOnholdMediaData isOnhold 1:" + isonhold);
			if (isonhold) {
				L.i(TAG, "handleOnholdMediaData isOnhold 2:" + isonhold);
				onHoldView.setVisibility(View.VISIBLE);
				toolbar.showTopContentOnly();
				danmakuView.hide();
				danmakuView.clear();
				danmakuView.setVisibility(View.GONE);
			} else {
				onHoldView.setVisibility(View.GONE);
				toolbar.showTopContentWithOthers();
				toolbar.setVisible(true);
				danmakuView.setVisibility(View.VISIBLE);
				danmakuView.show();
			}

		}

	}

	private static final int REQ_CODE_OPEN_IMAGE = 2;

	private void openImageChooser() {
		skipNextStart = true;
		Intent intent = new Intent(this, MultipleImageChooserForShareImgActivity.class);
		startActivityForResult(intent, REQ_CODE_OPEN_IMAGE);
	}

	@Override
	@TargetApi(23)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result, including the image chooser's, is handed to the share presenter.
		shareController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWhiteBoardMessage(Message message) {
		String url = (String) message.obj;
		if (videoGroupView != null) {
			videoGroupView.onWhiteBoardMessage(url);
			videoGroupView.setFragmentManager(getSupportFragmentManager());
		}
	}

	@Override
	public void showWhiteboardToolBar(boolean visiable) {
		toolbar.setWhiteboardState(visiable);
	}

	@Override
	public void onSendWhiteboardData(String data) {
		whiteboardController.sendWhiteboardData(data);
	}

	@Override
	public void onWhiteboardStateChanged(boolean isWhiteBoardMode) {
		// Entering whiteboard mode stops a pending content share, since both use the content area.
		if (isWhiteBoardMode && shareController.isPendingShare()) {
			stopContentShare();
		}
	}

	@Override
	public void onWhiteBoardCellMessage(Message message) {
		if (videoGroupView != null) {
			Object screenPos = message.obj;
			videoGroupView.onWhiteBoardMessages(screenPos);
		}

	}

	/**
	 * The local view starts first, then the whiteboard is started on the service for this call
	 * index; stopWhiteboard follows the same order.
	 */
	public void startWhiteboard() {

		if (videoGroupView != null) {
			videoGroupView.startWhiteboard();
		}

		whiteboardController.startWhiteboard(callController.getCallIndex());
	}

	public void stopWhiteboard() {
		if (videoGroupView != null) {
			videoGroupView.stopWhiteBoard();
		}
		whiteboardController.stopWhiteboard(callController.getCallIndex());
	}

	@Override
	public void onCallEvent(int callIndex, CallEventType type, String data) {

		// Events for other call indexes are ignored; only the charge prompt is handled.
		if (callIndex != callController.getCallIndex()) {
			return;
		}

		if (type == CallEventType.CALL_EVENT_CHARGE_PROMPT) {
			MeetingChargePrompt.prompt(this, data);
		}

	}

	@Override
	public void onCopyLinkContent(CopyLinkContentModel model) {
		if (addMore == null) {
			return;
		}
		addMore.setCopyLinkModel(model);
	}

	/**
	 * A whiteboard started while people are locked suspends the lock: the bar is hidden and the
	 * forced layout cleared, and whiteboardLockSuspended records it for onWhiteboardStopped.
	 */
	@Override
	public void onWhiteboardStarted(Message msg) {
		L.i(TAG, "abc start whiteboard...isLock" + lockPeople);
		if (videoGroupView != null) {

			if (lockPeople && lockPeopleLayout != null) {
				L.i(TAG, "abc start whiteboard...00isLock" + lockPeople);
				lockPeopleLayout.setVisibility(View.GONE);
				callController.resetForceLayoutId();
				videoGroupView.clearFourceLayout();
				lockPeople = false;
				whiteboardLockSuspended = true;
			}
			videoGroupView.startWhiteboard();
		}
	}

	@Override
	public void onWhiteboardStopped() {
		L.i(TAG, "abc stop whiteboard...isLock" + lockPeople);
		if (videoGroupView != null) {
			// A suspended lock is restored by showing the bar and setting lockPeople again, though
			// the forced layout id on the presenter stays reset.
			if (whiteboardLockSuspended) {
				callController.resetForceLayoutId();
				lockPeopleLayout.setVisibility(View.VISIBLE);
				lockPeople = true;
				whiteboardLockSuspended = false;
			}
			videoGroupView.stopWhiteBoard();
		}
		showWhiteboardToolBar(false);
	}

	@Override
	public void onUdpBlocked() {
		Toast.makeText(this, R.string.udp_blocked_report, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRecordingStateChanged(Message message) {
		RecordingState state = (RecordingState) message.getData().getSerializable("state");
		String exception = message.getData().getString("reason");
		toolbar.setRecordingState(state);
		recordingBar.setRecordingState(state, exception);
	}

	@Override
	public void onWhiteboardClosed(Message message) {
		if (videoGroupView != null) {
			videoGroupView.stopWhiteBoard();
		}
	}

	@Override
	public void onRecordingPermissionChecked(Message message) {
		// Only a 200 result with authorization grants permission and stores the recording URL; any
		// other result leaves the previous values.
		if (message.arg1 == 200) {
			CheckRecordingPermissionModel info = (CheckRecordingPermissionModel) message.obj;
			if (info.isAuthorize()) {
				hasRecordingPermission = true;
				recordingUrl = info.getRecordingUrl();
			}
		}

		L.i(TAG, "hasRecordingPermission: " + hasRecordingPermission);

		toolbar.setRecordButtonEnable(canRecord());
	}

	@Override
	public void onRecordingStorageChecked(Message message) {
		// Storage is checked before every start: 200 with space starts recording, 400 maps error
		// codes 3903 and 3904 to their own alerts, and every other outcome shows the generic
		// failure.
		if (message.arg1 == 200) {
			CheckRecordingStorageModel info = (CheckRecordingStorageModel) message.obj;
			if (info.isAvailable()) {
				startRecording();
			} else {
				showRecordingAlert(getString(R.string.recording_fail));
			}
		} else if (message.arg1 == 400) {
			RestMessage errorMessage = (RestMessage) message.obj;
			switch (errorMessage.getErrorCode()) {
			case 3903:
				showRecordingAlert(getString(R.string.recording_non_enetrprise_meeting));
				break;
			case 3904:
				showRecordingAlert(getString(R.string.recording_storage_not_enough));
				break;
			default:
				showRecordingAlert(getString(R.string.recording_fail));
				break;
			}
		} else {
			showRecordingAlert(getString(R.string.recording_fail));
		}
	}

	private void showRecordingAlert(String message) {
		new CustomAlertDialog(this).builder().setTitle(getString(R.string.dialog_alert_title)).setMsg(message)
				.setPositiveButton(getString(R.string.sure), null).setCancelable(false).show();
	}

	@Override
	public void onRecordingNotification(Message message) {
		int callIndex = message.getData().getInt("callIndex");
		boolean isStart = message.getData().getBoolean("isStart");
		String uri = message.getData().getString("displayname");
		// A recording started elsewhere turns the record button off through canRecord; this
		// phone's own leaves it on to stop it.
		recordingStarted = isStart;
		recordingBar.setRecordingIndicator(isStart, uri);
		toolbar.setRecordButtonEnable(canRecord());
	}

	@SuppressLint("StringFormatMatches")
	@Override
	public void onLiveViewerCount(Message message) {
		// The live count is shown only for a 200 result, but the next poll is scheduled in five
		// seconds either way.
		if (message.arg1 == 200) {
			int nUserNum = message.arg2;

			if (nUserNum > 0) {
				((TextView) findViewById(R.id.tv_live_text)).setText(getString(R.string.living_count_tips, String.valueOf(nUserNum)));
				toolbar.setLiveText(getString(R.string.living_count_tips, nUserNum));
			} else {
				toolbar.setLiveText(getString(R.string.living_tips));
				((TextView) findViewById(R.id.tv_live_text)).setText(getString(R.string.living_tips));
			}
		}

		mainHandler.postDelayed(refreshLiveRunnable, 5000L);
	}

	@Override
	public void onLiveStateChanged(Message message) {
		boolean isStart = message.getData().getBoolean("isStart");
		int callIndex = message.getData().getInt("callIndex");
		String callURI = message.getData().getString("uri");
		if (isStart) {
			findViewById(R.id.conversation_live_container).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.conversation_live_container).setVisibility(View.GONE);
		}
	}

	@Override
	public void onQueueNotification(Message message) {
		String notificationValues = message.getData().getString("notificationValues");

		// An empty list means the call has reached service; otherwise brackets are dropped and
		// quotes become spaces, so ["a","b"] shows as  a , b  between the two message parts.
		if ("[]".equals(notificationValues)) {
			AlertUtil.toastText(R.string.call_enter_service);
		} else {
			notificationValues = notificationValues.replace("[", "");
			notificationValues = notificationValues.replace("]", "");
			notificationValues = notificationValues.replace('"', ' ');
			notificationValues = notificationValues.replace('"', ' ');

			String toastMsg = String.format("%s%s%s", getResources().getString(R.string.queen_top_part), notificationValues,
					getResources().getString(R.string.queen_bottom_part));
			AlertUtil.toastText(toastMsg);
		}
	}

	@Override
	public void onDanmakuCommand(Message message) {
		final DanmakuCommand content = (DanmakuCommand) message.obj;
		L.i(TAG, "handleDanmakuCMD, msg:" + content);
		if (content == null || content.getContent() == null) {
			return;
		}
		// A push adds a scrolling item sized to the screen width, placed from the parsed location,
		// when the call is not on hold; any other action, or a push while on hold, hides and
		// clears the whole overlay.
		if (content.getAction() != null && content.getAction().equalsIgnoreCase("push") && !onhold) {
			Point size = callController.getScreenSize();
			L.i(TAG, "w:" + size.x + " ,h:" + size.y);
			DanmakuItem mDanmakuItem = new DanmakuItem(this, String.valueOf(content.getContent()), size.x);
			mDanmakuItem.setTextSize(16);
			int effectDirect = callController.parseLayoutPosition(content.getLocation());
			mDanmakuItem.setPosition(effectDirect, size.y);
			mDanmakuItem.setBaseSpeed(content.getScroll());
			danmakuView.addItem(mDanmakuItem);
			danmakuView.setVisibility(View.VISIBLE);
			danmakuView.show();
		} else {
			danmakuView.hide();
			danmakuView.clear();
			danmakuView.setVisibility(View.GONE);
		}
	}

}
