package vulture.module.network;

import com.valvirex.shared.call.NetworkState;

/**
 * Told of each network state that the notifier passes on.
 */
interface NetworkStateListener {
    void onStateChanged(NetworkState state);
}
