// Stand-in for the glasses' camera state callback (the device's AIDL interface, not rebuilt).
// Only a binder of this process is served.
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface EventCallback extends IInterface {

    String getClientPackageName() throws RemoteException;

    void onOpen() throws RemoteException;

    void onClose() throws RemoteException;

    void onEvent() throws RemoteException;

    abstract class Stub extends Binder implements EventCallback {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.EventCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static EventCallback asInterface(IBinder binder) {
            return binder == null ? null : (EventCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
