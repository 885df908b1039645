// Stand-in for the glasses' screen capture callback (the device's AIDL interface, not rebuilt).
package com.selvovel.glass3.sdk.lcd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.Surface;

public interface CaptureWidgetRecordCallback extends IInterface {

    /** surface is null when the service could not make one. */
    void onSurface(Surface surface) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    abstract class CaptureWidgetRecordCallbackStub extends Binder implements CaptureWidgetRecordCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
