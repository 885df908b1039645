/*
 * Keeps the latest network state and relays each change to the other modules through its
 * container. It registers with NetworkStateNotifier when constructed, and onStateChanged uses the
 * container, so setContainer has to run before the first change arrives. Half a second after the
 * container is set, a delayed task fetches the state itself if none has been received yet. Every
 * change is broadcast as NW_CHANGED, and a move onto mobile is also sent to the activity proxy
 * module as NW_SWITCH_TO_MOBILE.
 */
package vulture.module.network;

import android.content.Context;
import android.log.L;
import android.os.Handler;
import android.os.Message;

import com.valvirex.shared.Msg;
import com.valvirex.shared.call.NetworkState;

import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

public class NetworkModule implements Module, NetworkStateListener {

    private ModuleContainer container;
    private Context context;

    private volatile NetworkState state = null;
    private Object stateLock = new Object();

    public NetworkModule(Context appContext) {
        this.context = appContext;
        NetworkStateNotifier.getInstance().addListener(this);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onMessage(ModuleTag from, Message msg) {
    }

    @Override
    public ModuleTag getModuleTag() {
        return ModuleTag.NETWORK_MODULE;
    }

    @Override
    public void setContainer(ModuleContainer container) {
        this.container = container;
        // new Handler() binds to the calling thread's Looper, so setContainer must be called on a
        // thread that has one; initTask later runs on that thread.
        new Handler().postDelayed(initTask, 500);
    }

    @Override
    public void onStateChanged(NetworkState state) {
        L.i(state.getType() + state.getIpAddr());
        // This check reads the previous state before setState replaces it. The switch message goes
        // out only when moving from no state, or from a non-mobile type, to mobile, so repeated
        // mobile updates do not resend it.
        if ((null == this.state || this.state.getType() != NetworkState.NetworkType.MOBILE)
                && state.getType() == NetworkState.NetworkType.MOBILE) {
            {
                Message msg = Message.obtain();
                msg.obj = state;
                msg.what = Msg.Network.NW_SWITCH_TO_MOBILE;
                container.sendMessage(ModuleTag.NETWORK_MODULE, ModuleTag.ACTIVITY_PROXY_MODULE,
                        msg);
            }
        }
        setState(state);
        {
            Message msg = Message.obtain();
            msg.obj = state;
            msg.what = Msg.Network.NW_CHANGED;
            container.broadcastMessage(ModuleTag.NETWORK_MODULE, msg);
        }
    }

    /**
     * 若尚未收到网络状态，则主动获取一次
     */
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // Double-checked on the volatile field. onStateChanged runs inside the lock and stores
            // the fetched state.
            if (null == state) {
                synchronized (stateLock) {
                    if (null == state) {
                        // A null intent is accepted because getNetworkState reads only the
                        // context.
                        NetworkState fetched = NetworkStateUtil.getNetworkState(context, null);
                        onStateChanged(fetched);
                    }
                }
            }
        }
    };

    public NetworkState getState() {
        return this.state;
    }

    public void setState(NetworkState state) {
        this.state = state;
    }
}
