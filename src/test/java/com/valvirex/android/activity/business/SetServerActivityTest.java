/*
 * Checks, under Robolectric, that the server-setting screen starts out showing the stored host. It
 * checks that an input that is not a host gets the illegal-input toast and leaves the stored host
 * as it was. It then checks that the loopback address with the test server's two ports moves on to
 * the login screen, and that a login made afterwards is answered by that server. The server is
 * started once for the class and shared, and the app is stopped after each test.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.service.IServiceAIDL;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.login.LoginActivity;

import java.net.InetAddress;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SetServerActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // Runs after each test, so no app state carries over into the next test, while the server
        // started in cloud() stays up.
        TestCloud.stopApp();
    }

    /** The server address set on this screen is where the app logs in next. */
    @Test
    public void theAddressSetHereIsWhereTheAppLogsIn() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        // The host is stored, then the URL and REST managers are reset and initialised, all before
        // the screen is built; the assertion below shows the screen reads this host when it is set
        // up.
        ServerAddress.setHost("meeting.example");
        UrlManager.reset();
        RestManager.getInstance().init(RuntimeEnvironment.getApplication());
        SetServerActivity screen = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        EditText host = screen.findViewById(R.id.server_address);
        assertEquals("meeting.example", host.getText().toString());

        // The confirm click must reject this text: the toast shows illegal_server_input and the
        // stored host is still "meeting.example".
        host.setText("not a host!");
        screen.findViewById(R.id.set_server_confirm).performClick();
        assertEquals(screen.getString(R.string.illegal_server_input), ShadowToast.getTextOfLatestToast());
        assertEquals("meeting.example", ServerAddress.getHost());

        host.setText(InetAddress.getLoopbackAddress().getHostAddress());
        ((EditText) screen.findViewById(R.id.server_httpsport_value)).setText(String.valueOf(server.port()));
        ((EditText) screen.findViewById(R.id.server_httpport_value)).setText(String.valueOf(server.pushPort()));
        screen.findViewById(R.id.set_server_confirm).performClick();
        // The next activity starts only after the confirm's work completes, so the test polls;
        // peeking leaves the intent in place for getNextStartedActivity below.
        TestAccounts.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The user id reported after this login equals the id that the test server holds for the
        // new account, so the login went to the address set above.
        String phone = TestAccounts.register(server, "Sam");
        TestAccounts.login(service, phone);
        assertEquals(server.api().user(phone).get("id").getAsLong(), service.getLoginUser().getId());
    }
}
