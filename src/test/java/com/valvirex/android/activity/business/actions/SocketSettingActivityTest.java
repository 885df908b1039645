/*
 * Robolectric test of the proxy settings screen. With a logged-in account, it picks the SOCKS
 * option from the mode popup, enters the loopback address and a port with no listener, and
 * confirms. It then waits for the screen's alert dialog to name the network error.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.utils.NemoAlertDialog;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SocketSettingActivityTest {

    /**
     * Set once in cloud() and shared by the class; the app, not the cloud, is stopped after each
     * test.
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

    /** A SOCKS proxy that nothing answers on is checked through the engine and reported. */
    @Test
    public void aProxyThatCannotBeReachedIsReported() throws Exception {
        TestAccounts.login(TestCloud.bindApp(), TestAccounts.register(server, "Sol"));
        int closedPort;
        // Binding port 0 lets the system pick a free port; closing the socket at the end of the
        // try block leaves that port with no listener, so a connection to it is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        SocketSettingActivity screen = Robolectric.buildActivity(SocketSettingActivity.class).setup().get();
        screen.findViewById(R.id.auto_observer).performClick();
        // The mode choice lives in a popup window, not in the activity's layout, so it is reached
        // through the application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.agent_socket_layout).performClick();
        // As the input dialogs of the server and port rows fill them in.
        ((TextView) screen.findViewById(R.id.set_server_value)).setText("127.0.0.1");
        ((TextView) screen.findViewById(R.id.set_port_value)).setText(String.valueOf(closedPort));
        screen.findViewById(R.id.btn_socket_ok).performClick();

        // The check is asynchronous, so the test polls for the dialog fragment by its tag before
        // reading its arguments.
        TestAccounts.await(() -> screen.getSupportFragmentManager().findFragmentByTag(NemoAlertDialog.FLAG) != null);
        Fragment alert = screen.getSupportFragmentManager().findFragmentByTag(NemoAlertDialog.FLAG);
        // The message is read from the fragment's "content" argument rather than from a view.
        assertEquals(screen.getString(R.string.sock_error_network), alert.getArguments().getString("content"));
    }
}
