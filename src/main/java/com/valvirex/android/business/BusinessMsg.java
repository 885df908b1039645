/*
 * Holds int message codes for the business layer as static constants. All codes lie between 10001
 * and 10102, and each is distinct. Declaration order does not follow value order.
 */
package com.valvirex.android.business;

public class BusinessMsg {


    /**
     * Private, so the class is never instantiated and serves only as a holder of constants.
     */
    private BusinessMsg() {
    }


  /**
   * The codes start at 10001 and rise by one through this first block.
   */
  public static final int LOGIN = 10001;
  public static final int LOGOUT = 10002;
  public static final int SEND_ACTIVATION_CODE = 10003;
  public static final int REGISTER = 10004;
  public static final int QUERY_USER = 10005;
  public static final int ADD_FRIEND = 10006;
  public static final int REMOVE_FRIEND = 10007;
  public static final int AGREE_FRIEND_REQ = 10008;
  public static final int UNITED_MSGS_HAS_READ = 10009;

  // Device Binding
  public static final int BIND_DEVICE = 10010;
  /**
   * Device binding and unbinding take the consecutive codes 10010 and 10011.
   */
  public static final int UN_BIND_DEVICE = 10011;

  public static final int UPDATE_DISPLAY_NAME = 10012;
  public static final int CHANGE_PASSWORD = 10013;
  public static final int UPLOAD_PROFILE_PICTURE = 10014;
  public static final int UPDATE_KICKED_OUT_MSG = 10015;
  /**
   * The codes jump to 10017 here, and no constant in this class uses 10016.
   */
  public static final int CHECK_VERIFY_CODE = 10017;
  public static final int CLEAR_NOTIFS = 10018;

  public static final int SEND_AV_CODE_RESET_PWD = 10019;
  public static final int CHANGE_PASSWORD_RESET = 10020;

  public static final int REQUEST_FAVORITIES = 10021;

  /**
   * No constant uses 10022, so this code follows 10021 with a gap.
   */
  public static final int MARK_KEY_EVENT_PLAYED = 10023;
  public static final int UPDATE_NEMO_CIRCLE = 10024;
  public static final int DELETE_RECORD_FILE = 10025;
  public static final int ADD_CIRCLE_MEMBER = 10026;
  public static final int DELETE_CIRCLE_MEMBER = 10027;

  public static final int GEN_VOD_PUBLIC_URL = 10028;
  public static final int UPDATE_NEMO_NAME = 10029;
  public static final int REMOVE_VOD_PUBLIC_URL = 10030;
  public static final int REMOVE_METADATA = 10031;
  public static final int UPDATE_FAVORITIES_NAME = 10032;
  public static final int UPDATE_USERDEVICE_CONFIG = 10033;
  public static final int BIND_DEVICE_BY_CODE = 10034;
  public static final int INVITE_FRIEND = 10035;
  public static final int SYNC_FRIEND_INVITATION = 10036;
  public static final int AGREE_FRIEND_INVITATION = 10037;
  public static final int FETCH_SERVER_CONFIG = 10038;
  public static final int SEND_FEEDBACK = 10039;
  public static final int EXIT_CIRCLE = 10040;
  public static final int AGREE_ADD_NEMO_REQ = 10041;
  public static final int ADD_OR_BIND_NEMO_BY_CODE = 10042;
  public static final int QUERY_NEMO_BY_NUMBER = 10043;
  public static final int ADD_NEMO_BY_NUMBER = 10044;
  public static final int GET_VIRTUAL_NEMO_BY_USERID = 10045;
  public static final int OPT_AUTHORITY = 10046;
  public static final int DELETE_USER_NOTIFICATION_BY_ID = 10047;
  public static final int UPDATE_NEMO_NOTIFICATION_TO_HAS_FINISHED = 10048;
  /**
   * The album upload response and request codes, 10049 and 10050, sit next to the delete and
   * re-upload codes 10051 to 10053.
   */
  public static final int UPLOAD_ALBUM_FILE_RESPONSE = 10049;
  public static final int UPLOAD_ALBUM_FILE = 10050;
  public static final int DELETE_ALBUM_FILE = 10051;
  public static final int DELETE_UPLOAD_FILE = 10052;
  public static final int RE_UPLOAD_ALBUM_FILE = 10053;

