// Stand-in for the glasses' sensor service (the device's AIDL interface, not rebuilt): it sends
// the data of the glasses' accelerator, gyroscope and compass and sets them up. Only a binder of
// this process is served; without the glasses nothing binds it.
package com.selvovel.glass3.sdk.hid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SensorService extends IInterface {

    /** mode: a bit mask of the sensors to send. */
    boolean registerListener(int mode, ISensorEventListener listener) throws RemoteException;

    boolean unregisterListener(ISensorEventListener listener) throws RemoteException;

    CompassAttribute getCompassAttribute() throws RemoteException;

    AcceleratorGyroAttribute getAcceleratorGyroAttribute() throws RemoteException;

    // The setters below answer 0 on success.

    int getSensorStatus(boolean compassEnabled) throws RemoteException;

    int getSensorRate(boolean acceleratorEnabled) throws RemoteException;

    int getSensorValue(int rate) throws RemoteException;

    int getSensorFlag(boolean gyroscopeEnabled) throws RemoteException;

    int getSensorAccuracy(int mode) throws RemoteException;

    abstract class SensorServiceStub extends Binder implements SensorService {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.hid.SensorService";

        public SensorServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SensorService asInterface(IBinder binder) {
            return binder == null ? null : (SensorService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
