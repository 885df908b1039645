/*
 * Routes call-module messages arriving on a Handler: handleMessage switches on msg.what and either
 * unpacks Bundle extras, arg1/arg2 or obj into calls on the shared CallSdkWrapExtend singleton, or
 * relays events to other modules through ModuleContainer, almost always as a Message.obtain copy.
 * Two pieces of state are shared across handlers: CallSessionManager tracks sessions by call
 * index, and the inner CallConfigManager works out whether a new call may be placed from network
 * state, call config and push-channel activity. An outgoing call runs PREPARE_CALL, then
 * prepareCall, which checks that status, ends leftover calls, gets an index from the SDK, tells
 * the UI, starts the call and records a session before posting the result. Incoming and conference
 * invitations create a session when idle, otherwise they are forwarded or rejected as busy.
 * handleMessage, prepareCall, isInCall and getOngoingSession are synchronized on the processor.
 */
package vulture.module.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valvirex.core.R;
import com.valvirex.shared.LayoutMode;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallException;
import com.valvirex.shared.call.CallInfo;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallSession;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.FECCCommand;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.MediaType;
import com.valvirex.shared.call.NetworkState;
import com.valvirex.shared.call.PeerType;
import com.valvirex.shared.call.customlayout.CustomLayoutInfo;
import com.jalrovik.util.file.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vulture.module.base.ModuleTag;
import vulture.module.base.ModuleContainer;
import vulture.module.call.sdk.CallSdkJni;
import vulture.module.call.sdk.extend.CallSdkObserverWrapExtend;
import vulture.module.call.sdk.extend.CallSdkWrapExtend;

/**
 * Implements Handler.Callback, so every case of handleMessage runs on the looper of whichever
 * Handler this callback is given to.
 */
public class CallModuleProcessor implements Handler.Callback {

    private static final String TAG = "CMP";
    private ModuleContainer mModuleContainer;
    private Context mContext;
    private CallConfigManager callConfigManager;
    private CallSessionManager sessionManager;
    private CallSession mCallSession = new CallSession();
    /**
     * Process-wide singleton; any other holder of CallSdkWrapExtend.getInstance() drives the same
     * SDK state this class configures.
     */
    private CallSdkWrapExtend sdkWarp = CallSdkWrapExtend.getInstance();
    protected CallSdkObserverWrapExtend sdkObserverWarp;

    /**
     * Absolute path of the buzzer PCM copy in the app's files directory. It is assigned as the
     * first statement of initBuzzerRing's try block, before any I/O, so it is set after
     * construction even if the copy then fails.
     */
    private String BuzzerRingName;

    /**
     * Construction order matters: the managers must exist before initSdk reads callConfigManager,
     * and the buzzer path must be set before any CLICK_BUZZER message arrives.
     */
    public CallModuleProcessor(ModuleContainer moduleContainer, Context context) {
        mModuleContainer = moduleContainer;
        mContext = context;
        sessionManager = new CallSessionManager();
        sdkObserverWarp = new CallSdkObserverWrapExtend(mModuleContainer);
        callConfigManager = new CallConfigManager();
        initSdk();
        initBuzzerRing();

        // Hands the AssetManager to native code so the face-detect model can be read from the APK
        // assets.
        CallSdkJni.initFaceDetectModel(mContext.getAssets());
    }

    /**设置 sdk 的前置参数*/
    private void initSdk() {
        // On a freshly built CallConfigManager, netState and callConfig are still null, so at
        // construction time only the layout-mode call below has any effect.
        if (callConfigManager.netState != null && callConfigManager.netState.getIpAddr() != null) {
            sdkWarp.notifyNetworkChanged(callConfigManager.netState);
        }

        if (callConfigManager.callConfig != null) {
            Message message = Message.obtain();
            message.obj = callConfigManager.callConfig;
            // Pushes the raw config string to the SDK; later updates arrive through
            // BS_SET_CALL_CONFIG.
            sdkWarp.setConfig(callConfigManager.callConfig);
        }
        sdkWarp.setLayoutConfig(LayoutMode.kLayoutModeNemoApp);
    }

