// Stand-in for the glasses' key event callback (the device's AIDL interface, not rebuilt).
package com.selvovel.glass3.sdk.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IKeyEventListener extends IInterface {

    void onKeyEvent(int action, int keyCode) throws RemoteException;

    abstract class Stub extends Binder implements IKeyEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
