/*
 * Holds integer message codes as compile-time constants, sorted into nested holder classes that
 * act as namespaces by subsystem: Push uses the 1000s, Network the 2000s, Call the 3000s, Business
 * 4000 to 5033, Service 6001, Device 7001 and SharingModule the 15000s, so the bands never
 * overlap. A code is referenced as, for example, Msg.Call.CA_CALL_STATE_CHANGED and can serve as a
 * switch case label. Because each value is a literal static final int, javac copies it into every
 * class that reads it, so changing a number needs all users recompiled.
 */
package com.valvirex.shared;

public final class Msg {

  /**
   * The private constructor together with the final class means Msg is never instantiated or
   * subclassed; it only scopes the nested holders.
   */
  private Msg(){
  }
  
  /****************[以下为推送系统 MSG]******************************/
  public static final class Push {
    /**
     * 1099 sits apart from the 1000 to 1008 run that follows, so the Push codes are not contiguous
     * and a range check of 1000 to 1008 would miss it.
     */
    public static final int WS_DUMMY = 1099;
    /**
     * Declaration order does not follow value: 1001 comes before 1000 and 1002, so never infer a
     * code from its position in this list.
     */
    public static final int WS_INACTIVE = 1001;
    public static final int WS_ACTIVE = 1000;
    public static final int WS_BUSINESS = 1002;
    public static final int WS_REAL_NOTIFICATION = 1003;
    public static final int WS_BIND = 1004;
    public static final int WS_SIGNALING = 1005;
    public static final int WS_KICKED_OUT = 1006;
    public static final int WS_MUST_UPDATE = 1007;

    /**
     * 1008 is the top of the contiguous run; a new Push code must avoid 1099 as well as 1000 to
     * 1008.
     */
    public static final int WS_MSG = 1008;

    private Push(){
    }
  }
  /****************[以下为网络监控系统 MSG]******************************/
  public static final class Network {
    /**
     * Network codes run 2000 to 2003 with no gaps, and 2000 and 2002 carry the same trailing note
     * while keeping distinct values.
     */
    public static final int NW_CHANGED = 2000;//网络变换
    public static final int NW_NO_NETWORK = 2001;//无网络
    public static final int NW_SWITCH_TO_MOBILE = 2002;//网络变换

    /**
     * 2003 is the highest Network code; new ones at 2004 and up stay inside the 2000s band and
     * clear of the Call band starting at 3001.
     */
    public static final int SOCKET_ERROR_AUTH = 2003;

    private Network(){
    }
  }
  /****************[以下为呼叫引擎系统 MSG]******************************/
  /**
   * 此对象不能实例化,只能静态调用
   */
  public static final class Call {
    /**
     * Call codes start at 3001; 3000 is not assigned, and 3002 appears later, below 3003, so the
     * list is not sorted.
     */
    public static final int CA_CALL_MSG_SEND_REQUEST = 3001;
    /**
     * 呼叫状态变化
     */
    public static final int CA_CALL_STATE_CHANGED = 3003;

    /**
     * 点到点呼入 <br>
     * 群组呼入  Group/Others
     */
    public static final  int CA_INCOMMING_CALL = 3002;
    /**
     * 录像状态变化
     */
    public static final int CA_RECORDING_STATE_CHANGED = 3004;
    /**
     * 3005 and 3006 form a request/release pair for video; the matching audio pair jumps to 3009
     * and 3010, leaving 3007 and 3008 unassigned in this class.
     */
    public static final int CA_VIDEO_STREAM_REQUESTED = 3005;
    public static final int CA_VIDEO_STREAM_RELEASED = 3006;
    public static final int CA_AUDIO_STREAM_REQUESTED = 3009;
    // audio stream released msg
    public static final int CA_AUDIO_STREAM_RELEASED = 3010;
    // audio output engine : audio stream received msg
    public static final int CA_AUDIO_STREAM_RECEIVED = 3011;
    // audio output engine : audio stream removed msg
    public static final int CA_AUDIO_STREAM_REMOVED = 3012;
    //Report call event
    public static final int CA_REPORT_CALL_EVENT = 3013;

    /**
     * After 3014 the sequence skips to 3017 and then 3020, so 3015, 3016, 3018 and 3019 are free
     * here; check every Call constant before taking one.
     */
    public static final int CA_ADDING_CALL = 3014;

