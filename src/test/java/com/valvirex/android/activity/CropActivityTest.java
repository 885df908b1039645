/*
 * Drives the profile picture flow from end to end against the local cloud. A user is registered
 * and logged in through the bound service, and a PNG is written to the app's files. The profile
 * picture is tapped, the dialog's second entry chosen, and the gallery's answer fed back. The crop
 * screen is built with the intent the profile then starts, and its save result is handed back to
 * the profile. The test passes once the cloud's user record holds a non-empty profile picture.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.actions.UserProfileActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        // One cloud serves the whole class; TestCloud.start returns the running one if another
        // class already started it.
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // Ends the service bound in the test, so its threads cannot answer into the next test's
        // app.
        TestCloud.stopApp();
    }

    /** A picked photo is cropped and becomes the user's avatar on the cloud. */
    @Test
    public void aCroppedPhotoBecomesTheAvatar() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Cora");
        TestAccounts.login(service, phone);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64x48 PNG, so the gallery's answer points at a real image file the crop screen can
            // load.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TestCloud.idle();
        profile.findViewById(R.id.user_profile_picture).performClick();
        ListView modes = JobFixture.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 of the dialog's list is the entry that starts the pick read below; the click
        // passes 1 as both position and id.
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The gallery answers with the picked photo.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());

        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        assertFalse(cropper.isFinishing());
        // Only the title is set, from the crop-and-save string; the item's id is 0.
        MenuItem save = new RoboMenuItem(0);
        save.setTitle(cropper.getString(R.string.crop_and_save));
        cropper.onOptionsItemSelected(save);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // The upload runs through the service and the cloud asynchronously, so the test polls the
        // cloud's user record until its profilePicture is no longer empty.
        TestAccounts.await(() -> !server.api().user(phone).get("profilePicture").getAsString().isEmpty());
    }
}
