/*
 * Binds the same background service for any Context, leaving it to the caller to decide when to
 * bind and unbind. bindNemoService starts the connection. When it arrives, an optional messenger
 * from getMessenger is registered and handleServiceConnected runs. unbindNemoService unregisters
 * that messenger and releases the binding, and subclasses override the protected hooks.
 */
package com.valvirex.android.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import app.service.IServiceAIDL;

import com.valvirex.android.intent.IntentActions;

public class ServiceConnector {

    private IServiceAIDL service = null;
    private Messenger messenger = null;
    /**
     * Used to resolve, bind and unbind, so it must stay valid until unbindNemoService has been
     * called.
     */
    private Context context = null;

    public IServiceAIDL getAIDLService() {return service; }

    public ServiceConnector(Context context) {
        this.context = context;
    }


    private ServiceConnection servConn = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceConnector.this.service = IServiceAIDL.Stub.asInterface(service);
            messenger = getMessenger();
            if(messenger != null) {
                try {
                    ServiceConnector.this.service.registerClient(messenger);
                } catch (RemoteException e) {
                    // After a failed registration handleServiceConnected is not called, but the
                    // proxy stays set.
                    messenger = null;
                    return;
                }
            }
            handleServiceConnected(ServiceConnector.this.service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            handleServiceDisconnected();
        }
    };

    public void bindNemoService(){
        Intent intent = new Intent(IntentActions.Service.getNemoService(context));
        Intent eintent= IntentActions.Service.createExplicitFromImplicitIntent(context, intent);
        if (eintent != null) {
            context.bindService(eintent, servConn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Calling this without an earlier bind makes unbindService throw IllegalArgumentException,
     * which is printed and ignored.
     */
    public void unbindNemoService(){
        if (service != null && messenger!= null) {
            try {
                service.unregisterClient(messenger);
            }catch ( RemoteException e){

            }
            messenger = null;
        }
        try {
            context.unbindService(servConn);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected void handleServiceConnected(IServiceAIDL service) {
    }

    protected void handleServiceDisconnected(){}

    protected Messenger getMessenger() {
        return null;
    }
}
