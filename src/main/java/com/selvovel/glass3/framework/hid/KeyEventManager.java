/*
 * Wraps the remote key service: each KeyEventListener gets one IKeyEventListener.Stub kept in
 * callbackMap, and every event is posted to the main thread. An internal keyListener is registered
 * lazily the first time a release or long-press listener is set. It turns the raw stream into
 * single release and long-press callbacks by counting repeated actions. release unregisters every
 * stub and clears the listener state.
 */
package com.selvovel.glass3.framework.hid;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvovel.glass3.sdk.hid.IKeyEventListener;
import com.selvovel.glass3.sdk.hid.IKeyEventService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class KeyEventManager implements KeyEventApi {

    private IKeyEventService keyEventService;
    private ConcurrentMap<KeyEventListener, IKeyEventListener.Stub> callbackMap = new ConcurrentHashMap<>();


    /**
     * Holds the action of the previous event, not a key code; -1 until the first event arrives.
     */
    private int lastKeyCode = -1;
    /**
     * Number of consecutive events repeating the previous action; 0 on the first event of a run.
     */
    private int repeatCount;
    private Handler handler = new Handler(Looper.getMainLooper());

    private KeyReleaseListener keyReleaseListener;
    private KeyLongPressListener keyLongPressListener;

    private KeyEventListener keyListener = new KeyEventListener() {

        // Set once a long press is reported, so the release that ends that hold gives no release
        // callback.
        private boolean longPressFired;


        @Override
        public void onKeyEvent(int action, int keyCode) {
            // The first event after construction is never reported, since both cases require
            // !firstEvent.
            final boolean firstEvent = lastKeyCode == -1;

            if (lastKeyCode != action) {
                repeatCount = 0;
            } else {
                repeatCount++;
            }

            // True only on the sixteenth identical action in a row (repeatCount 0 on the first, 15
            // on the sixteenth), so one hold reports one long press however long it lasts.
            boolean longPress = repeatCount == 15;

            switch (action) {
                case EVENT_RELEASE:
                    // Fires only on a release that follows a different action and ends a hold
                    // without a long press. Example: LONG_PRESS three times then RELEASE gives
                    // repeatCount 0 and longPressFired false, so onKeyReleased runs; a second
                    // RELEASE in a row has repeatCount 1 and is ignored.
                    if (!firstEvent && !longPressFired && repeatCount == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (keyReleaseListener != null) {
                                    keyReleaseListener.onKeyReleased(keyCode);
                                }
                            }
                        });
                    }
                    // Clearing here lets the next short hold report its release again.
                    if (longPressFired) {
                        longPressFired = false;
                    }
                    break;
                case EVENT_LONG_PRESS:
                    if (!firstEvent && longPress) {
                        longPressFired = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (keyLongPressListener != null) {
                                    keyLongPressListener.onKeyLongPressed(keyCode);
                                }
                            }
                        });
                    }
                    break;
            }
            lastKeyCode = action;
        }
    };

    /**
     * Whether the service accepted keyListener; it stays false after a failed or skipped
     * registration, so the next setter call tries again.
     */
    private boolean registered;

    public KeyEventManager(IKeyEventService keyEventService) {
        this.keyEventService = keyEventService;
    }

    @Override
    public void setKeyReleaseListener(KeyReleaseListener keyReleaseCallback) {
        // Registration comes first: a listener set while the binder is dead is stored but gets no
        // events until a later setter call registers successfully.
        registerIfNeeded();
        this.keyReleaseListener = keyReleaseCallback;
    }

    @Override
    public void setKeyLongPressListener(KeyLongPressListener keyLongPressCallback) {
        registerIfNeeded();
        this.keyLongPressListener = keyLongPressCallback;
    }

    private void registerIfNeeded() {
        if (keyEventService == null || !keyEventService.asBinder().isBinderAlive()) return;
        if (keyListener != null && !registered) {
            registered = addKeyEventListener(keyListener);
        }
    }

    @Override
    public boolean addKeyEventListener(KeyEventListener listener) {
        if (keyEventService == null || !keyEventService.asBinder().isBinderAlive()) return false;
        try {
            IKeyEventListener.Stub callback;
            // One stub per listener: adding the same listener again re-registers the existing stub
            // instead of creating another.
            if (!callbackMap.containsKey(listener)) {
                callback = new KeyEventCallback(listener);
                callbackMap.put(listener, callback);
            } else {
                callback = callbackMap.get(listener);
            }
            return keyEventService.registerListener(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Binder calls arrive off the main thread, so each event is posted to the main-looper handler
     * before it reaches the app listener.
     */
    private class KeyEventCallback extends IKeyEventListener.Stub {
        private KeyEventListener listener;

        public KeyEventCallback(KeyEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void onKeyEvent(final int action, final int keyCode) throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onKeyEvent(action, keyCode);
                    }
                }
            });
        }
    }


    @Override
    public boolean removeKeyEventListener(KeyEventListener listener) {
        if (keyEventService == null || !keyEventService.asBinder().isBinderAlive()) return false;
        if (callbackMap.containsKey(listener)) {
            try {
                // The entry is removed before the remote call, so it is dropped even if
                // unregisterListener throws.
                IKeyEventListener.Stub callback = callbackMap.remove(listener);
                return keyEventService.unregisterListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Unregisters every stub while the binder is alive, then clears the map regardless, and resets
     * registered so a later setter registers keyListener again.
     */
    public void release() {
        if (callbackMap != null) {
            Iterator<Map.Entry<KeyEventListener, IKeyEventListener.Stub>> it = callbackMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<KeyEventListener, IKeyEventListener.Stub> entry = it.next();
                IKeyEventListener.Stub callback = entry.getValue();
                try {
                    if (keyEventService.asBinder().isBinderAlive()) {
                        keyEventService.unregisterListener(callback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackMap.clear();
        }
        this.keyLongPressListener = null;
        this.keyReleaseListener = null;
        this.registered = false;
        this.repeatCount = 0;
    }


}
