/*
 * Process-wide registry that passes each network state to the registered listeners. It is created
 * lazily with double-checked locking on a volatile field.
 */
package vulture.module.network;

import com.valvirex.shared.call.NetworkState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class NetworkStateNotifier {

    private static volatile NetworkStateNotifier instance;
    /**
     * The copy-on-write list lets notifyStateChanged iterate a snapshot while listeners are added
     * or removed on other threads, without ConcurrentModificationException.
     */
    protected List<NetworkStateListener> listeners = new CopyOnWriteArrayList<NetworkStateListener>();

    private NetworkStateNotifier() {
    }

    public static NetworkStateNotifier getInstance() {
        if (instance == null) {
            synchronized (NetworkStateNotifier.class) {
                if (instance == null) {
                    instance = new NetworkStateNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(NetworkStateListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(NetworkStateListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Listeners are called synchronously on the caller's thread, in the order they were
     * registered.
     */
    public void notifyStateChanged(NetworkState state) {
        for (NetworkStateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }
}
