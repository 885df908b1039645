/*
 * Tests the registration screens against one cloud server started for the class. The first test
 * points the app's HTTPS port at a port with no listener, waits for the next button to come back,
 * then restores the port and retries. The second walks the whole flow, from phone number to
 * verification code to user info. It then checks that both the cloud and the bound service know
 * the new user's name.
 */
package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.R;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** The cloud out of reach: the next button comes back, and a second tap once it is reachable goes on. */
    @Test
    public void nextStepIsRetriedAfterANetworkFailure() throws Exception {
        // Only binding is needed; registration happens without a logged-in account.
        TestCloud.bindApp();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.text_phone_number)).setText("13912340002");
        ((CheckBox) register.findViewById(R.id.accept_license_cb)).setChecked(true);
        // Kept so that the real port can be restored before the retry.
        String port = ServerAddress.getHttpsPort();
        // Port 0 asks for a free port; the socket closes at the end of the block, leaving that
        // port with no listener, so the request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServerAddress.setHttpsPort(String.valueOf(closed.getLocalPort()));
        }
        View next = register.findViewById(R.id.reg_next_step_button);
        next.performClick();
        // Each poll moves the app's clock on by 100 ms, so a timer that re-enables the button can
        // run.
        LoginActivityTest.awaitTimed(next::isEnabled);

        ServerAddress.setHttpsPort(port);
        // The same screen and button, now with the real port: the retry must go on to the code
        // screen.
        next.performClick();
        LoginActivityTest.open(ActivationCodeInputActivity.class, LoginActivityTest.nextStarted(register));
    }

    /** Phone number, the code sent to it, name and password: the account exists and is logged in on the main screen. */
    @Test
    public void phoneCodeAndUserInfoRegisterAndLogIn() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.text_phone_number)).setText("13912340001");
        ((CheckBox) register.findViewById(R.id.accept_license_cb)).setChecked(true);
        register.findViewById(R.id.reg_next_step_button).performClick();

        ActivationCodeInputActivity code = LoginActivityTest.open(ActivationCodeInputActivity.class, LoginActivityTest.nextStarted(register));
        ((TextView) code.findViewById(R.id.text_activation_code)).setText(server.verificationCode("+86-13912340001"));
        code.findViewById(R.id.next_step_button_acia).performClick();

        FillUserInfoActivity fill = LoginActivityTest.open(FillUserInfoActivity.class, LoginActivityTest.nextStarted(code));
        ((TextView) fill.findViewById(R.id.text_input_username)).setText("Rita");
        ((TextView) fill.findViewById(R.id.text_input_pwd)).setText("secret12");
        ((TextView) fill.findViewById(R.id.text_input_email)).setText("rita@example.com");
        fill.findViewById(R.id.reg_complete_button).performClick();

        // Waits, passing over other starts, until the completion step starts MainActivity.
        LoginActivityTest.started(fill, MainActivity.class);
        // The name is checked on both sides: stored by the cloud, and held by the service's login.
        assertEquals("Rita", server.api().user("13912340001").get("displayName").getAsString());
        assertEquals("Rita", service.getLoginUser().getDisplayName());
    }
}
