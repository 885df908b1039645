// Stand-in for the glasses' camera preview callback (the device's AIDL interface, not rebuilt):
// the frames come through shared memory. Only a binder of this process is served.
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPreviewCallback extends IInterface {

    void onPreviewBuffer(ParcelFileDescriptor fd) throws RemoteException;

    void onPreviewFrame() throws RemoteException;

    abstract class Stub extends Binder implements IPreviewCallback {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.IPreviewCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPreviewCallback asInterface(IBinder binder) {
            return binder == null ? null : (IPreviewCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
