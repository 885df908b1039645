// Stand-in for the glasses' screen service (the device's AIDL interface, not rebuilt): it switches
// and sets up the glasses' small screen and hands out the surface that the app draws on. Only a
// binder of this process is served; without the glasses nothing binds it.
package com.selvovel.glass3.sdk.lcd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface LCDServiceAIDL extends IInterface {

    // The setters answer 0 on success.

    int setLuminance(int mode) throws RemoteException;

    int setLcdOpen(boolean open) throws RemoteException;

    /** state: -1 init, 0 sync, 1 extended. */
    int setRollover(int state) throws RemoteException;

    int getRollover() throws RemoteException;

    LCDInfo getInfo() throws RemoteException;

    boolean isOpen() throws RemoteException;

    boolean isCapturing() throws RemoteException;

    void setOrientation(int state) throws RemoteException;

    void resetDisplay() throws RemoteException;

    /** Asks for a surface; the callback receives it and the capture's start and stop. */
    void registerCallback(CaptureWidgetRecordCallback callback) throws RemoteException;

    abstract class LCDServiceAIDLStub extends Binder implements LCDServiceAIDL {
        private static final String DESCRIPTOR = "com.selvovel.glass3.sdk.lcd.LCDServiceAIDL";

        public LCDServiceAIDLStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LCDServiceAIDL asInterface(IBinder binder) {
            return binder == null ? null : (LCDServiceAIDL) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