    /** 初始化默认蜂鸣声 */
    private void initBuzzerRing() {
        try {
            BuzzerRingName = mContext.getFilesDir() + "/buzzer.pcm";
            File mBuzzerRing = new File(BuzzerRingName);
            AssetFileDescriptor descriptor = mContext.getResources().openRawResourceFd(R.raw.buzzer);//文件的长度
            // Re-copies only when the file is missing or its size differs from the raw resource
            // length. For example, a 40000-byte resource with a 40000-byte file already on disk is
            // skipped, so a same-size file with different content is kept.
            if (!mBuzzerRing.exists() || mBuzzerRing.length() != descriptor.getLength()) {
                FileInputStream is = descriptor.createInputStream();
                FileOutputStream os = new FileOutputStream(mBuzzerRing);
                // Streams the resource in 1 KB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    os.write(buffer, 0, byteCount);
                }
                os.close();
                is.close();
            }
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        // Messages whose string form contains "crypto" are kept out of the log; everything else is
        // logged before dispatch.
        if (msg.toString().indexOf("crypto") < 0)
            L.i("[DX_LOG] CallThreadCallback-> handleMessage:" + msg.toString());
        switch (msg.what) {
            case CallMsg.ENABLE_MP_DUMP: //MpDump 开关
                boolean enableMpDump = (boolean) msg.obj;
                sdkWarp.enableMpDump(enableMpDump);
                break;
            case CallMsg.ENABLE_DBA: //DBA 开关
                boolean enableDbaResult = (boolean) msg.obj;
                sdkWarp.enableDBA(enableDbaResult);
                break;
            case CallMsg.ADD_OTHER: // 增加其它的被叫
                int addOtherCallee_index = msg.getData().getInt("callIndex");
                ArrayList<String> addOtherCallee_phone = msg.getData().getStringArrayList("callOther");
                String addOtherCallee_addTo = msg.getData().getString("phone");
                sdkWarp.addOtherCallee(addOtherCallee_index, addOtherCallee_addTo, addOtherCallee_phone);
                break;
            case CallMsg.CANCEL_ADDOTHER: // 取消添加的被叫
                int cancelAddCallee_index = msg.getData().getInt("callIndex");
                ArrayList<String> cancelAddCallee_phone = msg.getData().getStringArrayList("callOther");
                sdkWarp.cancelAddCallee(cancelAddCallee_index, cancelAddCallee_phone);
                break;
            case CallMsg.ENABLE_NEW_FC: // enableNewFc 音频配置
                boolean enableNewFc = (boolean) msg.obj;
                // setAudioConfig takes integer flags, so each boolean toggle in this switch is
                // mapped to 1 for true and 0 for false.
                int iNewFc = enableNewFc ? 1 : 0;
                sdkWarp.setAudioConfig("enableNewFc", iNewFc);
                break;
            case CallMsg.SET_CONTENT_MODE: //内容缩略图模式
                boolean contentThumbNail = msg.getData().getBoolean("contentThumbNail");
                sdkWarp.setContentMode(contentThumbNail);
                break;
            case CallMsg.SDK_DROP_CALL: //挂断所有呼叫
                String sdkDrop_reason = msg.getData().getString("reason");
                sdkDropCall(sdkDrop_reason);
                break;
            // Socks proxy credentials come from the Bundle, and the port defaults to 0 when the
            // key is missing.
            case Msg.Business.BS_UPDATE_VALIDATESOCKSPROXY:  //验证 socks 代理
                String sdkSocket_ip = msg.getData().getString("socket_ip");
                int sdkSocket_port = msg.getData().getInt("socket_port");
                String sdkaccount = msg.getData().getString("socket_account");
                String sdkPwd = msg.getData().getString("socket_pwd");
                sdkWarp.validateSocksProxy(sdkSocket_ip, sdkSocket_port, sdkaccount, sdkPwd);
                break;
            case CallMsg.CLICK_BUZZER: //蜂鸣器的响
                sendClickBuzzerMessage(msg);
                break;
            case CallMsg.START_RECORDING:
                startRecording(msg);
                break;
            case CallMsg.STOP_RECORDING:
                stopRecording(msg);
                break;
            case CallMsg.PREPARE_CALL:
                String remoteUri = msg.getData().getString("remoteUri");
                PeerType peerType = msg.getData().getParcelable("peertype");
                CallMode callMode = msg.getData().getParcelable("callmode");
                String phone = msg.getData().getString("phone");
                String callerNumberStr = msg.getData().getString("caller_number");
                String localType = msg.getData().getString("localType");
                // liveId defaults to an empty string rather than null when the key is absent.
                String liveId = msg.getData().getString("liveId", "");
                ArrayList<String> callee_uri_alias = msg.getData().getStringArrayList("callee_uri_alias");
                // Arguments are positional: the "phone" extra lands in prepareCall's
                // callerNumberStr and "caller_number" in its uri parameter.
                prepareCall(remoteUri, peerType, callMode, phone, callerNumberStr, localType, liveId, callee_uri_alias);
                break;
            case CallMsg.ANSWER_CALL:
                answerCall(msg);
                break;
            case CallMsg.REQUEST_VIDEO_STREAM:
                sdkWarp.requestVideoStreams(msg);
                break;
            case CallMsg.MUTE:
                sendMuteMessage(msg);
                break;
            case CallMsg.CHANGE_CALL_MODE:
                changeCallMode(msg);
                break;
            case CallMsg.REQUEST_LAYOUT_INFO:
                sdkWarp.requestLayoutInfo();
                break;
            case CallMsg.REQUEST_FORCE_LAYOUT:
                // The forced layout target travels in arg1, not in the Bundle.
                int layout = msg.arg1;
                sdkWarp.setLayoutForceTarget(layout);
                break;
            case CallMsg.FECC_CONTROL: //远端摄像头控制
                handleFECCControl(msg);
                break;
            case CallMsg.ENABLE_AUDIO_AE_DUMP: //音频 AE Dump
                boolean bSwAecDump = (boolean) msg.obj;
                int enableAecDump_log = bSwAecDump ? 1 : 0;
                L.i(TAG, "enable audio ae:" + bSwAecDump);

                // Enabling sets the SDK's AE logging folder (with a trailing separator) and copies
                // the AE config file in; disabling only deletes that config file. In both cases
                // the flag is then pushed to the SDK.
                if (bSwAecDump) {
                    File aeConfig = FileManager.getAELoggingFolder(mContext);
                    String filePath = aeConfig.getAbsolutePath() + File.separator;

                    sdkWarp.setAELoggingFolder(filePath);
                    //copy AE config file
                    FileManager.getManager().copyAEConfigFile(mContext);
                } else {
                    // delete AE config file
                    FileManager.getManager().deleteAEConfigFile(mContext);
                }

                sdkWarp.setAudioConfig("enableAudioAEDump", enableAecDump_log);
                break;

            case CallMsg.ENABLE_AUDIO_IO_DUMP: //音频 IO 设备 Dump
                boolean bIODump = (boolean) msg.obj;
                int enableIODump_log = bIODump ? 1 : 0;
                sdkWarp.setAudioConfig("enableAudioIODump", enableIODump_log);
                break;

            case CallMsg.ENABLE_AUDIO_CODEC_DUMP: //音频编码 Dump
                boolean bAudioCodecDump = (boolean) msg.obj;
                int enableCodecDump_log = bAudioCodecDump ? 1 : 0;
                sdkWarp.setAudioConfig("enableAudioCodecDump", enableCodecDump_log);
                break;

            case CallMsg.ENABLE_SPEAKER_TEST: //扬声器测试
                boolean enableLoudspeaker_log = (boolean) msg.obj;
                int iEnableSpeakerTest_log = enableLoudspeaker_log ? 1 : 0;
                sdkWarp.setAudioConfig("enableSpeakerTest", iEnableSpeakerTest_log);
                break;

            case CallMsg.HOLD_CALL:
                sdkWarp.holdCall();
                break;
            case CallMsg.RESUME_CALL:
                sdkWarp.resumeCall();
                break;
            case CallMsg.DROP_CALL: {
                int dropCallIndex = msg.getData().getInt("callIndex");
                String reason = msg.getData().getString("reason");
                dropCall(dropCallIndex, reason);
                break;
            }
            case CallMsg.UPGRADE_CALL: {
                CallMode callMode1 = (CallMode) msg.obj;
                sdkWarp.upgradeCall(callMode1);
                break;
            }
            case CallMsg.SHUTDOWN_SDK: {
                sdkWarp.shutdownSdk();
                break;
            }
            case CallMsg.ENABLE_LIP_SYNC:
                boolean enableAvSync = (boolean) msg.obj;
                sdkWarp.enableAVSync(enableAvSync);
                break;

            case CallMsg.SEND_DTMF: { //发送 DTMF
                Bundle data = msg.getData();
                sendDtmf(data.getInt("callIndex"), data.getString("uri"), data.getString("dtmf"));
                break;
            }

            case Msg.Call.CA_CALL_STATE_CHANGED: //呼叫状态变化
                handleCallStateChanged(msg);
                break;
            case Msg.Business.BS_CDR_RESULT: //话务的结果查询
                handleCDRResult(msg);
                break;

            case Msg.Call.CA_INCOMMING_CALL:
                handleIncomingCall(msg);
                break;
            case Msg.Call.CA_AUDIO_STREAM_REQUESTED:
                forwardMessage(msg);
                break;

            case Msg.Call.CA_LAYOUT_CHANGED:
                handleLayoutChanged(msg);
                break;

            case Msg.Call.CA_TAKE_SHOT:
                takeShotForParticipant(((String) msg.obj));
                break;

            case Msg.Push.WS_ACTIVE:
                handleWSActive(msg);
                break;
            case Msg.Network.NW_CHANGED: //上报网络状态改变
                handleNWChanged(msg);
                break;

            // Marks the push channel inactive, which makes CallConfigManager report NOT_WORKING,
            // and tells the SDK the network is of unknown type with empty strings. It returns true
            // directly, which has the same result as the break path.
            case Msg.Push.WS_INACTIVE: {
                callConfigManager.pushModuleStatusChanged(false);
                sdkWarp.notifyNetworkChanged(new NetworkState(NetworkState.NetworkType.UN_KNOWN, "", "", NetworkState.MobileNetworkClass.CLASS_UNKNOWN));
                return true;
            }
            case Msg.Push.WS_SIGNALING:
                // Signaling text from the push channel is handed to the SDK as a string;
                // String.valueOf turns a null obj into "null".
                sdkWarp.notifyCallMsgReceived(String.valueOf(msg.obj));
                break;
            case Msg.Call.CA_DUALSTREAMSTATE_CHANGED:
                handleDualStreamStateChanged(msg);
                break;
            case Msg.Call.CA_DUALSTREAMSTATE_START:
                int startDualStreamMode = msg.getData().getInt("dualStreamMode");
                int startDualStreamType = msg.getData().getInt("dualStreamType");
                int startDualStreamIndex = msg.getData().getInt("callIndex");
                sdkWarp.dualStreamStart(startDualStreamIndex, startDualStreamMode, startDualStreamType);
                break;

            case Msg.Call.CA_DUALSTREAMSTATE_STOP:
                int stopDualStreamMode = msg.getData().getInt("dualStreamMode");
                int stopdualStreamType = msg.getData().getInt("dualStreamType");
                int stopDualStreamIndex = msg.getData().getInt("callIndex");
                sdkWarp.dualStreamStop(stopDualStreamIndex, stopDualStreamMode, stopdualStreamType);
                break;
            case Msg.Call.CA_DUAL_STREAMSUPPORT:
                boolean dualStreamSupport = msg.getData().getBoolean("dualStreamSupport");
                sdkWarp.setDualStreamSupport(dualStreamSupport);
                break;
            case Msg.Call.CA_CALL_EXCEPTION:
                String reason = msg.getData().getString("exception");
                int callIndex = msg.getData().getInt("callIndex");
                handleCallException(callIndex, reason);
                break;
            case Msg.Business.BS_SET_CALL_CONFIG:
                // The status is recomputed before the new config string is pushed to the SDK, so a
                // later prepareCall sees the updated state.
                callConfigManager.callConfigChanged(msg.obj.toString());
                sdkWarp.setConfig(callConfigManager.callConfig);
                break;
            case Msg.Call.CA_CALL_EVENT_REPORT: //sdk事件的上报
                handleCallEventReport(msg);
                break;
            case Msg.Call.CA_SET_CONTENT_SUPPORT:
                handleSetContentSupport(msg);
                break;
            case CallMsg.START_WHITEBOARD:
                handleStartWhiteBoard(msg);
                break;
            case CallMsg.STOP_WHITEBOARD:
                handleStopWhiteBoard(msg);
                break;

            case Msg.Call.CA_CONF_MGMT: //多点的静音发生改变
                handleCallMgmtMute(msg);
                break;
            case Msg.Call.CA_CONFEREE_STATE_CHANGED:
                handleConfereeStateChanged(msg);
                break;
            case Msg.Call.CA_CONF_CALL:
                handleConfCall(msg);
                break;
            case Msg.Call.CA_CALL_REPLACE:
                int cindex = msg.getData().getInt("callIndex");
                int oIndex = msg.getData().getInt("oldCallIndex");
                String mNumber = msg.getData().getString("meetingNumber");
                handleCallReplace(msg, cindex, oIndex, mNumber);
                break;
            case Msg.Call.CA_SAVE_DUMP:
                sdkWarp.saveDump();
                break;

            case Msg.Call.CA_CONTENT_START:
                int pictureIndex = msg.getData().getInt("callIndex");
                sdkWarp.startPictureSharing(pictureIndex);
                break;
            case Msg.Call.CA_CONTENT_STOP:
                // Reuses the pictureIndex variable declared in the previous case, since all cases
                // share one switch scope.
                pictureIndex = msg.getData().getInt("callIndex");
                sdkWarp.stopPictureSharing(pictureIndex);
                break;
            case Msg.Call.CA_CONTENT_STATE_CHANGED:
                handleContentStateChanged(msg);
                break;

            case Msg.Call.CA_SET_AUDIO_OUT_DRC_PARAM: //音频输出 DRC 增益
                double audioOutDrc = msg.getData().getDouble("outDRCGain");
                // The Bundle carries a double, which is narrowed to float for the SDK.
                sdkWarp.setAudioOutDRCParam((float) audioOutDrc);
                break;
            case Msg.Call.CA_SET_AUDIO_FEATURES:  //音频特征
                int audioAECMode = msg.getData().getInt("audioAECMode");
                int aeFeatureMask = msg.getData().getInt("aeFeatureMask");
                int audioAEDelay = msg.getData().getInt("audioAEDelay");
                sdkWarp.setAudioFeatures(audioAECMode, aeFeatureMask, audioAEDelay);
                break;
            case Msg.Call.CA_SET_AUDIO_EVENT:
                String audioEvent = msg.getData().getString("audioEvent");
                sdkWarp.setAudioEvent(audioEvent);
                break;
            case Msg.Call.CA_SEND_CUSTOMLAYOUT: //多点的customLayout
                CustomLayoutInfo customLayout = msg.getData().getParcelable("customLayoutInfo");
                sdkWarp.customLayout(customLayout);
                break;
            case Msg.Call.CA_SEND_REQUESTROSTER:
                sdkWarp.requestRoster();
                break;
            default:
                break;
        }

        // Always returns true, so every message, including an unmatched what value, counts as
        // handled.
        return true;
    }

