/*
 * Checks the upgrade flow on the settings screen against the test cloud. The server is given a
 * latest version, and tapping the version row either shows a prompt naming it or a toast saying
 * this is the newest. Accepting the prompt downloads the package to app storage and starts the
 * installer. Another test opens the settings screen with Robolectric checking how broadcast
 * receivers are registered. The cloud is shared by the class, and the app is bound per test and
 * stopped after it.
 */
package com.valvirex.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.utils.VersionUtil;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.SettingActivity;
import com.valvirex.android.view.dialog.NemoPromptDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        TestCloud.bindApp();
        // The real resource package from this build serves as the download, so the saved file can
        // be compared byte for byte.
        byte[] apk = Files.readAllBytes(thisAppsPackage().toPath());
        // A version code one above the installed one makes the server's version count as newer.
        server.api().setLatestVersion("200.0.0", VersionUtil.getVersionCode(RuntimeEnvironment.getApplication()) + 1, apk);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_version_layout).performClick();
        // The version check and the prompt come asynchronously, so this polls until the dialog
        // fragment is attached.
        TestAccounts.await(() -> prompt(settings) != null);
        AlertDialog dialog = (AlertDialog) prompt(settings).getDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.input_dialog_prompt_content)).getText().toString().contains("200.0.0"));

        // Confirming starts the download. Once it finishes, an install intent is started from the
        // settings screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestAccounts.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent views the file with the package-archive MIME type, which hands it to the
        // system installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download lands as "AppInstall.apk" under the app's external "apk" directory, with
        // exactly the served bytes.
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "AppInstall.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void noOfferWhenTheServerHasThisVersion() throws Exception {
        TestCloud.bindApp();
        // An equal version code means no update. The name and the one-byte body are never offered.
        server.api().setLatestVersion("same", VersionUtil.getVersionCode(RuntimeEnvironment.getApplication()), new byte[1]);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_version_layout).performClick();
        // The "newest version" string shown as a toast marks that the check has finished.
        TestAccounts.await(() -> settings.getString(R.string.string_version_newest).equals(ShadowToast.getTextOfLatestToast()));
        // With no update, no prompt fragment was ever added.
        assertNull(prompt(settings));
    }

    /** Android 14 and later refuse a receiver whose registration doesn't say whether other apps may send to it. */
    @Test
    public void theSettingsOpenWhereTheSystemChecksHowReceiversAreRegistered() throws Exception {
        TestCloud.bindApp();
        // The property turns the check on only inside this test. The finally block clears it even
        // when setup throws, so later tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            // With the check on, setting up the screen still completes and leaves it open.
            assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get().isFinishing());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    /**
     * Returns null while no prompt with the dialog's tag is attached.
     */
    private static DialogFragment prompt(SettingActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(NemoPromptDialog.FLAG);
    }

    /** The resource package of this app that the build made: a package named as this app. */
    private static File thisAppsPackage() throws Exception {
        Properties config = new Properties();
        // The build's unit-test config on the class path names the resource package under
        // "android_resource_apk".
        try (InputStream in = UpgradeUtilTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return new File(config.getProperty("android_resource_apk"));
    }
}
