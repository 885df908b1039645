/*
 * Drives GlassServiceManager through stub device services and checks what reaches the app's
 * listeners. Before each test, bindGlasses serves stubs for the key, light, sensor and screen
 * services. These stubs record listeners, sensor modes, capture callbacks and orientations into
 * the fields, and GlassDevice gives the camera service a bare binder. Each test then plays the
 * device by calling the recorded listeners, mostly from its own thread, and idles the main looper
 * so that work posted there runs before the asserts. The recording test builds its own
 * CameraClient over a proxy service.
 */
package com.selvovel.glass3.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.Looper;
import android.view.Surface;
import android.widget.TextView;

import com.selvovel.glass3.framework.camera.CameraApi;
import com.selvovel.glass3.framework.camera.CameraClient;
import com.selvovel.glass3.framework.hid.KeyEventApi;
import com.selvovel.glass3.framework.lcd.LcdController;
import com.selvovel.glass3.framework.lcd.ScreenStatus;
import com.selvovel.glass3.framework.lcd.listener.CaptureListener;
import com.selvovel.glass3.framework.hid.SensorListener;
import com.selvovel.glass3.framework.hid.SensorManager;
import com.selvovel.glass3.sdk.hid.AcceleratorGyroAttribute;
import com.selvovel.glass3.sdk.hid.CompassAttribute;
import com.selvovel.glass3.sdk.hid.IKeyEventListener;
import com.selvovel.glass3.sdk.hid.IKeyEventService;
import com.selvovel.glass3.sdk.hid.ILightEventListener;
import com.selvovel.glass3.sdk.hid.ISensorEventListener;
import com.selvovel.glass3.sdk.hid.LightAttribute;
import com.selvovel.glass3.sdk.hid.LightService;
import com.selvovel.glass3.sdk.hid.SensorService;
import com.selvovel.glass3.sdk.camera.IUVCService;
import com.selvovel.glass3.sdk.lcd.CaptureWidgetRecordCallback;
import com.selvovel.glass3.sdk.lcd.LCDInfo;
import com.selvovel.glass3.sdk.lcd.LCDServiceAIDL;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The glasses' keys, light, sensors and screen: what the framework makes of what the glasses'
 * services send.
 */
@RunWith(RobolectricTestRunner.class)
public class GlassServiceManagerTest {
    /**
     * The stubs fill these lists when the framework registers or removes a listener, and the tests
     * call them to send events.
     */
    private final List<IKeyEventListener> keyListeners = new ArrayList<>();
    private final List<ILightEventListener> lightListeners = new ArrayList<>();
    private final List<ISensorEventListener> sensorListeners = new ArrayList<>();
    /**
     * The mode each sensor registration asked for, in order.
     */
    private final List<Integer> sensorModes = new ArrayList<>();
    /**
     * What the app-side listeners and the recorder report, in order; most asserts compare this
     * list.
     */
    private final List<String> heard = new ArrayList<>();
    /** Writes down what a screen capture reports. */
    private final CaptureListener recorder = new CaptureListener() {
        @Override
        public void onStarted() {
            heard.add("started");
        }

        @Override
        public void onPrepared() {
            heard.add("prepared");
        }

        @Override
        public void onStopped() {
            heard.add("stopped");
        }

        @Override
        public void onFrame() {
        }
    };
    /**
     * Callbacks the framework registered for screen capture. While any is held, the stub reports
     * isCapturing as true.
     */
    private final List<CaptureWidgetRecordCallback> captures = new ArrayList<>();
    /**
     * Each orientation the framework set on the screen.
     */
    private final List<Integer> orientations = new ArrayList<>();

