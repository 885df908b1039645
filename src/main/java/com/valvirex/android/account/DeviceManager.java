/*
 * Runs a network probe, requests temporary device keys and uploads event reports. Requests run on
 * the io scheduler and are observed on the main thread. requestTmpKey and reportEvent reply to the
 * handler stored by setHandler, so it must be set before they run. detectNetwork,
 * sendNetworkCheckResult and uploadEventReport pass no handler to their observers. detectNetwork
 * decodes the probe body with decodeUtf8, compares it to the expected text, and posts OK or a
 * FAILURE reason through sendNetworkCheckResult.
 */
package com.valvirex.android.account;

import android.log.L;
import android.utils.ThreadedHandler;

import com.valvirex.android.httpobserver.BaseBusinessHttpObserver;
import com.valvirex.android.httpobserver.BusinessHttpObserver;
import com.valvirex.android.rest.model.NetworkCheckData;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.ReportEvent;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import okhttp3.RequestBody;

import retrofit2.HttpException;

public class DeviceManager {

    private static final String LOG_TAG = DeviceManager.class.getSimpleName();

    private static final String UPLOAD_TOPOLOGY_TASK = "uploadNetworkTopologyData";
    private static final String GET_TMP_KEY = "getTmpKey";
    private static final String REPORT_EVENT_TAG = "reportEvent";

    /**
     * This handler is null until setHandler is called. It is the reply target for requestTmpKey
     * and reportEvent.
     */
    private ThreadedHandler handler;

    private static class DeviceManagerHolder {
        private static final DeviceManager INSTANCE = new DeviceManager();
    }

    public static DeviceManager getInstance() {
        return DeviceManagerHolder.INSTANCE;
    }

    private DeviceManager() {
    }

    public void setHandler(ThreadedHandler handler) {
        this.handler = handler;
    }

