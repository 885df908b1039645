/*
 * Robolectric tests of the call screen's content features against a test cloud that starts once
 * per class. Calls go through CallFixture: the test binds the service, logs in, dials a number and
 * waits for the connected screen. It then clicks toolbar buttons and waits for the state views to
 * show or hide. find() searches the view tree for the content cell, and picture() writes the image
 * that both sides share.
 */
package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.MultipleImageChooserForShareImgActivity;
import com.valvirex.android.activity.call.view.content.ContentCell;
import com.valvirex.android.activity.call.view.content.ContentTxUtils;
import com.valvirex.android.activity.call.view.svc.VideoGroupView;
import com.valvirex.android.business.ImageParams;
import com.valvirex.android.preferences.CustomizationPreference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import server.CloudServer;

/** Content in a call: a far end's picture, sharing the screen and pictures, the whiteboard, recording. */
@RunWith(RobolectricTestRunner.class)
public class CallContentTest {
    /**
     * Shared by all tests; set once in startCloud() and kept across tests, while the app is
     * stopped after each.
     */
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
    public void contentIsReceivedAndTheScreenPicturesAndWhiteboardAreShared() throws Exception {
        IServiceAIDL service = CallFixture.bind();
        String bob = TestAccounts.register(server, "Bob");
        String alice = TestAccounts.register(server, "Alice");
        CallFixture.logIn(service, alice);
        // Turns image sharing on in the customization before dialing, so the screen is built with
        // the picture button that is asserted visible later.
        CustomizationPreference.getInstance().putValue("showImageShare", "true");
        // The controller is kept, not just the activity, because a new intent is later delivered
        // to the running screen through it.
        ActivityController<CallActivity> screen = CallFixture.dial(bob);
        CallActivity call = CallFixture.connected(screen);

        // Bob shares a picture: the screen fetches it from the content server and shows it.
        File picture = picture();
        // The content data carries the picture's file path, and the screen then loads it.
        server.api().shareContent(bob, alice, ContentTxUtils.buildOneImgData(1, picture.getPath()));
        ContentCell content = find(call.findViewById(android.R.id.content), ContentCell.class);
        // The cell's last child is taken as its loading view; the wait ends when the cell is
        // visible and that view is gone.
        View loading = content.getChildAt(content.getChildCount() - 1);
        TestAccounts.await(() -> content.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);

        // The screen: the system's capture consent, then the share runs until stopped.
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay drawing is allowed just before, so the click goes on to the capture consent
        // request.
        call.findViewById(R.id.toolbar_text_sharescreen).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(call).getNextStartedActivityForResult();
        // Answers the consent request with RESULT_OK, as if the user agreed.
        shadowOf(call).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        View sharingScreen = call.findViewById(R.id.state_sharescreen_layout);
        TestAccounts.await(() -> sharingScreen.getVisibility() == View.VISIBLE);
        // The same share_text view stops both the screen share here and the picture share below.
        call.findViewById(R.id.share_text).performClick();
        TestAccounts.await(() -> sharingScreen.getVisibility() == View.GONE);

        // Pictures, shown as the cloud's customization allows: the chooser opens, and what it
        // sends comes back to the call screen.
        assertEquals(View.VISIBLE, call.findViewById(R.id.toolbar_text_share).getVisibility());
        call.findViewById(R.id.toolbar_text_share).performClick();
        // Checks that the chooser was started; the test then plays the chooser by sending its
        // result itself.
        JobFixture.started(MultipleImageChooserForShareImgActivity.class);
        // The 64 by 48 size and the path match the file that picture() wrote.
        ArrayList<ImageParams> chosen = new ArrayList<>(List.of(new ImageParams(64, 48, picture.getPath(), 0, "image/jpeg")));
        // The chooser starts CallActivity again: the running call screen must take it (onNewIntent).
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, call.getPackageManager().getActivityInfo(call.getComponentName(), 0).launchMode);
        // Delivers the chosen images to the existing screen through onNewIntent, under the key the
        // screen reads.
        screen.newIntent(new Intent(call, CallActivity.class).putParcelableArrayListExtra("ContentSendImages.DATA", chosen));
        View sharingPictures = call.findViewById(R.id.state_shareimage_layoutparent);
        TestAccounts.await(() -> sharingPictures.getVisibility() == View.VISIBLE);
        call.findViewById(R.id.share_text).performClick();
        // Waits for anything but VISIBLE, so either INVISIBLE or GONE ends it.
        TestAccounts.await(() -> sharingPictures.getVisibility() != View.VISIBLE);

        // The whiteboard opens over the call and closes on confirmation.
        call.findViewById(R.id.toolbar_text_whiteboard).performClick();
        // The whiteboard state is read through a static method of VideoGroupView, not from a view
        // of this screen.
        assertTrue(VideoGroupView.isShowWhiteBoard());
        call.findViewById(R.id.toolbar_text_whiteboard).performClick();
        // The second click asks before closing, and the positive button of the latest dialog
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        assertFalse(VideoGroupView.isShowWhiteBoard());
    }

    /**
     * The screen share's floating window brings the call screen to the front. If the system closed
     * that screen meanwhile, the new one has no call to show and closes itself.
     */
    @Test
    public void callScreenOpenedWithoutACallClosesItself() throws Exception {
        CallFixture.bind();
        // The intent carries only the launcher action and category, and no call data.
        Intent front = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only create() runs, so the screen must already be finishing by the end of onCreate;
        // destroy() then ends it without resuming.
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, front).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void meetingIsRecordedFromTheRecordButton() throws Exception {
        IServiceAIDL service = CallFixture.bind();
        String alice = TestAccounts.register(server, "Alice");
        CallFixture.logIn(service, alice);
        // Dialing Alice's own meeting number puts her alone in her meeting room.
        CallActivity call = CallFixture.connected(CallFixture.dial(server.api().meetingNumber(alice)));

        TextView record = call.findViewById(R.id.toolbar_text_record);
        // The test waits for the record button to turn clickable before pressing it.
        TestAccounts.await(record::isClickable);
        record.performClick();
        RecordingBar bar = call.findViewById(R.id.conversation_recordingbar);
        TestAccounts.await(() -> bar.getVisibility() == View.VISIBLE);
        // The bar names the recording user through the who_is_recording format string filled with
        // Alice's name.
        assertEquals(call.getString(R.string.who_is_recording, "Alice"), ((TextView) bar.findViewById(R.id.video_recording_timer)).getText());
        // The button, now reading stop, stops this phone's recording.
        assertTrue(record.isClickable());
        record.performClick();
        TestAccounts.await(() -> bar.getVisibility() == View.GONE);
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        // A 64 by 48 RGB image of zero pixels, so all black, written as JPEG to the app's cache;
        // the file name is fixed, so each call overwrites the same file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Depth-first search: the view itself is checked before its children, in order, and the first
     * match is returned, or null when nothing in the tree has the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
