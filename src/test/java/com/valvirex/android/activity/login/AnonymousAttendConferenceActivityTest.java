/*
 * Tests two ways into a meeting by its number: a visitor with no account, going from
 * LoginOrMeetingActivity to AnonymousAttendConferenceActivity, and a logged-in user on
 * JoinMeetingActivity. Both end by finding the start intent of CallActivity and checking the
 * meeting number it carries. Camera and microphone are granted before each test; one cloud server
 * serves the whole class.
 */
package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.activity.call.CallActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AnonymousAttendConferenceActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /**
     * Robolectric builds a fresh application for each test, so the grants are repeated before
     * every one.
     */
    @Before
    public void grantCameraAndMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Without an account: a visitor name and the meeting number put the call through to the meeting. */
    @Test
    public void visitorJoinsAMeetingByNumber() throws Exception {
        // The app is bound but nobody logs in, so the entry screen takes the visitor path.
        TestCloud.bindApp();
        // The host is registered only to get a meeting number to join.
        String room = server.api().meetingNumber(TestAccounts.register(server, "Host"));
        LoginOrMeetingActivity entry = Robolectric.buildActivity(LoginOrMeetingActivity.class).setup().get();
        entry.findViewById(R.id.btn_gojoinmeeting).performClick();

        // open() checks that the next started intent targets this screen and makes it the task's
        // top activity.
        AnonymousAttendConferenceActivity join = LoginActivityTest.open(AnonymousAttendConferenceActivity.class,
                shadowOf(entry).getNextStartedActivity());
        ((TextView) join.findViewById(R.id.anonymous_conference_number)).setText(room);
        ((TextView) join.findViewById(R.id.anonymous_conference_user_name)).setText("Visitor");
        join.findViewById(R.id.join_conference_confirm).performClick();

        // started() skips over other screens this one starts until it finds CallActivity's.
        Intent call = LoginActivityTest.started(join, CallActivity.class);
        assertEquals(room, call.getStringExtra("callNumber"));
        // The extra defaults to false, so a missing flag fails the test.
        assertTrue(call.getBooleanExtra("anonymousCall", false));
    }

    /** A logged-in user joins from the main screen's join page. */
    @Test
    public void loggedInUserJoinsAMeetingByNumber() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String room = server.api().meetingNumber(TestAccounts.register(server, "Host"));
        // Unlike the visitor test, a guest account is logged in first.
        TestAccounts.login(service, TestAccounts.register(server, "Guest"));

        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        ((TextView) join.findViewById(R.id.call_number)).setText(room);
        join.findViewById(R.id.join_meeting).performClick();

        Intent call = LoginActivityTest.started(join, CallActivity.class);
        assertEquals(room, call.getStringExtra("callNumber"));
    }
}