    public static final int CA_ACTIVE_SPEAKER_CHANGED = 3017;

    public static final int CA_PREPARE_CALL_INDEX = 3020;

    public static final int CA_CALL_EXCEPTION = 3021;




    public static final int CA_AUDIO_READY = 3022;

    public static final int CA_AUDIO_DESTROY = 3023;

    /**
     * 当前会议岢以立体化切换
     */
    public static final int CA_LAYOUT_CHANGED = 3024;

    /**
     * 设备啸叫
     */
    public static final int CA_HOWLING_DETECTED = 3025;

    /**
     * 截图
     */
    public static final int CA_TAKE_SHOT = 3026;

    /**
     * 3027 is distinct from CA_REPORT_CALL_EVENT at 3013 and CA_CALL_EVENT_REPORT at 3049; a
     * handler must switch on the exact constant, not on a similar name.
     */
    public static final int CA_ON_EVENT_REPORT = 3027;


    /**
     *     bHowlingEnable: 是否启用声音检测。\n
     bFoceMute: 真则强制静音，假则只取消PC与手机的静音 \n
     bLevelNoInput: 当前通话无声音输入，验证麦克风静音，在1对1时必须传真。\n
     */
    public static final int CA_SET_AUDIO_EVENT = 3028;

    /**
     * bMasterAgc[in]:If enable the master agc, and it will clear the inside slave agcs' value. 程参数\n
     bAecEnabled[in]: If disable and delay mode enable, it will open the auto delay detect feature. \n
     iDelayMode[in]: 0 - Low Latency mode, 1 - High accuracy mode. 取决于程参数\n
     bAecEnhance[in]: If disable it will disable the aec3.0 and using the default aec policy.\n
     bVwaEnabled[in]: If enable it will open the VWA feature, it is only working when aec enable.
     */
    public static final int CA_SET_AUDIO_FEATURES = 3029;
    /**
     * 3031 skips 3030, the only gap between 3020 and 3044.
     */
    public static final int CA_SET_AUDIO_OUT_DRC_PARAM = 3031;// 设置音频输出drc参数

    public static final int CA_ON_UPLOAD_FILE = 3032;


    public static final int CA_VIDEO_STATUS_CHANGE = 3033;// video status change, for IMS video report usage
    public static final int CA_AUDIO_DISABLED = 3034;// mute status changed
    /**
     * 此消息为呼叫成员状态变更
     */
    public static final int CA_CONFEREE_STATE_CHANGED=3035;
    public static final int CA_CONF_CALL=3036;
    /**
     * 此消息为修改呼叫ID
     */
    public static final int CA_CALL_REPLACE=3037;
    /**
     * 呼叫相关对象初始化完成,可以开始呼叫,或加入会议
     */
    public static final int CA_CALL_PREPARE_RESULT=3038;

    public static final int CA_SAVE_DUMP = 3039;
    /**
     * 辅流状态变换
     */
    public static final int CA_CONTENT_STATE_CHANGED = 3040;
    public static final int CA_CONF_MGMT = 3041;

    /**
     * 共享端辅流消息
     */
    public static final int CA_CONTENT_START=3042;
    /**
     * 共享端辅流结束
     */
    public static final int CA_CONTENT_STOP=3043;

    /**
     * hide， show
     */
    public static final int    CA_MINIMIZE = 3044;
    public static final int    CA_WHITE_BOARD_STATE_CHANGED =3046;

    public static final int    CA_OUT_CALL = 3047;

    public static final int    CA_START_WHITE_BOARD = 3048;// start white board for sharing

    /**
     * 3049 is followed by 3053 at the next declaration, with 3052 declared further down and 3050
     * and 3051 not assigned here.
     */
    public static final int    CA_CALL_EVENT_REPORT = 3049;

    public static final int    CA_SET_CONTENT_SUPPORT = 3053;


    /**
     * 3054 is declared before 3052, so reading downward does not give the highest value; the Call
     * maximum is 3072 at the end.
     */
    public static final int    CA_LIVE_STATUS_NOTTIFICATION = 3054;


    // Recording status changed
    public static final int    CA_RECORDING_NOTTIFICATION = 3052;

