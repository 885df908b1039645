/*
 * Bundles what ServiceConnector needs to reach one remote service: the intent action to bind with,
 * the message codes sent on connect and disconnect, the messenger set as replyTo on those
 * messages, a name used in log lines, and the listener told of connection changes. All values are
 * set in the constructor and only read afterwards.
 */
package android.service.binding;

import android.os.Messenger;

public class ServiceConfig {
    private String serviceName;
    private String action;
    private int connectWhat;
    private int disconnectWhat;
    private ConnectionListener listener;
    private Messenger messenger;

    public ServiceConfig(ConnectionListener listener, Messenger messenger,
            String name, String action, int connectWhat, int disconnectWhat) {
        this.listener = listener;
        this.connectWhat = connectWhat;
        this.disconnectWhat = disconnectWhat;
        this.action = action;
        this.messenger = messenger;
        this.serviceName = name;
    }

    public ConnectionListener getListener() {
        return listener;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getConnectWhat() {
        return connectWhat;
    }

    public int getDisconnectWhat() {
        return disconnectWhat;
    }

    public String getAction() {
        return action;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * ServiceConnector calls these from its ServiceConnection when the binding comes up or drops.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }
}
