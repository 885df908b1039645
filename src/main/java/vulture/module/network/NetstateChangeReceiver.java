/*
 * Turns connectivity-change broadcasts into NetworkState values and pushes each one to every
 * listener registered with the shared NetworkStateNotifier. Any other action is ignored. When the
 * broadcast reports no connectivity the unavailable state is used directly; otherwise the state is
 * built from the active network.
 */
package vulture.module.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.net.ConnectivityManager;

import com.valvirex.shared.call.NetworkState;

import java.util.logging.Logger;

public class NetstateChangeReceiver extends BroadcastReceiver {

    private static final Logger logger = Logger.getLogger(NetstateChangeReceiver.class.getName());
    private static final String TAG = "NetstateChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null action also fails this equals check, so the receiver returns here.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }

        NetworkState state;
        // The extra defaults to false, so a broadcast without it goes through the full lookup.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            state = NetworkStateUtil.getUnavailableState();
        } else {
            state = NetworkStateUtil.getNetworkState(context, intent);
        }

        logger.info("NetstateChange " + state.toString());
        L.i("NetstateChangeReceiver", "NetstateChange:" + state.toString() );
        NetworkStateNotifier.getInstance().notifyStateChanged(state);
    }
}
