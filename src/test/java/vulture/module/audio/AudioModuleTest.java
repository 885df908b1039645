package vulture.module.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.valvirex.shared.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vulture.call.DebugPreferences;
import vulture.module.ModuleManager;
import vulture.module.base.ModuleTag;

/**
 * The audio module as the service holds it, taking the audio config that the business module
 * passes on from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioModuleTest {

    /** A render rate in the audio config becomes the play rate; the capture rate stays. */
    @Test
    public void aRenderRateSetsThePlayRateAndLeavesTheCaptureRate() {
        Application app = RuntimeEnvironment.getApplication();
        ModuleManager modules = new ModuleManager();
        modules.addModule(new AudioModule(app));

        Message config = Message.obtain(null, Msg.Business.BS_SET_AUDIO_CONFIG);
        config.getData().putString("renderSampleRate", "48000");
        modules.sendMessage(ModuleTag.BUSINESS_MODULE, ModuleTag.AUDIO_MODULE, config);
        shadowOf(Looper.getMainLooper()).idle();

        DebugPreferences preferences = new DebugPreferences(app);
        assertEquals(48000, preferences.getPlaySampleRate());
        assertEquals(16000, preferences.getCapSampleRate());
    }

    /** Android 14 and later refuse a receiver whose registration doesn't say whether other apps may send to it. */
    @Test
    public void theModuleStartsWhereTheSystemChecksHowReceiversAreRegistered() {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            new ModuleManager().addModule(new AudioModule(RuntimeEnvironment.getApplication()));
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
