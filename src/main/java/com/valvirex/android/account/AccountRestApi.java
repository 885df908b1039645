/*
 * Wraps account, device and circle REST calls and turns each server answer into a message for a
 * ThreadedHandler. Most methods run a RestManager call on the io scheduler and observe it on the
 * Android main thread. An anonymous observer then fills in the message's obj, arg fields or data
 * bundle and calls sendMessage. The other methods build a URL and body and pass them to
 * CustomRestAccessor with a message code. One singleton instance holds one shared handler field,
 * which every method without a handler parameter reads, so setHandler must be called before those
 * methods. uploadFaceImage and fetchRestResponse do not use a handler: they hand the raw okhttp
 * Response to the caller's observer or return the Observable.
 */
package com.valvirex.android.account;

import android.log.L;
import android.utils.ThreadedHandler;

import com.valvirex.android.business.rest.TypeDefine;
import com.valvirex.android.httpobserver.BaseBusinessHttpObserver;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.net.bean.FaceImageInfo;
import com.valvirex.android.rest.model.BindEmailParam;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.Config;
import com.valvirex.android.rest.model.NemoCircleOptRestData;
import com.valvirex.android.rest.model.RegisterParams;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.SimpleNemoInfo;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.google.gson.reflect.TypeToken;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.manager.GeneralHttpManager;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import retrofit2.HttpException;


/**
 * Only getInstance creates this class. It holds a single handler field that the parameterless
 * methods share.
 */
public class AccountRestApi {

    /**
     * Tag for every log line this class writes.
     */
    private static final String TAG = "AccountManager";

    /**
     * Each of these strings is passed as the second constructor argument of an observer, next to
     * its message code. They go to the observer, not into the request. verifyAccount puts its URL
     * in that slot instead.
     */
    private static final String GET_SERVER_CONFIG = "getServerConfig";
    private static final String SYNC_USER_CONFIG = "syncUserConfig";
    private static final String GET_ADVERT_URL = "getAdvertUrl";
    private static final String UNBIND_DEVICE = "unbindDevice";
    private static final String UPDATE_NEMO_NAME = "updateNemoName";
    private static final String SYNC_SCHEDULED_MEETINGS = "syncScheduledMeetings";
    private static final String ADD_OR_BIND_DEVICE_BY_CODE = "addOrBindDeviceByCode";
    private static final String EXIT_CIRCLE = "exitCircle";
    private static final String UPDATE_USER_DISPLAY_NAME = "updateUserDisplayName";
    private static final String UPDATE_USER_DEVICE_CONFIG = "updateUserDeviceConfig";
    private static final String UPLOAD_PROFILE_PICTURE = "uploadProfilePicture";
    private static final String UPLOAD_NEMO_AVATAR = "uploadNemoAvatar";
    private static final String ADD_NEMO_BY_NUMBER = "addNemoByNumber";
    private static final String AGREE_ADD_NEMO_REQUEST = "agreeAddNemoRequest";
    private static final String ADD_NEMO_CIRCLE_MEMBER = "addNemoCircleMember";
    private static final String QUERY_NEMO_BY_NUMBER = "queryNemoByNumber";
    private static final String CHANGE_MANAGER_RESULT = "changeManagerResult";
    private static final String REQUEST_OPT_PRIVACY = "requestOptPrivacy";
    private static final String SYNC_HOMELESS_VOD = "syncHomelessVod";
    private static final String DELETE_HOMELESS_VOD = "deleteHomelessVod";
    private static final String SYNC_OPERATION_ACTIVITY = "syncOperationActivity";
    private static final String BS_PROMOTION_RESPONSE = "bsPromotionResponse";
    private static final String BIND_EMAIL = "bindEmail";
    /**
     * Written by setHandler and read when a parameterless method builds its observer. Each
     * observer takes the value at construction, so replacing the handler later does not redirect
     * requests that are already in flight.
     */
    private ThreadedHandler handler;

    /**
     * Lazy holder idiom: INSTANCE is created when SingletonHolder is first initialized, on the
     * first getInstance call. JVM class initialization makes concurrent first calls all see one
     * instance.
     */
    public static AccountRestApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so no code outside this class can create a second instance.
     */
    private AccountRestApi() {
    }

