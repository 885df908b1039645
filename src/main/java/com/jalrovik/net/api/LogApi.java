/*
 * Declares Retrofit endpoints for event reports, device temporary keys, shared conference info,
 * verification codes, debug log upload and network topology; LogClient wraps most of them. Both
 * verification-code methods hit the same path, one with two fixed parameters and one with a
 * caller-built map.
 */
package com.jalrovik.net.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface LogApi {

    /**
     * Joined with LOG on reportEvent, this sends a header named HostName with value LOG.
     */
    String HEADER_TYPE = "HostName:";
    String EVENT_REPORT = "/eventReport";
    String DEVICE_TMP_KEY = "/device/{deviceId}/tmpkey";
    String GET_SHARE_CONFERENCE_INFO = "/page/client/shareConference/info";
    String DEBUG_LOG_UPLOAD = "/debugLogUpload";
    String VERIFICATION_CODE = "/verificationCode";
    String NETWORK_TOPOLOGY = "/networktopology";

    // log the info event
    @Headers(HEADER_TYPE + "LOG")
    @POST(EVENT_REPORT)
    Observable<Response<Object>> reportEvent(@Body RequestBody requestBody);

    // get device tmp key
    @GET(DEVICE_TMP_KEY)
    Observable<Response<Object>> getDeviceTmpKey(@Path("deviceId") String deviceId);

    @GET(GET_SHARE_CONFERENCE_INFO)
    Observable<Response<Object>> getShareConferenceInfo(@Query(value = "conferenceNumber", encoded = true) String conferenceNumber);

    @GET(VERIFICATION_CODE)
    Observable<Response<Object>> getVerificationCode(@Query("phone") String phone, @Query("verificationCode") String verificationCode);
    @GET(VERIFICATION_CODE)
    Observable<Response<Object>> getVerificationCodeWithParams(@QueryMap(encoded = true) Map<String,String> map);

    @POST(DEBUG_LOG_UPLOAD)
    Observable<Response<Object>> uploadDebugLog(@Query("subject") String subject, @Query("dataType") String dataType,
                                                @Query("deviceType") String deviceType, @Query("userId") long userId,
                                                @Query("account") String account, @Query("number") String number,
                                                @Query("userDisplayName") String userDisplayName, @Query("deviceId") long deviceId,
                                                @Query("deviceDisplayName") String deviceDisplayName);

    @POST(NETWORK_TOPOLOGY)
    Observable<Response<Object>> postNetworkTopology(@Body RequestBody requestBody);
}
