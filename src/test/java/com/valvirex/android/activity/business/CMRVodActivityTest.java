package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.recording.RecordingPlayerActivity;
import com.valvirex.android.rest.model.VodFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CMRVodActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    /** Job 15: a meeting recorded in the user's room is pushed to the app, listed, and played. */
    @Test
    public void aRecordingOfTheRoomIsListedAndOpensThePlayer() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Rita");
        TestAccounts.login(service, phone);
        long recording = server.api().addRecording(server.api().meetingNumber(phone), "Weekly", 60000);
        TestAccounts.await(() -> position(service, recording) >= 0);

        CMRVodActivity screen = Robolectric.buildActivity(CMRVodActivity.class).setup().get();
        TestCloud.idle();
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        int row = position(service, recording);
        list.getAdapter().getView(row, null, list).findViewById(R.id.vod_layout).performClick();

        TestAccounts.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecordingPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra(RecordingPlayerActivity.PATH).matches("https://.*/files/vod-" + recording + "\\.mp4"));
        RecordingPlayerActivity player = Robolectric.buildActivity(RecordingPlayerActivity.class, play).setup().get();
        assertFalse(player.isFinishing());
    }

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
        return -1;
    }
}
