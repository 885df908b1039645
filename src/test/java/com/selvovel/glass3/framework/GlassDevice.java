package com.selvovel.glass3.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selvovel.glass3.sdk.PlatformService;
import com.selvovel.glass3.sdk.camera.IUVCService;
import com.selvovel.glass3.sdk.hid.IKeyEventService;
import com.selvovel.glass3.sdk.hid.LightService;
import com.selvovel.glass3.sdk.hid.SensorService;
import com.selvovel.glass3.sdk.lcd.LCDServiceAIDL;

import org.robolectric.RuntimeEnvironment;

/**
 * For the glasses tests: the glasses' device services as the system would bind them for
 * GlassServiceManager. A service a test does not serve itself answers as a bare binder.
 */
public final class GlassDevice {
    private static final String PACKAGE = "com.selvovel.glass3.appstore";
    private static final Class<?>[] SERVICES = {PlatformService.class, LCDServiceAIDL.class, SensorService.class,
            LightService.class, IKeyEventService.class, IUVCService.class};

    private GlassDevice() {
    }

    /** Serves the binders given (by their interface) and bare binders for the other services. */
    public static void attach(IBinder... served) {
        for (Class<?> service : SERVICES) {
            IBinder binder = new Binder();
            for (IBinder b : served) {
                if (service.isInstance(b)) {
                    binder = b;
                }
            }
            Intent intent = new Intent(service.getName()).setPackage(PACKAGE);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(PACKAGE, service.getName()), binder);
        }
    }
}
