package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.valvirex.android.R;
import com.valvirex.android.TestCloud;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    @BeforeClass
    public static void cloud() throws Exception {
        TestCloud.start();
    }

    /** Job 18: a page's play link opens the video page, which plays it and closes on back. */
    @Test
    public void aPlayLinkOpensTheVideoPage() throws Exception {
        TestCloud.bindApp();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class)
                .putExtra(WebPageActivity.KEY_URL, "https://meeting.example/live/");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String video = "https://meeting.example/live/1.mp4";
        String link = "jalrovik://play?playurl=" + Base64.encodeToString(video.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(video, play.getStringExtra("videoUrl"));
        WebPageVideoPlayActivity player = Robolectric.buildActivity(WebPageVideoPlayActivity.class, play).setup().get();
        assertFalse(player.isFinishing());
        player.findViewById(R.id.video_player_back).performClick();
        assertTrue(player.isFinishing());
    }
}
