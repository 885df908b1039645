/*
 * Checks that CameraController reports connected glasses only after binding the glasses' services,
 * and does so from the main looper rather than during checkDevice. A stub platform service is
 * attached first, and the framework singleton is released after each test so no binding carries
 * over.
 */
package com.valvirex.android.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selvovel.glass3.framework.GlassDevice;
import com.selvovel.glass3.framework.GlassServiceManager;
import com.selvovel.glass3.sdk.PlatformService;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The glasses' USB camera: CameraController binds the glasses' services through the framework and
 * hears that the camera device is there.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    @After
    public void release() {
        // Releases the framework singleton so the next test binds its services from scratch.
        GlassServiceManager.getInstance().release();
    }

    @Test
    public void connectedGlassesAreReportedOnceTheirServicesAreBound() {
        // The stub platform service makes the glasses appear attached, and it always answers the
        // same device status.
        GlassDevice.attach(new PlatformService.Stub() {
            @Override
            public int getDeviceStatus() {
                return 6;
            }
        });
        AtomicInteger connected = new AtomicInteger();
        CameraController controller = new CameraController(RuntimeEnvironment.getApplication(), connected::incrementAndGet);

        controller.checkDevice();
        // Right after checkDevice nothing has been reported, because the callback is posted to the
        // main looper.
        assertEquals(0, connected.get());
        shadowOf(Looper.getMainLooper()).idle();

        // Running the posted work reports the connection exactly once.
        assertEquals(1, connected.get());
    }
}