    /**
     * 会议中发送的消息
     */
    public static final int    CA_IM_NOTIFICATION = 3055;
    /**
     * 3056 to 3072 are declared in ascending order with no gaps.
     */
    public static final int    CA_ON_UDP_BLOCKED_REPORT = 3056;
    /**
     * 3057 and 3058 are a start/stop pair kept separate from CA_AUDIO_READY and CA_AUDIO_DESTROY
     * at 3022 and 3023.
     */
    public static final int    CA_AUDIO_START = 3057;
    public static final int    CA_AUDIO_STOP = 3058;
    public static final int    CA_SEND_RECORD = 3059;
    public static final int    CA_ONHOLD_MEDIA = 3060;
    public static final int    CA_NETWORK_INDICATOR_LEVEL = 3061;

    public static final int    CA_ONROSTER_CHANGE = 3062;

    /**
     * from dial then  incoming call to fast connect process
     */
    public static final int CA_INCOMINGCALL_INCALL = 3063;


    /**
     * dualstream sdk support
     */
    public static final int CA_DUAL_STREAMSUPPORT = 3064;
    /**
     * 3065 to 3067 follow the dual-stream support code at 3064 as a changed/start/stop trio.
     */
    public static final int CA_DUALSTREAMSTATE_CHANGED= 3065;
    public static final int CA_DUALSTREAMSTATE_START = 3066;
    public static final int CA_DUALSTREAMSTATE_STOP = 3067;

    public static final int    CA_UPATE_CACHESCREEN_DATA = 3068;

    /**
     * 3069 and 3070 differ only by the LOCAL prefix, so a switch that handles one does not handle
     * the other.
     */
    public static final int    CA_AI_PARAM = 3069;
    public static final int    CA_LOCAL_AI_PARAM = 3070;

    /**
     * 3071 and 3072 end the Call band; the next free Call value after this list is 3073.
     */
    public static final int    CA_SEND_CUSTOMLAYOUT = 3071;
    public static final int    CA_SEND_REQUESTROSTER = 3072;

    private Call(){
    }
  }

  /****************[以下为业务系统 MSG]******************************/
  public static final class Business {



    /**
     * Business codes begin at 4000 and reach 5033; 4001 is not assigned, so BS_STOP_PUSH is 4002,
     * not 4001.
     */
    public static final int BS_START_PUSH = 4000;
    public static final int BS_STOP_PUSH = 4002;

    public static final int BS_WS_REGISTER = 4003;
    public static final int BS_REAL_NOTIFICATION = 4004;
    public static final int BS_WS_RE_CONNECT = 4005;
    public static final int BS_WS_PING = 4006;
    public static final int BS_REAL_TO_NOTIFICATION_BAR = 4007;
    public static final int BS_WS_ACK = 4008;
    public static final int BS_REMOTE_STOP_PUSH = 4009;

	  /**
	   * 拨打呼叫
	   */
    public static final int BS_SET_CALL_CONFIG = 4020;
    /**
     * 呼叫详单信息结果
     */
    public static final int BS_CDR_RESULT = 4021;

    public static final int BS_SET_AUDIO_CONFIG = 4030;

    /**
     * A new key event login
     */
    public static final int BS_NEW_KEY_EVENT = 4043;
    /**
     * Sync all key evnets
     */
    public static final int SYNC_NEMO_KEY_EVENTS_RESP = 4041;
    /**
     * received vod file server msg.
     */
    public static final int BS_VOD_FILE_SERVER_RESPONSE = 4042;
    /**
     * box录制文件景应
     */
    public static final int BS_RECORDING_FILE_RESPONSE = 4040;
    /**
     * 4049 is declared next to 4040, while 4041 to 4048 appear above and below it, so values
     * cannot be read off their position.
     */
    public static final int BS_RECORDING_FILE_RESPONSE_SYNC = 4049;
    public static final int BS_GEN_VOD_PUBLIC_URL = 4050; //公开链接
    public static final int BS_REMOVE_VOD_PUBLIC_URL = 4051;
    public static final int BS_REMOVE_METADATA = 4052;


