package com.valvirex.android.activity.business.actions.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.View;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.actions.UserProfileActivity;
import com.valvirex.android.preferences.UserConfigPreference;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.CloudServer;

/**
 * Face collection, opened from the profile where the cloud turned it on: the screen takes the
 * user's photo and uploads it to the face service; faces that a call reports are then known
 * through the service (getFaceInfo, getMultiFaceInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCollectionActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    @Test
    public void takenPhotoIsUploadedAndTheFaceIsKnownAfterwards() throws Exception {
        IServiceAIDL service = logInWithFaces("Fay");
        long userId = service.getLoginUser().getId();
        assertNull(service.getFaceInfo(userId));

        // The profile offers face collection, which the cloud turned on for this account.
        FaceCollectionActivity screen = openFromProfile().get();
        TestCloud.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.take_photo_layout).getVisibility());
        screen.findViewById(R.id.take_photo_iv).performClick();
        // The front camera fails to focus; the shutter is tapped again, it focuses and takes the picture.
        Camera camera = camera(screen);
        shadowOf(camera).invokeAutoFocusCallback(false, camera);
        screen.findViewById(R.id.take_photo_iv).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upload_photo_layout).getVisibility());

        screen.findViewById(R.id.upload_photo_upload).performClick();
        TestAccounts.await(() -> screen.findViewById(R.id.my_photo_layout).getVisibility() == View.VISIBLE);
        String url = UserConfigPreference.getInstance().getFaceImageUrl();
        assertTrue(url, url.contains("/files/face-" + userId));

        assertNotNull(service.getFaceInfo(userId));
        assertEquals(1, service.getMultiFaceInfo(new long[]{userId}).size());
        // Opened again, the screen shows the face taken.
        FaceCollectionActivity again = openFromProfile().get();
        TestCloud.idle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.my_photo_layout).getVisibility());
    }

    @Test
    public void cameraIsFreedInTheBackgroundAndTakesThePhotoBackInFront() throws Exception {
        logInWithFaces("Flo");
        ActivityController<FaceCollectionActivity> controller = openFromProfile();
        FaceCollectionActivity screen = controller.get();
        TestCloud.idle();
        Camera before = camera(screen);

        // Another app comes to the front: the camera is left free for it.
        controller.pause().stop();
        assertTrue(shadowOf(before).isReleased());
        // Back in front, the camera is open again and the shutter takes the photo.
        controller.restart().resume();
        Camera camera = camera(screen);
        screen.findViewById(R.id.take_photo_iv).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upload_photo_layout).getVisibility());
    }

    /** A new account, logged in, for which the cloud turned face collection on; the camera may be used. */
    private static IServiceAIDL logInWithFaces(String name) throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, name);
        server.api().setUiCustomization(phone, "enableSetFaceInfo", "true");
        TestAccounts.login(service, phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return service;
    }

    private static ActivityController<FaceCollectionActivity> openFromProfile() throws Exception {
        UserProfileActivity profile = JobFixture.fromMe(R.id.action_item_name, UserProfileActivity.class);
        View face = profile.findViewById(R.id.user_profile_face);
        assertEquals(View.VISIBLE, face.getVisibility());
        face.performClick();
        return Robolectric.buildActivity(FaceCollectionActivity.class, JobFixture.started(FaceCollectionActivity.class)).setup();
    }

    private static Camera camera(FaceCollectionActivity screen) throws Exception {
        Field field = FaceCollectionActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(screen);
    }
}