    /**
     * Call this before updateDisplayName, uploadNemoAvatar, saveNemoCircle or any other method
     * without a handler parameter. Those methods build their observer or accessor call from this
     * field.
     */
    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Uses BaseBusinessHttpObserver and overrides all three outcomes (next, HTTP error,
     * exception). Each outcome sends exactly one message and then disposes its subscription by
     * key. The two flags are echoed back in the message so the receiver knows the context of the
     * request.
     */
    public void fetchServerConfig(boolean isFromLoginActivity, boolean needInitBmp, ThreadedHandler handler) {
        RestManager.getInstance().getServerConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BaseBusinessHttpObserver<Object>(handler, GET_SERVER_CONFIG, Msg.Business.BS_SERVER_CONFIG_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            // Serializing the generic result and parsing it again turns it into a
                            // typed model. The same JSON is parsed twice, once per model class.
                            NetServerConfig config = JsonUtils.fromJson(JsonUtils.toJson(result), NetServerConfig.class);
                            ServerConfigResponse response = JsonUtils.fromJson(JsonUtils.toJson(result), ServerConfigResponse.class);
                            // The config is stored in UrlManager before sendMessage, so it is
                            // already in place when the handler processes the response.
                            UrlManager.setServerConfig(config);
                            L.i(TAG, "fetchServerConfig, onSuccess:" + config);
                            getMessage().obj = response;
                        } else {
                            L.e(TAG, "server response is not json!");
                            // The failure branch sends the raw result as obj, while success sends
                            // a ServerConfigResponse, so the receiver has to check the type of
                            // obj.
                            getMessage().obj = result;
                        }
                        // Both flags are added on the success path and the failure path, but not
                        // on the HTTP-error or exception paths.
                        getMessage().getData().putBoolean("isFromLoginActivity", isFromLoginActivity);
                        getMessage().getData().putBoolean("need_init_bmp", needInitBmp);
                        sendMessage();
                        // Releases the subscription once the message is out. The two error
                        // callbacks below end the same way, so every outcome disposes it.
                        removeAndDispose(getDisposeKey());
                    }
                    @Override
                    public void onHttpError(HttpException e, String error, boolean isSuccess) {
                        super.onHttpError(e, error, isSuccess);
                        // arg1 is set to BS_RESTAPI_RESPONSE_FAIL, so a receiver can tell an HTTP
                        // error from a normal answer by arg1.
                        getMessage().arg1 = Msg.Business.BS_RESTAPI_RESPONSE_FAIL;
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }

