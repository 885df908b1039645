package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.log.LogSettings;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Crash and ANR reporting as MobileApplication sets it up: ACRA with ACRACrashSender, and the
 * ANR watchdog.
 */
@RunWith(RobolectricTestRunner.class)
public class ACRACrashSenderTest {

    @Test
    public void reportedCrashIsWrittenToTheLogFolder() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom in test"));

        File crash = null;
        for (int i = 0; i < 200 && crash == null; i++) {
            File[] files = LogSettings.getFolderFile().listFiles((dir, name) -> name.matches("crash_\\d{8}_\\d{6}_\\d{3}\\.log"));
            crash = files != null && files.length > 0 ? files[0] : null;
            Thread.sleep(50);
        }
        assertNotNull("no crash file in " + LogSettings.getFolderFile(), crash);
        String text = new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("APP_VERSION_NAME:"));
        assertTrue(text, text.contains("PACKAGE_NAME:com.valvirex.caslink"));
        assertTrue(text, text.contains("STACK_TRACE:java.lang.IllegalStateException: boom in test"));
        // LOGCAT is not among the fields the app asks ACRA for.
        assertTrue(text, text.endsWith("LOGCAT:null"));
    }

    @Test
    public void watchdogReportsABlockedMainThreadOnly() throws Exception {
        AtomicReference<ANRError> anr = new AtomicReference<>();
        ANRWatchDog watchDog = new ANRWatchDog(200).setANRListener(anr::set);
        watchDog.start();
        // While the main looper runs what is posted to it, no ANR is reported.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(anr.get());
        assertTrue(watchDog.isAlive());
        // Then the main thread stops taking its messages.
        watchDog.join(2000);
        assertNotNull(anr.get());
        assertEquals("Application Not Responding", anr.get().getMessage());
    }
}
