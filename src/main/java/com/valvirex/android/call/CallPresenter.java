/*
 * Connects the call screen with the bound AIDL call service. It dials outgoing calls, shows and
 * answers incoming ones, writes call-history records and sends layout choices back to the service.
 * The main work starts in onViewAndServiceReady, which acts only after the view-ready and
 * service-ready flags are both set, then branches on the action of the launching intent. Every
 * call index this screen knows is kept in callIndexMap, and dropCall hangs up each of them. A
 * Handler reposts two polling runnables every 2000 ms. sendCustomLayout turns the saved roster,
 * the chairman and any forced participant into a "1+N" layout JSON for the service.
 */
package com.valvirex.android.call;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.utils.CommonUtils2;
import android.view.Display;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.activity.call.view.content.ContentRxProcessor;
import com.valvirex.android.activity.call.view.content.ContentTxProcessor;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.presenter.camera.UvcPresenter;
import com.valvirex.android.presenter.share.CallAidlService;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.rest.model.AddMoreDataModel;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.rest.model.WrappedDevice;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.android.view.StatisticsRender;
import com.valvirex.android.view.dialog.NemoCaptureShareDialog;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.LayoutVideoState;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.NewStatisticsInfo;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.RemoteUri;
import com.valvirex.shared.call.RosterElement;
import com.valvirex.shared.call.RosterInfo;
import com.valvirex.shared.call.customlayout.CustomLayoutElement;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.valvirex.shared.call.customlayout.Reso;

import app.service.IServiceAIDL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.call.DebugPreferences;
import vulture.module.call.camera.CameraHelper;

/**
 * 界面中去服务获取数据及逻辑统一在这里处理
 */

public class CallPresenter extends BasePresenter {
    private static final String TAG = "CallPresenter";

    /**
     * presenter 的 onViewAndServiceReady方法是否已经调用，只有view ready和service ready都为true，
     * presenter 的 onViewAndServiceReady方法才算调用完成
     */
    private AtomicBoolean viewReady = new AtomicBoolean(false);
    /**
     * Set by setServiceReady, which onViewAndServiceReady calls before anything else. viewReady
     * changes only through setInCallScreen, so the main body of onViewAndServiceReady runs only if
     * setInCallScreen(true) came before the service callback.
     */
    private AtomicBoolean serviceReady = new AtomicBoolean(false);
    private CallActivity activity;
    /**
     * Login user, null until onViewAndServiceReady fetches it. While it is null,
     * buildLocalLayoutInfo returns null and dialCall sends "1" instead of a cell phone number.
     */
    private UserProfile userProfile = null;

    /**
     * Delay in milliseconds before pollLayoutState reposts layoutPollTask.
     */
    private static final int LAYOUT_POLL_INTERVAL_MS = 2000;
    /**
     * Delay in milliseconds before pollStatistics reposts statisticsPollTask.
     */
    private static final int STATISTICS_POLL_INTERVAL_MS = 2000;
    private Handler handler;
    /**
     * When true, the outgoing branch only calls callView.onUpdate and does not start the camera or
     * show the outgoing screen again.
     */
    private boolean outgoingMode = false;
    /**
     * Cache of device id to avatar URL, so each device is asked of the service once.
     * fillHardDevicePictures also caches null for a device without an avatar, while the incoming
     * branch of onViewAndServiceReady caches only non-blank avatars.
     */
    private Map<Long, String> deviceAvatars = new HashMap<Long, String>();
    /**
     * Used as a set of call indices: every put stores the index as both key and value.
     * SparseIntArray keeps its keys in ascending order, so valueAt(0) in onUserAccept is the
     * smallest registered index. dropCall hangs up every entry, and onCallDisconnected removes
     * entries for calls other than the current one.
     */
    private SparseIntArray callIndexMap = new SparseIntArray();

    /**
     * Set true when an incoming call is shown. Together with callConnected it decides whether a
     * disconnect writes a missed-call record.
     */
    private AtomicBoolean recordable = new AtomicBoolean(false);
    /**
     * Must stay false for a disconnect to count as missed; onViewAndServiceReady resets it to
     * false when it shows an incoming call.
     */
    private AtomicBoolean callConnected = new AtomicBoolean(false);
    /**
     * Cleared by dropCall and by onCallDisconnected for the current index. getCallActive hands out
     * this same object, so callers share its state.
     */
    private AtomicBoolean callActive = new AtomicBoolean(false);

    /**
     * Used in onCallDisconnected to write the missed-call record locally in addition to the
     * service save.
     */
    private DatabaseAccessor dbAccessor = new DatabaseAccessor();
    /**
     * Set through setRemoteUri. The incoming branch parses it into remoteUriObj, and sendDtmf
     * passes it to the service.
     */
    private String remoteUri;
    /**
     * Caller number from the intent or from the CallInfo. The record builders use it as the dial
     * number for calls that are not group calls.
     */
    private String callerNumber;
    private CameraHelper cameraHelper;
    private UvcPresenter previewHolder;
    private MeetingEventListener callView;
    private StatisticsRender statisticsView;
    private LayoutListener layoutController;
    /**
     * Parsed in the incoming branch of onViewAndServiceReady. onCallDisconnected reads it when it
     * builds a missed-call record, so that record needs this branch to have run first.
     */
    private RemoteUri remoteUriObj;
    /**
     * Set by handleIncomingCall. When another call disconnects with the same URI (compared
     * ignoring case), the view is disabled.
     */
    private String currentUri = null;
    // 根据IncomingCall创建的Dialog，用户在超时或其他原因还未接起前，先记录下来，当通话断开时需要取消该对话框
    SparseArray<AlertDialog> dialogs = new SparseArray<>();
    /**
     * Cache of contact id to profile picture for fillSoftPictures. A null is cached when the
     * lookup fails, so that id is not queried again.
     */
    private Map<Long, String> profilePictures = new HashMap<Long, String>();

    /**
     * 1+N等切换布局时，会改下此值
     */
    private int forceLayoutId;

    /**
     * Last roster passed to sendCustomLayout. setChairmanUri and setForceLayoutAndRefresh send it
     * again with their new settings.
     */
    private RosterInfo rosterInfo;
    /**
     * Picks the resolutions in the content layouts. With true, the content sender gets
     * RESO_720P_NORMAL and others RESO_720P_HIGH; with false, the sender gets RESO_720P_HIGH and
     * others RESO_180P_NORMAL.
     */
    private boolean highResolution;
    private String chairmanUri = "";
    /**
     * Intent action read in the constructor; onViewAndServiceReady compares it with the OUTGOING
     * and INCOMING actions.
     */
    private String action;
    /**
     * Read from the intent in the constructor and replaceable through setCallMode. dialCall,
     * onUserAccept and applyOngoingSession pass it on.
     */
    private CallMode callMode;
    /**
     * Empty when the intent has no "liveId" extra; queryLiveAudienceCount then does nothing.
     */
    private String liveId;
    //group call参数
    private String groupVc;
    /**
     * Display name looked up for groupVc. It goes into group call records and into the incoming
     * data bundle.
     */
    private String groupName;
    /**
     * Index of the current call. setCallIndex also passes it to CallAidlService, and
     * onCallDisconnected compares with it to tell the current call from others.
     */
    private int callIndex;
    /**
     * Null until set. addMoreParticipants creates it when missing, but onAddMoreFailed iterates it
     * directly.
     */
    private ArrayList<SDKLayoutInfo> layoutInfos;
    private ContentRxProcessor contentRx;
    private ContentTxProcessor contentTx;
    private String conferenceNo;
    /**
     * Receives the caller number as text in the incoming branch and each map polled by
     * pollLayoutState.
     */
    private ValueListener listener;
    private int slotIndex;
    private boolean mutedBeforePhoneCall;
    private CallAidlService service;
    private String callTag;
    private String remoteName;


    /**
     * pollLayoutState reposts this same runnable, so one start keeps polling until stopPollLayout
     * removes it.
     */
    private Runnable layoutPollTask = new Runnable() {
        @Override
        public void run() {
            pollLayoutState();
        }
    };

    /**
     * pollStatistics reposts this runnable only after it has received info, so a null result ends
     * the chain.
     */
    private Runnable statisticsPollTask = new Runnable() {
        public void run() {
            pollStatistics();
        }
    };

