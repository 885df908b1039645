/*
 * Connects an app to six remote services hosted in one external package (platform, LCD, sensor,
 * light, key and camera) and hands out one manager object per service. init binds all six. When a
 * ServiceConnection connects, it wraps the binder, builds its manager and calls checkAllBound;
 * when it disconnects, it releases and nulls that manager. initialized is true only while all six
 * are bound, a listener set at the time hears each change of it, and every getter throws until
 * then. release tears down the managers first, then unbinds the connections, all on one
 * process-wide singleton whose fields every caller shares.
 */
package com.selvovel.glass3.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selvovel.glass3.framework.hid.SensorManager;
import com.selvovel.glass3.sdk.PlatformService;
import com.selvovel.glass3.sdk.camera.IUVCService;
import com.selvovel.glass3.sdk.hid.IKeyEventService;
import com.selvovel.glass3.sdk.hid.LightService;
import com.selvovel.glass3.sdk.hid.SensorService;
import com.selvovel.glass3.sdk.lcd.LCDServiceAIDL;

public class GlassServiceManager {
    private static final String TAG = "e";
    /**
     * Created lazily by getInstance and never cleared, so release leaves the same object for a
     * later init.
     */
    private static GlassServiceManager instance;

    private PlatformManager platformManager;
    private com.selvovel.glass3.framework.hid.LightManager lightManager;
    private com.selvovel.glass3.framework.hid.KeyEventManager keyEventManager;
    private SensorManager sensorManager;
    private com.selvovel.glass3.framework.lcd.LcdControllerImpl lcdManager;
    private com.selvovel.glass3.framework.camera.CameraClient cameraManager;

    private com.selvovel.glass3.sdk.camera.IUVCService cameraService;
    private com.selvovel.glass3.sdk.lcd.LCDServiceAIDL lcdService;
    private com.selvovel.glass3.sdk.hid.SensorService sensorService;
    private com.selvovel.glass3.sdk.hid.LightService lightService;
    private com.selvovel.glass3.sdk.hid.IKeyEventService keyEventService;
    private com.selvovel.glass3.sdk.PlatformService platformService;

    private Context context;
    private GlassConnectionListener connectionListener;

    /**
     * One flag per connection: set in its onServiceConnected and cleared by the matching unbind
     * method; checkAllBound reads all six.
     */
    private boolean lcdBound;
    private boolean platformBound;
    private boolean sensorBound;
    private boolean lightBound;
    private boolean keyEventBound;
    private boolean cameraBound;
    /**
     * Cached AND of the six bound flags, written only by checkAllBound; init and every getter
     * check it.
     */
    private boolean initialized;

    private GlassServiceManager() {

    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; no other method here is
     * synchronized.
     */
    public synchronized static GlassServiceManager getInstance() {
        if (instance == null) {
            instance = new GlassServiceManager();
        }
        return instance;
    }

    /**
     * Notifies only on a change, and only if a listener is set. Example: with five flags true, the
     * camera connecting makes the AND true and the listener gets onConnectionChanged(true); a
     * later sensor disconnect gives false. With no listener the field still updates, so a listener
     * set afterwards misses that transition and has to read isInitialized.
     */
    private void checkAllBound() {
        boolean initialized = lcdBound && sensorBound && lightBound
                && keyEventBound && cameraBound && platformBound;
        if (this.initialized != initialized && connectionListener != null) {
            this.initialized = initialized;
            connectionListener.onConnectionChanged(initialized);
        } else {
            this.initialized = initialized;
        }
    }

    /**
     * Each unbind helper releases and nulls its manager if one exists, drops the stub, clears the
     * flag and recomputes initialized; the null check lets it run for a service that never
     * connected.
     */
    private void unbindPlatform() {
        if (platformManager != null) {
            platformManager.release();
            platformManager = null;
        }
        platformBound = false;
        platformService = null;
        checkAllBound();
    }

    private void unbindLcd() {
        if (lcdManager != null) {
            lcdManager.releaseDisplay();
            lcdManager = null;
        }
        lcdBound = false;
        lcdService = null;
        checkAllBound();
    }

    private void unbindSensor() {
        if (sensorManager != null) {
            sensorManager.releaseAll();
            sensorManager = null;
        }
        sensorBound = false;
        sensorService = null;
        checkAllBound();
    }

    private void unbindLight() {
        if (lightManager != null) {
            lightManager.release();
            lightManager = null;
        }
        lightBound = false;
        lightService = null;
        checkAllBound();
    }

    private void unbindKeyEvent() {
        if (keyEventManager != null) {
            keyEventManager.release();
            keyEventManager = null;
        }
        keyEventBound = false;
        keyEventService = null;
        checkAllBound();
    }

    private void unbindCamera() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        cameraBound = false;
        cameraService = null;
        checkAllBound();
    }

