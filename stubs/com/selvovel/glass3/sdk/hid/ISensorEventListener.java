// Stand-in for the glasses' sensor data callback (the device's AIDL interface, not rebuilt).
package com.selvovel.glass3.sdk.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISensorEventListener extends IInterface {

    void onSensorData(int type, int x, int y, int z) throws RemoteException;

    abstract class SensorEventListenerStub extends Binder implements ISensorEventListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
