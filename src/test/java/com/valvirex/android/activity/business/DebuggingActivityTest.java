/*
 * Checks the debugging screen of a logged-in account and its feedback flow under Robolectric. The
 * screen must show the account's id and phone, and submitting feedback must reach the test cloud
 * as a log upload. The upload is found by polling the server's recorded uploads with isFeedbackOf.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.google.gson.JsonObject;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DebuggingActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** Debugging shows the login; its feedback entry sends the description with the logs. */
    @Test
    public void debuggingShowsTheLoginAndFeedbackUploadsTheLogs() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Dora");
        TestAccounts.login(service, phone);
        // The id is taken from the service's login user, so the screen is compared against what
        // the app itself holds.
        long userId = service.getLoginUser().getId();

        DebuggingActivity debugging = Robolectric.buildActivity(DebuggingActivity.class).setup().get();
        // Lets the screen's pending work finish before its text is read.
        TestCloud.idle();
        String info = ((TextView) debugging.findViewById(R.id.setting_login_info)).getText().toString();
        // The login line must contain "[id] phone", e.g. "[42] " followed by the phone; the full
        // text becomes the failure message.
        assertTrue(info, info.contains("[" + userId + "] " + phone));

        debugging.findViewById(R.id.feedback_button).performClick();
        Intent next = shadowOf(debugging).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("no sound");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Submitting closes the feedback screen at once; the upload itself is awaited on the next
        // line.
        assertTrue(feedback.isFinishing());
        TestAccounts.await(() -> server.api().logUploads().stream().anyMatch(upload -> isFeedbackOf(upload, userId, phone)));
    }

    private static boolean isFeedbackOf(JsonObject upload, long userId, String phone) {
        // String.matches needs the whole subject to match, so it must start with
        // "Android_feedback" and end with "no sound".
        return "debugLogUpload".equals(upload.get("kind").getAsString()) && upload.get("userId").getAsLong() == userId
                && upload.get("subject").getAsString().matches("Android_feedback.*no sound")
                && phone.equals(upload.get("account").getAsString());
    }
}
