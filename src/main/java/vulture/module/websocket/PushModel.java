/*
 * Keeps one push WebSocket open while the module is running and the network is up, and reconnects
 * it when it drops. Messages from other modules are queued on moduleHandler, and socket callbacks
 * are rewrapped as Messages on socketHandler, so connection state changes on one looper. running
 * and hasNetwork gate each connect and retry, while connected and connecting follow the handshake.
 * Retries are delayed Runnables on mainHandler, and two Timers drive keep-alive by sending
 * BS_WS_PING and BS_WS_RE_CONNECT back to this module through the container.
 */
package vulture.module.websocket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.proxy.SocketFiveModel;
import android.util.Log;

import com.valvirex.core.R;
import com.valvirex.shared.Msg;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.NetworkState;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

import websocket.SocketListener;
import websocket.WebSocketClient;

public class PushModel implements Module, SocketListener {
	private static final Logger LOGGER = Logger.getLogger(PushModel.class.getName());

	private WebSocketClient webSocket;
	private ModuleContainer container;
	private WeakReference<Context> contextRef;

	private SocketFiveModel socketModel;

	/**
	 * Set only by BS_START_PUSH, and cleared by both stop messages, the kick-out codes and
	 * destroy. While it is false, tryConnect and the backoff retry do nothing.
	 */
	private boolean running;
	/**
	 * Changed only through NW_CHANGED and false at start, so nothing connects until an active
	 * network state arrives.
	 */
	private boolean hasNetwork;

	/**
	 * Atomic because the pong-timeout task reads it on a Timer thread.
	 */
	private AtomicBoolean connected = new AtomicBoolean(false);
	/**
	 * True from tryConnect until the next WS_ACTIVE or WS_INACTIVE is handled.
	 */
	private boolean connecting = false;
    private URI uri;

	/**
	 * Counts backoff retries since the last WS_ACTIVE, which resets it. The immediate reconnect
	 * for close code 2 leaves it unchanged.
	 */
	private int retryCount = 0;

	private CallState callState = CallState.CALL_STATE_IDLE;

	private Handler moduleHandler;
	private Handler socketHandler;
	private Handler mainHandler;
	private Runnable reconnectTask;
	private Timer timer=new Timer();
	private Timer  keepAliveTimer = new Timer();
	private int foregroundCheckPeriod = 30 * 1000; //每30秒启动检查一次
	private int pongTimeout = 25 * 1000; //如果25秒获取不到pong表示连接断开了，重新连接
	private long lastPingTime = 0; //上次请求Ping的时间
	private boolean awaitingPong = true; //是否等待pong

	private boolean startRequested = false;

	/**
	 * Runs on the Timer thread, so rather than pinging here it sends BS_WS_PING to this module's
	 * own tag through the container. Nothing is pinged while the app is in the background.
	 */
	TimerTask foregroundCheckTask=new TimerTask() {

		@Override
		public void run() {
			if(isAppForeground()) {
				Message foregroundCheck = Message.obtain();
				foregroundCheck.what = Msg.Business.BS_WS_PING; // 前台检查，发送ping
				sendToModule(ModuleTag.PUSH_MODULE, foregroundCheck);
			}
		}
	};


	/**
	 * The three Handlers take no Looper, so they use the constructing thread's looper, which must
	 * exist.
	 */
	public PushModel(Context context, SocketFiveModel socketModel) {
		contextRef = new WeakReference<>(context);
		this.socketModel = socketModel;
		moduleHandler = new Handler(new ModuleMessageHandler());
		socketHandler = new Handler(new SocketMessageHandler());
		mainHandler = new Handler();
		webSocket = new WebSocketClient();
		webSocket.addListener(this);
		reconnectTask = new Runnable() {
			@Override
			public void run() {
				tryConnect();
			}
		};
		 // The first foreground check runs 10 s after construction, then one runs every 30 s.
		 timer.schedule(foregroundCheckTask, 10 * 1000,foregroundCheckPeriod);

	}