    /**
     * Reads call mode, action, liveId and remoteName from the activity's intent right away.
     * activity must be non-null: otherwise getCallIntent returns null and getAction throws a
     * NullPointerException.
     */
    public CallPresenter(CallActivity activity, Handler handler, CallAidlService service, ContentRxProcessor contentRx, ContentTxProcessor contentTx) {
        this.activity = activity;
        this.handler = handler;
        this.contentRx = contentRx;
        this.contentTx = contentTx;
        this.service = service;
        // Taken from the intent now; setCallMode can replace it before dialCall or onUserAccept
        // uses it.
        callMode = CallIntent.getCallMode(getCallIntent());
        action = getCallIntent().getAction();
        liveId = CommonUtils2.toStringOrDefault(getCallIntent().getStringExtra("liveId"), "");
        // May be null; onCallDisconnected replaces a null with "" in its record, while
        // onUserAccept and onUserReject pass it as is.
        remoteName = getCallIntent().getStringExtra("remoteName");
    }

    public ArrayList<SDKLayoutInfo> getLayoutInfos() {
        return layoutInfos;
    }

    public void setLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos) {
        this.layoutInfos = layoutInfos;
    }


    /**
     * Logs the value on each read as well as returning it.
     */
    public String getConferenceNo() {
        L.i(TAG, "getConferenceNo lsx:" + conferenceNo);
        return conferenceNo;
    }

    public void setConferenceNo(String conferenceNo) {
        this.conferenceNo = conferenceNo;
        L.i(TAG, "setConferenceNo: lsx" + conferenceNo);
    }

    public void setValueListener(ValueListener listener) {
        this.listener = listener;
    }

    public void setCurrentUri(String currentUri) {
        this.currentUri = currentUri;
    }

    /**
     * Returns the live AtomicBoolean, so a caller's set or get works on this presenter's own flag.
     */
    public AtomicBoolean getCallActive() {
        return callActive;
    }

    public void setRecordable(boolean recordable) {
        this.recordable.set(recordable);
    }

    public void setCallConnected(boolean callConnected) {
        this.callConnected.set(callConnected);
    }


    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public void setCameraHelper(CameraHelper cameraHelper) {
        this.cameraHelper = cameraHelper;
    }

    public void setUvcPresenter(UvcPresenter previewHolder) {
        this.previewHolder = previewHolder;
    }

    public void setMeetingEventListener(MeetingEventListener callView) {
        this.callView = callView;
    }

    public void setLayoutListener(LayoutListener layoutController) {
        this.layoutController = layoutController;
    }

    public void setStatisticsRender(StatisticsRender statisticsView) {
        this.statisticsView = statisticsView;
    }

    /**
     * Returns null when no activity is attached; the callers in this class use the result
     * directly.
     */
    final Intent getCallIntent() {
        if (activity != null) {
            return activity.getIntent();
        } else {
            return null;
        }
    }

    /**
     * 初始化本地Preview数据
     */
    private SDKLayoutInfo buildLocalLayoutInfo() {
        // No local tile can be built before the login user is known. onViewAndServiceReady passes
        // the result straight to onLayoutAdded.
        if (userProfile == null) {
            return null;
        }
        SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
        // The local preview is marked as received video under the fixed data source id
        // "LocalPreviewID", shown as a SOFT device.
        layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateReceived);
        layoutInfo.setDataSourceID("LocalPreviewID");
        layoutInfo.setRemoteName(userProfile.getDisplayName());
        layoutInfo.setRemotePicture(userProfile.getProfilePicture());
        // The long user id is narrowed to int for the participant id, keeping only its low 32
        // bits.
        layoutInfo.setParticipantId((int) userProfile.getId());
        layoutInfo.setRemoteType(DeviceType.SOFT);
        return layoutInfo;
    }


    /**
     * Handles a further call arriving while this screen is up. The index goes into callIndexMap
     * first, so a later dropCall hangs it up too, even while the dialog is still open.
     */
    public void handleAddingCall(int callIndex, CallInfo callInfo) {
        getCallIndexMap().put(callIndex, callIndex);
        L.i(TAG, "handleAddingCall callnumber:==" + callInfo.getCallerNumber());
        //测试接口动态修改
        DebugPreferences debugPreferences = new DebugPreferences(activity);
        // Auto-answer from the debug preferences answers at once in audio-video mode and returns
        // before any dialog is built. A RemoteException is swallowed and control falls through to
        // the dialog below.
        if (debugPreferences.getAutoAnswer()) {
            try {
                //这里要调用aidl进行自动接听
                Intent intent = getCallIntent();
                PeerType peerType = CallIntent.getPeerType(intent);
                // Peer type and URI come from the launching intent, not from callInfo, in both the
                // auto-answer path and the accept button.
                String uri = CallIntent.getRemoteUriString(intent);
                getService().answerCall(false, callIndex, uri, peerType, CallMode.CallMode_AudioVideo, false);
                return;
            } catch (RemoteException e) {

            }

        }
        // The name starts as the remote name from callInfo. It is replaced by the contact's
        // display name, or else by the device's, both looked up by the URI value passed to
        // toLongOrDefault with -1 as the default.
        String remoteDisplayName = callInfo.getRemoteName();
        try {
            RemoteUri uri = new RemoteUri(callInfo.getRemoteURI());
            UserProfile userProfile = getService()
                    .getContactById(
                            CommonUtils2.toLongOrDefault(uri.getUriValue(),
                                    -1));
            if (userProfile != null) {
                remoteDisplayName = userProfile.getDisplayName();
            } else {
                UserDevice d = getService().getDeviceById(
                        CommonUtils2.toLongOrDefault(uri.getUriValue(), -1));
                if (d != null) {
                    remoteDisplayName = d.getDisplayName();
                }
            }

        } catch (RemoteException e) {
        }
        // Accept answers in audio-video mode; reject drops the call with an empty reason. Both
        // buttons then dismiss the dialog and remove it from dialogs, so dismissDialog later finds
        // nothing for that index.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.title_new_call)
                .setMessage(activity.getResources().getString(R.string.prompt_new_call, remoteDisplayName))
                .setPositiveButton(R.string.button_text_accept, (dialogInterface, which) -> {
                    try {
                        Intent intent = getCallIntent();
                        PeerType peerType = CallIntent.getPeerType(intent);
                        String uri = CallIntent.getRemoteUriString(intent);
                        getService().answerCall(false, callIndex, uri, peerType, CallMode.CallMode_AudioVideo, false);
                    } catch (RemoteException e) {
                    }
                    dialogInterface.dismiss();
                    dialogs.delete(callIndex);
                })
                .setNegativeButton(R.string.button_text_reject, (dialogInterface, which) -> {
                    try {
                        getService().dropCall(callIndex, "");
                    } catch (RemoteException e) {
                    }
                    dialogInterface.dismiss();
                    dialogs.delete(callIndex);
                }).create();
        // A touch outside the dialog does not close it, so the user has to choose accept or
        // reject.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Kept under the call index so dismissDialog can close it if the call ends before the user
        // chooses.
        dialogs.append(callIndex, dialog);
    }

    /**
     * Marks the service ready and stores it, then enables the whiteboard and fetches the login
     * user. A RemoteException from either goes to the outer catch and skips the rest. The outgoing
     * branch starts the camera and either resumes an ongoing session or dials. The incoming branch
     * registers the index, fills the incoming data bundle and shows the incoming screen. Both
     * branches end by enabling the whiteboard for the chosen index and asking for the live
     * audience count.
     */
    @Override
    public void onViewAndServiceReady(IServiceAIDL service) {
        setServiceReady(true);
        aidlService = service;
        try {
            enableWhiteboard();
            userProfile = aidlService.getLoginUser();
            // serviceReady was set just above, so in practice this checks whether the view
            // reported ready first.
            if (viewReady.get() && serviceReady.get()) {
                try {
                    //重新获取一次
                    userProfile = getService().getLoginUser();
                    // This block catches any Exception, so a null login user or a service failure
                    // here is only logged and the call flow still continues.
                    layoutController.onLayoutAdded(buildLocalLayoutInfo());
                    contentRx.setUserId(userProfile.getId());
                    contentTx.setUserId(userProfile.getId());
                    // The local layout id is the URI built from the user id with type SOFT.
                    layoutController.onLayoutIdChanged(RemoteUri.generateUri(String.valueOf(userProfile.getId()),
                            DeviceType.SOFT));
                } catch (Exception e) {
                    L.e(TAG, e);
                }

                L.i(TAG, "onViewAndServiceReady");
                if (IntentActions.Call.OUTGOING.equals(action)) {
                    // outgoingMode true means the outgoing screen is already shown, so only a
                    // refresh is asked for.
                    if (outgoingMode) {
                        callView.onUpdate();
                    } else {

                        // The UVC preview takes priority; the CameraHelper is used only when no
                        // preview holder was set.
                        if (previewHolder != null) {
                            previewHolder.startCamera();
                        } else {
                            cameraHelper.requestCamera();
                        }
                        callView.onShowOutgoing(getCallIntent().getExtras());

                    }

                    try {
                        // An existing session means this screen is reattaching to a running call,
                        // so it adopts that call instead of dialing a new one.
                        CallSession callSession = getService().getOngoingSession();
                        if (callSession == null) {
                            dialCall();
                        } else {
                            applyOngoingSession(callSession);
                        }
                    } catch (RemoteException ex) {
                        L.e(TAG, ex);
                    }
                } else if (IntentActions.Call.INCOMING.equals(action)) {
                    try {

                        Bundle data = getCallIntent().getExtras();
                        // If the service has no call any more, the activity is told at once that
                        // the call is disconnected and the incoming screen is never shown.
                        boolean callexist = getService().isInCall();
                        callIndex = CallIntent.getCallIndex(getCallIntent());
                        setCallIndex(callIndex);
                        callIndexMap.put(callIndex, callIndex);
                        // Needs remoteUri to have been set through setRemoteUri;
                        // onCallDisconnected later reads this parsed object.
                        remoteUriObj = new RemoteUri(remoteUri);

                        callerNumber = CommonUtils2.toStringOrDefault(
                                getCallIntent().getStringExtra("caller_number"),
                                "");


                        groupVc = CommonUtils2.toStringOrDefault(getCallIntent().getStringExtra("group_vc"), "");
                        L.i(TAG, "onViewAndServiceReady callerNumber :" + callerNumber + ":groupVc:" + groupVc);
                        // A non-empty caller number becomes the conference number and is sent to
                        // the listener, which must be set by then.
                        if (!TextUtils.isEmpty(callerNumber)) {
                            setConferenceNo(callerNumber);
                            listener.onTextReceived(callerNumber);
                        }

                        if (CommonUtils2.isNotBlank(groupVc) && getService() != null) {
                            try {
                                groupName = getService().queryGroupDisplayNameByConfNumber(groupVc);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // From here, data is the intent's extras bundle; the keys added below go
                        // to callView.onShowIncoming with it.
                        if (!callexist) {
                            activity.onCallStateChanged2(callIndex,
                                    CallState.CALL_STATE_DISCONNECTED, "",
                                    remoteUriObj.getUri(), null, null);
                        } else {

                            DeviceType remoteType = RemoteUri
                                    .getRemoteTypeByUri(remoteUri);
                            // Group calls get the group number and name. For a single HARD device
                            // without an avatar, the avatar comes from deviceAvatars or else from
                            // the service. Only a non-blank avatar from the service is cached and
                            // put into the bundle.
                            if (CommonUtils2.isNotBlank(groupVc)) {
                                data.putString("key_group_vc", groupVc);
                                data.putString("key_group_name", groupName);
                            } else if (remoteType == DeviceType.HARD) {
                                UserDevice device = CallIntent.getDevice(getCallIntent());
                                if (device != null
                                        && CommonUtils2.isBlank(device
                                        .getAvatar())) {
                                    if (deviceAvatars.containsKey(device
                                            .getId())) {
                                        device.setAvatar(deviceAvatars.get(device
                                                .getId()));
                                        data.putParcelable("key_device", device);
                                    } else {
                                        UserDevice d = null;
                                        try {
                                            d = getService()
                                                    .getDeviceById(device.getId());
                                        } catch (RemoteException ex) {
                                            L.e(TAG, ex);
                                        }
                                        if (d != null
                                                && !CommonUtils2.isBlank(d
                                                .getAvatar())) {
                                            deviceAvatars.put(device.getId(),
                                                    d.getAvatar());
                                            data.putParcelable("key_device", d);
                                        }
                                    }
                                }
                            }
                            // Arms the missed-call record: a disconnect after this and before
                            // callConnected is set writes one in onCallDisconnected.
                            recordable.set(true);
                            callConnected.set(false);
                            callView.onShowIncoming(data);
                        }
                    } catch (RemoteException ex) {
                        L.e(TAG, "aidl error", ex);
                    }
                }

                try {
                    // callIndex now holds the index picked by the branch above, so this repeats
                    // the early whiteboard call for the right call.
                    getService().enableWhiteBoard(callIndex, true);
                } catch (RemoteException ex) {
                    L.e(TAG, ex);
                }

                queryLiveAudienceCount();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks only when a live id is present and a service is bound; the answer is not returned here.
     */
    public void queryLiveAudienceCount() {
        if (CommonUtils2.isNotBlank(liveId)) {
            IServiceAIDL service = getService();
            if (service != null) {
                try {
                    service.queryLiveAudienceCount(liveId);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void onUserCancel() {
        L.i(TAG, "onUserCancel");

        dropCall();
    }

    /**
     * Reads "key_callIdex" and "key_remote_uri", the keys handleIncomingCall puts in its bundle.
     * It writes a record with status 2, then answers with the given peer type and mode. Group
     * calls record the group number as a CONFNO URI, call type 4 and device type GROUP; other
     * calls record the caller's URI, number, type and "key_caller_name".
     */
    public void recordAndAnswerCall(Bundle data, PeerType peerType,
                                    CallMode callMode) {
        if (getService() != null) {
            try {

                int callIndex = data.getInt("key_callIdex");
                RemoteUri uri = data.getParcelable("key_remote_uri");
                CallRecord callrecord = new CallRecord();
                callrecord.setRoompwd(null);
                // Device id is the URI value passed to toLongOrDefault with 0 as the default.
                callrecord.setDeviceId(CommonUtils2.toLongOrDefault(uri.getUriValue(), 0l));
                callrecord.setStartTime(System.currentTimeMillis());
                callrecord.setCallStatus(2);
                if (CommonUtils2.isNotBlank(groupVc)) {
                    callrecord.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                    callrecord.setDailNumber(groupVc);
                    callrecord.setCallType(4);
                    callrecord.setDeviceType(DeviceType.GROUP.getValue());
                    callrecord.setDisplayName(groupName);
                } else {
                    callrecord.setRemoteUrl(uri.getUri());
                    callrecord.setDailNumber(callerNumber);
                    callrecord.setCallType(uri.getRemoteType());
                    callrecord.setDeviceType(uri.getRemoteType().getValue());
                    callrecord.setDisplayName(data.getString("key_caller_name"));
                }
                saveCallRecord(callrecord);
                getService().answerCall(
                        false,
                        callIndex,
                        uri.getUri(),
                        peerType,
                        callMode,
                        true);
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
    }

    /**
     * Same record layout as recordAndAnswerCall, but with status 3 and marked read. The call is
     * then dropped with reason "busy". The record is saved even when no service is bound, because
     * saveCallRecord itself checks for that.
     */
    public void recordMissedCall(Bundle data) {
        int callIndex = data.getInt("key_callIdex");
        RemoteUri uri = data.getParcelable("key_remote_uri");

        CallRecord callrecord = new CallRecord();
        callrecord.setRoompwd(null);
        callrecord.setDeviceId(CommonUtils2.toLongOrDefault(uri.getUriValue(), 0l));
        callrecord.setStartTime(System.currentTimeMillis());
        callrecord.setHasRead(1);
        callrecord.setCallStatus(3);
        if (CommonUtils2.isNotBlank(groupVc)) {
            callrecord.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            callrecord.setDailNumber(groupVc);
            callrecord.setCallType(4);
            callrecord.setDeviceType(DeviceType.GROUP.getValue());
            callrecord.setDisplayName(groupName);
        } else {
            callrecord.setRemoteUrl(uri.getUri());
            callrecord.setDailNumber(callerNumber);
            callrecord.setCallType(uri.getRemoteType());
            callrecord.setDeviceType(uri.getRemoteType().getValue());
            callrecord.setDisplayName(data.getString("key_caller_name"));
        }
        saveCallRecord(callrecord);
        if (getService() != null) {
            try {
                getService().dropCall(callIndex, "busy");
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
    }

    /**
     * Stores the URI, caller number and group number of the new call and looks up the group name.
     * It fetches the contact and the device under the same numeric URI value, with -1 as the
     * default; either may come back null. A status-3 record is saved at arrival, before the user
     * answers. The data bundle then goes to the call view, and the view is shown through
     * CallAidlService.
     */
    public void handleIncomingCall(int callIndex, CallInfo callInfo) {
        UserProfile profile;
        UserDevice device;
        try {

            RemoteUri remoteUri = new RemoteUri(callInfo.getRemoteURI());
            currentUri = remoteUri.getUri();
            callerNumber = CommonUtils2.toStringOrDefault(
                    callInfo.getCallerNumber(), "");
            // Replaces any earlier group number, so later record builders use this call's group
            // state.
            groupVc = callInfo.getGroupvc();
            if (CommonUtils2.isNotBlank(groupVc) && getService() != null) {
                try {
                    groupName = getService().queryGroupDisplayNameByConfNumber(groupVc);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            profile = getService()
                    .getContactById(
                            CommonUtils2.toLongOrDefault(
                                    remoteUri.getUriValue(), -1));
            device = getService()
                    .getDeviceById(
                            CommonUtils2.toLongOrDefault(
                                    remoteUri.getUriValue(), -1));
            CallRecord callrecord = new CallRecord();
            callrecord.setRoompwd(null);
            callrecord
                    .setDeviceId(CommonUtils2.toLongOrDefault(
                            remoteUri.getUriValue(), 0l));
            callrecord.setStartTime(System.currentTimeMillis());
            callrecord.setHasRead(1);
            callrecord.setCallStatus(3);
            if (CommonUtils2.isNotBlank(groupVc)) {
                callrecord.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                callrecord.setDailNumber(groupVc);
                callrecord.setCallType(4);
                callrecord.setDeviceType(DeviceType.GROUP.getValue());
                callrecord.setDisplayName(groupName);
            } else {
                callrecord.setRemoteUrl(remoteUri.getUri());
                callrecord.setDailNumber(callerNumber);
                callrecord.setCallType(remoteUri.getRemoteType());
                callrecord.setDeviceType(remoteUri.getRemoteType().getValue());

                callrecord.setDisplayName(callInfo.getRemoteName());
            }

            saveCallRecord(callrecord);
            // These keys, including the spelling "key_callIdex", are the ones recordAndAnswerCall
            // and recordMissedCall read back.
            Bundle data = new Bundle();
            data.putParcelable("key_contact", profile);
            data.putParcelable("key_device", device);
            data.putInt("key_callIdex", callIndex);
            data.putParcelable("key_callmode", callInfo.getCallMode());
            data.putParcelable("key_remote_uri", remoteUri);
            data.putParcelable("key_peer_type", callInfo.getPeerType());
            data.putString("key_caller_name", callInfo.getRemoteName());
            data.putString("key_group_vc", groupVc);
            data.putString("key_group_name", groupName);
            data.putString("caller_number", callInfo.getCallerNumber());

            // The view is updated with the bundle, fed the same bundle again and enabled before it
            // is shown.
            callView.onConferenceCallInfoUpdated(data);
            callView.onConferenceCallInfo(data);
            callView.onSetEnabled(true);

            service.showCallView();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
    }


    /**
     * Adopts a session that is already running: it resets the view, registers the session index
     * and picks the layout. Example: an observer session with requested mode CallMode_AudioVideo
     * asks the service to switch to audio-video, keeps SVC_OR_HARD and starts the camera. An
     * observer session with any other requested mode gets the OBSERVER layout. A non-observer
     * session always gets SVC_OR_HARD.
     */
    private void applyOngoingSession(CallSession callsession) {
        L.i(TAG, "applyOnGoingCallSession, callsession:" + callsession);
        callView.onReset();
        callIndex = callsession.getCallIndex();
        callIndexMap.put(callIndex, callIndex);

        setCallIndex(callIndex);
        CallActivity.LayoutStatus layoutStatus = CallActivity.LayoutStatus.SVC_OR_HARD;

        if (callsession.getCallMode() == CallMode.CallMode_Observer) {
            if (callMode == CallMode.CallMode_AudioVideo) {
                //将模式切换为AV模式
                try {
                    getService().changeCallMode(callIndex, callMode);
                } catch (RemoteException e) {
                    L.e(TAG, e);
                }
            } else {
                layoutStatus = CallActivity.LayoutStatus.OBSERVER;
            }
        }
        if (layoutStatus == CallActivity.LayoutStatus.SVC_OR_HARD) {
            activity.setLayoutStatus2(CallActivity.LayoutStatus.SVC_OR_HARD);

            if (previewHolder != null) {
                previewHolder.startCamera();
            } else {
                cameraHelper.requestCamera();
            }
        } else if (layoutStatus == CallActivity.LayoutStatus.OBSERVER) {
            activity.setLayoutStatus2(CallActivity.LayoutStatus.OBSERVER);
            try {
                getService().changeCallMode(callIndex, CallMode.CallMode_Observer);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
        // Last, the activity receives the session's current layouts, whichever layout status was
        // chosen above.
        activity.onLayoutChanged(false,
                false,
                callsession.getLayoutInfos());
    }

    /**
     * Enables whiteboard sharing before the login user is fetched.
     */
    private void enableWhiteboard() {
        // Does nothing until a service is stored; errors are only printed.
        if (aidlService != null) {
            try {
                aidlService.enableWhiteBoard(callIndex, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each HARD layout, the device id is the URI value of its remote id, passed to
     * toLongOrDefault with -1 as the default. The service is asked once per id, and the avatar is
     * cached, or null when missing or blank. The picture is then set from the cache. Example: two
     * tiles for device 123 cause one getDeviceById(123) call. Layouts of other types are left
     * untouched.
     */
    public void fillHardDevicePictures(ArrayList<SDKLayoutInfo> layoutInfos) {
        for (SDKLayoutInfo layoutInfo : layoutInfos) {
            if (layoutInfo.getRemoteType() == DeviceType.HARD) {
                long deviceId = CommonUtils2.toLongOrDefault(
                        RemoteUri.getUriValue(layoutInfo.getRemoteID()), -1);
                if (!deviceAvatars.containsKey(deviceId)) {
                    UserDevice device = null;
                    try {
                        device = getService().getDeviceById(deviceId);
                    } catch (RemoteException ex) {
                        L.e(TAG, ex);
                    }
                    deviceAvatars
                            .put(
                                    deviceId,
                                    (device == null || CommonUtils2
                                            .isBlank(device.getAvatar())) ? null
                                            : device.getAvatar());
                }
                layoutInfo.setRemotePicture(deviceAvatars.get(deviceId));
            }
        }
    }

    /**
     * Reads the remote URI, phone, local type and aliases from the intent and asks the service to
     * prepare the call. The new call index is not known here; handlePrepareCallResult adopts it
     * from a MakeCallResult.
     */
    public void dialCall() {
        String remoteUri = CallIntent.getRemoteUriString(getCallIntent());
        String phone = CallIntent.getRemotePhone(getCallIntent());
        L.i(TAG, "getRemotePhone  phone:" + phone);
        String localType = CallIntent.getLocalType(getCallIntent());
        ArrayList<String> alias = CallIntent.getCallAliasString(getCallIntent());
        try {
            // Uses the activity's service handle rather than getService(), and sends "1" as the
            // local phone when no login user is known.
            activity.getAIDLService().prepareCall(
                    false,
                    remoteUri,
                    PeerType.PeerType_Peer,
                    callMode,
                    phone, userProfile == null ? "1" : userProfile.getCellPhone(),
                    localType,
                    liveId,
                    alias);
        } catch (RemoteException ex) {
            L.e(TAG, ex);
        }
    }


    /**
     * Returns the service stored by onViewAndServiceReady, which is null before that callback.
     */
    @Override
    public IServiceAIDL getService() {
        return aidlService;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public void setCallTag(String tag) {
        callTag = tag;
    }


    /**
     * Every index change in this class goes through here, so the field and CallAidlService stay in
     * step.
     */
    public void setCallIndex(int index) {
        callIndex = index;
        service.setCallIndex(callIndex);
    }

    public int getCallIndex() {
        return callIndex;
    }

    /**
     * Maps a position name, ignoring case: "middle" gives 1, "bottom" gives 2, and "top", null or
     * any other text gives 0. Example: "Bottom" gives 2 and "left" gives 0.
     */
    public int parseLayoutPosition(String pos) {
        int p = 0;
        if (pos != null && !pos.equalsIgnoreCase("top")) {
            if (pos.equalsIgnoreCase("bottom")) {
                p = 2;
            } else if (pos.equalsIgnoreCase("middle")) {
                p = 1;
            }
        }
        return p;
    }

    /**
     * The map from getStatistics goes to the listener even when it is null, which happens when no
     * service is bound or the call fails. Removing pending callbacks before reposting keeps at
     * most one copy queued.
     */
    public void pollLayoutState() {
        Map layouts = null;
        if (getService() != null) {
            try {
                layouts = getService().getStatistics();
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
        listener.onMapReceived(layouts);
        handler.removeCallbacks(layoutPollTask);
        handler.postDelayed(layoutPollTask, LAYOUT_POLL_INTERVAL_MS);
    }

    /**
     * A null result returns before reposting, so polling stops when the service is unbound or
     * fails, until pollStatistics is called again. Otherwise the statistics view is shown and
     * updated, and the next poll is queued.
     */
    public void pollStatistics() {
        NewStatisticsInfo info = null;
        if (getService() != null) {
            try {
                info = getService().getStatisticsInfo();
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
        if (info == null) {
            return;
        }
        statisticsView.show();
        statisticsView.onValue(info);
        handler.removeCallbacks(statisticsPollTask);
        handler.postDelayed(statisticsPollTask, STATISTICS_POLL_INTERVAL_MS);
    }

    public void stopPollLayout() {
        handler.removeCallbacks(layoutPollTask);
    }

    /**
     * The pending poll is removed only while a service is bound.
     */
    public void stopPollStatistics() {
        if (getService() != null) {
            handler.removeCallbacks(statisticsPollTask);
        }
    }

    /**
     * Size of the default display in pixels, as Display.getSize reports it.
     */
    public Point getScreenSize() {
        Display d = activity.getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        return p;
    }

    public void resumeCall() {
        if (getService() != null) {
            try {
                getService().resumeCall();
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
    }

    /**
     * A failed result finishes the activity with the reason "result_is_null". A successful one
     * adopts the new index and registers it in callIndexMap.
     */
    public void handlePrepareCallResult(MakeCallResult result) {
        L.i(TAG, "handlePrepareCallResult. makeCall result:" + result.toString());
        if (!result.isSucceed()) {
            activity.finishCall(activity
                            .getString(R.string.call_not_ready),
                    "result_is_null");
        } else {
            callIndex = result.getCallIndex();
            callIndexMap.put(result.getCallIndex(), result.getCallIndex());
            setCallIndex(callIndex);

        }
    }

    /**
     * Sets the view-ready flag that onViewAndServiceReady checks together with serviceReady.
     */
    public void setInCallScreen(boolean viewReady) {
        this.viewReady.set(viewReady);
    }

    public void setServiceReady(boolean serviceReady) {
        this.serviceReady.set(serviceReady);
    }

    public void setOutgoingMode(boolean outgoingMode) {
        this.outgoingMode = outgoingMode;
    }

    public SparseIntArray getCallIndexMap() {
        return callIndexMap;
    }

    /**
     * The current call finishes the activity and may write a missed-call record. Any other index
     * only closes its pending dialog, disables the view if its URI matches currentUri, and leaves
     * callIndexMap. Both branches end by calling hangUpResponse on the service.
     */
    public void onCallDisconnected(int callIndex, String description, String remoteUri) {
        if (this.callIndex == callIndex) {

            String descr = activity.getString(R.string.call_disconnected);
            activity.finishCall(descr, description);
            // A missed-call record is written only when this presenter marked the call recordable,
            // the call never connected, and the reason is not FORK_CANCEL (compared ignoring
            // case). description must not be null.
            if (recordable.get() && !callConnected.get() && !description.equalsIgnoreCase("FORK_CANCEL")) {
                CallRecord callrecord = new CallRecord();
                callrecord.setRoompwd(null);
                callrecord.setDeviceId(CommonUtils2.toLongOrDefault(remoteUriObj.getUriValue(), 0l));
                callrecord.setHasRead(1);
                callrecord.setStartTime(System.currentTimeMillis());
                callrecord.setCallStatus(3);

                if (CommonUtils2.isNotBlank(groupVc)) {
                    callrecord.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
                    callrecord.setDailNumber(groupVc);
                    callrecord.setCallType(4);
                    callrecord.setDeviceType(DeviceType.GROUP.getValue());
                    callrecord.setDisplayName(groupName);
                } else {
                    callrecord.setRemoteUrl(remoteUriObj.getUri());
                    callrecord.setDailNumber(callerNumber);
                    callrecord.setCallType(remoteUriObj.getRemoteType());
                    callrecord.setDeviceType(remoteUriObj.getRemoteType().getValue());
                    callrecord.setDisplayName(CommonUtils2.toStringOrDefault(remoteName, ""));
                }
                // The record is written to the local database and also sent to the service.
                L.i("CallActivity-- CALL_STATE_DISCONNECTED: record" + callrecord);
                dbAccessor.createOrUpdateCallRecord(callrecord);
                saveCallRecord(callrecord);
            }
            callActive.set(false);
        } else {
            // A disconnect for a call still waiting in a handleAddingCall dialog closes that
            // dialog, so the user cannot accept a call that has ended.
            dismissDialog(callIndex);
            if (null != currentUri && null != remoteUri && remoteUri.equalsIgnoreCase(currentUri)) {
                callView.onSetEnabled(false);
            }
            getCallIndexMap().delete(callIndex);

        }

        try {
            getService().hangUpResponse();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog is stored for the index.
     */
    public void dismissDialog(int callIndex) {
        AlertDialog dialog = dialogs.get(callIndex);
        if (dialog != null) {
            dialog.dismiss();
            dialogs.delete(callIndex);
        }
    }

    /**
     * Saves a status-2 record for the intent's URI, starts the UVC preview if one is set and
     * answers. The index answered is valueAt(0), the smallest registered index, which is not
     * always callIndex. callIndexMap must hold at least one entry here.
     */
    public void onUserAccept() {
        L.i(TAG, "onUserAccept");

        Intent data = getCallIntent();
        PeerType peerType = CallIntent.getPeerType(data);
        RemoteUri remoteUri = new RemoteUri(CallIntent.getRemoteUriString(data));
        CallRecord callrecord = new CallRecord();
        callrecord.setRoompwd(null);
        callrecord.setDeviceId(CommonUtils2.toLongOrDefault(remoteUri.getUriValue(), 0l));
        callrecord.setStartTime(System.currentTimeMillis());
        callrecord.setCallStatus(2);
        if (CommonUtils2.isNotBlank(groupVc)) {
            callrecord.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            callrecord.setDailNumber(groupVc);
            callrecord.setCallType(4);
            callrecord.setDeviceType(DeviceType.GROUP.getValue());
            callrecord.setDisplayName(groupName);
        } else {
            callrecord.setRemoteUrl(remoteUri.getUri());
            callrecord.setDailNumber(callerNumber);
            callrecord.setCallType(remoteUri.getRemoteType());
            callrecord.setDeviceType(remoteUri.getRemoteType().getValue());
            callrecord.setDisplayName(remoteName);
        }
        saveCallRecord(callrecord);
        if (getService() != null) {
            try {
                if (previewHolder != null) {
                    previewHolder.startCamera();
                }
                getService().answerCall(
                        false,
                        getCallIndexMap().valueAt(0),
                        remoteUri.getUri(),
                        peerType,
                        callMode,
                        false
                );
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
    }

    /**
     * Writes the same status-2 record as onUserAccept, then hangs up every registered index
     * through dropCall.
     */
    public void onUserReject() {
        L.i(TAG, "onUserReject");
        Intent data = getCallIntent();
        CallIntent.getPeerType(data);
        RemoteUri remoteUri = new RemoteUri(CallIntent.getRemoteUriString(data));
        CallRecord callrecord = new CallRecord();
        callrecord.setRoompwd(null);
        callrecord.setDeviceId(CommonUtils2.toLongOrDefault(remoteUri.getUriValue(), 0l));
        callrecord.setStartTime(System.currentTimeMillis());
        callrecord.setCallStatus(2);
        if (CommonUtils2.isNotBlank(groupVc)) {
            callrecord.setRemoteUrl(RemoteUri.generateUri(groupVc, DeviceType.CONFNO));
            callrecord.setDailNumber(groupVc);
            callrecord.setCallType(4);
            callrecord.setDeviceType(DeviceType.GROUP.getValue());
            callrecord.setDisplayName(groupName);
        } else {
            callrecord.setRemoteUrl(remoteUri.getUri());
            callrecord.setDailNumber(callerNumber);
            callrecord.setCallType(remoteUri.getRemoteType());
            callrecord.setDeviceType(remoteUri.getRemoteType().getValue());
            callrecord.setDisplayName(remoteName);
        }
        saveCallRecord(callrecord);
        dropCall();
    }

    /**
     * Does nothing when no service is bound; a RemoteException is logged and the record is lost.
     */
    private void saveCallRecord(CallRecord record) {
        if (getService() != null) {
            try {
                getService().saveCallRecord(record);
            } catch (RemoteException ex) {
                L.e(TAG, "aidl error", ex);
            }
        }
    }

    /**
     * callActive is cleared first, even when no service is bound. Each registered index is dropped
     * with the localized disconnect text. The activity finishes only after all drops succeed; a
     * RemoteException stops the loop, leaving later indices undropped and the activity open.
     * Entries stay in callIndexMap.
     */
    public void dropCall() {
        callActive.set(false);
        L.i(TAG, "dropCall");
        if (getService() != null) {
            String descr = activity.getString(R.string.call_disconnected);
            try {
                for (int i = 0; i < getCallIndexMap().size(); i++) {
                    getService().dropCall(getCallIndexMap().valueAt(i), descr);
                }
                activity.finishCall(descr, "hangup");
            } catch (RemoteException ex) {
                L.e(TAG, ex);
            }
        }
    }


    /**
     * For each failed URI, the first layout whose remote id matches (ignoring case) is removed,
     * marked as failed and reported to the controller. The break right after removal ends the
     * for-each before it can go on over the changed list. The service is then asked to cancel all
     * the given URIs. layoutInfos must be non-null here.
     */
    public void onAddMoreFailed(int callIndex, ArrayList<String> datas) {
        if (getService() != null) {
            if (datas == null) {
                return;
            }
            for (String remoteUri : datas) {
                for (SDKLayoutInfo layoutInfo : layoutInfos) {
                    if (layoutInfo.getRemoteID().equalsIgnoreCase(remoteUri)) {
                        layoutInfos.remove(layoutInfo);
                        layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddotherFailed);
                        layoutController.onLayoutRemoved(layoutInfo);
                        break;
                    }
                }
            }
            try {
                getService().cancelAddOther(callIndex, datas);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于addmore 刷新界面
     *
     * @param layoutInfos
     * @param hasContent
     */
    public void updateLayoutInfos(ArrayList<SDKLayoutInfo> layoutInfos, boolean hasContent) {
        //将addmore加进去的人加到新的layoutInfos里去
        if (this.layoutInfos != null) {
            // Keeps pending add-other tiles that the new list lacks by remote id, ignoring case.
            // Example: old [A pending, B], new [B, C] gives [B, C, A]. The passed list is changed
            // in place and becomes the stored list.
            for (SDKLayoutInfo info : this.layoutInfos) {
                if (info.getLayoutVideoState() == LayoutVideoState.kLayoutStateAddother) {
                    boolean hasLayout = false;
                    for (SDKLayoutInfo info2 : layoutInfos) {
                        if (info2.getRemoteID().equalsIgnoreCase(info.getRemoteID())) {
                            hasLayout = true;
                            break;
                        }
                    }
                    if (!hasLayout) {
                        layoutInfos.add(info);
                    }
                }
            }
        }
        this.layoutInfos = layoutInfos;
        layoutController.onLayoutsSet(this.layoutInfos);
    }

    /**
     * Appends pending tiles for the new participants, refreshes the layout and then asks the
     * service to add their URLs. updateLayoutInfos gets the stored list itself, so each pending
     * tile finds itself and none is added twice. userProfile must be set for the cell phone
     * argument.
     */
    public void addMoreParticipants(int callIndex, ArrayList<AddMoreDataModel> datas) {
        if (getService() != null) {
            if (datas == null) {
                return;
            }
            ArrayList<SDKLayoutInfo> addmoreLayouts = buildAddMoreLayouts(datas);
            if (layoutInfos == null) {
                layoutInfos = new ArrayList<SDKLayoutInfo>();
            }
            layoutInfos.addAll(addmoreLayouts);
            updateLayoutInfos(layoutInfos, service.isPendingShare());
            ArrayList<String> remoteUris = new ArrayList<String>();
            for (AddMoreDataModel model : datas) {
                remoteUris.add(model.getRemoteUrl());
            }
            try {
                getService().addOther(callIndex, userProfile.getCellPhone(), remoteUris);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构造addmore时传过来的layout数据
     *
     * @param addMoreDatas
     * @return
     */
    private ArrayList<SDKLayoutInfo> buildAddMoreLayouts(
            ArrayList<AddMoreDataModel> addMoreDatas) {
        // Each model whose URL type is SOFT, HARD, NEMONO, TVBOX or BRUCE becomes a pending
        // add-other tile. It has an empty data source id, the URL as remote id and the model's
        // name, and its picture is null for HARD. Models of any other type are skipped, so the
        // result can be shorter than the input.
        ArrayList<SDKLayoutInfo> layoutInfos = new ArrayList<SDKLayoutInfo>();
        for (AddMoreDataModel model : addMoreDatas) {
            DeviceType deviceType = RemoteUri.getRemoteTypeByUri(model
                    .getRemoteUrl());
            if (deviceType == DeviceType.SOFT) {
                L.i(TAG, "add device type is soft");
                SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
                layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                layoutInfo.setDataSourceID("");
                layoutInfo.setRemoteID(model.getRemoteUrl());
                layoutInfo.setRemoteName(model.getDisplayName());
                layoutInfo.setRemotePicture(model.getPictureUrl());
                layoutInfo.setRemoteType(DeviceType.SOFT);
                layoutInfos.add(layoutInfo);
            } else if (deviceType == DeviceType.HARD) {
                L.i(TAG, "add device type is hard");
                SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
                layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                layoutInfo.setDataSourceID("");
                layoutInfo.setRemoteID(model.getRemoteUrl());
                layoutInfo.setRemoteName(model.getDisplayName());
                // 硬终端不设置头像
                layoutInfo.setRemotePicture(null);
                layoutInfo.setRemoteType(DeviceType.HARD);
                layoutInfos.add(layoutInfo);
            } else if (deviceType == DeviceType.NEMONO) {
                L.i(TAG, "add device type is nemo");
                SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
                layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                layoutInfo.setDataSourceID("");
                layoutInfo.setRemoteID(model.getRemoteUrl());
                layoutInfo.setRemoteName(model.getDisplayName());
                layoutInfo.setRemotePicture(model.getPictureUrl());
                layoutInfo.setRemoteType(DeviceType.NEMONO);
                layoutInfos.add(layoutInfo);
            } else if (deviceType == DeviceType.TVBOX) {
                L.i(TAG, "add device type is tv box");
                SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
                layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                layoutInfo.setDataSourceID("");
                layoutInfo.setRemoteID(model.getRemoteUrl());
                layoutInfo.setRemoteName(model.getDisplayName());
                layoutInfo.setRemotePicture(model.getPictureUrl());
                layoutInfo.setRemoteType(DeviceType.TVBOX);
                layoutInfos.add(layoutInfo);
            } else if (deviceType == DeviceType.BRUCE) {
                L.i(TAG, "add device type is bruce");
                SDKLayoutInfo layoutInfo = new SDKLayoutInfo();
                layoutInfo.setLayoutVideoState(LayoutVideoState.kLayoutStateAddother);
                layoutInfo.setDataSourceID("");
                layoutInfo.setRemoteID(model.getRemoteUrl());
                layoutInfo.setRemoteName(model.getDisplayName());
                layoutInfo.setRemotePicture(model.getPictureUrl());
                layoutInfo.setRemoteType(DeviceType.BRUCE);
                layoutInfos.add(layoutInfo);
            }
        }
        return layoutInfos;
    }

    /**
     * Returns dialNum when it is non-empty, else the dial number of the stored record for
     * remoteURL, or "" when there is none. Returns "" when no service is bound or the call fails.
     * The record is looked up even when dialNum is already given.
     */
    public String resolveDialNumber(String dialNum, String remoteURL) {
        String result = "";
        try {
            if (getService() != null) {

                CallRecord callRecord = getService().getCallRecordByRemoteUri(remoteURL);
                if (TextUtils.isEmpty(dialNum)) {
                    dialNum = callRecord == null ? "" : callRecord.getDailNumber();
                }
                result = dialNum;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void setCallMode(CallMode mode) {
        callMode = mode;
    }

    /**
     * Every tile that is not HARD gets the profile picture of the contact whose id is the URI
     * value of its remote id. A lookup that throws leaves profile null, and that null is cached,
     * so the id is not asked again.
     */
    public void fillSoftPictures(ArrayList<SDKLayoutInfo> layoutInfos) {
        for (SDKLayoutInfo layoutInfo : layoutInfos) {
            if (layoutInfo.getRemoteType() != DeviceType.HARD) {
                long contactId = CommonUtils2.toLongOrDefault(
                        RemoteUri.getUriValue(layoutInfo.getRemoteID()), -1);
                if (!profilePictures.containsKey(contactId)) {
                    UserProfile profile = null;
                    try {
                        profile = getService().getContactById(contactId);
                    } catch (RemoteException ex) {
                    }
                    profilePictures
                            .put(
                                    contactId,
                                    profile == null ? null
                                            : profile.getProfilePicture());
                }
                layoutInfo.setRemotePicture(profilePictures.get(contactId));
            }
        }
    }

    /**
     * Forwards the URL to the service; errors are only printed.
     */
    public void checkRecordingStorage(String recordingUrl) {
        try {
            getService().checkRecordingStorage(recordingUrl);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank conference number is dropped without calling the service.
     */
    public void checkRecordingPermission(String confNumber) {
        if (CommonUtils2.isBlank(confNumber)) {
            return;
        }
        try {
            getService().checkRecordingPermission(confNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty data shows the failure toast and stops. Otherwise the saved toast appears
     * before the bitmap is decoded and written to the gallery, and the share dialog opens with the
     * returned path.
     */
    public void saveCapturedPicture(byte[] data) {
        if (data == null || data.length == 0) {
            AlertUtil.toastText(R.string.capture_failed);
        } else {
            AlertUtil.toastText(R.string.capture_saved);

            Bitmap decodedImage = BitmapFactory
                    .decodeByteArray(data, 0, data.length);

            String path = CommonUtils.writeBitmapToGallery(activity,
                    decodedImage);
            NemoCaptureShareDialog.newInstance(activity.getSupportFragmentManager(), path);
        }
    }


    /**
     * Both input bitmaps are recycled, so the caller must not use decodedImage after this returns.
     */
    private Bitmap addWatermark(Bitmap decodedImage) {
        Bitmap watermark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.water_mark_360);
        Bitmap conformBitmap = CommonUtils.toConformBitmap(decodedImage, watermark, false);
        watermark.recycle();
        decodedImage.recycle();
        return conformBitmap;
    }

    public void sendCustomLayout(RosterInfo rosterInfo, int forceLayoutId) {
        try {
            this.rosterInfo = rosterInfo;
            L.i(TAG, "sendCustomLayout:rosterInfo:" + rosterInfo);
            if (rosterInfo == null)
                return;
            CustomLayoutInfo layout = new CustomLayoutInfo();
            layout.setImmediate(true);
            layout.setForceUpdate(true);
            layout.setLayoutMode("1+N");

            int contentSenderPid = rosterInfo.getContentSenderPid();
            int activeSpeakerPid = rosterInfo.getActiveSpeakerPid();

            L.i(TAG, "sendCustomLayout:contentid=" + contentSenderPid + ",forceLayoutId=" + forceLayoutId +
                    ",activespeaker=" + activeSpeakerPid);

            List<RosterElement> rosterElements = rosterInfo.getRosterElements();

            if (rosterElements != null && rosterElements.size() > 0) {
                // Changes the roster's own list, so the saved rosterInfo keeps the new order for
                // later refreshes.
                moveSharingToFront(rosterElements);
                ArrayList<CustomLayoutElement> layoutElements = new ArrayList<CustomLayoutElement>();

                L.i("sendCustomLayout:chairmanuri=" + chairmanUri);
                if (TextUtils.isEmpty(chairmanUri)) {
                    buildLayoutWithContent(rosterElements, contentSenderPid, activeSpeakerPid, layoutElements);
                } else {

                    // userProfile must be set here; its id followed by "@SOFT" is compared with
                    // the chairman URI.
                    if (chairmanUri.equals(String.valueOf(userProfile.getId()).concat("@SOFT"))) {
                        buildLayoutWithContent(rosterElements, contentSenderPid, activeSpeakerPid, layoutElements);
                    } else {
                        boolean hasChairman = addChairmanElement(contentSenderPid, rosterElements, chairmanUri,
                                layoutElements);
                        // On false, entries that addChairmanElement already added stay in the
                        // list, and the fallback appends after them.
                        if (!hasChairman) {
                            buildLayoutWithContent(rosterElements, contentSenderPid, activeSpeakerPid, layoutElements);
                        }
                    }
                }
                layout.setLayoutInfos(layoutElements);
            }
            // The layout is serialized to JSON and sent as a string, whether or not any elements
            // were added.
            String customLayoutJson = JsonUtils.toJson(layout);
            L.i("contentid:" + contentSenderPid + "   activespeaker:" + activeSpeakerPid + "    customLayoutJson:"
                    + customLayoutJson);
            getService().sendCustomLayout(customLayoutJson);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * With content shared, the content sender goes to the front and the chairman is appended, and
     * the method returns true once two elements exist. Without content, the chairman alone goes to
     * the front at 720P_HIGH and it returns true. If the chairman is not in the roster, it returns
     * false. A blank device id is treated as "" so it never equals a non-empty chairman.
     */
    private boolean addChairmanElement(int contentSenderPid, List<RosterElement> rosterElements, String chairman,
                                       List<CustomLayoutElement> layoutElements) {
        if (contentSenderPid > 0) {
            for (int i = 0; i < rosterElements.size(); i++) {

                RosterElement element = rosterElements.get(i);
                String deviceId = TextUtils.isEmpty(element.getDeviceId()) ? "" : element.getDeviceId();

                if (contentSenderPid == element.getParticipantId()) {
                    CustomLayoutElement e = new CustomLayoutElement();
                    e.setParticipantId(element.getParticipantId());
                    // Example with highResolution false: the sender gets RESO_720P_HIGH and the
                    // chairman RESO_180P_NORMAL; with true, RESO_720P_NORMAL and RESO_720P_HIGH.
                    e.setReso(highResolution ? Reso.RESO_720P_NORMAL : Reso.RESO_720P_HIGH);

                    layoutElements.add(0, e);
                } else if (chairman.equals(deviceId)) {
                    CustomLayoutElement e = new CustomLayoutElement();
                    e.setParticipantId(element.getParticipantId());
                    e.setReso(highResolution ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    layoutElements.add(e);
                }

                if (layoutElements.size() == 2) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < rosterElements.size(); i++) {

                RosterElement element = rosterElements.get(i);
                String deviceId = TextUtils.isEmpty(element.getDeviceId()) ? "" : element.getDeviceId();

                if (chairman.equals(deviceId)) {
                    CustomLayoutElement e = new CustomLayoutElement();
                    e.setParticipantId(element.getParticipantId());
                    e.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 按是否有共享选择布局
     */
    private void buildLayoutWithContent(List<RosterElement> rosterElements, int contentSenderPid, int activeSpeakerPid,
                                        List<CustomLayoutElement> layoutElements) {

        // A content sender id above zero means someone is sharing; otherwise the forced or default
        // speaker layout is built.
        if (contentSenderPid > 0) {
            buildContentLayout(activeSpeakerPid, contentSenderPid, rosterElements, layoutElements);
        } else {
            buildUnContentLayout(activeSpeakerPid, forceLayoutId, rosterElements, layoutElements);
        }
    }

    /**
     * 共享排在首位
     *
     * @param rosterElements
     */
    private void moveSharingToFront(List<RosterElement> rosterElements) {
        // Moves elements of type SHTL to the front in their original order. Example: [A, S1, B,
        // S2] becomes [S1, A, B, S2] at i=1, then [S1, S2, A, B] at i=3. Reinserting at or before
        // i moves no unvisited element back, so none is skipped.
        int move = 0;
        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement rosterElement = rosterElements.get(i);
            if (!TextUtils.isEmpty(rosterElement.getDeviceType()) && rosterElement.getDeviceType().equals(DeviceType.SHTL.name())) {
                rosterElements.remove(rosterElement);
                rosterElements.add(move, rosterElement);
                move++;
            }

        }
    }

    /**
     * With an active speaker, only the content sender, placed first, and the speaker, appended,
     * are included. Without one, every roster element is included, with the content sender at the
     * front and the rest appended. Example: pids [5, 7, 9], content 7, speaker 9, highResolution
     * false gives [7 at 720P_HIGH, 9 at 180P_NORMAL].
     */
    private void buildContentLayout(int activeSpeakerPid, int contentSenderPid, List<RosterElement> rosterElements,
                                    List<CustomLayoutElement> layoutElements) {

        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement element = rosterElements.get(i);
            CustomLayoutElement e = new CustomLayoutElement();
            e.setParticipantId(element.getParticipantId());

            if (activeSpeakerPid > 0) {
                if (contentSenderPid == element.getParticipantId()) {
                    e.setReso(highResolution ? Reso.RESO_720P_NORMAL : Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                } else if (activeSpeakerPid == element.getParticipantId()) {
                    e.setReso(highResolution ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    layoutElements.add(e);
                }
            } else {
                if (i == 0 && contentSenderPid == element.getParticipantId()) {
                    e.setReso(highResolution ? Reso.RESO_720P_NORMAL : Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                } else if (contentSenderPid == element.getParticipantId()) {
                    e.setReso(highResolution ? Reso.RESO_720P_NORMAL : Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                } else {
                    e.setReso(highResolution ? Reso.RESO_720P_HIGH : Reso.RESO_180P_NORMAL);
                    layoutElements.add(e);
                }
            }
        }

        if (layoutElements.size() > 1) {
            layoutElements.subList(0, 1);
        }
    }

    /**
     * A positive forced id picks the speaker layout. The log line reads userProfile, so a login
     * user must be known here.
     */
    private void buildUnContentLayout(int activeSpeakerPid, int forceLayoutId, List<RosterElement> rosterElements,
                                      List<CustomLayoutElement> layoutElements) {
        L.i("unContentModeLayout:forceLayoutId=" + forceLayoutId + ",userProfile.getId()=" + userProfile
                .getId() + ",activespeaker=" +
                activeSpeakerPid);
        if (forceLayoutId > 0) {
            buildSpeakerLayout(activeSpeakerPid, forceLayoutId, rosterElements, layoutElements);
        } else {
            buildDefaultLayout(activeSpeakerPid, rosterElements, layoutElements);
        }
    }

    /**
     * If the forced id is this user, every participant is small (180P) in roster order. Otherwise
     * the forced participant goes first at 720P_HIGH and the rest are 180P. Example: forced id 7
     * and roster [5, 7, 9] gives [7, 5, 9].
     */
    private void buildSpeakerLayout(int activeSpeakerPid, int forceLayoutId, List<RosterElement> rosterElements,
                                    List<CustomLayoutElement> layoutElements) {
        if (forceLayoutId == userProfile.getId()) {
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement element = rosterElements.get(i);
                CustomLayoutElement e = new CustomLayoutElement();
                e.setParticipantId(element.getParticipantId());
                e.setReso(Reso.RESO_180P_NORMAL);
                layoutElements.add(e);
            }
        } else {
            for (int i = 0; i < rosterElements.size(); i++) {
                RosterElement element = rosterElements.get(i);
                CustomLayoutElement e = new CustomLayoutElement();
                e.setParticipantId(element.getParticipantId());
                if (forceLayoutId == element.getParticipantId()) {
                    e.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                } else {
                    e.setReso(Reso.RESO_180P_NORMAL);
                    layoutElements.add(e);
                }
            }
        }
    }

    /**
     * The active speaker goes first at 720P_HIGH, or the first roster element when there is no
     * speaker; all others are 180P. If the speaker id is not in the roster, every tile is 180P.
     * Example: speaker 9 and roster [5, 7, 9] gives [9, 5, 7].
     */
    private void buildDefaultLayout(int activeSpeakerPid, List<RosterElement> rosterElements,
                                    List<CustomLayoutElement> layoutElements) {

        for (int i = 0; i < rosterElements.size(); i++) {
            RosterElement element = rosterElements.get(i);
            CustomLayoutElement e = new CustomLayoutElement();
            e.setParticipantId(element.getParticipantId());
            if (activeSpeakerPid > 0) {
                if (activeSpeakerPid == element.getParticipantId()) {
                    e.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                } else {
                    e.setReso(Reso.RESO_180P_NORMAL);
                    layoutElements.add(e);
                }
            } else {
                if (i == 0) {
                    e.setReso(Reso.RESO_720P_HIGH);
                    layoutElements.add(0, e);
                } else {
                    e.setReso(Reso.RESO_180P_NORMAL);
                    layoutElements.add(e);
                }
            }
        }

    }

    /**
     * Zero makes the next layout fall back to the default speaker rules.
     */
    public void resetForceLayoutId() {
        forceLayoutId = 0;
    }

    public void setForceLayoutId(int forceLayoutId) {
        this.forceLayoutId = forceLayoutId;
    }

    /**
     * Resends the saved roster at once; with no roster saved, sendCustomLayout returns without
     * calling the service.
     */
    public void setForceLayoutAndRefresh(int forceLayoutId) {
        this.forceLayoutId = forceLayoutId;
        sendCustomLayout(rosterInfo, forceLayoutId);
    }

    public int getForceLayoutId() {
        return forceLayoutId;
    }

    /**
     * The service flips the microphone state, and the new state is applied to the current call.
     * Returns false if either call fails, which may differ from the real state.
     */
    public boolean toggleMute() {
        boolean mute = false;
        try {
            mute = getService().switchMicMute();
            getService().muteAudio(getCallIndex(), mute);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mute;
    }

    /**
     * The flag is stored even when no service is bound, but only the next sendCustomLayout uses
     * it; no layout is sent from here.
     */
    public void setHighResolution(boolean highResolution) {
        this.highResolution = highResolution;
        if (getService() != null) {
            try {
                getService().setContentMode(highResolution);
            } catch (RemoteException e) {
                L.e(TAG, e);
            }
        }
    }

    /**
     * Sends a far-end camera control command for the given position; does nothing when no service
     * is bound.
     */
    public void sendFecc(int position, FECCCommand command) {
        if (getService() != null) {
            try {
                getService().farEndHardwareControl(position, command, 10);
            } catch (RemoteException ex) {
                L.e(TAG, "aidl error", ex);
            }
        }
    }

    /**
     * This and the next two methods forward a meeting id to the service and only print a
     * RemoteException.
     */
    public void handDown(String meetingId) {
        try {
            getService().handdown(meetingId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void handUp(String meetingId) {
        try {
            getService().handup(meetingId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void endSpeech(String meetingId) {
        try {
            getService().endSpeech(meetingId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's map as is, or an empty map if the call fails.
     */
    public Map<String, String> getNemoAvatarsByNumber() {
        Map<String, String> nemoAvatars = new HashMap<>();
        try {
            nemoAvatars = getService().queryNemoAvatarsByNemoNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nemoAvatars;
    }

    /**
     * Returns -1 when the call fails; the long user id is narrowed to int.
     */
    public int getUserId() {
        long userId = -1;
        try {
            userId = getService().getLoginUser().getId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return (int) userId;
    }

    /**
     * Casts the service result to ArrayList and removes entries that are enterprise users with the
     * given uid. Returns an empty list when the call fails.
     */
    public ArrayList<EnterpriseContact> getContactsExcludingUser(int uid) {
        ArrayList<EnterpriseContact> contacts = new ArrayList<>();
        try {
            contacts = (ArrayList<EnterpriseContact>) getService().queryEnterpriseContact();
            for (int i = 0 ; i < contacts.size() ; i++) {
                if (contacts.get(i).isEnterpriseContactUser() && contacts.get(i).getUser().getuId() == uid) {
                    contacts.remove(i);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Removes every record of call type 3, and those of call type 2 whose device id matches. They
     * are gathered first and removed after the scan, so removal does not disturb the index loop.
     * Example: types [2 dev 8, 3, 1] with deviceid 8 leave only the type-1 record.
     */
    public ArrayList<CallRecord> getCallRecordsForDevice(int deviceid) {
        ArrayList<CallRecord> callRecords = new ArrayList<>();
        try {
            callRecords = (ArrayList<CallRecord>) getService().getCallRecord();
            Set<CallRecord> deleteArray = new HashSet<>();
            for (int i = 0 ; i < callRecords.size() ; i++) {
                int callType = callRecords.get(i).getCallType();
                if (callType == 2 && callRecords.get(i).getDeviceId() == deviceid) {
                    deleteArray.add(callRecords.get(i));
                }
                if (callType == 3) {
                    deleteArray.add(callRecords.get(i));
                }
            }
            for (CallRecord record : deleteArray) {
                if (callRecords.contains(record)) {
                    callRecords.remove(record);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return callRecords;
    }

    /**
     * Returns the service's list, or an empty list when the call fails.
     */
    public List<NemoCircle> getNemoCircles() {
        List<NemoCircle> nemoCircles = new ArrayList<>();
        try {
            nemoCircles = getService().queryNemoCircle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return nemoCircles;
    }

    /**
     * Returns the service's list, or an empty list when the call fails.
     */
    public List<WrappedDevice> getWrappedDevices() {
        List<WrappedDevice> wrappedDevices = new ArrayList<>();
        try {
            wrappedDevices = getService().getWrappedDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return wrappedDevices;
    }

    /**
     * Sends the digits for the current call index and the URI set through setRemoteUri.
     */
    public void sendDtmf(String dtmf) {
        try {
            if (getService() != null) {
                getService().sendDtmf(callIndex, remoteUri, dtmf);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getChairmanUri() {
        return chairmanUri;
    }

    /**
     * Changing the chairman resends the saved roster right away with the current forced id.
     */
    public void setChairmanUri(String chairmanUri) {
        this.chairmanUri = chairmanUri;
        sendCustomLayout(rosterInfo, forceLayoutId);
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
    }

    public boolean isMutedBeforePhoneCall() {
        return mutedBeforePhoneCall;
    }

    public void setMutedBeforePhoneCall(boolean mutedBeforePhoneCall) {
        this.mutedBeforePhoneCall = mutedBeforePhoneCall;
    }
}
