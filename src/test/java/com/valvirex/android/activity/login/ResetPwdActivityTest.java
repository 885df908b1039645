/*
 * Drives the password screens end to end against a cloud that TestCloud starts once for the class.
 * One test fails logins until the reset is offered, then goes through the forgotten-password
 * screens to a reset and a new session. The other changes the password from the settings and
 * proves the cloud takes it by logging in with it directly. Each test binds the app service and
 * registers its own account, so the tests share only the server; the @After hook stops the app
 * after each one.
 */
package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.RequestBodies;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.actions.WarppedSettingActivity;
import com.valvirex.android.view.dialog.NemoPromptDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // JUnit runs this after each test, even a failing one, so the app bound by bindApp does
        // not outlive the test.
        TestCloud.stopApp();
    }

    /**
     * Forgotten password: after wrong passwords the login screen offers the reset (4104), then a
     * code to the phone, a new password, and the app logs in with it.
     */
    @Test
    public void codeSentToThePhoneResetsThePasswordAndLogsIn() throws Exception {
        // Bound first so the screens below talk to a running service; the same handle reads the
        // logged-in profile at the end.
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Pia");
        LoginActivity login = LoginActivityTest.startLogin();
        String locked = login.getString(R.string.login_failure_4104);
        // A one-slot array lets the wait's lambda store the prompt it finds, which a plain local
        // could not, since a lambda captures only effectively final variables.
        NemoPromptDialog[] prompt = new NemoPromptDialog[1];
        // Keeps failing logins until the shown prompt carries the 4104 text. Each earlier prompt
        // is dismissed with its positive button, and the looper is idled before the next failed
        // login raises a fresh one.
        while (prompt[0] == null || !locked.equals(prompt[0].getArguments().getString("content"))) {
            if (prompt[0] != null) {
                ((AlertDialog) prompt[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestCloud.idle();
            }
            // The phone number is typed without its first four characters, as the login screen
            // takes it.
            LoginActivityTest.type(login, phone.substring(4), "wrong-password");
            // Waits until a prompt fragment is attached under its tag; the assignment inside the
            // condition hands it to the loop.
            TestAccounts.await(() -> (prompt[0] = (NemoPromptDialog) login.getSupportFragmentManager()
                    .findFragmentByTag(NemoPromptDialog.FLAG)) != null);
        }
        ((AlertDialog) prompt[0].getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button of the 4104 prompt is what leads on; the forgotten-password screen
        // is then built from the intent the login screen launched.
        Intent forget = LoginActivityTest.started(login, ForgetPwdActivity.class);
        ForgetPwdActivity forgetScreen = LoginActivityTest.open(ForgetPwdActivity.class, forget);
        forgetScreen.findViewById(R.id.reg_next_step_button).performClick();

        // The reset screen is opened from the intent the forgotten-password screen started, and
        // the code typed into it is read from the server for the same phone, so it matches the one
        // generated.
        ResetPwdActivity reset = LoginActivityTest.open(ResetPwdActivity.class, LoginActivityTest.started(forgetScreen, ResetPwdActivity.class));
        ((TextView) reset.findViewById(R.id.text_activation_code)).setText(server.verificationCode(phone));
        ((TextView) reset.findViewById(R.id.text_new_pwd)).setText("renewed1");
        // This one click both resets the password and logs in, so the checks below cover the main
        // screen, the success toast and the logged-in phone number.
        reset.findViewById(R.id.next_step_button_acia).performClick();

        assertEquals(MainActivity.class.getName(), LoginActivityTest.nextStarted(reset).getComponent().getClassName());
        assertEquals(reset.getString(R.string.pwd_reset_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, service.getLoginResponse().getUserProfile().getCellPhone());
        // The login with the new password starts the session: the push socket comes up.
        LoginActivityTest.awaitTimed(() -> {
            // isPushActive is a remote call that may throw; a failure counts as not yet active, so
            // the timed wait keeps polling instead of failing at once.
            try {
                return service.isPushActive();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A logged-in user changes the password; the cloud takes the new one at the next login. */
    @Test
    public void loggedInUserChangesThePassword() throws Exception {
        // The account is logged in directly through the service, because this test is about
        // changing a password, not entering one.
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Quinn");
        TestAccounts.login(service, phone);
        // The settings ask for the current password before the change screen opens.
        WarppedSettingActivity settings = JobFixture.fromMe(R.id.action_item_setting, WarppedSettingActivity.class);
        settings.findViewById(R.id.change_password_container).performClick();
        // Idled so the current-password dialog that the click opens exists before the latest
        // dialog is taken.
        TestCloud.idle();
        Dialog current = ShadowDialog.getLatestDialog();
        ((TextView) current.findViewById(R.id.input_dialog_edit)).setText(TestAccounts.PASSWORD);
        // Confirming with the registered password opens the change screen, built here from the
        // intent the settings launched.
        current.findViewById(R.id.input_dialog_ok).performClick();
        InputChangedPwdActivity change = LoginActivityTest.open(InputChangedPwdActivity.class,
                JobFixture.started(InputChangedPwdActivity.class));
        ((TextView) change.findViewById(R.id.text_input_pwd)).setText("changed1");
        ((TextView) change.findViewById(R.id.text_confirm_pwd)).setText("changed1");
        // Both fields hold the same value, so the confirmation matches.
        change.findViewById(R.id.complete_button).performClick();

        // The change screen finishes once the change is done; only then is the success toast
        // checked.
        TestAccounts.await(change::isFinishing);
        assertEquals(change.getString(R.string.prompt_for_changed_pwd_succeed), ShadowToast.getTextOfLatestToast());
        // A direct login with the new password; blockingFirst rethrows an error from the request,
        // so a refused password fails the test.
        Map<String, Object> login = new HashMap<>();
        login.put("account", phone);
        login.put("password", "changed1");
        login.put("deviceSn", "sn-test");
        RestManager.getInstance().encryptLogin("caslink", RequestBodies.toRequestBody(login)).blockingFirst();
    }
}
