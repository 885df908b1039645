/*
 * Checks that the e-mail screen reached from the settings rejects a malformed address with an
 * error toast, and that it sends a well-formed one on. The accepted address must then show up both
 * in the service's logged-in user and in the server's record for the phone. The cloud is started
 * once per class and the app stopped after each test.
 */
package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SetEmailActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** An e-mail address set from the settings is bound on the cloud and kept for the user. */
    @Test
    public void anAddressSetHereIsBoundToTheAccount() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Eve");
        TestAccounts.login(service, phone);
        WarppedSettingActivity settings = JobFixture.fromMe(R.id.action_item_setting, WarppedSettingActivity.class);
        settings.findViewById(R.id.set_email_container).performClick();
        // The screen is built from the intent the settings click launched, so it gets that
        // intent's extras.
        SetEmailActivity screen = Robolectric.buildActivity(SetEmailActivity.class, JobFixture.started(SetEmailActivity.class)).setup().get();
        TestCloud.idle();
        EditText mail = screen.findViewById(R.id.email_address);

        // A malformed address must raise the format error toast before the valid one is tried on
        // the same field.
        mail.setText("not-an-address");
        screen.findViewById(R.id.set_email_next_button).performClick();
        assertEquals(screen.getString(R.string.jalrovik_set_email_error_email_address), ShadowToast.getTextOfLatestToast());
        mail.setText("eve@mail.example");
        screen.findViewById(R.id.set_email_next_button).performClick();
        // Polls the service until the logged-in user carries the address; a remote failure counts
        // as not yet.
        TestAccounts.await(() -> {
            try {
                return "eve@mail.example".equals(service.getLoginUser().getEmail());
            } catch (Exception e) {
                return false;
            }
        });
        // The server side is checked as well, through the user record looked up by phone number.
        assertEquals("eve@mail.example", server.api().user(phone).get("email").getAsString());
    }
}
