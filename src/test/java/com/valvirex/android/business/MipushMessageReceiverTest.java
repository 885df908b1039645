/*
 * Checks the push receiver against the test cloud from start to finish: a logged-in app hands the
 * receiver a registration result, and the receiver reports the token to the cloud. A tapped
 * notification then starts the main screen, which opens the web page of the pushed promotion. The
 * cloud is started once for the class and shared by both steps, while the app is bound per test
 * and stopped after it, so each test logs in afresh.
 */
package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.service.IServiceAIDL;

import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.WebPageActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MipushMessageReceiverTest {
    /**
     * Shared by every test in the class, so accounts and tokens from one test stay on the server
     * for the next.
     */
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // Stops the bound app after each test so the next bindApp starts from a fresh service.
        TestCloud.stopApp();
    }

    /** The push service's token reaches the cloud; a tapped notification opens its link. */
    @Test
    public void theTokenIsReportedAndATappedNotificationOpensItsLink() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Mia");
        // The token report needs a logged-in account, so login comes before the receiver sees any
        // token.
        TestAccounts.login(service, phone);
        Application app = RuntimeEnvironment.getApplication();
        MipushMessageReceiver receiver = new MipushMessageReceiver();

        // As the push SDK answers the app's registration.
        receiver.onCommandResult(app, new MiPushCommandMessage() {
            @Override
            public String getCommand() {
                // A successful registration: command "register", result code 0, and the token as
                // the first and only argument.
                return "register";
            }

            @Override
            public List<String> getCommandArguments() {
                return Collections.singletonList("mi-token-1");
            }

            @Override
            public long getResultCode() {
                return 0;
            }
        });
        // The report to the cloud runs in the background, so this polls until the server holds the
        // token for this phone.
        TestAccounts.await(() -> "mi-token-1".equals(server.api().deviceToken(phone)));

        String link = server.api().addPromotion("Spring sale", "https://shop.example/spring");
        receiver.onNotificationMessageClicked(app, new MiPushMessage() {
            @Override
            public Map<String, String> getExtra() {
                // The link arrives under the extra "key", and the receiver forwards it as the main
                // screen's link id.
                return Collections.singletonMap("key", link);
            }
        });
        // The receiver does not open the page itself. It starts MainActivity and passes the link
        // id and current token as extras.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(link, main.getStringExtra("key_link_Id"));
        assertEquals("mi-token-1", main.getStringExtra("token"));
        // The main screen opens the page that the pushed link names.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Idling the main looper for a second lets the work that MainActivity posts after setup
        // run before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page is started with the promotion's URL, so the main screen has turned the pushed
        // link into the address given to addPromotion.
        assertEquals("https://shop.example/spring", JobFixture.started(WebPageActivity.class).getStringExtra(WebPageActivity.KEY_URL));
    }
}
