/*
 * Runs a whiteboard sharing session on one worker: public calls, container messages and websocket
 * events all become messages handled by WhiteBoardCallback. A start state, once the board is
 * enabled, connects the client to the share url with this user's uri appended; after connecting,
 * the board is opened or its pages are requested. Incoming texts are parsed by type, line data is
 * batched, and results go to the activity proxy module through the container. A call-out, stop
 * state or error disconnects the client, and disabling or a call-out clears the stored share data.
 */
package com.valvirex.android.sharing;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;
import android.utils.ThreadedHandler;

import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.json.JsonUtils;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.RemoteUri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;
import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.GetLinesMessage;
import vulture.sharing.message.GetPagesMessage;
import vulture.sharing.message.PageListMessage;
import vulture.sharing.message.WhiteBoardOpMessage;
import vulture.sharing.types.ResourcecShareStartData;

public class WhiteBoardHandler {

    private static final String TAG = "b";

    private static final String THREAD_NAME = "white board handler thread";

    /**
     * Set when a start-whiteboard call message arrives; the next connect then sends an open
     * request instead of asking for pages, and clears it.
     */
    private boolean pendingOpen = false;

    private boolean enabled = false;

    /**
     * Last share state received; kept so that enabling later can start a share that arrived while
     * disabled.
     */
    private ResourcecShareStartData shareData = null;

    /**
     * Atomic because stopWhiteBoard sets it directly on the caller's thread while the worker reads
     * it; while true, incoming texts are dropped.
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);

    private WebSocketClient client;

    /**
     * Line messages waiting to be delivered as one batch; replaced, not cleared, after each flush.
     */
    private ArrayList<String> pendingTexts;

    private Context context;

    /**
     * Set from the login message and appended as the uid parameter of the share url.
     */
    private String userUri;

    private final ModuleContainer container;

    private ThreadedHandler worker;

    public WhiteBoardHandler(Context context, ModuleContainer container) {
        this.container = container;
        this.context = context;
        // The same worker is the client's timer queue, so socket events and whiteboard messages
        // all pass through WhiteBoardCallback on one queue.
        worker = ThreadedHandler.create(THREAD_NAME, 10, new WhiteBoardCallback());
        client = new WebSocketClient(worker);
        pendingTexts = new ArrayList<String>();
    }

    public void destroy() {
        L.i(TAG, "destroy");
        if (worker != null) {
            worker.stop();
        }
        // After this, every send method logs and drops its message instead of posting it.
        worker = null;
    }

    public void sendWhiteBoardMessage(String data) {
        L.i(TAG, "sendWhiteBoardMessage : " + data);
        Message message = Message.obtain();
        message.what = 101;
        message.obj = data;
        if (worker != null) {
            worker.sendMessage(message);
        } else {
            L.i(TAG, "destroy has been called, handler is null");
        }
    }

    public void enableWhiteBoard(boolean enabled) {
        L.i(TAG, "enableWhiteBoard : " + enabled);
        Message message = Message.obtain();
        message.what = 103;
        message.arg1 = enabled ? 1 : 0;
        if (worker != null) {
            worker.sendMessage(message);
        } else {
            L.i(TAG, "destroy has been called, handler is null");
        }
    }

    public void stopWhiteBoard() {
        L.i(TAG, "stopWhiteBoard");
        // Only stops delivery of incoming texts; the connection stays open until a stop state,
        // error or call-out.
        stopped.set(true);
    }

    public void postMessage(Message msg) {
        if (worker != null) {
            worker.sendMessage(msg);
        } else {
            L.i(TAG, "destroy has been called, handler is null");
        }
    }

    private class WhiteBoardCallback implements Handler.Callback {

