// Stand-in for the glasses framework's device manager (not rebuilt): it wraps the platform
// service, answers the state of the glasses' USB device and keeps the listeners of that device.
// The platform service sends no device events here, so the listeners only wait.
package com.selvovel.glass3.framework;

import android.os.RemoteException;

import com.selvovel.glass3.sdk.PlatformService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformManager {
    private final PlatformService platformService;
    private final List<UsbDeviceListener> listeners = new CopyOnWriteArrayList<>();

    public PlatformManager(PlatformService platformService) {
        this.platformService = platformService;
    }

    public void registerUsbDeviceListener(UsbDeviceListener listener) {
        listeners.add(listener);
    }

    public void unregisterUsbDeviceListener(UsbDeviceListener listener) {
        listeners.remove(listener);
    }

    /** The device state from the platform service (6: connected); -1 when it can't be asked. */
    public int getDeviceStatus() {
        if (platformService == null || !platformService.asBinder().isBinderAlive()) return -1;
        try {
            return platformService.getDeviceStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void release() {
        listeners.clear();
    }
}
