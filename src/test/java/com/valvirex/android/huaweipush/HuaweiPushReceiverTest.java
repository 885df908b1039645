/*
 * Checks the second push receiver against the test cloud: a token arriving for a logged-in account
 * is reported to the cloud. A notification-click event then starts the main screen with the pushed
 * link id and the current token. The cloud is shared by the class, and the app is bound per test
 * and stopped after it.
 */
package com.valvirex.android.huaweipush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.service.IServiceAIDL;

import com.huawei.android.pushagent.PushReceiver;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiverTest {
    /**
     * Started once for the class, so the accounts registered here stay for later tests.
     */
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // Stops the bound app after each test so the next test binds a fresh service.
        TestCloud.stopApp();
    }

    /** The push service's token reaches the cloud; a tapped notification opens its link. */
    @Test
    public void theTokenIsReportedAndATappedNotificationOpensItsLink() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Hana");
        // The token is only reported for a logged-in account, so login happens before onToken.
        TestAccounts.login(service, phone);
        Application app = RuntimeEnvironment.getApplication();
        HuaweiPushReceiver receiver = new HuaweiPushReceiver();

        Bundle belong = new Bundle();
        // The token comes with a bundle carrying a "belongId" entry, as the push agent delivers
        // it.
        belong.putString("belongId", "1");
        receiver.onToken(app, "hw-token-1", belong);
        // The report reaches the cloud asynchronously, so this polls until the server stores the
        // token for this phone.
        TestAccounts.await(() -> "hw-token-1".equals(server.api().deviceToken(phone)));

        Bundle extras = new Bundle();
        // The link id travels in the "pushMsg" extra of the click event.
        extras.putString("pushMsg", "link-9");
        receiver.onEvent(app, PushReceiver.Event.NOTIFICATION_CLICK_BTN, extras);
        // The click starts MainActivity rather than a page, passing the link id as "key_link_Id"
        // and the reported token as "token".
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("link-9", main.getStringExtra("key_link_Id"));
        assertEquals("hw-token-1", main.getStringExtra("token"));
    }
}
