/*
 * Runs the app's REST clients against a local HTTP server started per test, records each request
 * the server sees, and checks what the clients send and how they read the answers. Each test
 * starts the server first and then calls startClients, which needs the server's port. stopServer
 * shuts the server after each test. The login test chains two calls: the security key parsed from
 * the login answer goes to initServices and must then appear in the next request's query.
 */
package com.jalrovik.net.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.jalrovik.net.bean.request.LoginParams;
import com.jalrovik.net.client.RestApiClient;
import com.jalrovik.net.util.RequestBodies;
import com.jalrovik.net.util.ServerAddress;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestManagerTest {

    /**
     * Set by each test before startClients, which reads its port.
     */
    private HttpServer server;
    /**
     * One entry per request the server handled, in arrival order, so index 0 is the first call.
     */
    private final List<String> requests = new ArrayList<>();

    @After
    public void stopServer() {
        // Zero means the server stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Logs in anonymously, then fetches the server config with the key from that answer, both through
     * the app's clients, set up in MobileApplication's order and pointed at a local server by the
     * server setting.
     */
    @Test
    public void loginAnswerIsParsedAndItsKeySignsTheNextCalls() throws Exception {
        // Port 0 lets the system pick a free port, which is read back in startClients; backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the request body until read signals the end, so a GET adds an empty string.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // The URI keeps its query, so the assertions can see the sign and securityKey
            // parameters.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            // Only the login path gets the key and profile; every other path gets the config JSON.
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("/anonymous/login")
                    ? "{\"securityKey\":\"key42\",\"userProfile\":{\"id\":7}}"
                    : "{\"logServer\":\"http://log.example\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();

        startClients("PL=ANDROID&CK=caslink");

        LoginParams params = new LoginParams();
        params.setAccount("visitor");
        params.setPassword("123456");
        Map<?, ?> login = (Map<?, ?>) RestManager.getInstance()
                .anonymousLogin(RequestBodies.toRequestBody(params)).blockingFirst();
        // The answer comes back as a map of the JSON, so key42 is read straight from it.
        assertEquals("key42", login.get("securityKey"));
        // The regex wants a PUT to the login path with a non-empty sign parameter and a JSON body
        // holding the account. The request itself is the failure message.
        assertTrue(requests.get(0), requests.get(0).matches(
                "PUT /api/rest/v3/en/anonymous/login\\?sign=\\S+ \\{.*\"account\":\"visitor\".*\\}"));

        // From here the key goes with later calls: the config request below carries
        // securityKey=key42 before its sign.
        RestManager.getInstance().initServices((String) login.get("securityKey"));
        Map<?, ?> config = (Map<?, ?>) RestManager.getInstance().getServerConfig().blockingFirst();
        assertEquals("http://log.example", config.get("logServer"));
        assertTrue(requests.get(1), requests.get(1).startsWith("GET /api/rest/v3/en/getServerConfig?securityKey=key42&sign="));
    }

    /**
     * A server that zips its answer, as it may when the request allows it, is read as the JSON it
     * holds.
     */
    @Test
    public void aZippedAnswerIsReadAsItsJson() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestHeaders().getFirst("Accept-Encoding"));
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so the size used below is the full
            // zipped length.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("{\"logServer\":\"http://log.example\"}".getBytes(StandardCharsets.UTF_8));
            }
            // Marks the body as gzip, so the client must unzip it before parsing.
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        server.start();
        startClients("PL=ANDROID&CK=caslink");
        RestManager.getInstance().initServices("key42");

        Map<?, ?> config = (Map<?, ?>) RestManager.getInstance().getServerConfig().blockingFirst();
        assertEquals("http://log.example", config.get("logServer"));
        // The client itself offered gzip in Accept-Encoding.
        assertEquals("gzip", requests.get(0));
    }

    /** Clients built before the user agent is set still reach the server, without one. */
    @Test
    public void clientsBuiltWithoutAUserAgentStillCallTheServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] answer = "{\"logServer\":\"http://log.example\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        startClients(null);
        RestManager.getInstance().initServices("key42");

        Map<?, ?> config = (Map<?, ?>) RestManager.getInstance().getServerConfig().blockingFirst();
        assertEquals("http://log.example", config.get("logServer"));
        // Only the path is recorded here, which shows the call went to the config endpoint.
        assertEquals("/api/rest/v3/en/getServerConfig", requests.get(0));
    }

    /** The clients set up in MobileApplication's order, pointed at the server. */
    private void startClients(String userAgent) {
        Context context = RuntimeEnvironment.getApplication();
        // The user agent is set before the clients are built by init below.
        RestApiClient.setUserAgent(userAgent);
        ServerAddress.init(context, "meeting.example");
        // A stored host and port override the default host given to init and point the clients at
        // the local server. The port goes into the HTTPS setting even though the scheme is set to
        // http below.
        ServerAddress.setHost("127.0.0.1");
        ServerAddress.setHttpsPort(String.valueOf(server.getAddress().getPort()));
        UrlManager.setServerHosts("meeting.example", "backup.example");
        // reset puts the scheme back to https, as UrlManagerTest shows, so setScheme must come
        // after it.
        UrlManager.reset();
        UrlManager.setScheme("http");
        RestManager.configure(true, "caslink", true);
        // init comes last, so it sees every setting above.
        RestManager.getInstance().init(context);
    }
}
