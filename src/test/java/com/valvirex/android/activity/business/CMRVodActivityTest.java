/*
 * Walks the recordings flow against the local cloud. The cloud gets a recording of an unbound
 * device and, after login, one in the user's meeting room. Once the service lists the room's
 * recording, the recordings tab's last row opens the unbound recordings, one of which starts the
 * player. Its own-file entry opens the room's recordings, where a long press and the dialog's
 * second action rename a row before a tap plays it. position looks up a recording's index in the
 * service's list.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.recording.RecordingPlayerActivity;
import com.valvirex.android.rest.model.VodFile;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CMRVodActivityTest {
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
     * A meeting recorded in the user's room is pushed to the app, listed, renamed and
     * played; the recordings tab's footer opens an unbound device's recordings, which play too.
     */
    @Test
    public void aRecordingOfTheRoomIsListedAndOpensThePlayer() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Rita");
        // Added before login; the room recording is added after it, so it reaches an app that is
        // already logged in.
        long unbound = server.api().addUnboundRecording(phone, "Den", "Old", 60000);
        TestAccounts.login(service, phone);
        long recording = server.api().addRecording(server.api().meetingNumber(phone), "Weekly", 60000);
        // The room recording reaches the service asynchronously, so the test polls until the
        // service lists it.
        TestAccounts.await(() -> position(service, recording) >= 0);

        // The recordings tab: its footer opens the unbound devices' recordings, its own entry the room's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        View tab = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        // The tab's view may not be built yet, so the test polls until its list exists.
        TestAccounts.await(() -> tab.findViewById(R.id.recording_list_view) != null);
        ListView circles = tab.findViewById(R.id.recording_list_view);
        // The last position is the footer row; no row view is needed to fire the click.
        circles.performItemClick(null, circles.getAdapter().getCount() - 1, 0);
        HomelessVodActivity others = Robolectric.buildActivity(HomelessVodActivity.class, JobFixture.started(HomelessVodActivity.class)).setup().get();
        TestCloud.idle();
        ListView olds = others.findViewById(R.id.listview);
        olds.getAdapter().getView(1, null, olds).findViewById(R.id.vod_layout).performClick();
        TestAccounts.await(() -> shadowOf(others).peekNextStartedActivity() != null);
        // The path must be an HTTPS URL ending in /files/vod-<id>.mp4, e.g. vod-42.mp4 for
        // recording id 42.
        assertTrue(shadowOf(others).getNextStartedActivity().getStringExtra(RecordingPlayerActivity.PATH).matches("https://.*/files/vod-" + unbound + "\\.mp4"));

        tab.findViewById(R.id.self_file).performClick();
        CMRVodActivity screen = Robolectric.buildActivity(CMRVodActivity.class, JobFixture.started(CMRVodActivity.class)).setup().get();
        TestCloud.idle();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The screen's row is taken to match the service's order, so the service's index picks the
        // row to act on.
        int row = position(service, recording);
        // The listener is called directly with no view, using the row as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ListView actions = JobFixture.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The second entry of the long-press dialog opens the rename dialog read next.
        actions.performItemClick(actions.getAdapter().getView(1, null, actions), 1, 1);
        TestCloud.idle();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_dialog_edit)).setText("Monthly");
        rename.findViewById(R.id.input_dialog_ok).performClick();
        TestCloud.idle();
        // Confirming the new name closes the rename dialog.
        assertFalse(rename.isShowing());
        // A fresh row view is made for the same row and its recording area tapped.
        list.getAdapter().getView(row, null, list).findViewById(R.id.vod_layout).performClick();

        TestAccounts.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecordingPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra(RecordingPlayerActivity.PATH).matches("https://.*/files/vod-" + recording + "\\.mp4"));
        RecordingPlayerActivity player = Robolectric.buildActivity(RecordingPlayerActivity.class, play).setup().get();
        assertFalse(player.isFinishing());
    }

    /**
     * Returns the recording's index in the service's VOD list, or -1 if it is absent; a remote
     * failure fails the test.
     */
    private static int position(IServiceAIDL service, long fileId) {
        try {
            int i = 0;
            for (VodFile vod : service.queryCMRVods()) {
                if (vod.getFileId() == fileId) {
                    return i;
                }
                i++;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // -1 while the recording is not listed, so a waiting poll keeps going.
        return -1;
    }
}
