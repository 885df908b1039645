/*
 * Wraps the remote light service: each LightListener maps to one ILightEventListener.Stub in
 * listenerMap, events are reposted to the main thread, and attribute and brightness calls pass
 * straight through. Each LightApi method returns false or null when the binder is missing or dead,
 * or when a RemoteException occurs.
 */
package com.selvovel.glass3.framework.hid;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvovel.glass3.sdk.hid.ILightEventListener;
import com.selvovel.glass3.sdk.hid.LightAttribute;
import com.selvovel.glass3.sdk.hid.LightService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LightManager implements LightApi {
    private ConcurrentMap<LightListener, ILightEventListener.Stub> listenerMap = new ConcurrentHashMap<>();
    private LightService lightService;
    private Handler handler = new Handler(Looper.getMainLooper());

    public LightManager(LightService lightService) {
        this.lightService = lightService;
    }

    @Override
    public boolean addLightListener(LightListener listener) {
        if (lightService == null || !lightService.asBinder().isBinderAlive()) return false;
        try {
            ILightEventListener.Stub callback;
            // Reuses the stored stub for a listener already present, so repeated adds register the
            // same callback again.
            if (!listenerMap.containsKey(listener)) {
                callback = new LightCallback(listener);
                listenerMap.put(listener, callback);
            } else {
                callback = listenerMap.get(listener);
            }
            return lightService.registerListener(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reposts each state the service sends onto the main thread before calling onLightChanged.
     */
    private class LightCallback extends ILightEventListener.Stub {
        private LightListener listener;

        public LightCallback(LightListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLightEvent(final int state) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLightChanged(state);
                    }
                }
            });

        }
    }

    @Override
    public boolean removeLightListener(LightListener listener) {
        if (lightService == null || !lightService.asBinder().isBinderAlive()) return false;
        if (listenerMap.containsKey(listener)) {
            try {
                // Removed before the remote call so the entry is gone even if unregisterListener
                // throws; a listener never added returns false without any remote call.
                ILightEventListener.Stub callback = listenerMap.remove(listener);
                return lightService.unregisterListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public LightAttribute getLightAttribute() {
        // Null both for a missing or dead binder and for a RemoteException, so callers cannot tell
        // these apart.
        if (lightService == null || !lightService.asBinder().isBinderAlive()) return null;
        try {
            return lightService.getAttribute();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean setLightEnabled(boolean enabled) {
        if (lightService == null || !lightService.asBinder().isBinderAlive()) return false;
        try {
            // Success means adjustBrightness returned 0; any other code reads as false.
            return lightService.adjustBrightness(enabled) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unregisters each stub only while the binder is alive, then clears the map either way, so a
     * dead service still leaves no entries.
     */
    public void release() {
        if (listenerMap != null) {
            for (Map.Entry<LightListener, ILightEventListener.Stub> entry : listenerMap.entrySet()) {
                ILightEventListener.Stub callback = entry.getValue();
                try {
                    if (lightService != null && lightService.asBinder().isBinderAlive()) {
                        lightService.unregisterListener(callback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            listenerMap.clear();
        }
    }

}