  public static final int QUERY_TMPKEY_REQUEST = 10054;

  public static final int DELETE_HOMELESS_RECORD_FILE = 10055;
  public static final int UPDATE_LOCAL_CONFIG = 10057;
  public static final int UPDATE_DESKTOP_BADGE = 10059;
  public static final int REPORT_PROMOTION = 10060;
  /**
   * UPDATE_PROMOTION_TO_READ is 10056, lower than the codes around it. From here values are
   * declared out of order, so a new code must be checked against the whole list, not only the last
   * entry.
   */
  public static final int UPDATE_PROMOTION_TO_READ = 10056;
  public static final int SEND_PUSH_NOTIFICATION_TOKEN =10061;
  public static final int GET_ADVERT_URL = 10064;
  public static final int REPORT_OPERATION_ACTIVITY = 10063;
  public static final int REPORT_SHARE_EVENT = 10062;
  public static final int UPLOAD_NEMO_AVATAR = 10067;
  public static final int REPORT_VERIFICATION_CODE = 10068;
  /**
   * UPDATE_SHARE_2_HAS_READ is 10058, declared well after 10068 even though its value is lower.
   */
  public static final int UPDATE_SHARE_2_HAS_READ = 10058;
  public static final int REPORT_UPGRADE_EVENT = 10066;
  public static final int CLIENT_HAS_NEW_VERSION = 10065;
  public static final int REPORT_APP_STATUS = 10069;

  public static final int UPDATE_NEW_FEATURE = 10071;
  public static final int UPDATE_NEMO_NETTOOLE_ADVICE_2_HAS_READ = 10070;
  public static final int BROADCAST_LOCATION = 10072;

  public static final int REQUEST_CMR_SHARE_URL = 10073;
  public static final int QUERY_CALLURL_INFO_BY_NUMBER = 10074;
  /**
   * CHECK_NEMO_PWD is 10081, while the codes around it lie between 10074 and 10077.
   */
  public static final int CHECK_NEMO_PWD = 10081;
  public static final int CHECK_ROOM_PWD = 10075;
  public static final int REPORT_CMR_SHARE = 10077;
  public static final int SAVE_CALL_RECORD = 10076;

  public static final int REQUEST_SYNC_ENTERPRISE_CONTACT = 10078;
  public static final int CHANGE_MANAGER = 10079;
  public static final int QUERY_USER_CMR = 10080;
  public static final int UPDATE_CMR_VOD_2_HAS_READ = 10087;
  public static final int DELETE_CMR_VOD_FILE = 10083;

  /**
   * HANDUP is 10082 and HANDDOWN is 10090, so the pair is neither adjacent in value nor declared
   * together.
   */
  public static final int HANDUP = 10082;

  public static final int CHECK_RECORDING_PERMISSION = 10084;
  public static final int CHECK_RECORDING_STORAGE =10085;
  public static final int END_SPEECH = 10086;

  public static final int QUERY_LIVE_AUDIENCE_COUNT = 10089;

  public static final int HANDDOWN =10090;

  /**
   * RENAME_RECORD_FILE is 10088, filling the value between 10087 and 10089 declared above.
   */
  public static final int RENAME_RECORD_FILE = 10088;
  /**
   * From ANONYMOUS_LOGIN on, the codes run in order from 10091 to 10102.
   */
  public static final int ANONYMOUS_LOGIN = 10091;
  public static final int ANONYMOUS_LOGOUT = 10092;

  public static final int BIND_EMAIL = 10093;
  public static final int DOWNLOAD_CONTACT_ZIP_FILE = 10094;
  public static final int UPDATE_SOCKET_DATA = 10095;
  public static final int QUERY_CALLURL_INFO_BY_REMOTEURL = 10096;
  public static final int SIGN = 10097;
  public static final int REMOTE_HANGUP = 10098;
  public static final int NOTICE_ENDMEETING = 10099;
  public static final int ANONYMOUS_REMOTE_LOGOUT = 10100;
  public static final int QUERY_CONTACTONLINE = 10101;
  /**
   * At 10102 this is the highest code in the class, so a new code above every existing one would
   * start at 10103.
   */
  public static final int QUERY_HANGUP_RESPONSE =10102;



}