    /**
     * 同步勿忧存储空间
     */
    public static final int BS_SYNC_VODSTORAGE_SPACE = 4047;
    public static final int BS_FAVORITE_MARKED = 4046;
    public static final int BS_SET_FAVORITY_RESPONSE = 4044;
    public static final int BS_RENAME_FAVORITE_RESULT = 4048;
    public static final int BS_DELETE_RECORD_FILE_RESULT = 4045;
    public static final int BS_UPDATE_FAVO_NAME = 4053;
    public static final int BS_ADD_RECORD_TO_ALBUM = 4054;
    public static final int BS_ADD_FAVORITE_VOD_RESPONSE = 4055;
    public static final int BS_REMOVE_FAVORITE_VOD = 4056;
    /**
     * 5006 sits amid the 4040s and 4050s here but numerically belongs between
     * BS_RENAME_HOMELESS_RESULT (5005) and BS_SCHEDULED_MEETING_CREATED (5007).
     */
    public static final int BS_FAVORITE_VOD_CHANGED = 5006;

    public static final int BS_HOMOLESS_VOD_RESPONSE = 4057;
    public static final int BS_HOMOLESS_VOD_RESPONSE_SYNC = 4058;
    public static final int BS_DELETE_HOMELESS_FILE_RESULT = 4059;


    /**
     * 4062, 4063, 4068, 4060, 4061 and 4067 here share the 4060s with 4064 to 4066 and 4069,
     * declared under the contacts comment below.
     */
    public static final int BS_CONTACT_UPDATED = 4062;
    public static final int BS_CONTACT_RESPONSE = 4063;
    public static final int BS_UPLOAD_PROFILE_PICTURE_RESPONSE = 4068;
    public static final int BS_DELETE_UPLOAD_FILE = 4060;
    public static final int BS_REGISTRATION_RESPONSE = 4061;
    public static final int BS_CHANGE_DISPLAY_NAME_RESPONSE = 4067;

    //登录
    public static final int BS_LOGIN_RESPONSE = 4080;
    /**
     * 4080 to 4092 are contiguous and ascending, one per login-area response.
     */
    public static final int	BS_SEND_ACTIVATION_CODE_RESPONSE = 4081;
    public static final int BS_CHECK_ACTIVATION_CODE_RESPONSE = 4082;
    public static final int BS_CHANGE_PWD_RESPONSE = 4083;
    public static final int BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE = 4084;
    public static final int	BS_RESET_PWD_RESPONSE = 4085;
    public static final int BS_LOGOUT = 4086;
    public static final int	BS_SERVER_CONFIG_RESPONSE = 4087;
    public static final int BS_REGISTER_PUSH_NOTIFICATION_RESPONSE = 4088;
    public static final int BS_ANONYMOUS_LOGIN_RESPONSE = 4089;
    public static final int BS_BIND_EMAIL_RESPONSE = 4090;
    public static final int	BS_SOCKSPROXY_COMPLETED = 4091;
    public static final int BS_ANONYMOUS_STARTPUSH = 4092;

    /**
     * These four are declared in descending, non-contiguous order: 4079, 4077, 4075, 4074.
     */
    public static final int BS_QUERY_CONTACTONLINE_RESPONSE = 4079;
    public static final int	BS_NEMO_AVATAR_CHANGED_RESPONSE = 4077;
    public static final int	BS_NEMO_REQUESTED_RESPONSE = 4075;
    public static final int	BS_QUERY_USER_CONFIG_RESPONSE = 4074;


    //通信录
    public static final int BS_CONTACT_REQUESTED_RESPONSE = 4069;
    public static final int BS_QUERY_USER_RESPONSE = 4064;
    public static final int	BS_ADD_FREND_RESPONSE = 4065;
    public static final int	BS_REMOVE_FREND_RESPONSE = 4070;
    public static final int	BS_AGREE_FRIEND_RESPONSE = 4066;
    public static final int BS_SYNC_INVITE_FREND_RESPONSE = 4072;
    public static final int BS_INVITE_FREND_RESPONSE = 4071;
    public static final int	BS_AGREE_INVITE_FREND_RESPONSE = 4073;
    public static final int	BS_UPLOAD_NEMO_AVATAR_RESPONSE = 4076;

    public static final int	BS_SAVE_RECORD_RESPONSE = 4078;