    public void setUrl(String url){
        this.uri = URI.create(url);
    }

	@Override
	public ModuleTag getModuleTag() {
		return ModuleTag.PUSH_MODULE;
	}

	@Override
	public void setContainer(ModuleContainer container) {
		this.container = container;
	}

	public boolean isActive()
	{
		return isConnected();
	}

	public boolean isConnected()
	{
		return connected.get();
	}

	/**
	 * 打开长连接
	 */
	private void tryConnect() {
		Log.i("PushModel", "webSocket tryConnect:" + isConnected() + "  " + connecting);
		if (running && hasNetwork ) {

			// Set before connect so that the WS_ACTIVE built in onAddressChanged passes the check
			// in SocketMessageHandler.
			connecting = true;

			LOGGER.info("ws url=" + uri);
			// Each attempt gets a fresh SocketWriter, because onClosed() on a writer makes it drop
			// all later writes.
			webSocket.connect(new SocketWriter(), uri, null, socketModel);
		} else {
			LOGGER.info("tryConnect is called when startup is " + running + ", " + " hasNetwork is " + hasNetwork);
		}
	}

	/**
	 * 关闭长连接
	 */
	private void disconnect() {
		// Flags are cleared and WS_INACTIVE is broadcast before the client closes, so a
		// WS_INACTIVE arriving later through onClosed finds the module already disconnected and
		// schedules no retry.
		Log.i("PushModel", "webSocket disconnect:" + isConnected() + "  " + connecting);
		connected.set(false);
		connecting = false;
		Message message = Message.obtain();
		message.what = Msg.Push.WS_INACTIVE; // 连接断开
		sendToContainer(message);
		webSocket.disconnect();
	}

	/**
	 * 远端断开连接
	 */
	private void onRemoteDisconnect() {
		Log.i("PushModel", "webSocket remoteDisconnect:" + isConnected() + "  " + connecting);
		connected.set(false);
		connecting = false;
		Message message = Message.obtain();
		message.what = Msg.Push.WS_INACTIVE; // 连接断开
		sendToContainer(message);
		webSocket.disconnect();
	}
	/**
	 * Foreground means the top activity of the most recent task belongs to this package. An empty
	 * or null task list counts as background.
	 */
	private boolean isAppForeground() {
		String packageName = contextRef.get().getPackageName();
		ActivityManager activityManager = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
			ComponentName componentName = runningTaskInfo.get(0).topActivity;
			if (componentName.getPackageName().equals(packageName)) {
				return true;
			}
		} else
			L.i("checkrunning - failed to get  runningTaskInfo");