        /**
         * Websocket events (1 to 6), local requests (101 to 103) and container messages share one
         * switch, and any exception is logged so the worker keeps running. Returning false lets
         * the handler's own handleMessage run as well, as Handler.Callback defines.
         */
        public boolean handleMessage(Message msg) {
            try {
                L.i(TAG, String.format(Locale.US, "handleMessage, msg.what:%d", msg.what));
                switch (msg.what) {
                    case 1:
                        sendPing();
                        break;
                    case 2:
                        onKeepAliveTimeout();
                        break;
                    case 3:
                        onSocketDisconnected(msg);
                        break;
                    case 4:
                        reconnect();
                        break;
                    case 5:
                        onConnected();
                        break;
                    case 6:
                        handleTextArrival(msg);
                        break;
                    case 101:
                        forwardText(msg);
                        break;
                    case 102:
                        flushTexts();
                        break;
                    case Msg.Call.CA_START_WHITE_BOARD:
                        pendingOpen = true;
                        break;
                    case Msg.Call.CA_OUT_CALL:
                        onCallOutDisconnect();
                        break;
                    case 103:
                        setEnabled(msg.arg1 == 1);
                        break;
                    case Msg.Business.BS_UPDATE_MY_INFO:
                        handleLogin(msg);
                        break;
                    case Msg.Call.CA_WHITE_BOARD_STATE_CHANGED:
                        handleWhiteboardState(msg);
                        break;
                }
            } catch (Exception e) {
                L.w(TAG, "fail to handle message " + msg + " for " + e.getMessage());
            }
            return false;
        }

        private void handleLogin(Message msg) {
            LoginResponse response = (LoginResponse) msg.obj;
            // Needed before a share starts, since startShare appends it to the url.
            userUri = RemoteUri.generateUri(String.valueOf(response.getUserProfile().getId()), DeviceType.SOFT);
            L.i(TAG, "my g is set to " + userUri);
        }

        private void handleWhiteboardState(Message message) {
            String shareDataJson = message.getData().getString("whiteboardData");
            String reason = message.getData().getString("whiteboardReason");
            // shareData is replaced on every state message, even when parsing yields null, so an
            // older start is forgotten.
            shareData = JsonUtils.fromJson(shareDataJson, ResourcecShareStartData.class);
            if (reason != null && !reason.equalsIgnoreCase("STATUS_OK")) {
                reportError(reason);
            } else if (shareData != null && shareData.getAction() != null) {
                // A start while disabled only stores the data; setEnabled(true) picks it up later.
                if (shareData.getAction().equals("start") && enabled) {
                    startShare(shareData);
                } else if (shareData.getAction().equals("stop")) {
                    stopShare(shareData);
                }
            }
        }

        private void startShare(ResourcecShareStartData data) {
            if (data.getUrl() != null && !data.getUrl().isEmpty()) {
                stopped.set(false);
                // The url is expected to carry a query already, since the user uri is added with
                // an ampersand.
                final StringBuilder sb = new StringBuilder();
                sb.append(data.getUrl());
                sb.append("&uid=");
                sb.append(userUri);
                try {
                    L.i("onWhiteboardStateChanged ws url " + sb.toString());
                    URI wsUrl = new URI(sb.toString());
                    // When connect starts a new connection, the open or page request waits for
                    // message 5 in onConnected.
                    if (!client.connect(wsUrl)) {
                        // No new connection started: open the board or request the pages right away
                        if (pendingOpen) {
                            L.i("open white board");
                            pendingOpen = false;
                            openWhiteBoard2();
                        } else {
                            requestPages();
                        }
                    }
                } catch (URISyntaxException e) {
                    L.w("fail to constuct uri for " + sb.toString());
                }
                // The start event is sent even if the url could not be parsed.
                Message event = Message.obtain();
                event.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_START;
                container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, event);
            }
        }

