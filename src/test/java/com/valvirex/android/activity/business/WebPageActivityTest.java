/*
 * Drives the in-app web page screen through Robolectric's WebView shadow, which loads nothing, so
 * the test calls the page client's callbacks by hand. One test checks that the named pages exist
 * in the assets and that a bundled page's title script names a bridge the screen registered. It
 * also checks that this bridge gives the logged-in user's meeting number, that a share ends in a
 * log line with its type and link, and that an encoded play link opens the video screen. The other
 * test checks that another site's page gets a null profile, and that only the server's own links
 * load in the web view.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.business.H5PageManager;
import com.valvirex.android.view.dialog.ShareWebViewSelectDialog;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {
    /**
     * Shared by both tests; started once in cloud() before any test runs.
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
     * The pages that the code loads by name are in the app; the page's title script reaches
     * its bridge; a share reports its type and link; a play link opens the video page, which plays
     * it and closes on back.
     */
    @Test
    public void aBundledPageOpensAndItsLinksWork() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Pia");
        TestAccounts.login(service, phone);
        Application app = RuntimeEnvironment.getApplication();
        // Each page is opened and closed at once: nothing is read, but a page missing from
        // "native/" makes open throw and fails the test.
        for (String name : new String[]{"home", "minecmr", "host-meeting", "order-meeting", "new-live", "my-schedule"}) {
            app.getAssets().open("native/" + name + ".html").close();
        }
        Intent open = new Intent(app, WebPageActivity.class)
                .putExtra(WebPageActivity.KEY_URL, H5PageManager.H5_BASE_URL + "minecmr.html?cloudConfNo=9001");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The shadow never finishes a load on its own, so onPageFinished is called with the URL it
        // last recorded; after it, the last loaded URL is the title script the regex below
        // searches.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Captures the word between "window." and ".setWebViewTitle"; for
        // "window.app.setWebViewTitle(...)" group 1 would be "app". The next line checks that this
        // name is a registered JavaScript interface.
        Matcher bridge = Pattern.compile("window\\.(\\w+)\\.setWebViewTitle").matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(bridge.find());
        assertNotNull(shadowOf(web).getJavascriptInterface(bridge.group(1)));
        // The cloud meeting room page shows and joins the room by the number that the bridge gives.
        String profile = ((WebPageActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface(bridge.group(1))).getUserProfile();
        // The bridge's profile is JSON whose cmrNumber must equal the meeting number the server
        // holds for this phone.
        assertEquals(server.api().meetingNumber(phone), new org.json.JSONObject(profile).getString("cmrNumber"));

        // The share icon evaluates a script in the page; the test answers its callback with the
        // JSON a page would give, holding shareTitle and shareUrl.
        page.findViewById(R.id.web_share_image).performClick();
        shadowOf(web).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"shareTitle\":\"Room\",\"shareUrl\":\"https://meeting.example/room/9001\"}");
        // Runs pending main-thread work so the share dialog is attached before it is looked up by
        // its tag.
        TestCloud.idle();
        ((ShareWebViewSelectDialog) page.getSupportFragmentManager().findFragmentByTag(ShareWebViewSelectDialog.FLAG))
                .getDialog().findViewById(R.id.button_share_weibo).performClick();
        // The share is checked through the log: some line must carry both the SINA_WEIBO type and
        // the room's link.
        TestAccounts.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("\"share_type\":\"SINA_WEIBO\"")
                && log.msg.contains("\"share_url\":\"https://meeting.example/room/9001\"")));

        String video = "https://meeting.example/live/1.mp4";
        // The play URL is Base64 of the video link's UTF-8 bytes; NO_WRAP keeps line breaks out of
        // the query value.
        String link = "jalrovik://play?playurl=" + Base64.encodeToString(video.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // True means the page client handled the link itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));

        Intent play = shadowOf(page).getNextStartedActivity();
        // The started intent carries the decoded link under "videoUrl", matching the original
        // exactly.
        assertEquals(video, play.getStringExtra("videoUrl"));
        WebPageVideoPlayActivity player = Robolectric.buildActivity(WebPageVideoPlayActivity.class, play).setup().get();
        assertFalse(player.isFinishing());
        // The back control must finish the player, which was still running just before.
        player.findViewById(R.id.video_player_back).performClick();
        assertTrue(player.isFinishing());
    }

    /**
     * A page of another site, opened or reached by a link, gets no profile from the bridge: the
     * opened one is told none, and a link from the app's page opens in the browser.
     */
    @Test
    public void anotherSitesPageGetsNoProfile() throws Exception {
        // A logged-in account is needed so that the null profile below comes from the page's site
        // and not from having no user.
        TestAccounts.login(TestCloud.bindApp(), TestAccounts.register(server, "Otto"));
        Application app = RuntimeEnvironment.getApplication();
        WebPageActivity shop = Robolectric.buildActivity(WebPageActivity.class, new Intent(app, WebPageActivity.class)
                .putExtra(WebPageActivity.KEY_URL, "https://shop.example/spring")).setup().get();
        WebView web = shop.findViewById(R.id.webview);
        // The bridge is registered under the name "jalrovik"; for the shop.example page it returns
        // no profile.
        assertNull(((WebPageActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("jalrovik")).getUserProfile());

        WebPageActivity room = Robolectric.buildActivity(WebPageActivity.class, new Intent(app, WebPageActivity.class)
                .putExtra(WebPageActivity.KEY_URL, H5PageManager.H5_BASE_URL + "minecmr.html")).setup().get();
        web = room.findViewById(R.id.webview);
        // A page on the test server's own host and port, reached from the bundled room page.
        String serverPage = "https://127.0.0.1:" + server.port() + "/page/cloudMeetingRoom/";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, serverPage);
        // The server's page loads in the web view: it becomes the last loaded URL.
        assertEquals(serverPage, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today");
        // The news link does not load: the last loaded URL is still the server page, and a browser
        // VIEW intent with that link is started instead.
        assertEquals(serverPage, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/today", browser.getDataString());
    }
}