    /**
     * Flag and manager are set before checkAllBound, so when the listener hears true every getter
     * already has a manager to return.
     */
    private ServiceConnection platformConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "platform service connected");
            platformBound = true;
            platformService = PlatformService.Stub.asInterface(service);
            platformManager = new PlatformManager(platformService);
            checkAllBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "platform service disconnected");
            // Android keeps the binding after a disconnect and calls onServiceConnected again if
            // the service comes back, which rebuilds the manager; the other five connections
            // follow this same pattern.
            unbindPlatform();
        }
    };

    private ServiceConnection lcdConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "lcd service connected");
            lcdBound = true;
            lcdService = LCDServiceAIDL.LCDServiceAIDLStub.asInterface(service);
            lcdManager = new com.selvovel.glass3.framework.lcd.LcdControllerImpl(lcdService);
            checkAllBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "lcd service disconnected");
            unbindLcd();
        }
    };

    private ServiceConnection sensorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "sensor service connected");
            sensorBound = true;
            sensorService = SensorService.SensorServiceStub.asInterface(service);
            sensorManager = new SensorManager(sensorService);
            checkAllBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "sensor service disconnected");
            unbindSensor();
        }
    };

    private ServiceConnection lightConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "light service connected");
            lightBound = true;
            lightService = LightService.LightServiceStub.asInterface(service);
            lightManager = new com.selvovel.glass3.framework.hid.LightManager(lightService);
            checkAllBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "light service disconnected");
            unbindLight();
        }
    };

    private ServiceConnection keyEventConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "keyEvent service connected");
            keyEventBound = true;
            keyEventService = IKeyEventService.Stub.asInterface(service);
            keyEventManager = new com.selvovel.glass3.framework.hid.KeyEventManager(keyEventService);
            checkAllBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "keyEvent service disconnected");
            unbindKeyEvent();
        }
    };


    private final ServiceConnection cameraConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected:name=" + name);
            cameraBound = true;
            cameraService = IUVCService.UVCServiceStub.asInterface(service);
            // Uses the application context stored by init, which is set before any bindService
            // call.
            cameraManager = new com.selvovel.glass3.framework.camera.CameraClient(context, cameraService);
            checkAllBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected:name=" + name);
            unbindCamera();
        }
    };

    public void init(Context context) {
        // Only guards the fully connected state: a second call made before all six connections
        // report binds every service again.
        if (initialized) {
            Log.e(TAG, "SelvoVelGlass3SDK already init");
            return;
        }
        try {
            // The application context is kept rather than the caller's, so the singleton holds no
            // Activity.
            this.context = context.getApplicationContext();
            // Each intent's action is the interface's fully qualified class name, and setPackage
            // aims it at the one package that hosts all six services.
            Intent platformIntent = new Intent(PlatformService.class.getName());
            platformIntent.setPackage("com.selvovel.glass3.appstore");
            // Only the platform service is also started, so under Android's rules it keeps running
            // after its binding ends until stopped; the others are only bound with
            // BIND_AUTO_CREATE.
            this.context.startService(platformIntent);
            this.context.bindService(platformIntent, platformConnection, Context.BIND_AUTO_CREATE);
            Intent intent = new Intent(LCDServiceAIDL.class.getName());
            intent.setPackage("com.selvovel.glass3.appstore");
            this.context.bindService(intent, lcdConnection, Context.BIND_AUTO_CREATE);
            Intent sensorIntent = new Intent(SensorService.class.getName());
            sensorIntent.setPackage("com.selvovel.glass3.appstore");
            this.context.bindService(sensorIntent, sensorConnection, Context.BIND_AUTO_CREATE);
            Intent lightIntent = new Intent(LightService.class.getName());
            lightIntent.setPackage("com.selvovel.glass3.appstore");
            this.context.bindService(lightIntent, lightConnection, Context.BIND_AUTO_CREATE);
            Intent keyEventIntent = new Intent(IKeyEventService.class.getName());
            keyEventIntent.setPackage("com.selvovel.glass3.appstore");
            this.context.bindService(keyEventIntent, keyEventConnection, Context.BIND_AUTO_CREATE);
            Intent cameraIntent = new Intent(IUVCService.class.getName());
            cameraIntent.setPackage("com.selvovel.glass3.appstore");
            this.context.bindService(cameraIntent, cameraConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            // A failure in any bind undoes the bindings already made by calling release.
            release();
        }
    }

    /**
     * Managers are released before unbindService so their listener unregister calls run while the
     * connections are still bound; the first unbind helper that drops a flag sends
     * onConnectionChanged(false) if the state was true.
     */
    public void release() {
        unbindLcd();
        unbindSensor();
        unbindLight();
        unbindKeyEvent();
        unbindCamera();
        unbindPlatform();
        // All six unbinds share one try, so if one throws (for example Android's
        // IllegalArgumentException for a connection that is not bound) the rest are skipped and
        // the error is only logged.
        try {
            if (context != null) {
                this.context.unbindService(platformConnection);
                this.context.unbindService(lcdConnection);
                this.context.unbindService(sensorConnection);
                this.context.unbindService(lightConnection);
                this.context.unbindService(keyEventConnection);
                this.context.unbindService(cameraConnection);
            } else {
                Log.e(TAG, "context is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        // Cleared so a second release logs instead of unbinding again; init sets it anew.
        this.context = null;
    }

    /**
     * Requires all six services, not just the sensor one; the manager is returned through its
     * interface type, and the other getters follow the same rule.
     */
    public com.selvovel.glass3.framework.hid.SensorApi getSensor() throws Exception {
        if (!initialized) {
            throw new Exception("not bind sensor service");
        }
        return sensorManager;
    }

    public com.selvovel.glass3.framework.hid.LightApi getLight() throws Exception {
        if (!initialized) {
            throw new Exception("not bind light service");
        }
        return lightManager;
    }

    public com.selvovel.glass3.framework.hid.KeyEventApi getKeyEvent() throws Exception {
        if (!initialized) {
            throw new Exception("not bind keyEvent service");
        }
        return keyEventManager;
    }

    public com.selvovel.glass3.framework.lcd.LcdController getLcd() throws Exception {
        if (!initialized) {
            throw new Exception("not bind LCD service");
        }
        return lcdManager;
    }

    public com.selvovel.glass3.framework.camera.CameraApi getCamera() throws Exception {
        if (!initialized) {
            throw new Exception("not bind camera service");
        }
        return cameraManager;
    }

    /**
     * Takes effect for later changes only; no callback is made with the current state.
     */
    public void setConnectionListener(GlassConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public PlatformManager getPlatform() throws Exception {
        if (!initialized) {
            throw new Exception("not bind device service");
        }
        return platformManager;
    }
}
