/*
 * Wraps the remote sensor service: each SensorListener gets one SensorCallback stub and a
 * SensorRegistration holding that stub with the bitmask of types requested so far, built from
 * FLAG_ACCELERATOR, FLAG_GYROSCOPE and FLAG_COMPASS. Adding a listener again ORs the new types
 * into the stored mode and re-registers the same stub with the combined mask. Readings are
 * reposted to the main thread. The setters forward to service methods and report success when they
 * return 0, and each SensorApi method gives false or null when the binder is missing or dead or
 * the call throws.
 */
package com.selvovel.glass3.framework.hid;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.selvovel.glass3.sdk.hid.AcceleratorGyroAttribute;
import com.selvovel.glass3.sdk.hid.CompassAttribute;
import com.selvovel.glass3.sdk.hid.ISensorEventListener.SensorEventListenerStub;
import com.selvovel.glass3.sdk.hid.SensorService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SensorManager implements SensorApi {
    /**
     * 加速度传感器
     */
    public static final int FLAG_ACCELERATOR = 1;
    /**
     * 陀螺仪
     */
    public static final int FLAG_GYROSCOPE = 1 << 1;
    /**
     * 电子罗盘
     */
    public static final int FLAG_COMPASS = 1 << 2;
    private Handler handler = new Handler(Looper.getMainLooper());

    private SensorService sensorService;

    /**
     * Keyed by the app's listener; each value keeps the stub actually registered, so remove and
     * releaseAll unregister that same object.
     */
    private ConcurrentMap<SensorListener, SensorRegistration> registrations
            = new ConcurrentHashMap<>();

    public SensorManager(SensorService sensorService) {
        this.sensorService = sensorService;
    }

    @Override
    public boolean addSensorListener(int sensorType, SensorListener listener) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        try {
            SensorEventListenerStub callback;
            // A first add stores sensorType as given, for example FLAG_ACCELERATOR | FLAG_COMPASS
            // = 5.
            if (!registrations.containsKey(listener)) {
                callback = new SensorCallback(listener);
                registrations.put(listener, new SensorRegistration(callback, sensorType));
            } else {
                // A later add reuses the same stub, so the service sees the same callback with a
                // wider mask.
                callback = registrations.get(listener).listener;
                int type = registrations.get(listener).mode;
                // merge the requested type with the one already registered, or keep the registered one
                if (type == FLAG_ACCELERATOR ||
                        type == FLAG_GYROSCOPE ||
                        type == FLAG_COMPASS||
                        (type == (FLAG_ACCELERATOR | FLAG_GYROSCOPE)&&sensorType==FLAG_COMPASS)||
                        (type ==(FLAG_ACCELERATOR|FLAG_COMPASS)&&sensorType==FLAG_GYROSCOPE)||
                        (type ==(FLAG_GYROSCOPE|FLAG_COMPASS)&&sensorType==FLAG_ACCELERATOR)){
                    sensorType |= type;
                } else {
                    // Every other case also merges with the stored mode, so 7 stays 7 and 3 with
                    // a request of 6 gives 7. Modes never shrink while the listener stays
                    // registered.
                    sensorType |= type;
                }
                // The merged mask is stored before the remote call, so it stays even when
                // registerListener fails or throws; for example, stored 1 plus a request of 4
                // stores 5 and registers with 5.
                registrations.get(listener).mode = sensorType;
            }
            return sensorService.registerListener(sensorType, callback);

        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Binder stub for one listener; each reading is posted to the main-looper handler before
     * onSensorChanged runs.
     */
    private class SensorCallback extends SensorEventListenerStub {

        private SensorListener listener;

        public SensorCallback(SensorListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSensorData(final int type,
                                 final int x,
                                 final int y,
                                 final int z)
                throws RemoteException {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSensorChanged(type, x, y, z);
                    }
                }
            });
        }
    }

    @Override
    public boolean removeSensorListener(SensorListener listener) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        if (registrations.containsKey(listener)) {
            try {
                // Removal happens before the remote call and drops the stored mode too, so a later
                // add starts again from the requested type alone.
                SensorEventListenerStub callback = registrations.remove(listener).listener;
                return sensorService.unregisterListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Returns null for a missing or dead binder and for a RemoteException alike.
     */
    @Override
    public CompassAttribute getCompassAttribute() {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return null;
        try {
            return sensorService.getCompassAttribute();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public AcceleratorGyroAttribute getAcceleratorGyroAttribute() {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return null;
        try {
            return sensorService.getAcceleratorGyroAttribute();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean setCompassEnabled(boolean enabled) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        try {
            // Forwards enabled to the service's getSensorStatus; a return of 0 counts as success.
            return sensorService.getSensorStatus(enabled) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();

        }
        return false;
    }

    @Override
    public boolean setAcceleratorEnabled(boolean enabled) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        try {
            // Passes enabled to getSensorRate; 0 means success.
            return sensorService.getSensorRate(enabled) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setSensorRate(int sensorRate) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        try {
            // Passes sensorRate to getSensorValue; 0 means success.
            return sensorService.getSensorValue(sensorRate) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setGyroscopeEnabled(boolean enabled) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        try {
            // Passes enabled to getSensorFlag; 0 means success.
            return sensorService.getSensorFlag(enabled) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setSensorMode(int sensorMode) {
        if (sensorService == null || !sensorService.asBinder().isBinderAlive()) return false;
        try {
            // Passes sensorMode to getSensorAccuracy; 0 means success.
            return sensorService.getSensorAccuracy(sensorMode) == 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unregisters each stored stub while the binder is alive, then clears every registration even
     * if the service is gone.
     */
    public void releaseAll() {
        if (registrations != null) {
            for (Map.Entry<SensorListener, SensorRegistration> entry : registrations.entrySet()) {
                SensorEventListenerStub callback = entry.getValue().listener;
                try {
                    if (sensorService != null && sensorService.asBinder().isBinderAlive()) {
                        sensorService.unregisterListener(callback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            registrations.clear();
        }
    }

    /**
     * Pairs a registered stub with its current type bitmask; addSensorListener changes mode in
     * place.
     */
    private static class SensorRegistration {
        SensorEventListenerStub listener;
        int mode;

        public SensorRegistration(SensorEventListenerStub listener, int mode) {
            this.listener = listener;
            this.mode = mode;
        }
    }
}
