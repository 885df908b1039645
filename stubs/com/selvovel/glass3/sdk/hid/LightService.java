// Stand-in for the glasses' light service (the device's AIDL interface, not rebuilt): it reports
// the glasses' light sensor and switches the light. Only a binder of this process is served;
// without the glasses nothing binds it.
package com.selvovel.glass3.sdk.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LightService extends IInterface {

    boolean registerListener(ILightEventListener listener) throws RemoteException;

    boolean unregisterListener(ILightEventListener listener) throws RemoteException;

    LightAttribute getAttribute() throws RemoteException;

    /** 0 on success. */
    int adjustBrightness(boolean enabled) throws RemoteException;

    abstract class LightServiceStub extends Binder implements LightService {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.hid.LightService";

        public LightServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LightService asInterface(IBinder binder) {
            return binder == null ? null : (LightService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
