// Stand-in for the glasses' platform service (the device's AIDL interface, not rebuilt): the
// framework binds it from the glasses' platform app and asks it for the device's state. Only a
// binder of this process is served; without the glasses nothing binds it.
package com.selvovel.glass3.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PlatformService extends IInterface {

    /** The state of the glasses' USB device (6: connected). */
    int getDeviceStatus() throws RemoteException;

    abstract class Stub extends Binder implements PlatformService {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.PlatformService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PlatformService asInterface(IBinder binder) {
            return binder == null ? null : (PlatformService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