    	//设备
    public static final int BS_BIND_DEVICE_BY_CODE_RESPONSE = 4107;
    /**
     * Device-area codes span 4100 to 4125 but skip 4118 and 4119; 4120 to 4125 are interleaved
     * with 4103 to 4106.
     */
    public static final int	BS_BIND_DEVICE_RESPONSE = 4101;
    public static final int BS_DEVICE_SEEN_RESPONSE = 4100;
    public static final int BS_UNBIND_DEVICE_RESPONSE = 4102;
    public static final int BS_DEVICE_PRESENCE_UPDATE = 4104;
    public static final int	BS_NEMO_CIRCLE_LOADED = 4120;
    public static final int BS_RELOAD_CONTACT_AND_DEVICE = 4103;
    public static final int BS_UPDATE_NEMO_NAME = 4105;
    public static final int BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE = 4106;
    public static final int	BS_NEMO_CIRCLE_SAVE_RESULT = 4121;
    public static final int	BS_ADD_CIRCLE_MEMBER_RESULT = 4122;
    public static final int	BS_DELETE_CIRCLE_MEMBER_RESULT = 4123;
    public static final int	BS_OPT_CIRCLE_MEMBER_AUTH = 4124;
    public static final int	BS_CHANGE_MANAGER_RESULT = 4125;
    public static final int BS_CHANE_NEMO_CONFIG = 4116;
    public static final int BS_UPDATE_ENABLE_AUTO_RECORD = 4115;

    public static final int BS_ADD_NEMO_BY_NUMBER = 4109;
    public static final int	BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE = 4111;
    public static final int	BS_QUERY_NEMO_BY_NUMBER = 4112;

    public static final int	BS_EXIT_CIRCLE_RESPONSE = 4108;
    public static final int BS_RELOAD_ALLCONTACT_STATUS = 4117;
    public static final int BS_AGREE_ADD_NEMO_REQ = 4110;
    public static final int BS_QUERY_VIRTUAL_NEMO_BY_USERID = 4113;
    public static final int BS_QUERY_VIRTUAL_NEMO_BY_USERID_RESPONSE = 4114;
    /**
     * 4601 and 4524 lie outside this group's 4100s range; 4600 is BS_QUERY_NUMBER_RESPONSE, and
     * 4520 to 4526 are spread further down.
     */
    public static final int BS_CHECK_NUMBER_PWD_RESPONSE = 4601;
    public static final int	BS_UPDATE_MY_INFO = 4524;


    //企业通讯录
    public static final int	BS_ENTERPRISE_CONTACT_RESPONSE = 4700;
    /**
     * 4700 to 4704 form a contiguous run, but the next two codes in this group jump to 5019 and
     * 5020.
     */
    public static final int	BS_ENTERPRISE_CONTACT_RESET = 4701;
    public static final int	BS_ENTERPRISE_CONTACT_RULE = 4702;
    public static final int	BS_DELETE_ENTERPRISE = 4703;
    public static final int	BS_ADD_AND_DELETE_ENTERPRISE = 4704;
    public static final int BS_DELETE_ENTERPRIS = 5019;
    public static final int BS_ADD_ENTERPRISE = 5020;
    /**
     * 5021 and 5022 continue the 5000s numbering, not the 4700s above them.
     */
    public static final int BS_UPDATE_VALIDATESOCKSPROXY = 5021;
    public static final int	BS_WEBSOCKET_ERROR = 5022;

    // 直播投票
    public static final int	BS_VOTE_START = 5023;

    /**
     * 5023 to 5025 are the vote codes; 5026 to 5028 follow out of order below.
     */
    public static final int BS_VOTE_STOP = 5024;
    public static final int BS_VOTE_SACNUSER = 5025;

    //下载图片
    public static final int BS_DOWNLOAD_WELCOME_IMAGE_RESPONSE = 4223;

    //广告页
    public static final int BS_GET_ADVERT_URL_RESPONSE = 4222;
    // 分享消息
    public static final int BS_GET_COPYLINKCONTENT = 5027;
    /**
     * 5026 is declared between 5027 and 5028, and 5029 follows, so value order and declaration
     * order differ here too.
     */
    public static final int BS_POST_SIGNATURE_RESPONSE = 5026;
    public static final int BS_RESPONSE_COPYLINKCONTENT = 5028;
    public static final int BS_REPORT_EVENT = 5029;
    /**
     * 服务端结束会议消息.
     */
    public static final int BS_REMOTE_HANGUP = 5030;
    /**
     * 即将结束会议消息.
     */
    public static final int BS_NOTICE_ENDMEETING = 5031;
    /**
     * 挂断响应消息
     */
    public static final int BS_HANGUP_RESPONSE = 5032;