    @Before
    public void bindGlasses() {
        // Only the key, light, sensor and screen services are served here, so the camera service
        // binds to a bare binder.
        GlassDevice.attach(new IKeyEventService.Stub() {
            @Override
            public boolean registerListener(IKeyEventListener listener) {
                // Returns the list's own result, which is true for an add.
                return keyListeners.add(listener);
            }

            @Override
            public boolean unregisterListener(IKeyEventListener listener) {
                return keyListeners.remove(listener);
            }
        }, new LightService.LightServiceStub() {
            @Override
            public boolean registerListener(ILightEventListener listener) {
                return lightListeners.add(listener);
            }

            @Override
            public boolean unregisterListener(ILightEventListener listener) {
                return lightListeners.remove(listener);
            }

            @Override
            public LightAttribute getAttribute() {
                return new LightAttribute();
            }

            @Override
            public int adjustBrightness(boolean enabled) {
                return 0;
            }
        }, new SensorService.SensorServiceStub() {
            @Override
            public boolean registerListener(int mode, ISensorEventListener listener) {
                sensorModes.add(mode);
                return sensorListeners.add(listener);
            }

            @Override
            public boolean unregisterListener(ISensorEventListener listener) {
                return sensorListeners.remove(listener);
            }

            @Override
            public CompassAttribute getCompassAttribute() {
                return null;
            }

            @Override
            public AcceleratorGyroAttribute getAcceleratorGyroAttribute() {
                return null;
            }

            @Override
            public int getSensorStatus(boolean compassEnabled) {
                return 0;
            }

            @Override
            public int getSensorRate(boolean acceleratorEnabled) {
                return 0;
            }

            @Override
            public int getSensorValue(int rate) {
                return 0;
            }

            @Override
            public int getSensorFlag(boolean gyroscopeEnabled) {
                return 0;
            }

            @Override
            public int getSensorAccuracy(int mode) {
                return 0;
            }
        }, new LCDServiceAIDL.LCDServiceAIDLStub() {
            @Override
            public int setLuminance(int mode) {
                return 0;
            }

            @Override
            public int setLcdOpen(boolean open) {
                return 0;
            }

            @Override
            public int setRollover(int state) {
                return 0;
            }

            @Override
            public int getRollover() {
                return 1;
            }

            @Override
            public LCDInfo getInfo() {
                return null;
            }

            @Override
            public boolean isOpen() {
                return true;
            }

            @Override
            public boolean isCapturing() {
                return !captures.isEmpty();
            }

            @Override
            public void setOrientation(int state) {
                orientations.add(state);
            }

            @Override
            public void resetDisplay() {
            }

            @Override
            public void registerCallback(CaptureWidgetRecordCallback callback) {
                captures.add(callback);
            }
        });
        // init binds the services, and idling the main looper delivers the connections, so the
        // framework is connected to the stubs before each test starts.
        GlassServiceManager.getInstance().init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void release() {
        // The manager is a singleton shared by all tests, so it is released after each one.
        GlassServiceManager.getInstance().release();
    }

    /** The glasses send their key events from a binder thread. */
    private void press(int... actions) throws Exception {
        // Sends each action to the first registered key listener from a thread of its own, as a
        // binder thread would. join and then idle let the work posted to the main looper run
        // before the caller asserts.
        Thread glasses = new Thread(() -> {
            try {
                for (int action : actions) {
                    keyListeners.get(0).onKeyEvent(action, KeyEventApi.KEY_CODE);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        glasses.start();
        glasses.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyReleaseAndLongPressAreToldApart() throws Exception {
        KeyEventApi keys = GlassServiceManager.getInstance().getKeyEvent();
        keys.setKeyReleaseListener(code -> heard.add("released " + code));
        keys.setKeyLongPressListener(code -> heard.add("long " + code));
        assertEquals(1, keyListeners.size());

        // The very first event is not reported; a release after it is a short press.
        press(KeyEventApi.EVENT_LONG_PRESS, KeyEventApi.EVENT_RELEASE);
        // The first LONG_PRESS is dropped, and the RELEASE is reported with the code sent, 113.
        assertEquals(List.of("released 113"), heard);

        // A hold sends a long-press event again and again: the 16th is one long press, and the
        // release that ends the hold is not a short press.
        int[] hold = new int[17];
        // Entries 0 to 15 are the 16 long presses, and entry 16 is the release.
        Arrays.fill(hold, KeyEventApi.EVENT_LONG_PRESS);
        hold[16] = KeyEventApi.EVENT_RELEASE;
        press(hold);
        // The sixteen long-press events give one long report, and the release that closes the hold
        // adds nothing.
        assertEquals(List.of("released 113", "long 113"), heard);

        press(KeyEventApi.EVENT_LONG_PRESS, KeyEventApi.EVENT_RELEASE);
        // After the hold, a press and release counts as a short press again.
        assertEquals(List.of("released 113", "long 113", "released 113"), heard);
    }

    @Test
    public void lightAndSensorReadingsReachTheirListenersOnTheMainThread() throws Exception {
        GlassServiceManager glasses = GlassServiceManager.getInstance();
        // The listener also records whether it ran on the main looper.
        glasses.getLight().addLightListener(state -> heard.add("light " + state + " " + (Looper.myLooper() == Looper.getMainLooper())));
        assertTrue(glasses.getLight().setLightEnabled(true));
        SensorListener sensor = (type, x, y, z) -> heard.add("sensor " + type + ":" + x + "," + y + "," + z);
        glasses.getSensor().addSensorListener(SensorManager.FLAG_ACCELERATOR, sensor);
        // The compass for the same listener asks the service for both sensors at once.
        glasses.getSensor().addSensorListener(SensorManager.FLAG_COMPASS, sensor);
        // FLAG_ACCELERATOR is 1, as the sensor line below shows, so the second mode, 5, adds the
        // compass bit 4 to it.
        assertEquals(List.of(1, 5), sensorModes);

        Thread device = new Thread(() -> {
            try {
                lightListeners.get(0).onLightEvent(1);
                // Goes to the first registered sensor listener, with the type followed by x, y and
                // z.
                sensorListeners.get(0).onSensorData(SensorManager.FLAG_ACCELERATOR, 1, -2, 980);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        device.start();
        device.join();
        shadowOf(Looper.getMainLooper()).idle();

        // Each reading arrives once, and the light listener ran on the main thread.
        assertEquals(List.of("light 1 true", "sensor 1:1,-2,980"), heard);
    }

    @Test
    public void aListenerOnTwoSensorsThatAsksForAnotherPairGetsAllThree() throws Exception {
        SensorListener sensor = (type, x, y, z) -> heard.add("sensor " + type);
        GlassServiceManager.getInstance().getSensor().addSensorListener(
                SensorManager.FLAG_ACCELERATOR | SensorManager.FLAG_GYROSCOPE, sensor);
        GlassServiceManager.getInstance().getSensor().addSensorListener(
                SensorManager.FLAG_GYROSCOPE | SensorManager.FLAG_COMPASS, sensor);
        // Accelerator 1 with gyroscope gives 3, so the gyroscope bit is 2. The second call's flags
        // join the first's, giving 7 for all three bits.
        assertEquals(List.of(3, 7), sensorModes);
    }

    /** A camera whose service cannot be asked offers the usual preview sizes and picture sizes. */
    @Test
    public void cameraOffersItsOwnPreviewAndPictureSizes() throws Exception {
        // The camera service here is a bare binder, so the camera offers built-in sizes: the first
        // preview width is 1280 and the first picture width is 3264.
        CameraApi camera = GlassServiceManager.getInstance().getCamera();
        assertEquals(1280, camera.getSupportedPreviewSizes().get(0).width);
        assertEquals(3264, camera.getSupportedPictureSizes().get(0).width);
    }

    /** Stopping a camera's recording while it records asks the camera's service to stop it. */
    @Test
    public void stopRecordingStopsTheCamerasRecording() throws Exception {
        // The proxy may append from another thread while this thread reads the list during
        // polling.
        List<String> asked = new CopyOnWriteArrayList<>();
        Binder binder = new Binder();
        // Plays the camera service. It records each method name it is asked, returns its own
        // binder from asBinder, 1 from registerCallback, true from isCapturing and null from
        // anything else.
        IUVCService service = (IUVCService) Proxy.newProxyInstance(IUVCService.class.getClassLoader(),
                new Class<?>[] {IUVCService.class}, (proxy, method, args) -> {
                    asked.add(method.getName());
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "registerCallback":
                            return 1;
                        case "isCapturing":
                            return true;
                        default:
                            return null;
                    }
                });
        CameraClient camera = new CameraClient(RuntimeEnvironment.getApplication(), service);
        camera.setEventListener(null);
        // The service reports that it is capturing, so there is a recording to stop.
        camera.stopRecording();
        // The service is asked outside this thread, so the test polls for resumePreview for up to
        // 5 s, checking every 10 ms.
        for (long end = System.currentTimeMillis() + 5000; !asked.contains("resumePreview") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        camera.release();
        // The test takes a resumePreview call as the recording having stopped; the list of method
        // names asked is the failure message.
        assertTrue(asked.toString(), asked.contains("resumePreview"));
    }

    @Test
    public void aCaptureThatGetsNoSurfaceIsReportedStopped() throws Exception {
        GlassServiceManager.getInstance().getLcd().startCaptureWithListener(RuntimeEnvironment.getApplication(),
                new TextView(RuntimeEnvironment.getApplication()), recorder);
        // The screen answers the capture with no surface.
        captures.get(0).onSurface(null);
        shadowOf(Looper.getMainLooper()).idle();
        // Only stopped is reported, because the capture never started.
        assertEquals(List.of("stopped"), heard);
    }

    @Test
    public void viewIsPresentedOnTheSurfaceOfTheGlassesScreen() throws Exception {
        LcdController lcd = GlassServiceManager.getInstance().getLcd();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        lcd.startCaptureWithListener(RuntimeEnvironment.getApplication(), view, recorder);
        assertEquals(1, captures.size());

        Thread screen = new Thread(() -> {
            try {
                // A real surface arrives from a thread of the screen's service.
                captures.get(0).onSurface(new Surface(new SurfaceTexture(0)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        screen.start();
        screen.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("started"), heard);
        // The view was put into a window on that surface.
        assertTrue(view.isAttachedToWindow());
        // Exactly one orientation, 1, was set on the screen.
        assertEquals(List.of(1), orientations);
        assertEquals(ScreenStatus.OVERLAY_SCREEN, lcd.getScreenStatus());

        // Stopping adds stopped after started once the main looper runs.
        lcd.stopCapture();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("started", "stopped"), heard);
    }
}
