package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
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
        assertEquals(LaunchUserGuideActivity.class.getName(), nextScreen());
        LaunchUserGuideActivity guide = Robolectric.buildActivity(LaunchUserGuideActivity.class).setup().get();
        guide.findViewById(R.id.go_main_button).performClick();
        assertEquals(LoginOrMeetingActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginOrMeetingActivity.class.getName(), nextScreen());

        TestAccounts.login(service, TestAccounts.register(server, "Splash"));
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    private static String nextScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        TestAccounts.await(() -> next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}
