/*
 * Base for a client of a remote messenger service. The constructor starts a background handler
 * thread whose callback hands each incoming message to handleIncoming, wraps that handler in
 * localMessenger, asks the subclass for a connector and binds at once. The connector's connect and
 * disconnect callbacks keep remoteMessenger in step with the binding. sendMessage sends directly
 * while remoteMessenger is set, and otherwise queues the message on the connector, which sends it
 * right after the next connect message.
 */
package android.service.proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.service.binding.ServiceConfig;
import android.service.binding.ServiceConnector;
import android.utils.ThreadedHandler;

import java.util.logging.Logger;

public abstract class ServiceProxy implements ServiceConfig.ConnectionListener {

    private static final Logger LOGGER = Logger.getLogger(ServiceProxy.class.getName());

    protected Messenger remoteMessenger;
    protected Messenger localMessenger;
    protected ServiceConnector connector;
    private String name = "ServiceProxy";
    private Handler handler;

    public ServiceProxy(String name, Context context) {
        // A null or empty name keeps the default, which also names the receive thread, e.g.
        // "ServiceProxyRecv".
        if (name != null && name.length() > 0) {
            this.name = name;
        }
        handler = ThreadedHandler.create(this.name + "Recv", Process.THREAD_PRIORITY_BACKGROUND,
                new IncomingCallback());
        this.localMessenger = new Messenger(handler);
        // createConnector runs inside the superclass constructor, before subclass field
        // initializers have run, so an implementation can rely only on localMessenger and the
        // context passed in.
        connector = createConnector(context);
        this.connector.bind();
    }

    @Override
    public void onConnected() {
        this.remoteMessenger = this.connector.getServiceMessenger();
    }

    @Override
    public void onDisconnected() {
        this.remoteMessenger = null;
    }

    public void disconnect() {
        this.connector.unbind();
        if (handler != null) {
            ((ThreadedHandler) handler).stop();
        }
    }

    protected void sendMessage(Message msg) {
        if (this.remoteMessenger != null) {
            try {
                // The description string is built once so both log lines show the same text.
                String info = msg + ", " + msg.getData();
                LOGGER.info("[Start] send message to " + this.name + " " + info);
                remoteMessenger.send(msg);
                LOGGER.info("[End] send message to  " + this.name + " " + info);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A message whose send failed is queued and goes out after the next connect
                // message.
                this.connector.queueMessage(msg);
            }
        } else {
            this.connector.queueMessage(msg);
        }
    }

    protected abstract ServiceConnector createConnector(Context context);

    protected abstract boolean handleIncoming(Message message);

    private class IncomingCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return handleIncoming(msg);
        }
    }
}
