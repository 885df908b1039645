// Stand-in for the glasses' key service (the device's AIDL interface, not rebuilt): it sends the
// key events of the glasses to the listeners registered with it. Only a binder of this process is
// served; without the glasses nothing binds it.
package com.selvovel.glass3.sdk.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyEventService extends IInterface {

    boolean registerListener(IKeyEventListener listener) throws RemoteException;

    boolean unregisterListener(IKeyEventListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IKeyEventService {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.hid.IKeyEventService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IKeyEventService asInterface(IBinder binder) {
            return binder == null ? null : (IKeyEventService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
