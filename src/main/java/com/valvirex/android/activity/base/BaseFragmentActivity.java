/*
 * Fragment activity base that binds the service in onCreate, unbinds it in onDestroy, and calls
 * onServiceReady only once onCreate has run and the service is connected. Two flags guarded by one
 * lock record these two events, and whichever event comes second triggers the call. Subclasses
 * receive the proxy in onServiceReady and may supply a messenger to register.
 */
package com.valvirex.android.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import app.service.IServiceAIDL;

import com.valvirex.android.intent.IntentActions;

public class BaseFragmentActivity extends FragmentActivity {

    private IServiceAIDL service = null;
    private Messenger messenger = null;
    /**
     * Set at the end of onCreate. Together with serviceConnected it decides when onServiceReady
     * runs.
     */
    private volatile boolean created;
    private volatile boolean serviceConnected;
    /**
     * Guards the flag pair so that the check and the call happen together. Java locks are
     * reentrant, so the nested synchronized in notifyIfReady does not block.
     */
    private Object lock = new Object();

    public IServiceAIDL getAIDLService() {return service; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts before created is set, so a connection reported earlier still waits until
        // this flag is set.
        this.bindNemoService();
        synchronized (lock) {
            created = true;
            notifyIfReady();
        }
    }

    /**
     * Calls onServiceReady only when both flags are true. Neither flag is ever reset, so each
     * later connection calls it again.
     */
    private void notifyIfReady() {
        synchronized (lock) {
            if (created && serviceConnected) {
                this.onServiceReady(this.getAIDLService());
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.unbindNemoService();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private ServiceConnection servConn = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BaseFragmentActivity.this.service = IServiceAIDL.Stub.asInterface(service);
            messenger = getMessenger();
            if(messenger != null) {
                try {
                    BaseFragmentActivity.this.service.registerClient(messenger);
                } catch (RemoteException e) {
                    // After a failed registration handleServiceConnected is skipped, so
                    // onServiceReady does not run for this connection.
                    messenger = null;
                    return;
                }
            }
            handleServiceConnected(BaseFragmentActivity.this.service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            handleServiceDisconnected();
        }
    };

    private void bindNemoService(){
        // Builds and resolves the intent with the application context but binds on the activity
        // itself.
        Intent intent = new Intent(IntentActions.Service.getNemoService(getApplicationContext()));
        Intent eintent= IntentActions.Service.createExplicitFromImplicitIntent(getApplicationContext(), intent);
        if (eintent != null) {
            bindService(eintent, servConn, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindNemoService(){
        if (service != null && messenger!= null) {
            try {
                service.unregisterClient(messenger);
            }catch ( RemoteException e){

            }
            messenger = null;
        }
        try {
            // Throws IllegalArgumentException when nothing was bound, which is printed and
            // ignored.
            unbindService(servConn);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses that override this without calling super stop onServiceReady from ever running.
     */
    protected void handleServiceConnected(IServiceAIDL service) {
        synchronized (lock) {
            serviceConnected = true;
            notifyIfReady();
        }
    }

    protected Messenger getMessenger() {
        return null;
    }

    protected void onServiceReady(IServiceAIDL service) {}

    protected void handleServiceDisconnected() {}

}