                    @Override
                    public void onException(Throwable e) {
                        super.onException(e);
                        // Only the exception's toString text is passed on, in the data bundle
                        // under "exception".
                        getMessage().getData().putString("exception", e.toString());
                        sendMessage();
                        removeAndDispose(getDisposeKey());
                    }
                }
        );
    }

    /**
     * The scheduled meetings list goes under the data key "business.response.list.data", and only
     * when parsing yields a non-null list. The message is sent in every case, so the receiver must
     * handle a missing key.
     */
    public void syncMeetingSchedule(ThreadedHandler handler) {
        RestManager.getInstance().getScheduledMeetings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, SYNC_SCHEDULED_MEETINGS, Msg.Business.BS_QUERY_SCHEDULED_MEETINGS_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            // The result is re-serialized and parsed with the list type from
                            // TypeDefine. The raw ArrayList cast is what putParcelableArrayList
                            // receives.
                            ArrayList res = (ArrayList) JsonUtils.fromJsonType(JsonUtils.toJson(result),
                                    TypeDefine.TYPE_SM_LIST.getType());
                            if (res != null) {
                                L.i(TAG, "syncScheduledMeetings,onSuccess res.size(): " + res.size());
                                getMessage().getData().putParcelableArrayList("business.response.list.data", res);
                            }
                        } else {
                            L.e(TAG, "data is not json!");
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Fetches the config of the user id that UrlManager currently holds. On success obj is a
     * UserConfig. On failure obj is left as the observer set it.
     */
    public void syncUserSettings(ThreadedHandler handler) {
        RestManager.getInstance().getUserConfig(UrlManager.getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, SYNC_USER_CONFIG, Msg.Business.BS_QUERY_USER_CONFIG_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            UserConfig config = JsonUtils.fromJson(JsonUtils.toJson(result), UserConfig.class);
                            // Replaces whatever id the server sent with 1, so every config sent
                            // from here carries id 1.
                            config.setId((long) 1);
                            getMessage().obj = config;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * The version string is passed unchanged to getPushedActivity.
     */
    public void fetchAdvertUrl (ThreadedHandler handler, String version) {
        RestManager.getInstance().getPushedActivity(version).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, GET_ADVERT_URL, Msg.Business.BS_GET_ADVERT_URL_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            // Success sends the answer, the page's address, as a string (not as
                            // JSON, which would quote it); failure sends the raw result object, so
                            // the receiver has to check the type of obj.
                            getMessage().obj = String.valueOf(result);
                        } else {
                            getMessage().obj = result;
                        }
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Both the token and the user id go into the URL, and the POST body is empty.
     * CustomRestAccessor delivers the answer with the push-registration message code. The two
     * trailing nulls are passed through as given.
     */
    public void uploadPushToken(ThreadedHandler handler, String pushToken, long userId) {
        String url = UrlManager.getInstance().getPushTokenUploadUrl(pushToken, userId);
        CustomRestAccessor.getInstance().postForResult(handler, url, RequestBodies.emptyRequestBody(), Msg.Business.BS_REGISTER_PUSH_NOTIFICATION_RESPONSE, null, null);
    }

    /**
     * Posts a JSON body with "phone" and "deviceSn". The URL is built from the channel, true and a
     * fixed string. The map's initial capacity of 16 equals the HashMap default.
     */
    public void sendActivationCode(ThreadedHandler handler, String phoneNumber, String deviceSn, String channel) {
        Map<String, Object> data = new HashMap<>(16);
        data.put("phone", phoneNumber);
        data.put("deviceSn", deviceSn);
        RequestBody requestBody = RequestBodies.toRequestBody(data);
        String url = UrlManager.getInstance().getRegisterCodeUrl(channel, true, "caslink");
        CustomRestAccessor.getInstance().postForResult(handler, url, requestBody, Msg.Business.BS_SEND_ACTIVATION_CODE_RESPONSE, null, null);
    }

    /**
     * Same body and call shape as sendActivationCode. Only the URL builder and the message code
     * differ.
     */
    public void sendResetPasswordCode(ThreadedHandler handler, String phoneNumber, String deviceSn, String channel) {
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phoneNumber);
        data.put("deviceSn", deviceSn);
        RequestBody requestBody = RequestBodies.toRequestBody(data);
        String url = UrlManager.getInstance().getResetPasswordCodeUrl(channel, true, "caslink");
        CustomRestAccessor.getInstance().postForResult(handler, url, requestBody, Msg.Business.BS_SEND_ACTIVATION_CODE_RESET_PWD_RESPONSE, null, null);
    }

    /**
     * The observer is built before subscribing so that arg2 can be set to
     * BS_CHECK_ACTIVATION_CODE_RESPONSE before any answer can arrive. Success sends obj null, and
     * failure sends the raw result.
     */
    public void verifyAccount(ThreadedHandler handler, String account, String verficationCode) {
        String url = UrlManager.getInstance().getVerifyAccountUrl(account, verficationCode);
        BusinessHttpObserver businessHttpObserver = new BusinessHttpObserver<Object>(handler, url, Msg.Business.BS_COMMON_RESPONSE) {
            @Override
            public void onNext(Object result, boolean isSuccess) {
                super.onNext(result, isSuccess);
                if (isSuccess) {
                    getMessage().obj = null;
                } else {
                    getMessage().obj = result;
                }
                sendMessage();
            }
        };

        // The observer is created with the common response code, so arg2 is what tells a receiver
        // that this message answers an activation code check.
        businessHttpObserver.getMessage().arg2 = Msg.Business.BS_CHECK_ACTIVATION_CODE_RESPONSE;
        RestManager.getInstance().getVerificationCode(account, verficationCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(businessHttpObserver);
    }

    /**
     * The body is whatever JSON params.toRegisterParamsJson produces, posted to the registration
     * URL.
     */
    public void registerAccount(ThreadedHandler handler, RegisterParams params) {
        RequestBody requestBody = RequestBodies.toRequestBody(params.toRegisterParamsJson());
        String url = UrlManager.getInstance().getRegisterUrl("caslink");
        CustomRestAccessor.getInstance().postForResult(handler, url, requestBody, Msg.Business.BS_REGISTRATION_RESPONSE, null, null);
    }

    /**
     * Sent with PUT, not POST. The old password travels under "password" and the phone under
     * "account".
     */
    public void changePassword(ThreadedHandler handler, String phone, String oldPwd, String newPwd) {
        Map<String, Object> data = new HashMap<>();
        data.put("account", phone);
        data.put("password", oldPwd);
        data.put("newPassword", newPwd);
        String url = UrlManager.getInstance().getPasswordUrl("caslink");
        RequestBody requestBody = RequestBodies.toRequestBody(data);
        CustomRestAccessor.getInstance().putForResult(handler, url, requestBody, Msg.Business.BS_CHANGE_PWD_RESPONSE, null, null);
    }

    /**
     * Uses the same URL and PUT as changePassword. The body carries "verificationCode" in place of
     * "password", and the message code differs.
     */
    public void resetPasswordByCode(ThreadedHandler handler, String phoneNumber, String verfificationCode, String newpwd) {
        Map<String, Object> data = new HashMap<>();
        data.put("account", phoneNumber);
        data.put("verificationCode", verfificationCode);
        data.put("newPassword", newpwd);
        String url = UrlManager.getInstance().getPasswordUrl("caslink");
        RequestBody requestBody = RequestBodies.toRequestBody(data);
        CustomRestAccessor.getInstance().putForResult(handler, url, requestBody, Msg.Business.BS_RESET_PWD_RESPONSE, null, null);
    }

    /**
     * deviceId, deviceSn and deviceType are all encoded in the URL, and the request is a GET with
     * no body.
     */
    public void bindDevice(ThreadedHandler handler, long deviceId, String deviceSn, String deviceType) {
        String url = UrlManager.getInstance().getBindDeviceUrl(deviceId, deviceSn, deviceType);
        CustomRestAccessor.getInstance().getForResult(handler, url, Msg.Business.BS_BIND_DEVICE_RESPONSE, null, null);
    }

    public void bindDeviceByCode(ThreadedHandler handler, long deviceId, String deviceSn, String deviceCode) {
        // The deviceId is sent as a string, e.g. 42 becomes "42".
        L.i(TAG, "RestApiAccessor, doBindDeviceByCode, deviceCode:" + deviceCode
                + "deviceSn:" + deviceSn);
        // The body has three keys, "bindCode", "deviceSn" and "deviceId", and is posted to the
        // bind-by-code URL.
        Map<String, Object> rawData = new HashMap<>();
        rawData.put("bindCode", deviceCode);
        rawData.put("deviceSn", deviceSn);
        rawData.put("deviceId", "" + deviceId);
        String url = UrlManager.getInstance().getBindDeviceByCodeUrl();
        RequestBody requestBody = RequestBodies.toRequestBody(rawData);
        CustomRestAccessor.getInstance().postForResult(handler, url, requestBody, Msg.Business.BS_BIND_DEVICE_BY_CODE_RESPONSE, null, null);
    }

    /**
     * Deletes the device from the user that UrlManager currently holds. obj is set to deviceId
     * whether or not the call succeeded, so the receiver always knows which device the answer is
     * about.
     */
    public void unbindDeviceById(ThreadedHandler handler, final long deviceId) {
        L.i(TAG, "RestApiAccessor, doBindDevice, deviceId:" + deviceId);
        RestManager.getInstance().deleteUserNemo(UrlManager.getUserId(), deviceId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, UNBIND_DEVICE, Msg.Business.BS_UNBIND_DEVICE_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        getMessage().obj = deviceId;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * One request covers two answer shapes. With isCheckVirtual the result is first read as a list
     * of UserDevice. An empty or missing list falls back to reading it as a single SimpleNemoInfo.
     * On failure obj and arg2 are not touched here.
     */
    public void addOrBindNemoByCode(ThreadedHandler handler, String deviceCode, final long deviceId, String mobileSn, boolean isCheckVirtual) {
        L.i(TAG, "RestApiAccessor, doAddOrBindNemoByCode, code:" + deviceCode
                + "deviceId:" + deviceId
                + "mobileSn:" + mobileSn);
        Map<String, Object> rawData = new HashMap<>();
        rawData.put("code", deviceCode);
        rawData.put("mobileSn", mobileSn);
        rawData.put("deviceId", "" + deviceId);
        // The flag is sent as the text "true" or "false", not as a JSON boolean.
        rawData.put("checkVirtualNemo", isCheckVirtual ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
        RequestBody requestBody = RequestBodies.toRequestBody(rawData);
        RestManager.getInstance().addOrBindNemoByCode(UrlManager.getUserId(), requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, ADD_OR_BIND_DEVICE_BY_CODE, Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            List<UserDevice> virtualDevice = null;
                            // When isCheckVirtual is false, virtualDevice stays null, so control
                            // always reaches the single-nemo branch below.
                            if (isCheckVirtual) {
                                virtualDevice = (List<UserDevice>) JsonUtils.fromJsonType(JsonUtils.toJson(result),
                                        new TypeToken<List<UserDevice>>() {}.getType());
                                getMessage().obj = virtualDevice;
                                // For a non-empty list the message leaves with the list as obj and
                                // this arg2. For an empty list, obj and possibly arg2 are set
                                // again below.
                                getMessage().arg2 = Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE;
                            }

                            // No virtual devices returned: fall back to the single nemo info
                            if (virtualDevice == null || virtualDevice.size() == 0) {
                                // Parses the same result again, this time as a single nemo
                                // description.
                                SimpleNemoInfo nemo = JsonUtils.fromJson(JsonUtils.toJson(result), SimpleNemoInfo.class);
                                // A null or empty admin sends Integer 0 as obj with arg2 set.
                                // Otherwise obj is the nemo and arg2 keeps its earlier value. For
                                // example, isCheckVirtual false with admin "" gives obj 0.
                                if (nemo.getAdmin() == null || nemo.getAdmin().equals("")) {
                                    getMessage().obj = 0;
                                    getMessage().arg2 = Msg.Business.BS_ADD_OR_BIND_NEMO_BY_CODE_RESPONSE;
                                } else {
                                    getMessage().obj = nemo;
                                }
                            }
                        }
                        sendMessage();
                    }
                }
        );
    }


    /**
     * The id and the name are echoed from the arguments into the data bundle, not taken from the
     * response, and are sent on success and on failure.
     */
    public void updateNemoName(ThreadedHandler handler, final long nemoId, final String newNemoName) {
        L.i(TAG, "RestApiAccessor, updateNemoName, nemoName:" + newNemoName + ", nemoId:" + nemoId);
        Map<String, Object> map = new HashMap<>();
        map.put("displayName", newNemoName);
        RequestBody requestBody = RequestBodies.toRequestBody(map);
        RestManager.getInstance().updateNemoDisplayName(nemoId, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, UPDATE_NEMO_NAME, Msg.Business.BS_UPDATE_NEMO_NAME) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        getMessage().getData().putLong("nemoId", nemoId);
                        getMessage().getData().putString("nemoName", newNemoName);
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Uses the shared handler field. The bytes are sent as an image/png body. "avatar" holds
     * JsonUtils.toJson of the result, unlike fetchAdvertUrl, which uses String.valueOf.
     */
    public void uploadNemoAvatar(final long nemoId, byte[] content) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), content);
        RestManager.getInstance().updateNemoAvatar(nemoId, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, UPLOAD_NEMO_AVATAR, Msg.Business.BS_UPLOAD_NEMO_AVATAR_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        String url = JsonUtils.toJson(result);
                        getMessage().getData().putLong("nemoId", nemoId);
                        getMessage().getData().putString("avatar", url);
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Builds the body {"fields":[{"name":"displayName","value":displayName}]} for
     * updateUserProfile. obj echoes the requested name on every outcome.
     */
    public void updateDisplayName(String displayName) {
        L.i(TAG, "RestApiAccessor, updateDisplayName, newDisplayName:" + displayName);
        Map<String, Object> map = new HashMap<>();
        // The set holds exactly one field map here, so its iteration order does not matter.
        Set<Map<String, String>> fields = new HashSet<>();
        Map<String, String> field = new HashMap<>();
        field.put("name", "displayName");
        field.put("value", displayName);
        fields.add(field);
        map.put("fields", fields);
        RequestBody requestBody = RequestBodies.toRequestBody(map);
        RestManager.getInstance().updateUserProfile(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, UPDATE_USER_DISPLAY_NAME, Msg.Business.BS_CHANGE_DISPLAY_NAME_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        getMessage().obj = displayName;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Only the two notification flags are sent, and config.getId() selects the target device. obj
     * is the same Config instance the caller passed in, whether or not the call succeeded.
     */
    public void updateUserDeviceConfig(Config config) {
        L.i(TAG, "RestApiAccessor, updateUserDeviceConfig, observerNotify:"
                + config.getReceiveWatchNemoNotification()
                + " callNotify: " + config.getReceiveCallNemoNotification());
        Map<String, Object> map = new HashMap<>();
        map.put("receiveCallNemoNotification", config.getReceiveCallNemoNotification());
        map.put("receiveWatchNemoNotification", config.getReceiveWatchNemoNotification());
        RequestBody requestBody = RequestBodies.toRequestBody(map);
        RestManager.getInstance().updateNemoConfig(config.getId(), requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, UPDATE_USER_DEVICE_CONFIG, Msg.Business.BS_UPDATE_USER_DEVICE_CONFIG_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        getMessage().obj = config;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * The observer is typed to ResponseBody, so the body is read as text with string(), and that
     * text is sent as obj. Uses the shared handler field.
     */
    public void uploadProfilePicture(byte[] profilePhoto) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), profilePhoto);
        RestManager.getInstance().uploadProfilePicture(UrlManager.getUserId(), requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<ResponseBody>(handler, UPLOAD_PROFILE_PICTURE, Msg.Business.BS_UPLOAD_PROFILE_PICTURE_RESPONSE) {
                    @Override
                    public void onNext(ResponseBody result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        try {
                            // If result.string() throws IOException, the error is logged and the
                            // message is sent as a failure (500), so the handler still hears of this
                            // upload.
                            getMessage().obj = result.string();
                            sendMessage();
                        } catch (IOException e) {
                            L.e(TAG, e);
                            getMessage().arg1 = 500;
                            getMessage().obj = e;
                            sendMessage();
                        }
                    }
                }
        );
    }

    /**
     * Posts to the circle URL of nemoId. Uses the shared handler field.
     */
    public void saveNemoCircle(long nemoId, String nemoCircleData) {
        String url = UrlManager.getInstance().getCircleOfNemoUrl(nemoId);
        // The circle data string is passed through as given, so the caller must supply the full
        // circle payload.
        RequestBody requestBody = RequestBodies.toRequestBody(nemoCircleData);
        CustomRestAccessor.getInstance().postForResult(handler, url, requestBody, Msg.Business.BS_NEMO_CIRCLE_SAVE_RESULT, null, null);
    }

    /**
     * The rules array alone is the request body, while memberId and type go to
     * updateNemoMemberType. The reply obj is a NemoCircleOptRestData rebuilt from the arguments,
     * not from the response.
     */
    public void addNemoCircleMember(final long nemoId, final long memberId, final String type, final CommunityRules[] rules) {
        L.i(TAG, "RestApiAccessor, addNemoCircleMember, nemoId:" + nemoId + ", memberId:" + memberId + ", type:" + type);
        RequestBody requestBody = RequestBodies.toRequestBody(rules);
        RestManager.getInstance().updateNemoMemberType(nemoId, memberId, type, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, ADD_NEMO_CIRCLE_MEMBER, Msg.Business.BS_ADD_CIRCLE_MEMBER_RESULT) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);

                        NemoCircleOptRestData rest = new NemoCircleOptRestData();
                        rest.setMemberId(memberId);
                        rest.setMemberType(type);
                        rest.setNemoId(nemoId);
                        rest.setRules(rules);
                        getMessage().obj = rest;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * DELETE with an empty body. The member id and type are carried in the URL. The answer arrives
     * under BS_DELETE_CIRCLE_MEMBER_RESULT through the shared handler.
     */
    public void deleteNemoCircleMember(final long nemoId, final long memberId, final String type) {
        L.i(TAG, "RestApiAccessor, deleteNemoCircleMember, nemoId:" + nemoId
                + ", memberId:" + memberId
                + ", type:" + type);
        String url = UrlManager.getInstance().getNemoCircleMemberUrl(nemoId, memberId, type);
        CustomRestAccessor.getInstance().deleteForResult(handler, url, RequestBodies.emptyRequestBody(),
                Msg.Business.BS_DELETE_CIRCLE_MEMBER_RESULT, null, null);
    }

    /**
     * On success the parsed SimpleNemoInfo is tagged with isFromDail, so the receiver can tell
     * which flow asked. On failure obj is left as the observer set it.
     */
    public void queryNemoByNumber(String callNumber, final boolean isFromDail) {
        RestManager.getInstance().getNemoByNumber(callNumber).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, QUERY_NEMO_BY_NUMBER, Msg.Business.BS_QUERY_NEMO_BY_NUMBER) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            SimpleNemoInfo info = JsonUtils.fromJson(JsonUtils.toJson(result), SimpleNemoInfo.class);
                            info.setFromDail(isFromDail);
                            getMessage().obj = info;
                        }
                        sendMessage();
                    }
                }
        );
    }

    /**
     * The body carries "message" and "requesterId". "authorityRules" is added only when rules is
     * non-null, so a null rules array leaves the key out entirely. type and entry select the
     * endpoint, and obj echoes entry.
     */
    public void addNemoByNumber(long id, String message, String entry,
                                String type, CommunityRules[] rules) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", message);
        data.put("requesterId", id);
        if (rules != null) {
            data.put("authorityRules", rules);
        }
        RequestBody requestBody = RequestBodies.toRequestBody(data);

        RestManager.getInstance().submitNemoRequest(type, entry, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, ADD_NEMO_BY_NUMBER, Msg.Business.BS_ADD_NEMO_BY_NUMBER) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);

                        getMessage().obj = entry;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Same body as addNemoByNumber, except that "message" is always the empty string, and it goes
     * to updateNemoRequest instead of submitNemoRequest.
     */
    public void agreeAddNemoRequest(long id, String entry, String type,
                                    CommunityRules[] rules) {
        Map<String, Object> data = new HashMap<>();
        data.put("message", "");
        data.put("requesterId", id);
        if (rules != null) {
            data.put("authorityRules", rules);
        }
        RequestBody requestBody = RequestBodies.toRequestBody(data);

        RestManager.getInstance().updateNemoRequest(type, entry, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, AGREE_ADD_NEMO_REQUEST, Msg.Business.BS_AGREE_ADD_NEMO_REQ) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);

                        getMessage().obj = entry;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Removes the current user, taken from UrlManager, from the members of deviceId. obj echoes
     * deviceId on every outcome.
     */
    public void exitCircle(final long deviceId) {
        L.i(TAG, "RestApiAccessor, doExitCircle, deviceId:" + deviceId);
        RestManager.getInstance().deleteNemoMember(deviceId, UrlManager.getUserId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, EXIT_CIRCLE, Msg.Business.BS_EXIT_CIRCLE_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);

                        getMessage().obj = deviceId;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * The requester in the body is adminId, while newAdminId goes to setNemoAdmin as a path
     * argument. The raw result is sent as obj whatever the outcome.
     */
    public void changeManager(long deviceId, long newAdminId, long adminId) {
        L.i(TAG, "AccountManager, changeManager, nemoId:" + deviceId + "   newAdminId:" + newAdminId);
        Map<String, Object> data = new HashMap<>();
        data.put("requesterId", adminId);
        RequestBody requestBody = RequestBodies.toRequestBody(data);
        RestManager.getInstance().setNemoAdmin(deviceId, newAdminId, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, CHANGE_MANAGER_RESULT, Msg.Business.BS_CHANGE_MANAGER_RESULT) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        getMessage().obj = result;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Same request and reply shape as addNemoCircleMember. It calls updateMemberAuthority with
     * type before memberId and replies under BS_OPT_CIRCLE_MEMBER_AUTH.
     */
    public void requestOptPrivacy(final long nemoId, final String type, final long memberId, final CommunityRules[] rules) {
        RequestBody requestBody = RequestBodies.toRequestBody(rules);
        RestManager.getInstance().updateMemberAuthority(nemoId, type, memberId, requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, REQUEST_OPT_PRIVACY, Msg.Business.BS_OPT_CIRCLE_MEMBER_AUTH) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);

                        NemoCircleOptRestData rest = new NemoCircleOptRestData();
                        rest.setMemberId(memberId);
                        rest.setMemberType(type);
                        rest.setNemoId(nemoId);
                        rest.setRules(rules);
                        getMessage().obj = rest;
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Uses the same data key as syncMeetingSchedule, "business.response.list.data", and puts the
     * list there only on success with a non-null parse.
     */
    public void syncHomelessVod() {
        RestManager.getInstance().getUnboundNemoFavorites().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, SYNC_HOMELESS_VOD, Msg.Business.BS_HOMOLESS_VOD_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            ArrayList vodFiles = (ArrayList) JsonUtils.fromJsonType(JsonUtils.toJson(result),
                                    TypeDefine.TYPE_VOD_FILE_LIST.getType());
                            if (vodFiles != null) {
                                getMessage().getData().putParcelableArrayList("business.response.list.data", vodFiles);
                            }
                        }
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Parsing runs on every result, with no isSuccess check, and whatever the parse returns is put
     * under the list data key.
     */
    public void syncOperationActivity () {
        L.i(TAG, "AccountManager, syncOperationActivity");
        RestManager.getInstance().getOperationActivities().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, SYNC_OPERATION_ACTIVITY, Msg.Business.BS_OPERATION_ACTIVITY_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        getMessage().getData().putParcelableArrayList("business.response.list.data", (ArrayList) JsonUtils.fromJsonType(
                                JsonUtils.toJson(result), TypeDefine.TYPE_OPERATION_ACTIVITY_LIST.getType()));
                        sendMessage();
                    }
                }
        );
    }

    /**
     * Only the first promotion of the parsed list is sent. For example, a list of three sends
     * element 0 as obj. A null or empty list leaves obj as the observer set it.
     */
    public void syncBsPromotion() {
        L.i(TAG, "AccountManager, syncOperationActivity");
        RestManager.getInstance().getSystemToUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, BS_PROMOTION_RESPONSE, Msg.Business.BS_PROMOTION_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        if (isSuccess) {
                            ArrayList promotions = (ArrayList) JsonUtils.fromJsonType(JsonUtils.toJson(result),
                                    TypeDefine.TYPE_PROMOTION_LIST.getType());
                            if(promotions != null && !promotions.isEmpty()) {
                                getMessage().obj = promotions.get(0);
                            }
                        }
                        sendMessage();
                    }
                }
        );
    }

    /**
     * The file id and the current user id select the entry to delete. obj echoes fileId on every
     * outcome.
     */
    public void deleteHomelessVod(final long fileId) {
        L.i(TAG, "RestApiAccessor, deleteHomelessVod, fileId:" + fileId);
        RestManager.getInstance().deleteUnboundNemoFavorite(fileId, UrlManager.getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, DELETE_HOMELESS_VOD, Msg.Business.BS_DELETE_HOMELESS_FILE_RESULT) {
            @Override
            public void onNext(Object result, boolean isSuccess) {
                super.onNext(result, isSuccess);

                getMessage().obj = fileId;
                sendMessage();
            }
        });
    }

    /**
     * The whole BindEmailParam is serialized as the body, and the endpoint gets the same fixed
     * string that the other account calls use. No payload is added to the message here.
     */
    public void bindEmail(BindEmailParam param) {
        RequestBody requestBody = RequestBodies.toRequestBody(param);
        RestManager.getInstance().bindEmail("caslink", requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new BusinessHttpObserver<Object>(handler, BIND_EMAIL, Msg.Business.BS_BIND_EMAIL_RESPONSE) {
                    @Override
                    public void onNext(Object result, boolean isSuccess) {
                        super.onNext(result, isSuccess);
                        sendMessage();
                    }
                }
        );
    }

    public void uploadFaceImage(FaceImageInfo info, byte[] bytes, Observer<Response> observer) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), bytes);
        MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("metadata", info.toJSON())
                .addFormDataPart("faceImage.jpg", "faceImage.jpg", requestBody)
                .build();
        Request request = new Request.Builder()
                .post(multipartBody)
                .addHeader("Content-Type","multipart/form-data")
                .url(UrlManager.getInstance().getFaceImageUploadUrl())
                .build();
        GeneralHttpManager.getInstance().post(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * GET of the face images of the current user, with a fixed RestVersion header. No schedulers
     * are applied here, so the caller picks the threads when it subscribes.
     */
    public Observable<Response> fetchRestResponse() {
        String url = UrlManager.getInstance().getFaceUserImageUrl(UrlManager.getUserId());
        Request request = new Request.Builder().get().url(url).addHeader("RestVersion", "EMPTY").build();
        return RestManager.getInstance().executeRequest(request);
    }

    /**
     * Holder for the lazy singleton. Its static field is initialized only when getInstance first
     * touches this class.
     */
    private static class SingletonHolder {
        private static final AccountRestApi INSTANCE = new AccountRestApi();
    }
}
