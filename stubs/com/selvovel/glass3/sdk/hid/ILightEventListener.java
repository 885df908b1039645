// Stand-in for the glasses' light event callback (the device's AIDL interface, not rebuilt).
package com.selvovel.glass3.sdk.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILightEventListener extends IInterface {

    void onLightEvent(int state) throws RemoteException;

    abstract class Stub extends Binder implements ILightEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
