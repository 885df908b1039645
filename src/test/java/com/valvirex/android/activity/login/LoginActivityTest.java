package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.RequestBodies;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.view.dialog.NemoPromptDialog;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** First login on this phone: the guide with the user's own meeting room, then the main screen. */
    @Test
    public void accountAndPasswordLogInToTheGuideAndMain() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Lena");
        LoginActivity login = startLogin();
        type(login, phone.substring(4), TestAccounts.PASSWORD);
        // Tapped again once the first login is in: its session ends, and the second one starts.
        awaitTimed(() -> {
            try {
                return service.getLoginUser() != null;
            } catch (Exception e) {
                return false;
            }
        });
        login.findViewById(R.id.login_confirm).performClick();
        TestAccounts.await(() -> {
            try {
                return service.getCmr() != null && service.isPushActive();
            } catch (Exception e) {
                return false;
            }
        });

        Intent guide = nextStarted(login);
        assertEquals(server.api().meetingNumber(phone), guide.getStringExtra(GuideAfterRegisterActivity.EXTRA_CMR_NUMBER));
        assertFalse(service.checkNeedLogin());

        GuideAfterRegisterActivity screen = open(GuideAfterRegisterActivity.class, guide);
        assertEquals(server.api().meetingNumber(phone), ((TextView) screen.findViewById(R.id.cmr_number)).getText().toString());
        screen.findViewById(R.id.iknown).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A wrong password (2004 from the cloud): the screen says account and password don't match. */
    @Test
    public void wrongPasswordShowsTheMismatchPrompt() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Mia");
        LoginActivity login = startLogin();
        type(login, phone.substring(4), "wrong-password");

        String mismatch = login.getString(R.string.login_failure_accound_pwd_no_match);
        TestAccounts.await(() -> login.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NemoPromptDialog && mismatch.equals(f.getArguments().getString("content"))));
        assertTrue(service.checkNeedLogin());
    }

    /** An account typed as "number@@server" logs in at that server. */
    @Test
    public void accountWithServerAddressLogsInThere() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Pia");
        LoginActivity login = startLogin();
        type(login, phone.substring(4) + "@@" + InetAddress.getLoopbackAddress().getHostAddress(), TestAccounts.PASSWORD);
        awaitTimed(() -> {
            try {
                return service.getLoginUser() != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A login on another phone closes the push socket with 4001: the main screen gives way to the login screen and its notice. */
    @Test
    public void loginElsewhereKicksOutToTheLoginScreenWithANotice() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        List<Integer> received = listen(service);
        String phone = TestAccounts.register(server, "Nora");
        TestAccounts.login(service, phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitTimed(() -> received.contains(1000));

        Map<String, Object> other = new HashMap<>();
        other.put("account", phone);
        other.put("password", TestAccounts.PASSWORD);
        other.put("deviceSn", "another-phone");
        RestManager.getInstance().encryptLogin("caslink", RequestBodies.toRequestBody(other)).blockingFirst();

        Intent kicked = started(main, LoginActivity.class);
        String notice = main.getString(R.string.dialog_kicked_out_content);
        assertEquals(notice, kicked.getStringExtra(LoginActivity.KICKED_OUT_ALERT_KEY));
        // The service tells the screens before it logs out, so the logout may come just after.
        awaitTimed(() -> {
            try {
                return service.checkNeedLogin();
            } catch (Exception e) {
                return false;
            }
        });

        Robolectric.buildActivity(LoginActivity.class, kicked).setup();
        assertEquals(notice, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Logging out, as the server-setting screen does: the screens hear of it and the service holds no login. */
    @Test
    public void logoutEndsTheLogin() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        List<Integer> received = listen(service);
        TestAccounts.login(service, TestAccounts.register(server, "Olga"));
        service.logout();
        awaitTimed(() -> received.contains(4086));
        assertTrue(service.checkNeedLogin());
    }

    /** What the service tells its bound screens, by message code. */
    private static List<Integer> listen(IServiceAIDL service) throws Exception {
        List<Integer> received = new CopyOnWriteArrayList<>();
        service.registerClient(new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what))));
        return received;
    }

    static LoginActivity startLogin() {
        return open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Starts the screen as the task's top activity: some screens take the service's answers only then. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = activity.getComponentName();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
        return activity;
    }

    static void type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_confirm).performClick();
    }

    /** The next screen the activity starts. */
    static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        awaitTimed(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next start of that screen, passing over others (the main screen opens its own pages too). */
    static Intent started(Activity activity, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        awaitTimed(() -> {
            while (next[0] == null || next[0].getComponent() == null || !next[0].getComponent().getClassName().equals(screen.getName())) {
                if ((next[0] = shadowOf(activity).getNextStartedActivity()) == null) {
                    return false;
                }
            }
            return true;
        });
        return next[0];
    }

    /** Waits for the condition while the app's clock moves on, so that its timers and delayed posts run. */
    static void awaitTimed(BooleanSupplier condition) throws Exception {
        TestAccounts.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
