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
import com.valvirex.android.preferences.UserConfigPreference;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * Face collection: the screen takes the user's photo and uploads it to the face service; faces
 * that a call reports are then known through the service (getFaceInfo, getMultiFaceInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCollectionActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @Test
    public void takenPhotoIsUploadedAndTheFaceIsKnownAfterwards() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        TestAccounts.login(service, TestAccounts.register(server, "Fay"));
        long userId = service.getLoginUser().getId();
        assertNull(service.getFaceInfo(userId));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        FaceCollectionActivity screen = Robolectric.buildActivity(FaceCollectionActivity.class).setup().get();
        TestCloud.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.take_photo_layout).getVisibility());
        screen.findViewById(R.id.take_photo_iv).performClick();
        // The front camera fails to focus; the shutter is tapped again, it focuses and takes the picture.
        Field field = FaceCollectionActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(screen);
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
    }
}
