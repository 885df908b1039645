/*
 * Checks where the splash screen sends the user, against the local cloud. On a first start it goes
 * to the user guide, after the guide to the login-or-meeting screen, and with a logged-in user to
 * the main screen. A second test opens a meeting link of a private deployment, first signed in and
 * then after logout, and checks which screen starts and whether the app's server host changes.
 * nextScreen and next build a fresh splash and poll until it starts its next screen.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.service.IServiceAIDL;

import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.login.AnonymousAttendConferenceActivity;
import com.valvirex.android.activity.login.LaunchUserGuideActivity;
import com.valvirex.android.activity.login.LoginOrMeetingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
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
    public void firstStartShowsTheGuideThenLoginOrMeetingAndLoggedInUserGoesToMain() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        // The first splash leads to the guide; after the guide's button, the next splash leads to
        // login-or-meeting instead.
        assertEquals(LaunchUserGuideActivity.class.getName(), nextScreen());
        LaunchUserGuideActivity guide = Robolectric.buildActivity(LaunchUserGuideActivity.class).setup().get();
        guide.findViewById(R.id.go_main_button).performClick();
        assertEquals(LoginOrMeetingActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginOrMeetingActivity.class.getName(), nextScreen());

        TestAccounts.login(service, TestAccounts.register(server, "Splash"));
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    /**
     * A meeting link of a private deployment names its server: a visitor joins there, a signed-in
     * user joins from the main screen and stays on the account's own server.
     */
    @Test
    public void aMeetingLinksServerIsForTheVisitorsJoinOnly() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        // The host as bindApp set it, kept to show that a signed-in user's host is not changed by
        // the link.
        String host = ServerAddress.getHost();
        TestAccounts.login(service, TestAccounts.register(server, "Linus"));
        Intent main = next(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The room number comes from the link's number parameter, 9001.
        assertEquals("9001", main.getStringExtra("roomNumber"));
        assertEquals(host, ServerAddress.getHost());

        service.logout();
        // Logout completes asynchronously; the test polls until the service needs a login, and an
        // exception counts as not yet.
        TestAccounts.await(() -> { try { return service.checkNeedLogin(); } catch (Exception e) { return false; } });
        assertEquals(AnonymousAttendConferenceActivity.class.getName(),
                next(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).getComponent().getClassName());
        // After logout, opening the link switches the host to its accessServer parameter.
        assertEquals("meet.private.example", ServerAddress.getHost());
    }

    /**
     * A meeting link carrying a meeting number, an access server host and an HTTPS port.
     */
    private static final String LINK = "example-private://joinMeeting?number=9001&accessServer=meet.private.example&httpsPort=8443";

    private static String nextScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda; once it is set the condition stops
        // early, so later polls take no further started activity from the queue.
        TestAccounts.await(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private static Intent next(Intent open) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Intent[] next = new Intent[1];
        // Same polling as nextScreen, but the whole intent is returned so callers can read its
        // extras.
        TestAccounts.await(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }
}
