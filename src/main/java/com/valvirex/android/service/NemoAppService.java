/*
 * Runs as an Android service that builds a ModuleManager, wraps it in a ServiceStub binder handed
 * to clients, registers seven modules and keeps itself in the foreground. onCreate sets all of
 * this up in a fixed order, onBind returns the stub's binder, and onDestroy tears the modules down
 * through the same manager. Messages from the activity proxy module flow back out through the
 * stub's broadcast.
 */
package com.valvirex.android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.log.L;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.utils.PrefsUtils;

import com.valvirex.android.business.BusinessModule;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.proxy.ActivityProxyModule;
import com.valvirex.android.sharing.SharingModule;

import vulture.module.ModuleManager;
import vulture.module.audio.AudioModule;
import vulture.module.call.CallModule;
import vulture.module.network.NetworkModule;
import vulture.module.websocket.PushModel;

/**
 * 主程序服务
 */
public class NemoAppService extends Service {

    /**
     * 服务接口存根
     */
    private ServiceStub stub = null;

    /**
     * 模块管理者
     */
    private ModuleManager moduleManager = null;

    public NemoAppService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // stub is assigned in onCreate, which Android runs before any onBind call, so the field is
        // set by the time this runs.
        return stub.asBinder();
    }

    @Override
    public void onCreate() {
        L.i("NemoAppService onCreate.");
        moduleManager = new ModuleManager();
        // The stub must exist before registerModules runs, because the proxy module's listener
        // calls stub.broadcast.
        stub = new ServiceStub(moduleManager, getApplicationContext());
        DBManager.init(getApplicationContext());
        registerModules();
        try {
            // setAutoTestEnabled is declared to throw RemoteException; a failure is only printed,
            // and startup carries on.
            stub.setAutoTestEnabled(true);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        // Sent after the modules are registered, with msg set to startup and enableTcp set to
        // false.
        Intent it = new Intent(IntentActions.Receiver.START_AUTOTEST);
        it.putExtra("msg", "startup");
        it.putExtra("enableTcp", false);
        sendBroadcast(it);
        // From API 26 on, the service promotes itself with notification id 19 on its own channel.
        // Older versions instead start NemoHiddenNotificationService, which posts under the same
        // id 19.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForeground(19, new NotificationCompat.Builder(this,createForegroundChannel()).build());
        }else {
            startService(new Intent(this, NemoHiddenNotificationService.class));
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createForegroundChannel(){
        String channelId = "my_service";
        String channelName = "My Background Service";
        // IMPORTANCE_NONE keeps this channel's notifications from being shown; the returned id
        // feeds the builder in onCreate.
        NotificationChannel notificationChannel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);
        return channelId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        L.i("NemoAppService onDestroy.");
        // Destroys the modules registered in registerModules through the manager created in
        // onCreate.
        moduleManager.destroyModules();
    }


    /**
     * 注册模块
     */
    protected void registerModules() {

        // Each module receives the application context rather than the service. The proxy module
        // also receives a listener that passes each delivered Message on to stub.broadcast.
        moduleManager.addModule(new ActivityProxyModule(new ActivityProxyModule.MessageListener() {

            @Override
            public void deliver(Message msg) {
                stub.broadcast(msg);
            }

        }, getApplicationContext()));
        moduleManager.addModule(new AudioModule(getApplicationContext()));
        moduleManager.addModule(new NetworkModule(getApplicationContext()));
        moduleManager.addModule(new SharingModule(getApplicationContext()));
        moduleManager.addModule(new CallModule(getApplicationContext()));
        // The socket model is read from PrefsUtils once, at registration time.
        moduleManager.addModule(new PushModel(getApplicationContext(),
                PrefsUtils.getInstance(this).loadSocketModel()));
        moduleManager.addModule(new BusinessModule(getApplicationContext()));

    }

}