    /**
     * 更新会议日历
     */
    public static final int BS_SCHEDULED_MEETING_CREATED = 5007;
    /**
     * 5007 to 5018 are scattered: 5010 and 5013 to 5015 appear after 5016 to 5018, and 5019 to
     * 5022 sit with the 4700s group above.
     */
    public static final int BS_SCHEDULED_MEETING_UPDATED = 5008;
    public static final int BS_SCHEDULED_MEETING_DELETED = 5009;
    public static final int BS_SCHEDULED_MEETING_REMINDER = 5011;
    public static final int BS_SCHEDULED_MEETING_NOTIFY = 5012;
    public static final int BS_CALL_RECORD_CHANGED = 5017;
    public static final int BS_UICUSTOMIZATION_STATE = 5016;
    public static final int BS_UPDATE_UICUSTOM_DATA = 5018;

    /**
     * 5014 is declared before 5013 and 5015, so the three insert codes are not in value order.
     */
    public static final int BS_INSTERT_CONTACT_DATA_TODB_failed = 5014;
    public static final int BS_INSTERT_CONTACT_DATA_TODB = 5013;
    public static final int BS_INSTERT_CONTACT_UPDATA_DATA_TODB = 5015;
    /**
     * 查询发布会议列表
     */
    public static final int BS_QUERY_SCHEDULED_MEETINGS_RESPONSE = 5010;
    /**
     * 评论
     */
    public static final int BS_MEETING_DANMAKU = 4526;

    /**
     * 查询共享会议关键字
     */
    public static final int BS_QUERY_NUMBER_RESPONSE = 4600;
	/**
     * cmr  修改 新增  删除
	 */
    public static final int BS_CMR_RESPONSE = 4520;

    /**
     * 4520 to 4522 are consecutive; 4523 to 4526 are declared elsewhere in this class.
     */
    public static final int BS_CMR_UPDATED = 4521;

    public static final int BS_CMR_ADDED = 4522;

    /**
     * 5000 to 5004 run ascending across these lines and the live-audience code, and 5005 appears
     * further down as BS_RENAME_HOMELESS_RESULT.
     */
    public static final int BS_OPEN_API_CREATE_CONF_RESPONSE = 5000;
    public static final int BS_OPEN_API_CREATE_USER_RESPONSE = 5001;
    public static final int	BS_CHECK_RECORDING_PERMISSION = 5002;
    public static final int	BS_CHECK_RECORDING_STORAGE = 5003;
	/**
     * 实际返回数据执行
	 */
    public static final int BS_COMMON_RESPONSE = 4900;
    /**
     * The response of query live audience count
     */
    public static final int BS_QUERY_LIVE_AUDIENCE_COUNT_RESPONSE = 5004;
    /**
     * 4200 to 4203 are split by BS_CLEAR_CMR_VOD at 4606, which belongs to the 4600s with the CMR
     * VOD codes below.
     */
    public static final int BS_NEMO_ALBUM_LOADED = 4200;

    public static final int BS_CLEAR_CMR_VOD = 4606;

    public static final int BS_UPLOAD_ALBUM_RESPONSE = 4201;

    public static final int BS_DELETE_ALBUM_FROM_NEMO = 4202;

    public static final int BS_NEMO_ALBUM_LOADEDING = 4203;

    public static final int BS_FAMILY_ALBUM_STATUS_CHANGE = 4501;

    public static final int BS_NEMO_NETTOOLE_ADVICE = 4502;

    public static final int BS_NEMO_NETTOOLE_ADVICE_HAS_READ = 4503;
    public static final int BS_UPDATE_NEW_FEATURE = 4504;

    public static final int BS_CLIENT_HAS_NEW_VERSION = 4401;