    /**
     * Probes addr and posts a NetworkCheckData outcome for sequence. A timeout maps to TIMEOUT and an
     * unresolved address to UNREACHABLE; any other exception, or an HTTP error, maps to
     * UNPARSABLE_RESPONSE. When onNext reports isSuccess false, no outcome is posted.
     */
    public void detectNetwork(final String addr, int timeout, final String expectedResult, final int sequence) {
        // The int timeout is widened to the long connect timeout of queryWithParam. sequence and
        // addr are final so every callback can tag its outcome with them.
        CustomRestAccessor.getInstance().queryWithParam(addr, timeout)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(UPLOAD_TOPOLOGY_TASK) {
                    @Override
                    public void onException(Throwable throwable) {
                        if (throwable instanceof SocketTimeoutException) {
                            L.i(LOG_TAG, "onException reason:TIMEOUT");
                            sendNetworkCheckResult(sequence, addr,
                                    "FAILURE",
                                    "TIMEOUT");
                        } else if (throwable instanceof UnresolvedAddressException) {
                            L.i(LOG_TAG, "onException reason:UNREACHABLE");
                            sendNetworkCheckResult(sequence, addr,
                                    "FAILURE",
                                    "UNREACHABLE");
                        } else {
                            L.i(LOG_TAG, "onException reason:UNPARSABLE_RESPONSE");

                            sendNetworkCheckResult(sequence, addr,
                                    "FAILURE",
                                    "UNPARSABLE_RESPONSE");
                        }
                    }

                    @Override
                    public void onHttpError(HttpException httpException, String reason, boolean shouldRetry) {
                        super.onHttpError(httpException, reason, shouldRetry);
                        // super runs first, then the HTTP error is reported with the same reason
                        // as an unexpected exception.
                        sendNetworkCheckResult(sequence, addr,
                                "FAILURE",
                                "UNPARSABLE_RESPONSE");
                    }

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            // The reply object is round-tripped through JSON into a ByteBuffer
                            // before being decoded as UTF-8 text.
                            ByteBuffer buffer = JsonUtils.fromJson(JsonUtils.toJson(object), ByteBuffer.class);
                            String result = decodeUtf8(buffer);
                            L.i(LOG_TAG, "respose data:" + result);
                            L.i(LOG_TAG, "detectNetwork lsx sequence:" + sequence + ":addr:" + addr + ":result:" + result);
                            // The decoded body counts as OK only when it equals expectedResult ignoring
                            // case. A null expectedResult makes equalsIgnoreCase return false, so it
                            // always reports FAILURE.
                            if (result.equalsIgnoreCase(expectedResult)) {
                                // Example: a decoded body "ok" with expectedResult "OK" posts OK
                                // with an empty reason, while a body "okay" posts FAILURE with
                                // UNPARSABLE_RESPONSE.
                                sendNetworkCheckResult(sequence, addr,
                                        "OK",
                                        "");

                            } else {
                                sendNetworkCheckResult(sequence, addr,
                                        "FAILURE",
                                        "UNPARSABLE_RESPONSE");
                            }
                        }
                    }
                });
    }

    /**
     * Packs the four values into a NetworkCheckData and posts it as the body to the topology
     * endpoint. The observer is tagged with addr only and gets no handler, so the post's own
     * result is not reported to a handler.
     */
    private void sendNetworkCheckResult(int sequence, String addr, String res, String reason) {
        NetworkCheckData networkCheckResult = new NetworkCheckData(sequence, addr, res, reason);
        RequestBody body = RequestBodies.toRequestBody(networkCheckResult);
        RestManager.getInstance().postNetworkTopology(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(addr) {

                });
    }

    /**
     * Replies to the stored handler with BS_QUERY_TMPKEY_RESPONSE. On success obj is the key
     * parsed as a String, and on failure it is the raw reply.
     */
    public void requestTmpKey(String deviceId) {
        RestManager.getInstance().getDeviceTmpKey(deviceId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(handler, GET_TMP_KEY,
                        Msg.Business.BS_QUERY_TMPKEY_RESPONSE) {

                    @Override
                    public void onNext(Object object, boolean isSuccess) {
                        super.onNext(object, isSuccess);
                        if (isSuccess) {
                            getMessage().obj = JsonUtils.fromJson(JsonUtils.toJson(object),
                                    String.class);
                        } else {
                            getMessage().obj = object;
                        }
                        sendMessage();
                    }
                });
    }

    /**
     * Posts eventReport as the body to the event-report URL; no reply reaches a handler.
     */
    public void uploadEventReport(String eventReport) {
        String url = UrlManager.getInstance().getEventReportUrl();
        // The report string becomes the request body as it is; building it is left to the caller.
        RequestBody body = RequestBodies.toRequestBody(eventReport);
        CustomRestAccessor.getInstance().postBody(url, body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BusinessHttpObserver<Object>(url) {

                });
    }

    public void reportEvent(ReportEvent event) {
        // The local observer named handler shadows the field, while this.handler is the one passed
        // in as the reply target. Each of the three callbacks sets arg1 to its outcome, sends one
        // message and then removes and disposes its own subscription entry.
        BaseBusinessHttpObserver<Object> handler = new BaseBusinessHttpObserver<Object>(this.handler, REPORT_EVENT_TAG,
                Msg.Business.BS_CDR_RESULT) {

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                getMessage().arg1 = Msg.Business.BS_RESTAPI_RESPONSE_EXCEPTION;
                // Besides the exception code in arg1, the exception's text is added to the bundle
                // under "exception".
                getMessage().getData().putString("exception", throwable.toString());
                sendMessage();
                removeAndDispose(getDisposeKey());
            }

            @Override
            public void onHttpError(HttpException httpException, String reason, boolean shouldRetry) {
                super.onHttpError(httpException, reason, shouldRetry);
                getMessage().arg1 = Msg.Business.BS_RESTAPI_RESPONSE_FAIL;
                sendMessage();
                removeAndDispose(getDisposeKey());
            }

            @Override
            public void onNext(Object object, boolean isSuccess) {
                super.onNext(object, isSuccess);
                // arg1 is marked success whenever onNext runs, whatever isSuccess reports.
                getMessage().arg1 = Msg.Business.BS_RESTAPI_RESPONSE_SUCCESS;
                sendMessage();
                removeAndDispose(getDisposeKey());
            }
        };
        // The event id goes in arg2 before subscribing, so every outcome message identifies its
        // event.
        handler.getMessage().arg2 = event.getId();

        String url = UrlManager.getInstance().getEventReportUrl();
        RequestBody body = RequestBodies.toRequestBody(event);
        CustomRestAccessor.getInstance().postBody(url, body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler);
    }

    /**
     * A CharsetDecoder rejects malformed input by throwing. The catch then logs the stack trace
     * and the initial value is returned, so the result is never null and the caller's
     * equalsIgnoreCase cannot throw. Decoding consumes the buffer, moving its position to its
     * limit.
     */
    public String decodeUtf8(ByteBuffer bb) {
        String result = "";
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = decoder.decode(bb);
            result = charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block only logs; nothing needs closing.
            L.i(LOG_TAG, "close");
        }
        return result;
    }
}
