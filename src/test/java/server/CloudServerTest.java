/*
 * Runs the app's own REST client, web socket client and URL building against a local CloudServer.
 * Before each test the server starts on free ports and is made the trust store, and ServerAddress
 * is pointed at loopback with the server's HTTPS and push ports. Each test registers accounts with
 * a code read from the server, logs in with an AES-coded password to get a security key, and then
 * calls actAs to pick which user's id and key later requests carry. The await, status and
 * errorCode helpers turn Rx calls into a result, an HTTP status or the body's error code.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrovik.net.api.LogApi;
import com.jalrovik.net.bean.NetServerConfig;
import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.client.QueryParamInterceptor;
import com.jalrovik.net.client.RestApiClient;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.utils.AESUtil;
import com.valvirex.json.JsonUtils;

import io.reactivex.Observable;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.HttpException;
import vulture.module.websocket.SocketWriter;
import websocket.SocketListener;
import websocket.WebSocketClient;

/**
 * The app's own REST and push clients against the stand-in cloud, which the app reaches through
 * its server setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudServerTest {

    /**
     * A new server per test, so accounts never carry over between tests.
     */
    private CloudServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take free ports, which port() and pushPort() then report.
        server = CloudServer.start(0);
        // Makes the HTTPS client accept the local server's certificate.
        server.useAsTrustStore();
        ServerAddress.init(RuntimeEnvironment.getApplication(), "meeting.example");
        // The loopback address replaces the domain given to init, so every URL reaches the local
        // server.
        ServerAddress.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        ServerAddress.setHttpsPort(String.valueOf(server.port()));
        // The push socket is reached through the HTTP port setting, so that setting gets the
        // server's push port.
        ServerAddress.setHttpPort(String.valueOf(server.pushPort()));
        // Clears URLs built from an earlier address so they are rebuilt from these settings.
        UrlManager.reset();
        // As MobileApplication does before any client is built.
        RestApiClient.setUserAgent("caslink");
        // Runs after the user agent is set, since the clients built here pick it up.
        RestManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loggedInUserReadsBackTheContactWhoAcceptedTheRequest() {
        long alice = register("+86-13800000001", "Alice");
        long bob = register("+86-13800000002", "Bob");
        // Login uses the bare number, without the "+86-" prefix used at registration.
        String aliceKey = login("13800000001", "sn-alice").get("securityKey").getAsString();
        String bobKey = login("13800000002", "sn-bob").get("securityKey").getAsString();

        actAs(alice, aliceKey);
        // Alice asks Bob to be a contact. The request names no devices, so "nemos" is an empty
        // array.
        await(RestManager.getInstance().postByUrl(UrlManager.getInstance().getFriendRequestUrl(bob),
                RequestBodies.toRequestBody(body("message", "hi", "nemos", new long[0]))));
        actAs(bob, bobKey);
        List<?> requests = (List<?>) await(RestManager.getInstance().getFriendRequests(bob));
        assertEquals(1, requests.size());
        // Accepting takes the requester's id as a string in the URL.
        await(RestManager.getInstance().postByUrl(UrlManager.getInstance().getAcceptFriendUrl(String.valueOf(alice)),
                RequestBodies.toRequestBody(body("nemos", new long[0]))));

        actAs(alice, aliceKey);
        List<?> contacts = (List<?>) await(RestManager.getInstance().getBuddyList(alice));
        assertEquals(1, contacts.size());
        // Responses come back untyped, so each contact is read as a map.
        assertEquals("Bob", ((Map<?, ?>) contacts.get(0)).get("displayName"));
        // A number typed as a meeting's participant: the account that has it, or none.
        Map<?, ?> found = (Map<?, ?>) await(RestManager.getInstance().getByUrlWithSecurityKey(UrlManager.getInstance().getSearchDeviceUrl("13800000002")));
        assertEquals(String.valueOf(bob), found.get("id"));
        // A number with no account is refused with HTTP 400 instead of an empty result.
        assertEquals(400, status(RestManager.getInstance().getByUrlWithSecurityKey(UrlManager.getInstance().getSearchDeviceUrl("13900000009"))));
    }

    @Test
    public void wrongPasswordUnknownAccountAndWrongCodeAreRefused() {
        register("+86-13800000003", "Carol");
        // These refusals are told apart by the "errorCode" field in the error body, not by the
        // HTTP status.
        assertEquals(2004, errorCode(RestManager.getInstance().encryptLogin("caslink",
                RequestBodies.toRequestBody(loginParams("13800000003", "wrong-password", "sn")))));
        assertEquals(2001, errorCode(RestManager.getInstance().encryptLogin("caslink",
                RequestBodies.toRequestBody(loginParams("13900000000", "secret1", "sn")))));

        await(RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterCodeUrl("caslink", true, "caslink"),
                RequestBodies.toRequestBody(body("phone", "+86-13800000004", "deviceSn", "sn"))));
        // Picks a code that cannot be right: if the real code were "000000", "000001" is sent
        // instead.
        String wrong = server.verificationCode("+86-13800000004").equals("000000") ? "000001" : "000000";
        assertEquals(2034, errorCode(RestManager.getInstance().getVerificationCode("+86-13800000004", wrong)));
    }

    @Test
    public void friendRequestIsPushedAndALoginOnAnotherPhoneKicksTheFirstOut() throws Exception {
        long dave = register("+86-13800000005", "Dave");
        long erin = register("+86-13800000006", "Erin");
        String erinKey = login("13800000006", "sn-erin").get("securityKey").getAsString();
        // Dave's key from his first phone, "sn-1", is used until the second login replaces it.
        String daveKey = login("13800000005", "sn-1").get("securityKey").getAsString();
        actAs(dave, daveKey);
        // The server config is copied through JSON into NetServerConfig so UrlManager can build
        // the web socket URI. This must happen before getWebSocketUri.
        UrlManager.setServerConfig(JsonUtils.fromJson(JsonUtils.toJson(await(RestManager.getInstance().getServerConfig())),
                NetServerConfig.class));

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient socket = new WebSocketClient();
        socket.addListener(new Listener(received));
        socket.connect(new SocketWriter(), UrlManager.getInstance().getWebSocketUri(), null, null);
        // "connected" comes from onAddressChanged. Each poll waits at most five seconds, then
        // returns null and fails.
        assertEquals("connected", received.poll(5, TimeUnit.SECONDS));
        // A category-3 message with floor 0 is sent before the friend request, and the push then
        // arrives under the same category.
        socket.sendMessage(3, "{\"floor\":0}");

        actAs(erin, erinKey);
        await(RestManager.getInstance().postByUrl(UrlManager.getInstance().getFriendRequestUrl(dave),
                RequestBodies.toRequestBody(body("message", "hello", "nemos", new long[0]))));
        String pushed = received.poll(5, TimeUnit.SECONDS);
        // Pushes are queued as "category:message", so the prefix shows the category and the rest
        // holds the event.
        assertTrue(pushed, pushed.startsWith("3:") && pushed.contains("FRIEND_REQ") && pushed.contains("hello"));

        // A login with another serial number closes Dave's socket with code 4001 and makes his old
        // key fail with 401.
        login("13800000005", "sn-2");
        assertEquals("closed:4001", received.poll(5, TimeUnit.SECONDS));
        actAs(dave, daveKey);
        assertEquals(401, status(RestManager.getInstance().getBuddyList(dave)));
    }

    /** A debug log upload names its subject, user and device to the log server. */
    @Test
    public void debugLogUploadCarriesItsSubjectUserAndDevice() {
        long frank = register("+86-13800000007", "Frank");
        String key = login("13800000007", "sn-frank").get("securityKey").getAsString();
        // A separate client adds the security key as a query parameter on every request, because
        // the log API is built here rather than through RestManager.
        LogApi logs = new RestApiClient(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new QueryParamInterceptor(Collections.singletonMap("securityKey", key)))).createService(UrlManager.getBaseUrl(), LogApi.class);

        assertTrue(logs.uploadDebugLog("Android_log", "log", "AndroidApp", frank, "13800000007", "13800000007",
                "Frank", 9, "Frank's phone").blockingFirst().isSuccessful());
        List<JsonObject> uploads = server.api().logUploads();
        // The newest upload is the last one the server recorded.
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertEquals("debugLogUpload", upload.get("kind").getAsString());
        assertEquals(frank, upload.get("userId").getAsLong());
        assertEquals("Android_log", upload.get("subject").getAsString());
        assertEquals("Frank's phone", upload.get("deviceDisplayName").getAsString());
    }

    /**
     * Registration asks for a code, reads it back from the server, then registers with password
     * "secret1", which login also uses, and returns the new user's id.
     */
    private long register(String phone, String name) {
        await(RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterCodeUrl("caslink", true, "caslink"),
                RequestBodies.toRequestBody(body("phone", phone, "deviceSn", "sn"))));
        Map<String, Object> user = body("id", 0, "displayName", name, "cellPhone", phone, "debug", false);
        Map<?, ?> profile = (Map<?, ?>) await(RestManager.getInstance().postByUrl(UrlManager.getInstance().getRegisterUrl("caslink"),
                RequestBodies.toRequestBody(body("verificationCode", server.verificationCode(phone), "loginIdentifier", phone,
                        "password", "secret1", "email", "", "user", user))));
        // The id is read as Number because the untyped response does not fix its numeric type.
        return ((Number) profile.get("id")).longValue();
    }

    private static JsonObject login(String account, String serialNumber) {
        Object response = await(RestManager.getInstance().encryptLogin("caslink",
                RequestBodies.toRequestBody(loginParams(account, "secret1", serialNumber))));
        // The response is converted to JSON and parsed back so fields such as "securityKey" can be
        // read by name.
        return JsonParser.parseString(JsonUtils.toJson(response)).getAsJsonObject();
    }

    /** As the login screen sends it: the password AES-coded with the phone's serial number. */
    private static LoginParams loginParams(String account, String password, String serialNumber) {
        LoginParams params = new LoginParams();
        params.setAccount(account);
        // The password is AES-coded with a key built from the serial number, so the same serial
        // must go in deviceSn.
        params.setPassword(new AESUtil(serialNumber, 1).AESEncode(password));
        params.setDeviceSn(serialNumber);
        params.setDeviceType(1);
        return params;
    }

    /**
     * Both steps are needed: the user id goes into the URLs, and the security key goes into the
     * rebuilt services.
     */
    private static void actAs(long userId, String securityKey) {
        UrlManager.setUserId(userId);
        RestManager.getInstance().initServices(securityKey);
    }

    private static Object await(Observable<?> call) {
        // Blocks for the first item and rethrows any error, so a refused call surfaces as an
        // exception here.
        return call.blockingFirst();
    }

    private static int status(Observable<?> call) {
        try {
            call.blockingFirst();
            // Reached only when the call succeeds. fail throws an AssertionError, which the catch
            // below does not catch, so the return is never used.
            fail("refused call expected");
            return 200;
        } catch (HttpException e) {
            return e.code();
        }
    }

    private static int errorCode(Observable<?> call) {
        try {
            call.blockingFirst();
            fail("refused call expected");
            return 0;
        } catch (HttpException e) {
            try {
                // The error body is read once as text, then its "errorCode" field is parsed.
                return JsonParser.parseString(e.response().errorBody().string()).getAsJsonObject().get("errorCode").getAsInt();
            } catch (java.io.IOException io) {
                // A body that cannot be read fails the test instead of returning a made-up code.
                throw new AssertionError(io);
            }
        }
    }

    /**
     * Turns key, value pairs into a map: keys must be strings, an odd count overruns the array,
     * and a repeated key keeps its last value.
     */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Turns socket callbacks into strings on one queue, so a test can await them in order.
     */
    private static final class Listener implements SocketListener {
        private final BlockingQueue<String> received;

        Listener(BlockingQueue<String> received) {
            this.received = received;
        }

        @Override
        public void onAddressChanged(InetAddress address) {
            // A new address marks the socket as connected.
            received.add("connected");
        }

        @Override
        public void onTextMessage(String text) {
        }

        @Override
        public void onMessage2(int category, String message) {
            // Each pushed message is queued as its category and text joined by a colon, for
            // example "3:{...}".
            received.add(category + ":" + message);
        }

        @Override
        public void onPong() {
        }

        @Override
        public void onClosed(int code, String reason) {
            // Only the close code is queued, for example "closed:4001".
            received.add("closed:" + code);
        }

        @Override
        public void onError(int code, String message) {
        }
    }
}
