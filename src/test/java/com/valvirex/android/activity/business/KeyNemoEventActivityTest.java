/*
 * Checks a device's key-event clips under Robolectric. A clip recorded on the test cloud reaches
 * the app once the account binds the device, and saving it through SaveToNemoCircleAlbum stores a
 * VODFILE share. One test walks from the circle screen to the save. The other checks that a "save
 * only" choice carries over to the next save. Both poll the service's shares with helpers that
 * treat a failed read as "not yet".
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;

import app.service.IServiceAIDL;

import com.google.gson.JsonObject;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.view.dialog.ShareSelectDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class KeyNemoEventActivityTest {
    /**
     * Started once for the class; each test adds its own device to it.
     */
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /**
     * Once "save only" was chosen, the saving screen opens with it checked, and saving
     * there keeps the clip out of the circle, as checked.
     */
    @Test
    public void aClipSavedWhereSaveOnlyWasLastChosenIsNotShared() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        TestAccounts.login(service, TestAccounts.register(server, "Sid"));
        // nanoTime gives each added device its own serial on the shared server.
        String serial = "sn-gate-" + System.nanoTime();
        long deviceId = server.api().addDevice("Gate", serial).get("id").getAsLong();
        server.api().addKeyEvent(deviceId, "Doorbell", 5000);
        // Binding the device to the account brings its key event into the app; the next line waits
        // for it.
        service.bindDevice(deviceId, serial, "phone");
        awaitOneKeyEvent(service, deviceId);
        // The cast picks the Parcelable overload of putExtra; the same intent opens both save
        // screens.
        Intent save = new Intent(RuntimeEnvironment.getApplication(), SaveToNemoCircleAlbum.class)
                .putExtra(SaveToNemoCircleAlbum.M_SHARE_DATA, (Parcelable) service.getKeyNemoEvents(deviceId).get(0));

        SaveToNemoCircleAlbum first = Robolectric.buildActivity(SaveToNemoCircleAlbum.class, save).setup().get();
        // The first save is made with "save only" selected.
        first.findViewById(R.id.select_save_only).performClick();
        first.findViewById(R.id.share_circle_button).performClick();
        TestAccounts.await(() -> savedVods(service, deviceId) == 1);
        // The second screen opens from the same intent and saves with no choice made, so it relies
        // on the one remembered.
        Robolectric.buildActivity(SaveToNemoCircleAlbum.class, save).setup().get().findViewById(R.id.share_circle_button).performClick();
        TestAccounts.await(() -> savedVods(service, deviceId) == 2);
        // Neither of the two VODFILE shares may be open to the circle.
        assertTrue(service.queryShares(deviceId).stream()
                .noneMatch(s -> s.getSotrageType() == ShareModel.SotrageType.VODFILE && s.isOpenToCircle()));
    }

    /**
     * Any exception while reading counts as not loaded yet, so the wait retries until exactly one
     * event is listed.
     */
    private static void awaitOneKeyEvent(IServiceAIDL service, long deviceId) throws Exception {
        TestAccounts.await(() -> {
            try {
                return service.getKeyNemoEvents(deviceId).size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Counts the device's VODFILE shares; on failure it returns -1, which matches no awaited
     * count, so polling goes on.
     */
    private static long savedVods(IServiceAIDL service, long deviceId) {
        try {
            return service.queryShares(deviceId).stream().filter(s -> s.getSotrageType() == ShareModel.SotrageType.VODFILE).count();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A clip the device recorded on a key press reaches the app when it joins the
     * device's circle, is listed from the circle's screen, and is saved to the circle album.
     */
    @Test
    public void aKeyEventClipIsListedAndSavedToTheAlbum() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Kai");
        TestAccounts.login(service, phone);
        String serial = "sn-porch-" + System.nanoTime();
        long deviceId = server.api().addDevice("Porch", serial).get("id").getAsLong();
        long clip = server.api().addKeyEvent(deviceId, "Doorbell", 5000);
        service.bindDevice(deviceId, serial, "phone");
        awaitOneKeyEvent(service, deviceId);

        // The device's circle lists its key events, opening at the latest clip.
        JobFixture.circleSettings().findViewById(R.id.nemo_key_events).performClick();
        Intent open = JobFixture.started(KeyNemoEventActivity.class);
        // The events screen must open at the clip id the server returned; -1 is the default if the
        // extra is missing.
        assertEquals(clip, open.getLongExtra(KeyNemoEventActivity.NEMOEVENT_FILE_ID, -1));
        KeyNemoEventActivity events = Robolectric.buildActivity(KeyNemoEventActivity.class, open).setup().get();
        TestCloud.idle();
        events.findViewById(R.id.saveOrShareKeyeventBtn).performClick();
        TestCloud.idle();
        // The share choice dialog is found by its tag once the screen has idled.
        DialogFragment share = (DialogFragment) events.getSupportFragmentManager().findFragmentByTag(ShareSelectDialog.FLAG);
        share.getDialog().findViewById(R.id.button_set_favority_only).performClick();

        // That button starts the save screen directly from the events screen.
        Intent save = shadowOf(events).getNextStartedActivity();
        assertEquals(SaveToNemoCircleAlbum.class.getName(), save.getComponent().getClassName());
        SaveToNemoCircleAlbum saver = Robolectric.buildActivity(SaveToNemoCircleAlbum.class, save).setup().get();
        saver.findViewById(R.id.share_circle_button).performClick();
        // Passes once any VODFILE share exists for the device; exceptions count as not yet.
        TestAccounts.await(() -> {
            try {
                return service.queryShares(deviceId).stream().anyMatch(s -> s.getSotrageType() == ShareModel.SotrageType.VODFILE);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
