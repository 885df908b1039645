/*
 * Checks that a friend request reaches the logged-in app by push and can be agreed to. Bob is
 * logged in on a second, simulated phone through RestManager to get a security key, while Alice
 * logs in through the bound service. The request is then sent to the test cloud as a signed HTTP
 * call. The test watches the message list grow, opens the new row's detail screen, agrees, and
 * waits until Bob is among Alice's contacts.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.SignUtil;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AESUtil;
import com.valvirex.json.JsonUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NewMsgsActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /**
     * A friend request made on another phone is pushed through the socket to the logged-in
     * app, shows in the message list, and agreeing on its detail screen makes the two friends.
     */
    @Test
    public void aPushedFriendRequestIsListedAndAgreedTo() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String alice = TestAccounts.register(server, "Alice");
        String bob = TestAccounts.register(server, "Bob");
        // Bob's key is taken before Alice logs in; the request below is sent with it.
        String bobKey = loginElsewhere(bob);
        TestAccounts.login(service, alice);
        // Waits for the push link, so the request sent below has a live channel to arrive on.
        TestAccounts.await(() -> {
            try {
                return service.isPushActive();
            } catch (Exception e) {
                return false;
            }
        });
        NewMsgsActivity messages = Robolectric.buildActivity(NewMsgsActivity.class).setup().get();
        TestCloud.idle();
        ListView list = messages.findViewById(R.id.new_msgs_list);
        // The count before the request is kept, so only the new row is awaited, whatever messages
        // already exist.
        int before = list.getAdapter().getCount();

        long bobId = server.api().user(bob).get("id").getAsLong();
        // The path is friendreq/{Bob's id}/contacts/{Alice's id}, and the body holds a message and
        // an empty nemos list.
        post(bobKey, "/friendreq/" + bobId + "/contacts/" + server.api().user(alice).get("id").getAsLong(),
                "{\"message\":\"hi Alice\",\"nemos\":[]}");
        TestAccounts.await(() -> list.getAdapter().getCount() == before + 1);

        // Row 0 is taken to be the new request.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertEquals(NemoNotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent must carry Bob's profile under "m_contact".
        assertEquals(bobId, ((UserProfile) detail.getParcelableExtra("m_contact")).getId());
        NemoNotificationDetailActivity screen = Robolectric.buildActivity(NemoNotificationDetailActivity.class, detail).setup().get();
        screen.findViewById(R.id.contact_detail_agree_button).performClick();
        // Agreeing counts as done once Bob's id shows in the service's contacts; exceptions count
        // as not yet.
        TestAccounts.await(() -> {
            try {
                return service.getContacts().stream().anyMatch(c -> c.getId() == bobId);
            } catch (Exception e) {
                return false;
            }
        });
        // The detail screen closes itself after agreeing.
        assertTrue(screen.isFinishing());
    }

    /** Logs the account in on another phone and returns its security key. */
    private static String loginElsewhere(String phone) {
        com.jalrovik.net.bean.request.LoginParams params = new com.jalrovik.net.bean.request.LoginParams();
        params.setAccount(phone);
        // The password is encoded with an AESUtil built from the same serial that is sent as this
        // phone's device serial.
        params.setPassword(new AESUtil("sn-other", 1).AESEncode(TestAccounts.PASSWORD));
        params.setDeviceSn("sn-other");
        params.setDeviceType(1);
        // blockingFirst waits for the login reply. The reply is turned into JSON and back into a
        // Map, so securityKey can be read without knowing its type. String.valueOf gives "null" if
        // the key is absent.
        Object response = RestManager.getInstance().encryptLogin("caslink", RequestBodies.toRequestBody(params)).blockingFirst();
        return String.valueOf(((Map<?, ?>) JsonUtils.fromJson(JsonUtils.toJson(response), Map.class)).get("securityKey"));
    }

    /** A signed request of that other phone. */
    private static void post(String securityKey, String path, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The security key goes in the query string of the versioned REST path.
        URI uri = URI.create("https://127.0.0.1:" + server.port() + "/api/rest/v3/en" + path + "?securityKey=" + securityKey);
        // Only the first 100 bytes of the body go into the signature: a 150-byte body is signed
        // over bytes 0 to 99, and a shorter one is signed whole.
        Request request = new Request.Builder().url(SignUtil.signUri(uri, Arrays.copyOf(body, Math.min(body.length, 100))).toURL())
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response; any status other than 200 fails the test.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }
}
