// Stand-in for the glasses' camera recording callback (the device's AIDL interface, not
// rebuilt). Only a binder of this process is served.
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ErrorCallback extends IInterface {

    void onError() throws RemoteException;

    void onPrepared() throws RemoteException;

    abstract class Stub extends Binder implements ErrorCallback {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.ErrorCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ErrorCallback asInterface(IBinder binder) {
            return binder == null ? null : (ErrorCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
