/*
 * Wraps the app's REST calls for meetings, recordings, favorites, albums and call lookups so each
 * call can start anywhere and deliver its result as a handler message. Nearly every method takes
 * an Observable from RestManager, runs it on the io scheduler and observes it on the Android main
 * thread. Each method subscribes a BusinessHttpObserver, or its base class, built with a handler,
 * a tag string and a message code. The observer's onNext reads the response, fills its message's
 * obj, arg fields or data Bundle, and posts it with sendMessage, usually whether or not the call
 * succeeded. Most methods use the handler held by the singleton, so setHandler must run before
 * them. A few methods take their own callback handler, and four return the raw Observable for the
 * caller to subscribe.
 */
package com.valvirex.android.account;

import android.log.L;
import android.utils.CommonUtils2;
import android.utils.ThreadedHandler;

import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.business.DatabaseAccessor;
import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.data.CheckRecordingPermissionModel;
import com.valvirex.android.data.CheckRecordingStorageModel;
import com.valvirex.android.httpobserver.BaseBusinessHttpObserver;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.CallUrlInfoRestData;
import com.valvirex.android.rest.model.CopyLinkContentModel;
import com.valvirex.android.utils.AESUtil;
import com.valvirex.android.utils.CommonUtils;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.UriPrivilege;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class MeetingManager {

    private static final String TAG = "MeetingManager";

    /**
     * Tag strings passed as the second constructor argument of each observer. Both add-favorite
     * methods share REQUEST_FAVORITES, so their replies differ only by message code.
     */
    private static final String SYNC_CLOUD_MEETING_ROOMS = "syncCloudMeetingRooms";
    private static final String GET_ALBUM_LIST = "getAlbumList";
    private static final String DELETE_ALBUM_FROM_NEMO = "deleteAlbumFromNemo";
    private static final String GET_PRIVATE_UI_CUSTOMIZATION_STATE = "getPrivateUICustomizationState";
    private static final String GET_CALL_URL_INFO = "getCallUrlInfo";
    private static final String GET_INCOMING_CALL_URL_INFO = "getIncomingCallUrlInfo";
    private static final String CHECK_CONFERENCE_PWD = "checkConferencePwd";
    private static final String SYNC_FAVORITE_FILES = "syncFavoriteFiles";    //同步所有文件
    private static final String SYNC_CMR_VOD_LIST = "syncCMRVodList";    //同步单个会议室所有文件
    private static final String SYNC_KEY_EVENTS = "syncKeyEvents";
    private static final String REQUEST_GEN_VOD_PUBLIC_URL = "requestGenVodPublicUrl";
    private static final String GET_COPY_LINK_CONTENT = "getCopyLinkContent";
    private static final String QUERY_LIVE_AUDIENCE_COUNT = "queryLiveAudienceCount";
    private static final String GET_CHECK_RECORDING_PERMISSION = "getCheckRecordingPermission";
    private static final String REQUEST_FAVORITES = "requestFavorites";
    private static final String BS_HANDDOWN = "bsHanddown";
    private static final String DELETE_FAVORITE_FILE = "deleteFavoriteFile";
    private static final String RENAME_FAVORITE_FILE = "renameFavoriteFile";
    private static final String DELETE_CMR_VOD_FILE = "deleteCMRVodFile";
    private static final String BS_ENDPEECH = "bsEndpeech";
    private static final String BS_HANDUP = "bsHandup";
    private static final String GET_CMR_SHARE_URL = "getCmrShareUrl";
    private static final String BS_QUERY_USER_CMR = "bsQueryUserCmr";
    private static final String GET_FACE_INFO = "getFaceInfo";


    /**
     * Most methods pass this handler to their observer. Because it is passed as a constructor
     * argument, the field is read at the moment a request starts. setHandler must therefore come
     * first, and a later setHandler does not reroute requests already in flight.
     */
    private ThreadedHandler handler;

    /**
     * Holder idiom: the JVM builds INSTANCE while initializing SingletonHolder, which happens on
     * the first getInstance call. This gives one instance without any locking here.
     */
    private static class SingletonHolder {
        private static final MeetingManager INSTANCE = new MeetingManager();
    }

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    public static MeetingManager getInstance() {
        return MeetingManager.SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way in. The handler field stays null until setHandler is
     * called.
     */
    private MeetingManager() {

    }

    /**
     * 同步用户自己添加的房间.
     *
     * @param userId
     */

    public void syncCloudMeetingRooms(long userId) {
        // The privilege flag comes from UriPrivilege.getPrivilege with fixed arguments and is sent
        // along with userId.
        int flag = UriPrivilege.getPrivilege(4, 8, 2);

        RestManager.getInstance().getCloudMeetingRooms(userId, flag).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, SYNC_CLOUD_MEETING_ROOMS, Msg.Business.BS_CMR_RESPONSE) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    // The response arrives as an untyped object, so it is serialized back to JSON
                    // and reparsed into the cloud-meeting-room list type. Every list-returning
                    // method here uses the same round trip.
                    String jsonString = JsonUtils.toJson(response);
                    ArrayList cloudMeetingRoomList = (ArrayList) JsonUtils.fromJsonType(jsonString, TypeDefine.TYPE_CLOUD_MEETING_ROOM_LIST.getType());

                    // If the call failed or parsing gave null, the message goes out without the
                    // "business.response.list.data" key. Receivers must treat a missing key as
                    // having no rooms.
                    if (cloudMeetingRoomList != null) {
                        getMessage().getData().putParcelableArrayList("business.response.list.data", cloudMeetingRoomList);
                    }
                }
                sendMessage();
            }
        });
    }

    /**
     * 获取用户cmr列表
     *
     * @param userId
     */

    public void queryUserCmr(long userId) {
        // Same flow as syncCloudMeetingRooms, but the list is parsed into the CMR rest data type
        // and the reply code is BS_QUERY_USER_CMR.
        RestManager.getInstance().getMeetingRoomByUser(userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, BS_QUERY_USER_CMR, Msg.Business.BS_QUERY_USER_CMR) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    ArrayList cmrRestDataList = (ArrayList) JsonUtils.fromJsonType(jsonString, TypeDefine.TYPE_CMR_REST_DATA_LIST.getType());

                    if (cmrRestDataList != null) {
                        getMessage().getData().putParcelableArrayList("business.response.list.data", cmrRestDataList);
                    }
                }
                sendMessage();
            }
        });
    }

    /**
     * 同步相册内容
     *
     * @param neMoId
     */
    public void getAlbumList(long neMoId) {
        RestManager.getInstance().getAlbumRecords(neMoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, GET_ALBUM_LIST, Msg.Business.BS_NEMO_ALBUM_LOADED) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    Object albumListRestDataList = JsonUtils.fromJsonType(jsonString, TypeDefine.TYPE_ALBUM_LIST.getType());
                    // The album list goes into obj, not into the Bundle key used by the other list
                    // syncs, so receivers of BS_NEMO_ALBUM_LOADED read obj.
                    getMessage().obj = albumListRestDataList;
                    // The narrowing cast keeps only the low 32 bits. A neMoId of 4294967297
                    // arrives as arg2 = 1, and 2147483648 arrives as -2147483648, so ids past
                    // Integer.MAX_VALUE cannot be recovered from arg2.
                    getMessage().arg2 = (int) neMoId;
                }
                sendMessage();
            }
        });
    }

    /**
     * 从小鱼删除相册
     *
     * @param neMoId
     */
    public void deleteAlbumFromNemo(long neMoId, final String recordId, long operatorId) {
        // The server receives neMoId, recordId and operatorId. Only recordId comes back in the
        // reply.
        RestManager.getInstance().deleteAlbumRecord(neMoId, recordId, operatorId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, DELETE_ALBUM_FROM_NEMO, Msg.Business.BS_DELETE_ALBUM_FROM_NEMO) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful)
                    getMessage().obj = recordId;
                sendMessage();
            }
        });

    }

    /**
     * 获取私有样式定制状态
     *
     * @param nemoId
     */
    public void getPrivateUiCustomizationState(long nemoId) {
        // The state is not parsed. On success obj holds the raw response object exactly as the
        // observer received it.
        RestManager.getInstance().getDeviceUiCustomization(nemoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, GET_PRIVATE_UI_CUSTOMIZATION_STATE, Msg.Business.BS_UICUSTOMIZATION_STATE) {
            @Override
            public void onNext(Object o, boolean isSuccessful) {
                super.onNext(o, isSuccessful);
                if (isSuccessful)
                    getMessage().obj = o;
                sendMessage();
            }
        });
    }

    /**
     * 获取SIP 地址
     *
     * @param dialNumber
     * @param dailTag
     */
    public void getCallUrlInfo(String dialNumber, final String dailTag) {
        // The observer is built before the request so the tag can be put into its message Bundle
        // ahead of subscribe. Receivers match the reply to its caller by "tag".
        BusinessHttpObserver<Object> observer = new BusinessHttpObserver<Object>(handler, GET_CALL_URL_INFO, Msg.Business.BS_QUERY_NUMBER_RESPONSE) {
            @Override
            public void onNext(Object o, boolean isSuccessful) {
                super.onNext(o, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(o);
                    CallUrlInfoRestData callUrlInfo = JsonUtils.fromJson(jsonString, CallUrlInfoRestData.class);
                    // The caller's dialNumber is set on the parsed result and overrides any number
                    // parsed from the response. Receivers therefore see the number as typed, not
                    // the hex form that was sent.
                    callUrlInfo.setDialNumber(dialNumber);
                    getMessage().obj = callUrlInfo;
                }
                sendMessage();
            }
        };
        observer.getMessage().getData().putString("tag", dailTag);
        // dialNumber is turned into bytes with the platform default charset and hex-encoded by
        // CommonUtils2.bytesToHex. The second argument is an empty string. A null dialNumber
        // throws here, after the observer exists but before anything is subscribed.
        RestManager.getInstance().getNemoPhoneCallUrl(CommonUtils2.bytesToHex(dialNumber.getBytes()), "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Sends the same request with the same hex encoding as getCallUrlInfo but attaches no
     * observer. The caller subscribes and handles the raw response, which it receives on the main
     * thread.
     */
    public Observable<Object> fetchUrlInfo(final String id) {
        return RestManager.getInstance().getNemoPhoneCallUrl(CommonUtils2.bytesToHex(id.getBytes()), "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取收到的来电地址
     *
     * @param dialNumber
     * @param databaseAccessor
     * @param dailTag
     */
    public void getIncomingCallUrlInfo(final String dialNumber, final DatabaseAccessor databaseAccessor, String dailTag) {
        BusinessHttpObserver<Object> observer = new BusinessHttpObserver<Object>(handler, GET_INCOMING_CALL_URL_INFO, Msg.Business.BS_QUERY_REMOTEURL_RESPONSE) {
            @Override
            public void onNext(Object o, boolean isSuccessful) {
                super.onNext(o, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(o);
                    CallUrlInfoRestData callUrlInfo = JsonUtils.fromJson(jsonString, CallUrlInfoRestData.class);
                    // The DatabaseAccessor gets the call URL and avatar before the message is
                    // sent. A receiver that reads the database on this message therefore already
                    // sees the new values.
                    databaseAccessor.updateCallRecordHeader(callUrlInfo.getCallUrl(), callUrlInfo.getAvatar());
                    callUrlInfo.setDialNumber(dialNumber);
                    getMessage().obj = callUrlInfo;
                }
                sendMessage();
            }
        };
        observer.getMessage().getData().putString("tag", dailTag);
        // Unlike getCallUrlInfo, the number is sent as is, without hex encoding.
        RestManager.getInstance().getIncomingCallUrlInfo(dialNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public Observable<Object> sendEncryptedRequest(final String deviceNumber, final String text) {
        // The AES key is the device serial number from CommonUtils, so the ciphertext depends on
        // the sending device. checkConferencePwd encrypts the same way and calls the same
        // validateCloudMeeting endpoint.
        String aesPwd = CommonUtils.getSerialNumber(MobileApplication.getAppContext()); //本地的序列号
        AESUtil util = new AESUtil(aesPwd, 1);
        String encryptedText = util.AESEncode(text);
        return RestManager.getInstance().validateCloudMeeting(deviceNumber, encryptedText).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 验证会议密码
     *
     * @param dialNumber
     * @param password
     * @param isConference //是否是会议
     * @param dailTag
     */
    public void checkConferencePwd(final String dialNumber, String password, boolean isConference, final String dailTag) {
        // Uses the base observer so that both failure paths can be overridden. Each failure sends
        // its own arg1: 402 for HTTP errors, and 500 with the Throwable in obj for any other
        // exception. Receivers switch on arg1.
        BaseBusinessHttpObserver<Object> observer = new BaseBusinessHttpObserver<Object>(handler, CHECK_CONFERENCE_PWD, Msg.Business.BS_CHECK_NUMBER_PWD_RESPONSE) {
            @Override
            public void onNext(Object o, boolean isSuccessful) {
                super.onNext(o, isSuccessful);
                if (isSuccessful) {
                    // On success obj is a new CallRecord that holds the number and the password as
                    // the caller passed it, not the encrypted form that was sent.
                    CallRecord callRecord = new CallRecord();
                    callRecord.setDailNumber(dialNumber);
                    callRecord.setRoompwd(password);
                    getMessage().obj = callRecord;
                }
                sendMessage();
            }

            @Override
            public void onHttpError(HttpException httpException, String errorMsg, boolean isJson) {
                super.onHttpError(httpException, errorMsg, isJson);
                getMessage().arg1 = 402;
                sendMessage();
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                getMessage().arg1 = 500;
                getMessage().obj = e;
                sendMessage();
            }
        };
        // Tag and isConference go into the Bundle before subscribe, so they travel with every
        // outcome: success and both failure paths.
        observer.getMessage().getData().putString("tag", dailTag);
        observer.getMessage().getData().putBoolean("isConference", isConference);
        String aesPwd = CommonUtils.getSerialNumber(MobileApplication.getAppContext()); //本地的序列号
        AESUtil util = new AESUtil(aesPwd, 1);
        String encryptedPwd = util.AESEncode(password);
        RestManager.getInstance().validateCloudMeeting(dialNumber, encryptedPwd).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 同步当前所有有效的录制会议列表
     *
     * @param nemoId
     */
    public void syncFavoriteFiles(long nemoId) {
        RestManager.getInstance().getFavorites(nemoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, SYNC_FAVORITE_FILES, Msg.Business.BS_RECORDING_FILE_RESPONSE) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    // Parses into the same VoD file list type as syncCmrVodList but replies with
                    // BS_RECORDING_FILE_RESPONSE.
                    ArrayList vodListRestData = (ArrayList) JsonUtils.fromJsonType(jsonString, TypeDefine.TYPE_VOD_FILE_LIST.getType());

                    if (vodListRestData != null) {
                        getMessage().getData().putParcelableArrayList("business.response.list.data", vodListRestData);
                    }
                }
                sendMessage();
            }
        });
    }

    /**
     * 同步云端会议室的VoD列表
     *
     * @param nemoId
     */
    public void syncCmrVodList(final String nemoId) {
        RestManager.getInstance().getVodMeetingRoom(nemoId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, SYNC_CMR_VOD_LIST, Msg.Business.BS_CMR_VOD_RESPONSE) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    ArrayList vodListRestData = (ArrayList) JsonUtils.fromJsonType(jsonString, TypeDefine.TYPE_VOD_FILE_LIST.getType());

                    if (vodListRestData != null) {
                        getMessage().getData().putParcelableArrayList("business.response.list.data", vodListRestData);
                        // nemoId is attached only when a list was parsed, so a failed sync carries
                        // neither the list nor the id.
                        getMessage().obj = nemoId;
                    }
                }
                sendMessage();
            }
        });
    }

    /**
     * Only cmrId and fileId go to the server. nemoId is carried solely so it can be echoed in the
     * reply.
     */
    public void deleteCmrVodFile(final String cmrId, final long nemoId, final long fileId) {
        RestManager.getInstance().removeVodFromMeetingRoom(cmrId, fileId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, DELETE_CMR_VOD_FILE, Msg.Business.BS_DELETE_CMR_VOD_RESULT) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                // The reply list is built on every outcome, as strings in the order nemoId,
                // fileId, cmrId. For example, 12, 34 and "abc" become ["12", "34", "abc"].
                // Receivers index into this order, so reordering breaks them.
                List<String> params = new ArrayList<String>();
                params.add(String.valueOf(nemoId));
                params.add(String.valueOf(fileId));
                params.add(cmrId);
                getMessage().obj = params;
                sendMessage();
            }
        });
    }

    /**
     * 同步大事件录制列表.
     */
    public void syncKeyEvents() {
        RestManager.getInstance().getRecordList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, SYNC_KEY_EVENTS, Msg.Business.SYNC_NEMO_KEY_EVENTS_RESP) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    // Parsed with the TYPE_STRING type and cast to ArrayList, then stored with
                    // putStringArrayList. The response is therefore expected to be a JSON array of
                    // strings.
                    ArrayList textRestDataList = (ArrayList) JsonUtils.fromJsonType(jsonString, TypeDefine.TYPE_STRING.getType());

                    if (textRestDataList != null) {
                        getMessage().getData().putStringArrayList("business.response.list.data", textRestDataList);
                    }
                }
                sendMessage();
            }
        });
    }


    /**
     * 生成文件的公开访问链接.
     *
     * @param fileId
     */
    public void requestGenVodPublicUrl(final long favoriteId, long fileId, long operatorId, final boolean removeUrl) {
        L.i(TAG, "RestApiAccessor, requestGenVodPublicUrl, vodFileId:" + fileId);
        // removeUrl chooses both the endpoint and the reply number (4051 rather than 4050), and
        // below it suppresses "publicUrl". Note the two ids: favoriteId is only echoed back,
        // while operatorId is what goes to the server together with fileId.
        Observable<Object> observer = removeUrl ? RestManager.getInstance().revokePublicLink(UrlManager.getUserId(), fileId, operatorId)
                : RestManager.getInstance().generatePublicLink(UrlManager.getUserId(), fileId, operatorId);
        observer
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, REQUEST_GEN_VOD_PUBLIC_URL, removeUrl ? Msg.Business.BS_REMOVE_VOD_PUBLIC_URL
                        : Msg.Business.BS_GEN_VOD_PUBLIC_URL) {
                    @Override
                    public void onNext(Object response, boolean isSuccessful) {
                        super.onNext(response, isSuccessful);
                        // On success publicUrl is the JSON serialization of the response. On
                        // failure the response is cast straight to String, so a failure payload
                        // that is not a String throws ClassCastException here.
                        String publicUrl = isSuccessful ? JsonUtils.toJson(response) : (String) response;
                        if (!removeUrl) {
                            getMessage().getData().putString("publicUrl", publicUrl);
                        }
                        // vodFileId and favoriteId are set on every outcome, so receivers can find
                        // the affected entry even when the request failed.
                        getMessage().getData().putLong("vodFileId", fileId);
                        getMessage().getData().putLong("favoriteId", favoriteId);
                        sendMessage();
                    }
                });
    }

    /**
     * 获取分享链接的详细信息
     *
     * @param conferenceNumber
     */

    public void getCopyLinkContent(String conferenceNumber) {
        RestManager.getInstance().getShareConferenceInfo(conferenceNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, GET_COPY_LINK_CONTENT, Msg.Business.BS_RESPONSE_COPYLINKCONTENT) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    // On success the response is parsed into CopyLinkContentModel by the JSON
                    // round trip and placed in obj. On failure obj is left unset.
                    CopyLinkContentModel copyLinkContentModel = JsonUtils.fromJson(jsonString, CopyLinkContentModel.class);
                    getMessage().obj = copyLinkContentModel;
                }
                sendMessage();
            }
        });
    }

    /**
     * 查询会议直播观看人数
     *
     * @param conferenceNumber
     */

    public void queryLiveAudienceCount(String conferenceNumber) {
        // Uses the base observer so that the HTTP-error and exception paths can be overridden.
        // Each of its three paths sends exactly one message.
        RestManager.getInstance().getLiveUserTotal(conferenceNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseBusinessHttpObserver<Object>(handler, QUERY_LIVE_AUDIENCE_COUNT, Msg.Business.BS_QUERY_LIVE_AUDIENCE_COUNT_RESPONSE) {
            @Override
            public void onNext(Object s, boolean isSuccessful) {
                super.onNext(s, isSuccessful);
                L.i(TAG, "aqueryLiveAudienceCount is " + s.toString());
                getMessage().arg1 = 200;
                // The count is the response text parsed as an int: a body of "37" gives arg1 = 200
                // and arg2 = 37. Text that is not a plain int throws NumberFormatException before
                // sendMessage, and a null response throws NullPointerException before sendMessage.
                getMessage().arg2 = Integer.parseInt(s.toString());
                sendMessage();
                // Each path ends with removeAndDispose on the observer's own key, dropping the
                // subscription once its message is out. Among the methods here, only this one does
                // this.
                removeAndDispose(this.getDisposeKey());
            }

            @Override
            public void onHttpError(HttpException httpException, String errorMsg, boolean isJson) {
                super.onHttpError(httpException, errorMsg, isJson);
                // HTTP errors set arg1 to BS_RESTAPI_RESPONSE_FAIL. Other exceptions send the
                // message with arg1 as the base observer left it.
                getMessage().arg1 = Msg.Business.BS_RESTAPI_RESPONSE_FAIL;
                sendMessage();
                removeAndDispose(this.getDisposeKey());
            }

            @Override
            public void onException(Throwable e) {
                super.onException(e);
                sendMessage();
                removeAndDispose(this.getDisposeKey());
            }
        });
    }

    /**
     * 获取合法用户权限
     *
     * @param confNumber
     */

    public void getCheckRecordingPermission(String confNumber) {
        RestManager.getInstance().getRecordingAuthorization(confNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, GET_CHECK_RECORDING_PERMISSION, Msg.Business.BS_CHECK_RECORDING_PERMISSION) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    L.i(TAG, "anonymous getCheckRecordingPermission response is " + response.toString());
                    // arg1 = 200 and the parsed permission model are set only on success.
                    // confNumber lets receivers match the answer to the conference that was asked
                    // about.
                    getMessage().arg1 = 200;
                    getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(response), CheckRecordingPermissionModel.class);
                    getMessage().getData().putString("confNumber", confNumber);
                }
                sendMessage();
            }
        });
    }

    public void getRecordingStorage(String recordingUrl) {
        RestManager.getInstance().getChargeStorage(recordingUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, QUERY_LIVE_AUDIENCE_COUNT, Msg.Business.BS_CHECK_RECORDING_STORAGE) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    // On success obj is the parsed CheckRecordingStorageModel, and recordingUrl is
                    // echoed so receivers can match the result to the recording.
                    CheckRecordingStorageModel storageModel = JsonUtils.fromJson(JsonUtils.toJson(response), CheckRecordingStorageModel.class);
                    getMessage().obj = storageModel;
                    getMessage().getData().putString("recordingUrl", recordingUrl);
                }
                sendMessage();
            }
        });
    }

    /**
     * 收藏一个文件
     */
    public void addFavorite(final ThreadedHandler callbackHandler, final long neMoId, final long fileId, final String displayName, final boolean openToCircle) {
        // The body carries fileId, displayName and openToCircle. neMoId is passed to addFavorites
        // separately rather than in the body.
        Map<String, Object> params = new HashMap<>();
        params.put("fileId", fileId);
        params.put("displayName", displayName);
        params.put("openToCircle", openToCircle);

        RequestBody body = RequestBodies.toRequestBody(params);
        // Replies go to callbackHandler instead of the shared handler, so this works even if
        // setHandler was never called.
        RestManager.getInstance().addFavorites(neMoId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(callbackHandler, REQUEST_FAVORITES, Msg.Business.BS_SET_FAVORITY_RESPONSE) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    // The response is read as one Long, the id of the new favorite. Unboxing into
                    // long throws NullPointerException if the parse gives null.
                    long favoriteId = JsonUtils.fromJson(jsonString, Long.class);

                    // The request values and the new favoriteId are echoed only on success. A
                    // failed reply carries none of these keys.
                    getMessage().getData().putLong("fileId", fileId);
                    getMessage().getData().putLong("favoriteId", favoriteId);
                    getMessage().getData().putString("displayName", displayName);
                    getMessage().getData().putBoolean("openToCircle", openToCircle);
                }
                sendMessage();
            }
        });
    }

    /**
     * @param neMoId
     * @param fileId
     * @param displayName
     */
    public void addFavoriteFile(final ThreadedHandler callbackHandler, final long neMoId, final long fileId, final String displayName) {
        // Unlike addFavorite, the body also carries nemoId and omits openToCircle, and the reply
        // code is BS_UPDATE_FAVO_NAME.
        Map<String, Object> params = new HashMap<>();
        params.put("nemoId", neMoId);
        params.put("fileId", fileId);
        params.put("displayName", displayName);

        RequestBody body = RequestBodies.toRequestBody(params);
        RestManager.getInstance().addFavorites(neMoId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(callbackHandler, REQUEST_FAVORITES, Msg.Business.BS_UPDATE_FAVO_NAME) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                if (isSuccessful) {
                    String jsonString = JsonUtils.toJson(response);
                    long favoriteId = JsonUtils.fromJson(jsonString, Long.class);

                    getMessage().getData().putLong("fileId", fileId);
                    getMessage().getData().putLong("favoriteId", favoriteId);
                    getMessage().getData().putString("displayName", displayName);
                }
                sendMessage();
            }
        });
    }

    /**
     * 重新命名收藏的文件.
     */
    public void renameFavoriteFile(final long favoriteId, final String displayName, final long fileId, final long operatorId) {
        L.i(TAG, "RestApiAccessor, renameFavorite fileId:" + fileId + ",operatorId:" + operatorId);
        Map<String, Object> params = new HashMap<>();
        params.put("displayName", displayName);
        RequestBody body = RequestBodies.toRequestBody(params);

        // The server call is keyed by fileId and operatorId. favoriteId never leaves the client
        // and is only returned in the reply.
        RestManager.getInstance().updateFavorite(fileId, operatorId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, RENAME_FAVORITE_FILE, Msg.Business.BS_RENAME_FAVORITE_RESULT) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                // Sent whether or not the request succeeded; the order is favoriteId, fileId,
                // displayName. Only displayName goes into the request body.
                List<Object> params = new ArrayList<>();
                params.add(favoriteId);
                params.add(fileId);
                params.add(displayName);
                getMessage().obj = params;
                sendMessage();
            }
        });
    }

    /**
     * 删除收藏的文件.
     */

    public void deleteFavoriteFile(final long neMoId, final long favoriteId, final long fileId, final long operatorId) {
        L.i(TAG, "RestApiAccessor, deleteRecordFile,nemoId:" + neMoId + " fileId:" + fileId + ",favoriteId:" + favoriteId);
        // The server receives neMoId, fileId and operatorId. favoriteId is only echoed.
        RestManager.getInstance().deleteFavorite(neMoId, fileId, operatorId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, DELETE_FAVORITE_FILE, Msg.Business.BS_DELETE_RECORD_FILE_RESULT) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                // The reply list holds favoriteId then fileId as boxed Longs and is sent on every
                // outcome. Receivers must not assume the file was removed.
                List<Object> params = new ArrayList<>();
                params.add(favoriteId);
                params.add(fileId);
                getMessage().obj = params;
                sendMessage();

            }
        });
    }

    /**
     * Removes a metadata entry.
     *
     * @param callbackHandler
     * @param metadataId
     */
    public void removeMetadata(final ThreadedHandler callbackHandler, final long metadataId) {
        // Bypasses RestManager and the shared handler; the result goes to callbackHandler with
        // 4052 and metadataId.
        String api = UrlManager.getInstance().getRemoveMetadataUrl(metadataId);
        CustomRestAccessor.getInstance().getForResult(callbackHandler, api, Msg.Business.BS_REMOVE_METADATA, metadataId, null);
    }


    public void handDown(String meetingId, long participantId, String deviceType) {
        RestManager.getInstance().handDown(meetingId, participantId, deviceType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, BS_HANDDOWN, Msg.Business.BS_HANDDOWN) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                // obj holds the raw, unparsed response whether or not the call succeeded.
                getMessage().obj = response;
                sendMessage();
            }
        });
    }


    //bsEndpeech
    public void endSpeech(String meetingId, long participantId, String deviceType) {
        // Ending a speech is done with RestManager.mute, using the same three arguments. The reply
        // code is BS_END_SPEECH.
        RestManager.getInstance().mute(meetingId, participantId, deviceType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, BS_ENDPEECH, Msg.Business.BS_END_SPEECH) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                getMessage().obj = response;
                sendMessage();
            }
        });
    }

    /**
     * rest.handUp
     *
     * @param meetingId
     * @param participantId
     * @param deviceType
     */

    public void handUp(String meetingId, long participantId, String deviceType) {
        RestManager.getInstance().handUp(meetingId, participantId, deviceType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver<Object>(handler, BS_HANDUP, Msg.Business.BS_HANDUP) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                super.onNext(response, isSuccessful);
                // onNext only logs and never calls sendMessage, so this method delivers nothing to
                // the handler after a hand-up.
                L.i(TAG, "handUp resp:" + response);
            }
        });
    }


    /**
     * 获取Cmr分享链接
     *
     * @param cmrId     cmr id
     * @param cmrNumber cmr号码
     */
    public void getCmrShareUrl(String cmrId, String cmrNumber) {
        // Uses the raw observer type because onNext casts the response to an OkHttp ResponseBody.
        // getShareUrl must therefore emit one.
        RestManager.getInstance().getShareUrl(cmrId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BusinessHttpObserver(handler, GET_CMR_SHARE_URL, Msg.Business.BS_REQUEST_CMR_SHARE_URL) {
            @Override
            public void onNext(Object response, boolean isSuccessful) {
                ResponseBody responseBody = (ResponseBody) response;
                L.d(TAG, "getCmrShareUrl:onNext:" + responseBody);
                super.onNext(responseBody, isSuccessful);
                String shareUrl = null;
                try {
                    // ResponseBody.string() reads the body and closes it, so the body can be read
                    // only once. On IOException, obj and "shareUrl" stay unset, but cmrId and
                    // cmrNumber are still sent.
                    shareUrl = responseBody.string();
                    getMessage().obj = shareUrl;
                    getMessage().getData().putString("shareUrl", shareUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                getMessage().getData().putString("cmrId", cmrId);
                getMessage().getData().putString("cmrNumber", cmrNumber);

                sendMessage();
            }
        });
    }

    public Observable<Object> getFaceInfo(final long faceId) {
        // Returns the Observable with no schedulers applied, so the caller chooses the threads and
        // subscribes. faceId is posted to the face-user-info URL.
        return RestManager.getInstance().postToUrlWithId(UrlManager.getInstance().getFaceUserInfoUrl(), faceId);
    }

    /**
     * Returned without the .c(...).a(...) chain, like getFaceInfo.
     */
    public Observable<Object> queryByIds(long[] faceIds) {
        // Batch form of getFaceInfo: the whole id array is posted in one request to the multi-user
        // URL.
        return RestManager.getInstance().postToUrlWithIds(UrlManager.getInstance().getFaceUsersInfoUrl(), faceIds);
    }

    public String decodeUtf8(ByteBuffer bbuf) {
        Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
        try {
            // A decoder from newDecoder reports malformed or unmappable input instead of replacing
            // it. For example, bytes 0x68 0x69 decode to "hi", while a lone 0xFF throws
            // CharacterCodingException and the method returns "".
            CharsetDecoder decoder = DEFAULT_CHARSET.newDecoder();
            // decode consumes the remaining bytes and moves the buffer's position to its limit. A
            // second call on the same buffer therefore returns an empty string.
            CharBuffer cbuf = decoder.decode(bbuf);
            return cbuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty buffer and a decoding failure both return "", so callers cannot tell them
        // apart.
        return "";
    }


}
