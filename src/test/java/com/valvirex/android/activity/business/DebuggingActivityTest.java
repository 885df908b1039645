package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.google.gson.JsonObject;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;

import java.time.Duration;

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

    /** Job 17: debugging shows the login; its feedback entry sends the description with the logs. */
    @Test
    public void debuggingShowsTheLoginAndFeedbackUploadsTheLogs() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        // The network module reads the network state half a second after the service starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String phone = TestAccounts.register(server, "Dora");
        TestAccounts.login(service, phone);
        long userId = service.getLoginUser().getId();

        DebuggingActivity debugging = Robolectric.buildActivity(DebuggingActivity.class).setup().get();
        TestCloud.idle();
        String info = ((TextView) debugging.findViewById(R.id.setting_login_info)).getText().toString();
        assertTrue(info, info.contains("[" + userId + "] " + phone));

        debugging.findViewById(R.id.feedback_button).performClick();
        Intent next = shadowOf(debugging).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("no sound");
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertTrue(feedback.isFinishing());

        int before = server.api().logUploads().size();
        TestAccounts.await(() -> server.api().logUploads().size() > before);
        JsonObject upload = server.api().logUploads().get(before);
        assertEquals("debugLogUpload", upload.get("kind").getAsString());
        assertEquals(userId, upload.get("userId").getAsLong());
        assertTrue(upload.get("subject").getAsString().startsWith("Android_feedback"));
    }
}
