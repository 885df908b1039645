/*
 * Watches the device's telephony call state and turns it into two callbacks: idle becomes
 * onCallEnded, while off-hook and ringing become onPhoneStateChanged with the TelephonyManager
 * constant. One listener is created in the constructor. startListening registers that listener for
 * call-state changes, and stopListening unregisters the same instance.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.log.L;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateMonitor {

    public interface PhoneStateCallback{
        public void onPhoneStateChanged(int state);
        public void onCallEnded();
    }

    private PhoneStateListener phoneStateListener;
    private PhoneStateCallback callback;

    public PhoneStateMonitor(PhoneStateCallback callback) {

        phoneStateListener = new PhoneStateListener() {
            @Override
            public final void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                // Idle is reported as onCallEnded whenever the listener receives it, whether or
                // not a call took place.
                case TelephonyManager.CALL_STATE_IDLE:
                    L.i("phone state changed: idle");
                    // callback is read through the outer instance when an event arrives, so
                    // assigning it after the listener is built still works.
                    PhoneStateMonitor.this.callback.onCallEnded();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    L.i("phone state changed: offhook");
                    PhoneStateMonitor.this.callback.onPhoneStateChanged(TelephonyManager.CALL_STATE_OFFHOOK);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    L.i("phone state changed: ringing");
                    PhoneStateMonitor.this.callback.onPhoneStateChanged(TelephonyManager.CALL_STATE_RINGING);
                    break;

                // Any other state value is ignored.
                default:

                }
            }
        };
        this.callback = callback;
    }

    public void startListening(Context context) {
        TelephonyManager telephoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListening(Context context) {
        TelephonyManager telephoneManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE removes this listener, which is why the same object kept in the field is
        // passed here.
        telephoneManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

}
