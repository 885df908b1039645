/*
 * Binds to a remote service by intent action and talks to it through Messengers. bind() starts the
 * binding and, until onServiceConnected sets connected, posts a task that calls bind() again after
 * 3000 ms, so retries repeat until a connection arrives. onServiceDisconnected clears the service
 * messenger and schedules the same retry. On connect it sends the configured connect message with
 * the reply messenger, then flushes messages queued through queueMessage while no service was
 * reachable. unbind() cancels pending retries, sends the disconnect message if a service messenger
 * exists, then unbinds.
 */
package android.service.binding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class ServiceConnector {

    private static final Logger LOGGER = Logger.getLogger(ServiceConnector.class.getName());

    private ServiceConfig config;
    private Messenger serviceMessenger = null;
    private Messenger replyMessenger = null;
    private Context context = null;
    private List<Message> pendingMessages;
    private boolean connected;
    private boolean bound;
    private Handler handler;

    public ServiceConnector(Context context, ServiceConfig config) {
        // The synchronized wrapper locks add and clear; iterating it still needs its lock held by
        // hand, which the flush loop in onServiceConnected does.
        pendingMessages = Collections.synchronizedList(new ArrayList<Message>());
        // new Handler() attaches to the looper of the constructing thread, so the connector must
        // be created on a thread that has a Looper; the retry task runs on that thread.
        handler = new Handler();
        this.context = context;
        this.config = config;
        this.replyMessenger = this.config.getMessenger();
    }

    public Messenger getServiceMessenger() {
        return serviceMessenger;
    }

    public void queueMessage(Message msg) {
        this.pendingMessages.add(msg);
    }

    public void bind() {
        if (this.context != null) {
            this.context.bindService(new Intent(this.config.getAction()),
                    this.connection, Context.BIND_AUTO_CREATE);
            this.bound = true;
            // Each retry calls bind() again, which posts another retry while connected is still
            // false, so a retry is posted every 3 seconds until the connection callback arrives.
            if (!this.connected) {
                scheduleReconnect();
            }
        }
    }

    public void unbind() {
        // Removing the task first keeps a pending retry from binding again after the unbind.
        this.handler.removeCallbacks(reconnectTask);
        if (this.bound && this.context != null) {
            if (this.serviceMessenger != null) {
                try {
                    // The disconnect notice goes out before unbindService while the binding still
                    // exists; a RemoteException is ignored so unbinding still happens.
                    Message message = Message.obtain(null, this.config.getDisconnectWhat());
                    message.replyTo = this.replyMessenger;
                    serviceMessenger.send(message);
                } catch (RemoteException e) {

                }
            }
            this.context.unbindService(this.connection);
            this.bound = false;
            this.connected = false;
        }
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // Skips the bind when a connection arrived during the delay.
            if (!connected && context != null) {
                bind();
            }
        }
    };

    private void scheduleReconnect() {
        this.handler.postDelayed(reconnectTask, 3000L);
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
            connected = false;
            config.getListener().onDisconnected();
            LOGGER.warning("Disconnected from " + config.getServiceName());
            // A dropped connection starts the same retry cycle as an initial bind.
            scheduleReconnect();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // The service messenger is already set when the listener runs, so
            // ServiceProxy.onConnected can read it through getServiceMessenger().
            config.getListener().onConnected();
            LOGGER.info("Connected to " + config.getServiceName());
            connected = true;
            // request connect
            try {
                Message message = Message.obtain(null, config.getConnectWhat());
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
                // Queued messages follow the connect message in the order they were added; if a
                // send throws, clear() is not reached and the whole queue, including messages
                // already sent, stays for the next connection.
                if (!pendingMessages.isEmpty()) {
                    synchronized (pendingMessages) {
                        for (Message msg : pendingMessages) {
                            serviceMessenger.send(msg);
                        }
                        // Sent once: a later reconnect must not send them again.
                        pendingMessages.clear();
                    }
                }
            } catch (RemoteException e) {
                LOGGER.warning(e.getMessage());
            }
        }
    };
}
