package com.valvirex.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.service.IServiceAIDL;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.valvirex.android.rest.model.LoginParams;
import com.valvirex.android.utils.AESUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.CloudServer;

/**
 * For the job tests: an account registered on the stand-in cloud (open endpoints, as the register
 * screens call them), then logged in through the service as LoginActivity logs in.
 */
public final class TestAccounts {
    public static final String PASSWORD = "secret1";
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestAccounts() {
    }

    /** A new phone number, registered with the name; returns the number. */
    public static String register(CloudServer server, String name) {
        String phone = "+86-1376" + String.format("%07d", NEXT.incrementAndGet());
        RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterCodeUrl("caslink", true, "caslink"),
                RequestBodies.toRequestBody(map("phone", phone, "deviceSn", "sn"))).blockingFirst();
        Map<String, Object> user = map("id", 0, "displayName", name, "cellPhone", phone);
        RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterUrl("caslink"),
                RequestBodies.toRequestBody(map("verificationCode", server.verificationCode(phone), "loginIdentifier", phone,
                        "password", PASSWORD, "email", "", "user", user))).blockingFirst();
        return phone;
    }

    /**
     * Logs in through the service, which starts the session (server config, push socket) as it
     * does for each login, and lets the work that starts settle.
     */
    public static void login(IServiceAIDL service, String phone) throws Exception {
        if (service.getLoginUser() != null) {
            // As on a phone, the account of an earlier test logs out before another logs in: once
            // its delayed work has run and the replies to its requests have come in, and again
            // once the logout has gone through.
            settle();
            service.logout();
            settle();
        }
        String serial = "sn-test";
        service.login(new LoginParams(phone, new AESUtil(serial, 1).AESEncode(PASSWORD), 0, 0, "", serial, 1));
        await(() -> {
            try {
                return service.getLoginUser() != null && phone.equals(service.getLoginUser().getCellPhone());
            } catch (Exception e) {
                return false;
            }
        });
        // The network module reads the network state half a second after the service starts;
        // the push socket connects only once it knows there is a network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The push socket opens once the server config is in; the syncs that start then settle.
        await(() -> {
            try {
                return service.isPushActive();
            } catch (Exception e) {
                return false;
            }
        });
        settle();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            TestCloud.idle();
            Thread.sleep(50);
        }
        TestCloud.idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("not reached within 10 s");
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