        private void stopShare(ResourcecShareStartData data) {
            L.i("onWhiteBoardStop");
            client.disconnect();
            Message event = Message.obtain();
            event.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_STOP;
            container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, event);
        }

        private void reportError(String reason) {
            L.i("onWhiteBoardError");
            client.disconnect();
            Message event = Message.obtain();
            event.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_ERROR;
            event.obj = reason;
            container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, event);
        }

        private void sendPing() {
            client.sendPing();
        }

        private void onKeepAliveTimeout() {
            client.onKeepAliveTimeout();
        }

        private void onSocketDisconnected(Message msg) {
            client.onSocketDisconnected();
        }

        private void reconnect() {
            client.reconnect();
        }

        private void onConnected() {
            client.startConnection();
            if (pendingOpen) {
                L.i(TAG, "open white board");
                pendingOpen = false;
                openWhiteBoard2();
            } else {
                requestPages();
            }
        }

        private void forwardText(Message msg) {
            client.sendText((String) msg.obj);
        }

        private void handleTextArrival(Message msg) {
            // Texts arriving after stopWhiteBoard are dropped without parsing.
            if (stopped.get()) {
                return;
            }
            String text = (String) msg.obj;
            try {
                BaseMessage baseMessage = JsonUtils.fromJson(text, BaseMessage.class);
                if (baseMessage == null) {
                    return;
                }
                // Type 1 texts are batched through queueText instead of being forwarded one by
                // one.
                if (1 == baseMessage.getType()) {
                    queueText(text);
                } else {
                    Message incoming = Message.obtain();
                    incoming.obj = text;
                    switch (baseMessage.getType()) {
                        case 0:
                            WhiteBoardOpMessage board = JsonUtils.fromJson(text, WhiteBoardOpMessage.class);
                            // An op message that carries a url also triggers a request for all
                            // lines.
                            if (board.getUrl() != null) {
                                requestLines();
                            }
                            incoming.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_MESSAGE;
                            break;
                        case 1:
                        case 2:
                            incoming.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_MESSAGE;
                            break;
                        case 7:
                            incoming.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_MESSAGE;
                            PageListMessage pageListMessage = JsonUtils.fromJson(text, PageListMessage.class);
                            // Lines are requested only when the page list is non-empty and the
                            // current index lies inside it; with 3 pages, c from 0 to 2 qualifies
                            // and 3 does not.
                            if (pageListMessage.getP() != null && !pageListMessage.getP().isEmpty()
                                    && pageListMessage.getC() >= 0 && pageListMessage.getC() < pageListMessage.getP().size()) {
                                requestLines();
                            }
                            break;
                        default:
                            // Any other type is dropped and logged.
                            incoming = null;
                            L.i(TAG, "handleTextArrival ingore" + text);
                    }
                    if (incoming != null) {
                        container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, incoming);
                    }
                }
            } catch (Exception e) {
                L.i(TAG, "fail to parse text " + e.getMessage());
                e.printStackTrace();
            }
        }

        private void queueText(String text) {
            // Each new text cancels the pending flush and reschedules it 200 ms later, so a steady
            // stream is held until a 200 ms gap or until the 513th queued text forces an immediate
            // flush.
            worker.removeMessages(102);
            pendingTexts.add(text);
            if (pendingTexts.size() > 512) {
                flushTexts();
            } else {
                worker.sendEmptyMessageDelayed(102, 200L);
            }
        }

        private void flushTexts() {
            Message batchedText = Message.obtain();
            batchedText.what = Msg.SharingModule.RESOURCE_SHARING_WHITEBOARD_MESSAGES;
            // The list itself is handed over and a fresh one is started, so later arrivals do not
            // change the batch the receiver holds.
            batchedText.obj = pendingTexts;
            container.sendMessage(ModuleTag.SHARING_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE, batchedText);
            pendingTexts = new ArrayList<String>();
        }

        private void openWhiteBoard2() {
            L.i(TAG, "openWhiteBoard() called");
            WhiteBoardOpMessage op = new WhiteBoardOpMessage("wb/0", 1, "1280x720");
            // Sends a fixed open operation over the socket; replies come back through
            // handleTextArrival.
            client.sendText(op.toJson());
        }

        private void requestPages() {
            GetPagesMessage pagesMessage = new GetPagesMessage();
            client.sendText(JsonUtils.toJson(pagesMessage));
        }

        private void requestLines() {
            L.i(TAG, "getAllLines() called");
            GetLinesMessage getLinesMessage = new GetLinesMessage();
            client.sendText(JsonUtils.toJson(getLinesMessage));
        }

        private void onCallOutDisconnect() {
            L.i(TAG, "disconnect on call out");
            client.disconnect();
            // Clearing enabled and shareData means a later enable does not restart the share from
            // the ended call.
            enabled = false;
            shareData = null;
        }

        private void setEnabled(boolean enabled) {
            L.i(TAG, "enableWhiteboard " + enabled + " whiteboard data is " + String.valueOf(shareData));
            WhiteBoardHandler.this.enabled = enabled;
            if (enabled) {
                // Enabling restarts a stored share only if its last action was start.
                if (shareData != null && shareData.getAction() != null && shareData.getAction().equals("start")) {
                    startShare(shareData);
                }
            } else {
                // Disabling forgets the stored state but leaves the connection as it is.
                shareData = null;
            }
        }
    }
}
