// Stand-in for the glasses' camera picture callback (the device's AIDL interface, not rebuilt):
// the picture comes through shared memory. Only a binder of this process is served.
package com.selvovel.glass3.sdk.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPictureCallback extends IInterface {

    void onPictureBuffer(ParcelFileDescriptor fd, int width, int height) throws RemoteException;

    void onPictureFrame() throws RemoteException;

    abstract class Stub extends Binder implements IPictureCallback {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.camera.IPictureCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPictureCallback asInterface(IBinder binder) {
            return binder == null ? null : (IPictureCallback) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