    /**
     * 4211 to 4214 and 4220 to 4223 are each spread across several places in this class, starting
     * with 4221 and 4213 here.
     */
    public static final int BS_LAYER_OPERATION_RESPONSE = 4221;
    public static final int BS_UPDATE_PROMOTION_TO_READ = 4213;
    /**
     * Declared as 4602, 4604, 4605, 4603 here, with 4606 earlier, so the 4602 to 4606 set has no
     * gap.
     */
    public static final int BS_CMR_VOD_STATUS_CHANGE = 4525;
    public static final int BS_CMR_VOD_RESPONSE = 4602;
    public static final int BS_CMR_VOD_ADDED = 4604;

    public static final int BS_CMR_VOD_REMOVED = 4605;
    public static final int BS_DELETE_CMR_VOD_RESULT = 4603;

    public static final int BS_RENAME_HOMELESS_RESULT = 5005;

    /**
     * 4901 to 4908 skip 4902 and 4903 and are declared in mixed order; 4900 is BS_COMMON_RESPONSE
     * above.
     */
    public static final int BS_END_SPEECH = 4906;
    public static final int BS_QUERY_TMPKEY_RESPONSE = 4904;
    public static final int BS_FORCE_HANDDOWN = 4908;
    public static final int BS_HANDDOWN = 4907;

    public static final int BS_QUERY_REMOTEURL_RESPONSE = 4612;
    public static final int BS_REQUEST_CMR_SHARE_URL = 4611;
    public static final int BS_OBSERVER_PERMISSION_UPDATED = 4610;
    public static final int BS_HANDUP = 4905;
    public static final int BS_ECHO = 4901;
    public static final int BS_QUERY_USER_CMR =  4523;
    public static final int BS_PROMOTION_RESPONSE = 4211;
    /**
     * 5033 is the highest Business code, one above BS_HANGUP_RESPONSE at 5032.
     */
    public static final int BS_PUBLIC_ANSWER = 5033;

	  /**
	   * restapi 成功
	   */
    public static final int BS_RESTAPI_RESPONSE_SUCCESS = 4321;
    /**
     * restapi 异常
     */
    public static final int BS_RESTAPI_RESPONSE_EXCEPTION = 4320;
    /**
     * restapi 失败了
     */
    public static final int BS_RESTAPI_RESPONSE_FAIL = 4322;

    /**
     * 4220 completes the 4220 to 4223 run; the REST API codes just above are 4321 for success,
     * 4320 for exception and 4322 for fail, so their value order differs from their declaration
     * order.
     */
    public static final int BS_OPERATION_ACTIVITY_RESPONSE = 4220;
    public static final int BS_RECEIVE_NEW_PROMOTION = 4212;
    public static final int BS_STOP_PROMOTION = 4214;

    private Business(){
    }
  }

  /****************[以下为设备系统 MSG]******************************/
  /**
   * 此对象不能实例化,只能静态调用
   */
  public interface Device {
    /**
     * Fields of an interface are implicitly public static final, so this is a constant like the
     * others; 7001 is the only Device code.
     */
    int CHECK_INSTALL_APK_PERMISSION = 7001;
  }

  /****************[以下为服务系统 MSG]******************************/
  /**
   * 此对象不能实例化,只能静态调用
   */
  public static final class Service {
	  /**
	   * debug 选项,如日志
	   */
    public static final int SV_DEBUG_SETTING_CHANGED = 6001;

    /**
     * Service has the single code 6001, between the Business band and Device's 7001.
     */
    private Service(){
    }
  }

  /****************[以下为音视频共享白板相关 MSG]******************************/
  /**
   * sharing media module related msg constants
   *
   */
  public static final class SharingModule {
	  /**
	   * handle base64 string to local file, could be picture or audio
	   */
    public static final int RESOURCE_SHARING_WHITEBOARD_MESSAGE = 15001;
    
	  /**
	   * notify start send whiteboard message for sharing
	   */
    public static final int RESOURCE_SHARING_WHITEBOARD_START = 15002;

    
    /**
     * 15001 to 15005 are contiguous and lie far above every other band, so they cannot collide
     * with codes 1000 to 7001.
     */
    public static final int RESOURCE_SHARING_WHITEBOARD_STOP = 15003;
    
	  public static final int RESOURCE_SHARING_WHITEBOARD_ERROR = 15004;
	  
		  /**
		   * notify start send whiteboard message for mirco white board
		   */
	  public static final int RESOURCE_SHARING_WHITEBOARD_MESSAGES = 15005;
  }
}