		return false;
	}
	/**
	 * Pings only while connected, and each ping schedules a one-shot check 25 s later. With a ping
	 * at t=0 and no pong by t=25 s, BS_WS_RE_CONNECT is sent, while a pong at t=10 s clears
	 * awaitingPong first.
	 */
	private void sendPing() {
		if (connected.get()) {
			lastPingTime = System.currentTimeMillis();
			LOGGER.info("client ready to send ping.");
			awaitingPong = true;
			webSocket.sendPing();
			keepAliveTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (awaitingPong && connected.get()) {
						//pong timeout, close and then reconnect
						LOGGER.info("websocket keep-alive timeout, reconnect");
						Message foregroundCheck = Message.obtain();
						foregroundCheck.what = Msg.Business.BS_WS_RE_CONNECT; // 重新连接
						sendToModule(ModuleTag.PUSH_MODULE, foregroundCheck);
					}
				}
			}, pongTimeout);
		}
   	}

	@Override
	public void onPong() {
		LOGGER.info("client pong received.");
		// A pong that arrives more than 25 s after the latest ping leaves the flag set.
		if (System.currentTimeMillis() - lastPingTime <= pongTimeout)
			awaitingPong = false;
	}

	private void onNetworkAvailable() {
		hasNetwork = true;
		tryConnect();
	}

	private void onNetworkLost() {
		hasNetwork = false;
		disconnect();
	}

	/**
	 * 发送消息给其他模块
	 * @param tag
	 * @param msg
	 */
	private void sendToModule(ModuleTag tag,Message msg)
	{
		container.sendMessage(getModuleTag(), tag, msg);
	}

	/**
	 * 发送消息给容器
	 * @param msg
	 */
	private void sendToContainer(Message msg) {
		container.broadcastMessage(getModuleTag(), msg);
	}

	/**
     * 更新通话状态
     * @param msg
     */
	private void updateCallState(Message msg) {
		Bundle data = msg.getData();
		callState = (CallState) data.getSerializable("state");
	}

	/**
     * 处理对应模块发送来的消息
     * @param tag
     * @param msg
     */
	@Override
	public void onMessage(ModuleTag tag, Message msg) {
		// Enqueues rather than handling here, so module messages run in order on moduleHandler's
		// looper.
		moduleHandler.sendMessage(msg);
	}

	@Override
	public void onTextMessage(String text) {

	}

	/**
     * 处理sockeet的消息
     */
	private class SocketMessageHandler implements Handler.Callback {
		/**
		 * Returning false lets Handler go on to its own handleMessage, which a plain Handler
		 * leaves empty.
		 */
		@Override
		public boolean handleMessage(Message msg) {
			LOGGER.info("SocketMSGProcessor.handleMessage, Msg what:"+msg.what);
			switch (msg.what) {
			case Msg.Push.WS_ACTIVE: { // connected
				// Accepted only after tryConnect set connecting. A duplicate while connected is
				// logged but still resets the retry state below.
				if (!connecting) {
					LOGGER.severe("Push Module StateMachine error: receive CONNECTED, but I am not CONNECTING");
					break;
				}
				if (!isConnected()) {
					connected.set(true);
					connecting = false;
					sendToContainer(msg);

					LOGGER.info("WS CONNECTED received!");
				} else {
					LOGGER.warning("Duplicated Socket Connected received");
				}

				retryCount = 0; // cleanup retry count
				mainHandler.removeCallbacks(reconnectTask);
			}
				break;

			case Msg.Push.WS_INACTIVE: { // disconnected

				LOGGER.info("WS DISCONNECTED received!");

				// Already disconnected, as after disconnect(): the state is rebroadcast but no
				// retry is scheduled.
				if (!isConnected() && !connecting) {
					sendToContainer(msg);
					LOGGER.info("DISCONNECTED is received when I am in DISCONNECTED");
					break;
				}

				connected.set(false);
				connecting = false;

				sendToContainer(msg);

				String reason = (String)msg.obj;
				int customCode = msg.arg2;
				
				// Codes 4003 and 401, and 4001 below, end the session. running goes false, which
				// also blocks the backoff further down, and a WS_KICKED_OUT with the dialog string
				// and the code reaches the business module 1 s later.
				if (customCode == 4003 || customCode == 401) {
					LOGGER.info("WS INVALID SEC KEY received!");
					running = false;
					mainHandler.removeCallbacks(reconnectTask);
					final Message msgToUI = Message.obtain();
					msgToUI.what = Msg.Push.WS_KICKED_OUT; // kicked out
					msgToUI.arg1 = R.string.dialog_kicked_out_security_key_invalid;
					msgToUI.arg2 = customCode;
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendToModule(ModuleTag.BUSINESS_MODULE, msgToUI);
						}
					}, 1000);
				} else if (customCode == 4001) {
					LOGGER.info("LOGIN FROM OTHER DEVICE received!");
					running = false;
					mainHandler.removeCallbacks(reconnectTask);
					final Message msgToUI = Message.obtain();
					msgToUI.what = Msg.Push.WS_KICKED_OUT; // kicked out
					msgToUI.arg1 = R.string.dialog_kicked_out_content;
					msgToUI.arg2 = customCode;
					mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sendToModule(ModuleTag.BUSINESS_MODULE, msgToUI);
						}
					}, 1000);
				} else if (customCode == 2) {

					// reconnect immediately
					if (running && hasNetwork) {
						mainHandler.removeCallbacks(reconnectTask);
						LOGGER.info("reconnect inmmediately");
						mainHandler.postDelayed(reconnectTask, 0);
						return false;
					}
				}
				if (running && hasNetwork) {
					mainHandler.removeCallbacks(reconnectTask);
					retryCount++;
					long delay = retryDelay(retryCount);
					LOGGER.info(String.format("delay %ds to retry connect websocket", delay));
					mainHandler.postDelayed(reconnectTask, delay);
				}
			}
				break;

			case Msg.Push.WS_MSG: { // message received
				int category = msg.arg1;

				String content = (String) msg.obj;
				if (content.indexOf("crypto") < 0) {
					LOGGER.info("PushModule.onWSMessage, category(" + category + "), msg:" + content);
				}

				// Category 201 goes unchanged to ACTIVITY_PROXY_MODULE with the category as what.
				// Any other category is mapped by CircleDeviceClickHandler to a module and code,
				// and is dropped with a log line when no module is found.
				if(201 == category){
					LOGGER.info(content +" will be handled by autotest: "+category);

					Message autotestMsg = Message.obtain();
					autotestMsg.what = category;
					autotestMsg.obj = content;
					sendToModule(ModuleTag.ACTIVITY_PROXY_MODULE, autotestMsg);
				}else{
					ModuleTag moduleTag = CircleDeviceClickHandler.moduleTagOf(category);
					int code = CircleDeviceClickHandler.messageCodeOf(category);
					if (moduleTag != null) {
						Message tmpMsg = Message.obtain();
						tmpMsg.what = code;
						tmpMsg.obj = content;
						sendToModule(moduleTag, tmpMsg);
					} else {
						LOGGER.log(Level.SEVERE, "ignore message because no vulture.module for code=" + category);
					}
				}
			}
				break;
			default:
				break;
			}

			return false;
		}

	}

	/**
	 * The only handler that sets running true or changes hasNetwork.
	 */
	private class ModuleMessageHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			LOGGER.info("ModuleMSGProcessor.handleMessage, Msg what:"+msg.what);
			switch (msg.what) {
			case Msg.Network.NW_CHANGED:
				//网络状态改变
				NetworkState state = (NetworkState) msg.obj;
				if (state.isActive()) {
					onNetworkAvailable();
				} else {
					onNetworkLost();
				}
				break;
			case Msg.Call.CA_CALL_STATE_CHANGED:
				//通话状态改变
				updateCallState(msg);
				break;
			case Msg.Business.BS_START_PUSH:
				//准备开始启动socket
				running = true;
				startRequested = true;
                // This URI replaces any value given to setUrl, and both stop messages clear it.
                uri = (URI) msg.obj;
				tryConnect();
				break;
			case Msg.Business.BS_STOP_PUSH:
				//停止socket
				running = false;
                uri = null;
				mainHandler.removeCallbacks(reconnectTask);
				disconnect();
				break;

			// Forces a fresh connection while keeping running. The retry count is untouched, and
			// the new attempt still needs running and network.
			case Msg.Business.BS_WS_RE_CONNECT:
				//重新连接
				disconnect();
				mainHandler.post(reconnectTask);
				break;

			case Msg.Business.BS_WS_REGISTER:
				//向socket注册
				String versionInfos = msg.getData().getString("common.def.unique.key");
				LOGGER.info("pushmodule hanle BS_WS_REGISTER, versionInfos = " + versionInfos);
				webSocket.sendMessage(3, versionInfos);
				break;

			case Msg.Business.BS_WS_ACK:
				//推动消息的应答给Socket
				String ackInfos = msg.getData().getString("common.def.unique.key");
				LOGGER.info("ack: " + ackInfos);
				webSocket.sendMessage(3, ackInfos);
				break;
			case Msg.Push.WS_SIGNALING:
				//发送消息给socket
				String content = (String) msg.obj;
				webSocket.sendMessage(1, content);
				break;
            case Msg.Business.BS_REMOTE_STOP_PUSH:
                //停止socket
                running = false;
                uri = null;
                mainHandler.removeCallbacks(reconnectTask);
                onRemoteDisconnect();
                break;
			case Msg.Business.BS_WS_PING:
				//发送ping
				sendPing();
				break;
			case Msg.Business.BS_ECHO:
				//发送消息给socket
				content = (String) msg.obj;
				webSocket.sendMessage(0, content);
				break;

			default:
				break;
			}
			
			return false;
		}

	}

	/**
	 * Uses category 201, the same as incoming autotest messages. Null content or no connection
	 * drops the message without notice.
	 */
	public void sendAutoTestMessage(String content){
		LOGGER.info("autotest send to web server msg: " + content);
		if(content != null){
			if(isConnected()) {
				webSocket.sendMessage(201, content);
			}
		}
	}

	/**
	 * Maps the attempt number to milliseconds: 1 gives 2000, 2 gives 5000, 4 gives 20000, and 3 or
	 * any count from 5 up gives 10000.
	 */
	private long retryDelay(int retryCount) {
        long factor = 10;
        switch (retryCount) {
            case 1:
                factor = 2;
                break;
            case 2:
                factor = 5;
                break;
            case 4:
                factor = 20;
                break;
        }
		return factor * 1000;
	}

    /**
     * Timer.cancel is final, so keep-alive cannot restart on this object. Clearing mainHandler
     * removes pending retries and delayed kick-out notices.
     */
    @Override
    public void destroy() {
		running = false;
		connected.set(false);
		connecting = false;
		timer.cancel();
		keepAliveTimer.cancel();
		mainHandler.removeCallbacksAndMessages(null);
		webSocket.disconnect();
    }

	/**
	 * on address changed
	 */
	@Override
	public void onAddressChanged(InetAddress address) {
		// A reported local address counts as a successful connect. It becomes WS_ACTIVE with the
		// address string under "localAddress" and is handled on socketHandler.
		final Message msgToUI = Message.obtain();
		msgToUI.what = Msg.Push.WS_ACTIVE; // connected
		msgToUI.getData().putString("localAddress", address.getHostAddress());
		socketHandler.sendMessage(msgToUI);
	}

	/**
	 * on closed
	 */
	@Override
	public void onClosed(int customCode, String reason) {
		// The reason goes in obj and the close code in arg2, which SocketMessageHandler checks for
		// 4003, 401, 4001 and 2.
		final Message msgToUI = Message.obtain();
		msgToUI.what = Msg.Push.WS_INACTIVE; // disconnected
		msgToUI.obj = reason;
		msgToUI.arg2 = customCode;
		socketHandler.sendMessage(msgToUI);
	}

	/**
	 * on message
	 */
	@Override
	public void onMessage2(int category, String message) {
		final Message msgToUI = Message.obtain();
		msgToUI.what = Msg.Push.WS_MSG; // message received
		msgToUI.obj = message;
		msgToUI.arg1 = category;
		L.e("on signal msg category=" +category);
		socketHandler.sendMessage(msgToUI);
	}

	/**
	 * on error
	 */
	@Override
	public void onError(int arg1, String message) {
		// Errors go straight to the container and change no connection state. Backoff retries
		// start from onClosed, not from this method.
		final Message msgToUI = Message.obtain();
		msgToUI.what = Msg.Business.BS_WEBSOCKET_ERROR; // error
		msgToUI.obj = message;
		msgToUI.arg1 = arg1;
		L.e("on signal msg category=" +arg1+ " msg="+message);
		sendToContainer(msgToUI);
	}

}
