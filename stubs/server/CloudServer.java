/*
 * Stand-in for the meeting cloud that the app talks to (its REST API and its push socket), which
 * can't be had. It keeps its state in memory and does only what the app's jobs ask of it. REST is
 * served over HTTPS, as the app's clients speak it, with a certificate made at start; the app
 * trusts it through the trust store that trustStore() names. The push socket is a plain WebSocket
 * on a second port (PushSocket). Start: java -cp <class path> server.CloudServer [httpsPort [httpPort]]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {

    static final Logger LOG = Logger.getLogger("CloudServer");
    static final Gson GSON = new Gson();
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final int MAX_SIGN_BODY_LENGTH = 100;

    private final HttpsServer https;
    private final PushSocket push;
    private final CloudApi api;
    private final Path trustStore;
    private final Method signer;

    /**
     * Listens on the loopback address: REST over HTTPS on httpsPort, the push socket on httpPort.
     * Port 0 takes any free port.
     */
    public static CloudServer start(int httpsPort, int httpPort) throws Exception {
        return new CloudServer(httpsPort, httpPort);
    }

    public static CloudServer start(int httpsPort) throws Exception {
        return start(httpsPort, 0);
    }

    private CloudServer(int httpsPort, int httpPort) throws Exception {
        Path dir = Files.createTempDirectory("cloud-stand-in");
        Path keyStore = dir.resolve("server.p12");
        trustStore = dir.resolve("trust.p12");
        makeCertificate(keyStore, trustStore);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        signer = findSigner();
        api = new CloudApi(this);
        push = new PushSocket(api, httpPort);
        api.push = push;
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        push.start();
        LOG.info("cloud stand-in on https port " + port() + ", push socket on port " + pushPort());
    }

    public static void main(String[] args) throws Exception {
        int httpsPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        CloudServer server = start(httpsPort, httpPort);
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.out.println("Cloud stand-in listening on https://" + host + ":" + server.port()
                + " (push socket ws://" + host + ":" + server.pushPort() + ")");
        System.out.println("Trust store (PKCS12, password changeit): " + server.trustStore());
    }

    /** The HTTPS port: the app's https port setting. */
    public int port() {
        return https.getAddress().getPort();
    }

    /** The push socket's port: the app's http port setting. */
    public int pushPort() {
        return push.port();
    }

    /** A PKCS12 trust store (password "changeit") that holds this server's certificate. */
    public Path trustStore() {
        return trustStore;
    }

    /**
     * Makes this server's certificate the trusted one of this process, as a phone trusts the real
     * cloud's; the app's clients built afterwards accept it.
     */
    public void useAsTrustStore() {
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public CloudApi api() {
        return api;
    }

    /** The last verification code sent to this phone or mail address, or null. */
    public String verificationCode(String phone) {
        return api.verificationCode(phone);
    }

    public void stop() {
        push.stop();
        https.stop(0);
    }

    private static void makeCertificate(Path keyStore, Path trustStore) throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cloud", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:" + InetAddress.getLoopbackAddress().getHostAddress(), "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("cloud", keys.getCertificate("cloud"));
        try (OutputStream o = new FileOutputStream(trustStore.toFile())) {
            trust.store(o, STORE_PASSWORD);
        }
    }

    /**
     * The app signs every request with android.utils.Signature (see SignUtil); the same class
     * checks it here. Without it on the class path requests go unchecked, and that is logged.
     */
    private static Method findSigner() {
        try {
            return Class.forName("android.utils.Signature").getMethod("sign", byte[].class, byte[].class);
        } catch (ReflectiveOperationException e) {
            LOG.warning("android.utils.Signature not on the class path: request signatures are not checked");
            return null;
        }
    }

    /**
     * The string signed is the raw path and query as sent, without the sign parameter (which the
     * app puts last), with "phone=+" written as "phone=%2B"; then the first 100 body bytes.
     */
    boolean signatureValid(String rawPath, String rawQuery, byte[] body) {
        if (signer == null) {
            return true;
        }
        if (rawQuery == null) {
            return false;
        }
        int at = rawQuery.startsWith("sign=") ? 0 : rawQuery.lastIndexOf("&sign=") + 1;
        if (at == 0 && !rawQuery.startsWith("sign=")) {
            return false;
        }
        String sign = percentDecode(rawQuery.substring(at + 5));
        String signed = rawPath + (at == 0 ? "" : "?" + rawQuery.substring(0, at - 1));
        signed = signed.replace("phone=+", "phone=%2B");
        byte[] input = Arrays.copyOf(body, Math.min(body.length, MAX_SIGN_BODY_LENGTH));
        try {
            byte[] expected = (byte[]) signer.invoke(null, signed.getBytes(StandardCharsets.UTF_8), input);
            return Arrays.equals(expected, Base64.getDecoder().decode(sign));
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            LOG.warning("signature not checked: " + e.getCause());
            return true;
        }
    }

    /** Decodes %XX escapes only: a '+' in a signature stays a '+'. */
    private static String percentDecode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(percentDecode(name), name.equals("sign") ? value : URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            String host = exchange.getRequestHeaders().getFirst("Host");
            CloudApi.Reply reply;
            // Files, the upgrade check, debug logs (for the log server) and collected faces (for the
            // application server) come unsigned, from plain clients; the content server's requests
            // are signed with the content's key.
            boolean unsigned = rawPath.startsWith("/files/") || rawPath.equals("/api/rest/version")
                    || rawPath.endsWith("/debugLogUpload") || rawPath.equals("/ai/face/addUpdateUser");
            if (rawPath.contains("/content_server/") ? !api.contentSigned(rawPath, rawQuery, body)
                    : !unsigned && !signatureValid(rawPath, rawQuery, body)) {
                reply = CloudApi.Reply.error(403, 1001, "bad signature");
            } else {
                reply = api.dispatch(exchange.getRequestMethod(), rawPath, parseQuery(rawQuery), body,
                        host == null ? "" : host.replaceAll(":\\d+$", ""));
            }
            LOG.fine(exchange.getRequestMethod() + " " + rawPath + " -> " + reply.status);
            byte[] out = reply.bytes();
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) {
                exchange.getResponseBody().write(out);
            }
            exchange.close();
            if (reply.then != null) {
                reply.then.run();
            }
        } catch (RuntimeException e) {
            LOG.severe("request failed: " + e);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1] : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }
}