    /**
     * 发送 DTMF
     *
     * @param callIndex
     * @param uri
     * @param dtmf
     */
    private void sendDtmf(int callIndex, String uri, String dtmf) {
        // mCallSession is only used here for logging; the DTMF goes out on the callIndex passed
        // in.
        L.i("sendDtmf a\uff1amCallSession.getCallIndex()" + mCallSession.getCallIndex() + ":url:" + uri + ":key:" + dtmf);
        sdkWarp.sendDtmf(callIndex, uri, dtmf);
    }

    /***
     * 开始白板
     *
     * @param msg
     */
    private void handleStartWhiteBoard(Message msg) {
        int id = msg.arg1;
        L.i("handleStartWhiteBoard " + id);
        // Starts the whiteboard for the id in arg1 in the SDK first, then notifies the sharing
        // module with an argument-free CA_START_WHITE_BOARD.
        sdkWarp.whiteboardStart(id);

        Message message = Message.obtain();
        message.what = Msg.Call.CA_START_WHITE_BOARD;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, message);

    }

    /**
     * 设置是否支持内容共享
     *
     * @param msg
     */
    private void handleSetContentSupport(Message msg) {
        boolean isContentSupport = msg.getData().getBoolean("contentSupport");
        L.i("handleSetContentSupport " + isContentSupport);
        sdkWarp.setContentSupport(isContentSupport);
    }

    private void handleStopWhiteBoard(Message msg) {
        int id = msg.arg1;
        L.i("handleStopWhiteBoard " + id);
        sdkWarp.whiteboardStop(id);

    }

    /**
     * 通过参会者的ID 截图
     *
     * @param participantId
     */
    private void takeShotForParticipant(String participantId) {
        // Gets the snapshot bytes synchronously from the SDK and posts them to the UI as obj under
        // the same CA_TAKE_SHOT code.
        byte[] data = sdkWarp.takePictureBySourceId(participantId);
        Message message = Message.obtain();
        message.what = Msg.Call.CA_TAKE_SHOT;
        message.obj = data;
        sendMessageToUI(message);
    }

    /***
     * 共享内容状态改变
     * @param msg
     */
    private void handleContentStateChanged(Message msg) {
        // A copy is forwarded because the Looper recycles the original message once handleMessage
        // returns.
        Message message = Message.obtain(msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    /***
     * 双流状态
     * @param msg
     */
    private void handleDualStreamStateChanged(Message msg) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(msg));
    }

    /***
     * 远端摄像头控制
     * @param msg
     */
    private void handleFECCControl(Message msg) {
        // The "participantId" extra is the target index, and the "angle" extra is passed as the
        // speed argument.
        int index = msg.getData().getInt("participantId");
        FECCCommand command = msg.getData().getParcelable("command");
        int speed = msg.getData().getInt("angle");
        sdkWarp.farEndHardwareControl(index, command, speed);
    }

    private void sendMuteMessage(Message msg) {
        int pIndex = msg.getData().getInt("callIndex");
        MediaType mediaType = msg.getData().getParcelable("mediaType");
        boolean isMute = msg.getData().getBoolean("isMute");
        sdkWarp.mute(pIndex, mediaType, isMute);
    }

    /**
     * 播放蜂鸣
     *
     * @param msg
     */
    private void sendClickBuzzerMessage(Message msg) {
        int playRingPIndex = msg.getData().getInt("callIndex");
        boolean playRingIsOpen = msg.getData().getBoolean("isPlay");
        String playRingCallUri = msg.getData().getString("remoteUri");
        String type = msg.getData().getString("callEventType");
        String message = msg.getData().getString("content");
        // With no buzzer path the request is dropped before reaching the SDK.
        if (BuzzerRingName == null) {
            return;
        }
        sdkWarp.Buzzer(playRingPIndex, playRingIsOpen, BuzzerRingName);
        // The extra call-event report goes out only when playback is being turned on.
        if (playRingIsOpen) {
            sdkWarp.callEventType(playRingPIndex, playRingIsOpen, BuzzerRingName, playRingCallUri, type, message);
        }
    }

    /**
     * 处理来电的消息
     *
     * @param msg
     */
    private void handleIncomingCall(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        // When idle, the UI gets the new index first, then a session is created (AudioVideo mode,
        // third flag false, whereas makeCall passes true), then the invitation is forwarded.
        if (!isInCall()) {
            sendPrepareCallIndexToUI(callIndex);
            sessionManager.createCallSession(callIndex, CallMode.CallMode_AudioVideo, false);
            sendMessageToUI(msg);
        } else {
            // During a call, a missing CallInfo ends handling without rejecting the new call.
            CallInfo inCallInfo = (CallInfo) msg.getData().getSerializable("callInfo");
            if (inCallInfo == null) {
                L.i("callinfo == null");
                return;
            }
            // A caller number triggers a CA_INCOMINGCALL_INCALL notice. This is independent of the
            // branch below, so the UI can receive both that notice and CA_CONF_CALL for one
            // invitation.
            if (inCallInfo.getCallerNumber() != null) {
                L.i("onCallInvitation0: callNumber:" + inCallInfo.getCallerNumber());
                Message message = Message.obtain(msg);
                message.what = Msg.Call.CA_INCOMINGCALL_INCALL;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
            }
            if (sessionManager.getOnGoingSession() != null) {
                Message message = Message.obtain(msg);
                message.what = Msg.Call.CA_CONF_CALL;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
            } else {
                // Without an ongoing session, the new invitation is ended with reason "busy".
                dropCall(callIndex, "busy");
            }
        }
    }

    private void handleConfCall(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        if (!isInCall()) {
            sendPrepareCallIndexToUI(callIndex);
            sessionManager.createCallSession(callIndex, CallMode.CallMode_AudioVideo, false);
            // This rewrites what on the received message itself; sendMessageToUI then forwards a
            // copy under CA_INCOMMING_CALL.
            Message message = msg;
            message.what = Msg.Call.CA_INCOMMING_CALL;
            sendMessageToUI(message);
        } else {
            if (sessionManager.getOnGoingSession() != null) {
                Message message = Message.obtain(msg);
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
            } else {
                dropCall(callIndex, "busy");
            }
        }
    }

    private void handleConfereeStateChanged(Message msg) {
        sendMessageToUI(msg);
    }

    /***
     * 呼叫替换，更新 callIndex
     * @param msg
     * @param index 新的 callIndex
     * @param oldnumber 旧的 callIndex
     * @param mNumber
     */
    private void handleCallReplace(Message msg, int index, int oldnumber, String mNumber) {
        // Outside a call the replacement is ignored: no index update and no UI notice.
        if (isInCall()) {
            sessionManager.updateCallIndex(index, oldnumber);
            sendMessageToUI(msg);
        }
    }

    /***
     * 多点静音的事件
     * @param msg
     */
    private void handleCallMgmtMute(Message msg) {
        if (isInCall()) {
            sendMessageToUI(msg);
        }
    }

    /***
     * 事件的上报
     * @param msg
     */
    private void handleCallEventReport(Message msg) {
        sendMessageToUI(msg);
    }

    /***
     * 通知UI准备好的 callIndex
     * @param index
     */
    private void sendPrepareCallIndexToUI(int index) {
        Message msg = Message.obtain();
        msg.what = Msg.Call.CA_PREPARE_CALL_INDEX;
        msg.arg1 = index;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, msg);
    }


    /***
     * 呼叫状态变化
     * @param msg
     */
    private void handleCallStateChanged(Message msg) {
        // Order is significant. The CONNECTED check reads hasConnectedCall before updateCallState,
        // so only the first connected call starts audio. The DISCONNECTED check reads it after, so
        // audio stops only when no connected call remains. For example, with two connected calls
        // and one dropping, audio keeps running.
        CallState callState = (CallState) msg.getData().getSerializable("state");
        String reason = msg.getData().getString("reason");
        int callIndex = msg.getData().getInt("callIndex");
        String meetingId = msg.getData().getString("meetingId");
        String remoteUri = msg.getData().getString("uri");
        L.i(TAG, "step1 hasConnectedCall=" + sessionManager.hasConnectedCall());
        if (callState == CallState.CALL_STATE_CONNECTED) {
            if (!sessionManager.hasConnectedCall()) {
                // 通知Audio通话开始
                sendMessageToAudioModule(Msg.Call.CA_AUDIO_START);
            }
            // Marks the session accepted, and sendCallRecordToServer later reports this as
            // isAccepted.
            sessionManager.getCallSession(callIndex).setAccepted(true);
        }
        if (callState == CallState.CALL_STATE_DISCONNECTED) {
            // The record is built before updateCallState, so the session lookup sees it as it was
            // before this state change.
            sendCallRecordToServer(callIndex, remoteUri);
        }
        sessionManager.updateCallState(callIndex, meetingId, callState);
        L.i(TAG, "step2 hasConnectedCall=" + sessionManager.hasConnectedCall());
        if (callState == CallState.CALL_STATE_DISCONNECTED) {
            if (!sessionManager.hasConnectedCall()) {
                // 通知Audio通话结束
                sendMessageToAudioModule(Msg.Call.CA_AUDIO_STOP);
            }
        }
        // Runs on every state change, so the sharing module gets CA_OUT_CALL each time the manager
        // reports no call.
        if (!isInCall()) {
            sendMessageToSharingModule(Msg.Call.CA_OUT_CALL);
        }
        sendMessageToUI(msg);
        // Reconnects the push channel only when reason is the signal-timeout exception name.
        reConnectWsAccordingToReason(reason);
    }

    /***
     * 通话结束后把通话记录发给业务模块
     * @param callIndex
     * @param remoteUri
     */
    private void sendCallRecordToServer(int callIndex, String remoteUri) {
        CallSession session = sessionManager.getCallSession(callIndex);
        L.i(TAG, "session removed? : " + (session == null));
        // Without a session for this index, no record is sent.
        if (session == null) {
            return;
        }
        Bundle in = new Bundle();
        in.putString("remoteUri", remoteUri);
        in.putBoolean("isAccepted", session.isAccepted());
        in.putBoolean("isDialOut", session.isDialOut());

        Message msg = new Message();
        msg.what = Msg.Call.CA_SEND_RECORD;
        msg.setData(in);
        L.i("RAA", "send message to business module");
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.BUSINESS_MODULE, msg);
    }


    /**
     * 信令超时时请求推送模块重连
     *
     * @param reason
     */
    private void reConnectWsAccordingToReason(String reason) {
        // Compared against the enum's getName() string; a null reason simply does not match.
        if (CallException.EXCEPTION_SIGNAL_TIMEOUT.getName().equals(reason)) {
            Message msg = Message.obtain();
            msg.what = Msg.Business.BS_WS_RE_CONNECT;
            sendMessage2Push(msg);
        }
    }

    private void sendMessage2Push(Message msg) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, msg);
    }


    /**
     * 通知UI 处理
     *
     * @param msg
     */
    private void sendMessageToUI(Message msg) {
        // Every UI-bound event goes to the activity proxy module as a copy, so callers may pass
        // the message they are handling.
        Message message = Message.obtain(msg);
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, message);
    }

    private void sendMessageToSharingModule(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.SHARING_MODULE, msg);
    }

    private void sendMessageToAudioModule(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, msg);
    }


    /**
     * Audio stream requests are copied to the audio module unchanged.
     */
    private void forwardMessage(Message msg) {
        mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, Message.obtain(msg));
    }

    /***
     * 布局的变化
     * @param msg
     */
    private void handleLayoutChanged(Message msg) {
        // The UI gets the event first, then the raw layoutInfos list is stored on the session
        // manager.
        sendMessageToUI(msg);
        ArrayList infos = msg.getData().getParcelableArrayList("layoutInfos");
        sessionManager.setLayoutInfo(infos);
    }

    /**
     * Unlike dropCall, this both ends each call in the SDK and removes its session from the
     * manager, one index at a time.
     */
    public void sdkDropCall(String reason) {
        for (CallSession session : sessionManager.getCallSessionList()) {
            sdkWarp.endCall(session.getCallIndex(), reason);
            sessionManager.dropCallSession(session.getCallIndex());
        }
    }

    /**
     * Only asks the SDK to end the call; session bookkeeping is left to later state-change events.
     */
    public void dropCall(int callIndex, String reason) {
        L.i("CallModuleProcessor dropCall, callIndex:" + callIndex + ", reason:" + reason);
        sdkWarp.endCall(callIndex, reason);
    }

    /*** 准备开始呼叫时候的执行方式
     * @param number 对端 uri（remoteUri）
     * @param peerType 对端类型
     * @param callMode 通讯模式
     * @param callerNumberStr phone
     * @param uri caller_number
     * @param localType localType
     * @param liveId 直播 id，默认 ""
     * @param callee_uri_alias 号码的列表
     */
    public synchronized void prepareCall(String number, PeerType peerType, CallMode callMode, String callerNumberStr,
                                         String uri, String localType, String liveId, ArrayList<String> callee_uri_alias) {
        MakeCallResult result = null;
        // A call is refused unless the module status is WORKING and no call is active. Until
        // CallConfigManager's first update, currentStatus is null, so the WORKING check fails.
        if (callConfigManager.getCurrentStatus() != CallModule.CallModuleStatus.WORKING || isInCall()) {
            //不能建立呼叫
            result = MakeCallResult.Failure(callConfigManager.getFailureType());
        } else {
            // Ends every session still listed before placing the new call, even though isInCall is
            // false here.
            disconnectCalls("drop exists calls for prepare new call.");
            int c_idx = prepareCall();
            // The UI learns the index before startCall, so SDK events for that index can be
            // matched.
            sendPrepareCallIndexToUI(c_idx);
            makeCall(c_idx, number, peerType, callMode, callerNumberStr, uri, localType, liveId, callee_uri_alias);  //发起呼叫
            result = MakeCallResult.Succeed();
            result.setCallIndex(c_idx);
        }
        // One CA_CALL_PREPARE_RESULT is posted on both paths, carrying either the failure type or
        // the index.
        Bundle bundle = new Bundle();
        Message messageToUi = Message.obtain();
        messageToUi.what = Msg.Call.CA_CALL_PREPARE_RESULT;
        bundle.putParcelable("prepareCallResult", result);
        messageToUi.setData(bundle);
        sendMessageToUI(messageToUi);
        L.i("prepareCall, result:" + result.toString());
    }

    /***
     * 关闭呼叫
     * @param reason
     */
    private void disconnectCalls(String reason) {
        L.i("CallModuleProcessor disconnectCalls, reason:" + reason);
        List<CallSession> list = sessionManager.getCallSessionList();
        // Guards against a null or empty session list.
        if (list != null && list.size() > 0) {
            for (CallSession session : list) {
                dropCall(session.getCallIndex(), reason);
            }
        }
    }

    /***
     * 开始录制
     * @param msg
     */
    private void startRecording(Message msg) {
        int callIndex1 = msg.getData().getInt("callIndex");
        String path = msg.getData().getString("remoteUri");
        // The "remoteUri" extra carries the recording path and "isLocal" picks local versus remote
        // recording; missing booleans default to false.
        boolean arg1 = msg.getData().getBoolean("isLocal");
        sdkWarp.startRecording(callIndex1, path, arg1);
    }

    private void stopRecording(Message msg) {
        int startRecordIndex = msg.getData().getInt("callIndex");
        String startRecordPath = msg.getData().getString("remoteUri");
        sdkWarp.stopRecording(startRecordIndex, startRecordPath);
    }

    /***
     * 接听呼入
     * @param msg
     */
    private void answerCall(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        String remoteUri = msg.getData().getString("uri");
        PeerType pType = msg.getData().getParcelable("peertype");
        // getBoolean returns false for absent keys, so withoutCtrl and isReplaced default to
        // false.
        Boolean withoutCtrl = msg.getData().getBoolean("nocallcontrol");
        CallMode cMode = msg.getData().getParcelable("callmode");
        Boolean isReplaced = msg.getData().getBoolean("replace");
        sdkWarp.acceptCall(callIndex, remoteUri, pType, withoutCtrl, cMode, isReplaced);
    }

    /*** 向sdk发送呼叫的命令
     * @param callIndex  话务的呼叫idx
     * @param remoteUri 对端 uri
     * @param peerType 对端类型
     * @param callMode 通讯模式
     * @param callerNumberStr phone
     * @param uri   caller_number
     * @param localType  localType
     * @param liveId 直播 id
     * @param callee_uri_alias 号码的列表
     */
    private void makeCall(int callIndex, String remoteUri, PeerType peerType, CallMode callMode, String callerNumberStr,
        String uri,String localType, String liveId, ArrayList<String> callee_uri_alias) {
        // The session is created only after the SDK has been told to start the call.
        sdkWarp.startCall(callIndex, remoteUri, peerType, false, callMode, callerNumberStr, uri, localType, liveId, callee_uri_alias);
        sessionManager.createCallSession(callIndex, callMode, true);
    }

    /***
     * 修改通讯模式
     * @param msg
     */
    public void changeCallMode(Message msg) {
        int callIndex = msg.getData().getInt("callIndex");
        CallMode callMode = msg.getData().getParcelable("callmode");
        // The SDK is told first, and the cached mode is updated only when a session exists for
        // that index.
        sdkWarp.changeCallMode(callIndex, callMode);
        CallSession session = sessionManager.getCallSession(callIndex);
        if (session != null) {
            session.setCallMode(callMode);
        }
    }

    /***
     * 处理话务异常
     * @param callIndex
     * @param exceptionReason
     */
    private void handleCallException(int callIndex, String exceptionReason) {
        // Enum.valueOf needs the exact constant name; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        CallException exception = CallException.valueOf(exceptionReason);
        switch (exception) {
            case exception_HostUnknown:
            case exception_ConfigError:
            case EXCEPTION_ALLOCATE_PORT:
            case exception_NetworkDisconnect: {
                // All four cases end every call with the same reason text and ask the push module
                // to reconnect.
                disconnectCalls("exception_ConfigError");
                Message msg = Message.obtain();
                msg.what = Msg.Business.BS_WS_RE_CONNECT;
                mModuleContainer.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, msg);
                break;
            }
            case exception_ExceedMaxCalls:
            case exception_CallExist:
            case exception_CallNotExist: {
                // Index bookkeeping errors are only logged through the manager's printInfo.
                sessionManager.printInfo();
                break;
            }
            default:
                break;
        }
    }

    public synchronized boolean isInCall() {
        return sessionManager.isInCall();
    }

    public synchronized CallSession getOngoingSession() {
        return sessionManager.getOnGoingSession();
    }

    /**由 sdk 生成 callIndex*/
    private int prepareCall() {
        // Call indexes always come from the SDK, never from this class.
        return sdkWarp.generateCallIndex();
    }

    /**
     * 处理话务的结果返回状态
     *
     * @param msg
     */
    private void handleCDRResult(Message msg) {
        // arg1 holds the REST response code, compared against the success constant, and arg2 holds
        // the call index.
        if (msg != null) {
            int callIndex = msg.arg2;
            boolean isSuccess = (msg.arg1 == Msg.Business.BS_RESTAPI_RESPONSE_SUCCESS);
            sdkWarp.notifyCDRResult(isSuccess, callIndex);
        }
    }

    /**
     * 呼叫模块状态管理
     */
    private class CallConfigManager {
        /**
         * Defaults to false, so calls are refused until WS_ACTIVE arrives.
         */
        public boolean pushModuleActive; //推送服务激活的状态
        public NetworkState netState; // 网络状况
        public String callConfig; // 会议配置信息
        private CallModule.CallModuleStatus currentStatus; //当前状态
        private MakeCallResult.FailureType failureType; // 失败的类型

        public CallModule.CallModuleStatus getCurrentStatus() {
            return currentStatus;
        }

        public NetworkState getNetState() {
            return netState;
        }

        public MakeCallResult.FailureType getFailureType() {
            return failureType;
        }

        public void netStateChanged(NetworkState state) {
            netState = state;
            updateCurrentStatus();
        }

        public void callConfigChanged(String callConfigStr) {
            callConfig = callConfigStr;
            updateCurrentStatus();
        }

        public void pushModuleStatusChanged(boolean isActive) {
            pushModuleActive = isActive;
            updateCurrentStatus();
        }

        /**
         * Checks run in priority order: network, then call config, then push channel, and only the
         * first failure is reported. For example, with a usable IP and a config but an inactive
         * push channel, the result is NOT_WORKING with PUSH_MODULE_NOT_ACTIVE. When everything
         * passes, the result is WORKING with UN_KNOWN.
         */
        private void updateCurrentStatus() {
            CallModule.CallModuleStatus status = CallModule.CallModuleStatus.WORKING;
            MakeCallResult.FailureType failType = MakeCallResult.FailureType.UN_KNOWN;

            // A null state or the literal IP "Unavailable" counts as no network.
            if (netState == null || "Unavailable".equals(netState.getIpAddr())) {
                status = CallModule.CallModuleStatus.NOT_WORKING;
                failType = MakeCallResult.FailureType.NO_NETWORK;
            } else if (callConfig == null) {
                status = CallModule.CallModuleStatus.NOT_WORKING;
                failType = MakeCallResult.FailureType.NO_CALL_CONFIG;
            } else if (!pushModuleActive) {
                status = CallModule.CallModuleStatus.NOT_WORKING;
                failType = MakeCallResult.FailureType.PUSH_MODULE_NOT_ACTIVE;
            }
            currentStatus = status;
            failureType = failType;
            L.i("CallModule status updated, " + "status:" + currentStatus.toString() + ", reason:" + failureType.toString());
        }
    }


    /**
     * websocket处于激活状态，更新IP
     *
     * @param msg
     */
    private void handleWSActive(Message msg) {
        String localAddress = msg.getData().getString("localAddress");
        L.i("localAddress: " + localAddress);
        // When a state is known and the address differs, the stored NetworkState is changed in
        // place and re-applied so the status is recomputed.
        if (callConfigManager.getNetState() != null && !localAddress.equals(callConfigManager.getNetState().getIpAddr())) {
            NetworkState networkState = callConfigManager.getNetState();
            L.i("update localAddress, from: " + networkState.getIpAddr() + " to: " + localAddress);
            networkState.setIpAddr(localAddress);
            callConfigManager.netStateChanged(networkState);
        }
        // Runs whatever the address, so any WS_ACTIVE re-enables calling as far as the push check
        // goes, and the SDK always gets the current state.
        callConfigManager.pushModuleStatusChanged(true);
        sdkWarp.notifyNetworkChanged(callConfigManager.getNetState());
        return;
    }

    /**
     * 网络状态变化
     *
     * @param msg
     */
    private void handleNWChanged(Message msg) {
        // obj must be a NetworkState. The status is recomputed even when its IP is null, but the
        // SDK is notified only when an IP is present.
        NetworkState state = (NetworkState) msg.obj;
        callConfigManager.netStateChanged(state);
        if (callConfigManager.netState != null && callConfigManager.netState.getIpAddr() != null) {
            sdkWarp.notifyNetworkChanged(callConfigManager.netState);
        }
    }


}
