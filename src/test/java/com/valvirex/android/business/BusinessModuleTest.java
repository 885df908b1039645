/*
 * Runs BusinessModule inside a ModuleManager next to a recording module that holds the
 * ACTIVITY_PROXY_MODULE tag, with the REST layer pointed at a CloudServer on the loopback address.
 * Tests register accounts over REST and log in through the module. They then wait either for
 * messages in the recording queue or for the uploads the server lists, idling the main looper
 * while they poll. Each test gets a fresh server, database and module; tearDown lets the module
 * work through its queue before it destroys the module, stops the server and releases the
 * database.
 */
package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.utils.DeviceInfo;

import com.google.gson.JsonObject;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.client.RestApiClient;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.db.helper.DBManager;
import com.valvirex.android.rest.model.LoginResponse;
import com.valvirex.android.rest.model.UserConfig;
import com.valvirex.android.utils.AESUtil;
import com.valvirex.shared.call.ReportEvent;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.CloudServer;
import vulture.module.ModuleManager;
import vulture.module.base.Module;
import vulture.module.base.ModuleContainer;
import vulture.module.base.ModuleTag;

/**
 * The business module as the service holds it, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BusinessModuleTest {

    /**
     * Per instance, not static, because setUp starts a new server for every test.
     */
    private CloudServer server;
    private BusinessModule business;
    /**
     * Filled by the recording module, which may run off the test thread; a blocking queue lets the
     * test poll it with a timeout.
     */
    private final BlockingQueue<Message> toActivity = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back through port() below.
        server = CloudServer.start(0);
        server.useAsTrustStore();
        ServerAddress.init(app, "meeting.example");
        // All requests go to the loopback address: HTTPS on the server's main port, HTTP on its
        // push port.
        ServerAddress.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        ServerAddress.setHttpsPort(String.valueOf(server.port()));
        ServerAddress.setHttpPort(String.valueOf(server.pushPort()));
        UrlManager.reset();
        RestApiClient.setUserAgent("caslink");
        RestManager.getInstance().init(app);
        DBManager.init(app);

        // As NemoAppService registers its modules; the activity side only records what reaches it.
        ModuleManager modules = new ModuleManager();
        // Holds the activity proxy tag, so every message BusinessModule sends to that tag ends up
        // in toActivity.
        modules.addModule(new Module() {
            @Override
            public ModuleTag getModuleTag() {
                return ModuleTag.ACTIVITY_PROXY_MODULE;
            }

            @Override
            public void setContainer(ModuleContainer container) {
            }

            @Override
            public void onMessage(ModuleTag sender, Message message) {
                // Message.obtain(message) takes a copy, so the recorded message stays valid if the
                // original is recycled after delivery.
                toActivity.add(Message.obtain(message));
            }

            @Override
            public void destroy() {
            }
        });
        business = new BusinessModule(app);
        modules.addModule(business);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The module's thread finishes what it holds before the database goes.
        CountDownLatch drained = new CountDownLatch(1);
        // A message whose only content is a Runnable that counts the latch down. The wait gives up
        // after 10 seconds, and teardown goes on either way.
        business.onMessage(ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(null, drained::countDown));
        drained.await(10, TimeUnit.SECONDS);
        // The module is destroyed before the server stops, and the database is released last,
        // after anything that could still write to it.
        business.destroy();
        server.stop();
        DBManager.release();
    }

    @Test
    public void loginStoresTheUserForTheDatabaseReaders() throws Exception {
        register("+86-13800000011", "Alice");
        // A fresh database holds no user, so a login is needed before the call.
        assertTrue(business.checkNeedLogin());

        // Registered as +86-13800000011 but logged in as 13800000011, the account without that
        // prefix.
        business.login(loginParams("13800000011", "secret1", "sn-alice"), false);

        // Waits for the activity-side message with what 4080; its arg1 is 200 when the login went
        // through, as the wrong-password test shows by contrast.
        Message reply = awaitActivityMessage(4080);
        assertEquals(200, reply.arg1);
        // A separate accessor reads the same database, which shows that the user was written to
        // storage and not only kept in the module.
        DatabaseAccessor dba = new DatabaseAccessor();
        assertFalse(dba.checkNeedLogin());
        assertEquals("Alice", dba.getLoginUser().getDisplayName());
        assertEquals(((LoginResponse) reply.obj).getUserProfile().getId(), business.getLoginUser().getId());
        assertNotNull(business.getLoginDevice());
    }

    @Test
    public void wrongPasswordStoresNobody() throws Exception {
        register("+86-13800000012", "Bob");

        business.login(loginParams("13800000012", "wrong-password", "sn-bob"), false);

        // Any arg1 other than 200 counts as the refused login, and afterwards login is still
        // needed.
        assertTrue(awaitActivityMessage(4080).arg1 != 200);
        assertTrue(business.checkNeedLogin());
    }

    /** A new account's login is reported with the phone's screen, as width by height. */
    @Test
    public void theLoginReportGivesTheScreenAsWidthByHeight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo.collect(app);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        register("+86-13800000013", "Dave");

        business.login(loginParams("13800000013", "secret1", "sn-dave"), false);

        assertEquals(200, awaitActivityMessage(4080).arg1);
        // The report is fetched back from the server by its collection name; its content map holds
        // the screen size under rl.
        Map<?, ?> report = awaitReport("app_status_statistics");
        // The expected value is built from the same display metrics the app reads; a 1080 by 1920
        // display would be expected as 1080*1920.
        assertEquals(screen.widthPixels + "*" + screen.heightPixels, ((Map<?, ?>) report.get("content")).get("rl"));
    }

    /**
     * A user config reply that comes in while no one is logged in (as after the logout that a
     * second login begins with) is dropped.
     */
    @Test
    public void aUserConfigReplyForNoLoggedInUserLeavesTheModuleRunning() throws Exception {
        // Sent with nobody logged in: what 4074, arg1 200 and an empty UserConfig.
        business.onMessage(ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(null, 4074, 200, 0, new UserConfig()));

        // The Runnable message queued behind it must still run within 10 seconds, which shows the
        // module's thread got past the earlier message.
        CountDownLatch handled = new CountDownLatch(1);
        business.onMessage(ModuleTag.ACTIVITY_PROXY_MODULE, Message.obtain(null, handled::countDown));
        assertTrue(handled.await(10, TimeUnit.SECONDS));
    }

    /**
     * A call event, filled in as it is handed on from the call module, is reported to the cloud.
     */
    @Test
    public void aCallEventIsReportedToTheCloud() throws Exception {
        // Reuses the screen-size test's number without a clash, because setUp starts a new server
        // for each test.
        register("+86-13800000013", "Cleo");
        business.login(loginParams("13800000013", "secret1", "sn-cleo"), false);
        assertEquals(200, awaitActivityMessage(4080).arg1);

        ReportEvent event = new ReportEvent();
        event.setId(7);
        event.setCollection(ReportEvent.EVENT_CALL);
        event.setModule("call");
        event.setContent("hang up");
        // Delivered as if it came from the call module, with what 3013 and the event as obj.
        business.onMessage(ModuleTag.CALL_MODULE, Message.obtain(null, 3013, event));

        // Polls for up to 10 seconds for an upload of kind eventReport, idling the main looper on
        // every round so callbacks posted to it run.
        long end = System.currentTimeMillis() + 10000;
        while (server.api().logUploads().stream().noneMatch(log -> "eventReport".equals(log.get("kind").getAsString()))) {
            assertTrue("no event report reached the cloud", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Replies come through the main looper (the REST callbacks observe on it), so it is run while
     * waiting.
     */
    private Message awaitActivityMessage(int what) throws InterruptedException {
        // Messages with any other what value are taken off the queue and dropped while waiting.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 50 ms poll between idles keeps the loop from spinning.
            Message message = toActivity.poll(50, TimeUnit.MILLISECONDS);
            if (message != null && message.what == what) {
                return message;
            }
        }
        throw new AssertionError("no message " + what + " reached the activity side");
    }

    /** The first event report of this collection that the cloud has received, waiting for it. */
    private Map<?, ?> awaitReport(String collection) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Uploads are listed in arrival order, and index i is served as log-(i + 1), so the
            // third upload is read from /files/log-3.
            List<JsonObject> uploads = server.api().logUploads();
            for (int i = 0; i < uploads.size(); i++) {
                if ("eventReport".equals(uploads.get(i).get("kind").getAsString())) {
                    // The cloud keeps each upload as file log-<its number>.
                    Map<?, ?> report = (Map<?, ?>) RestManager.getInstance().getByUrl(
                            "https://127.0.0.1:" + server.port() + "/files/log-" + (i + 1)).blockingFirst();
                    // Reports of other collections are skipped; each round scans again from the
                    // first upload.
                    if (collection.equals(report.get("collection"))) {
                        return report;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + collection + " report reached the cloud");
    }

    private void register(String phone, String name) {
        // Registration takes two calls: one asks for a code for the phone, then the register call
        // sends the code the server holds for it, the password secret1 and a user map.
        RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterCodeUrl("caslink", true, "caslink"),
                RequestBodies.toRequestBody(body("phone", phone, "deviceSn", "sn"))).blockingFirst();
        Map<String, Object> user = body("id", 0, "displayName", name, "cellPhone", phone, "debug", false);
        RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterUrl("caslink"),
                RequestBodies.toRequestBody(body("verificationCode", server.verificationCode(phone), "loginIdentifier", phone,
                        "password", "secret1", "email", "", "user", user))).blockingFirst();
    }

    /**
     * As ServiceStub builds it from the login screen's: the password AES-coded with the phone's
     * serial number, the phone's brand as the device name.
     */
    private static LoginParams loginParams(String account, String password, String serialNumber) {
        LoginParams params = new LoginParams();
        params.setAccount(account);
        params.setPassword(new AESUtil(serialNumber, 1).AESEncode(password));
        params.setDeviceSn(serialNumber);
        params.setDeviceType(1);
        params.setDeviceDisplayName(Build.BRAND);
        params.setModel(Build.MODEL);
        return params;
    }

    /**
     * The arguments alternate key and value, so body("phone", p, "deviceSn", "sn") gives {phone=p,
     * deviceSn=sn}. An odd count throws ArrayIndexOutOfBoundsException on the last key, and a key
     * that is not a String throws ClassCastException.
     */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
