package com.valvirex.android.autotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import app.service.IServiceAIDL;

import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.intent.CallIntent;
import com.valvirex.android.intent.IntentActions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import server.CloudServer;

/**
 * Automated-test commands: the START_AUTOTEST broadcast starts AutoTest through its receiver, and
 * a test harness sends its commands over AutoTest's command line (TCP port 8778).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTestTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    @Test
    public void commandsAreRunAndAnsweredAlsoAfterARestart() throws Exception {
        // An AutoTest left running by an earlier test of this JVM belongs to another service.
        if (AutoTest.getInstance().isStarted()) {
            AutoTest.shutdown();
        }
        IServiceAIDL service = TestCloud.bindApp();
        // The network module reads the network state half a second after the service starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        broadcast("startup");
        TestAccounts.await(() -> AutoTest.getInstance().isStarted());

        String bob = TestAccounts.register(server, "Bob");
        String tester = TestAccounts.register(server, "Tester");
        // A phone under test lets the app read its device id, and takes calls with camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        try (Socket harness = connect()) {
            assertEquals("failure", command(harness, "checkstate"));
            assertEquals("success UserId=" + server.api().user(tester).get("id").getAsString(),
                    command(harness, "signin address=cloud username=" + tester + " password=" + TestAccounts.PASSWORD));
            assertEquals("success", command(harness, "checkstate"));
            assertEquals("no alarm", command(harness, "getalarms"));
            // The signin starts the session: the server config, then the push socket that calls need.
            TestAccounts.await(() -> {
                try {
                    return service.isPushActive();
                } catch (Exception e) {
                    return false;
                }
            });

            // The logs go up, and the answer is where the cloud serves them.
            String log = command(harness, "uploadlog");
            assertTrue(log, log.startsWith("https://") && log.endsWith("/files/log-" + server.api().logUploads().size()));

            // The call screen that the command starts places the call, which connects.
            String bobUri = server.api().user(bob).get("id").getAsString() + "@SOFT";
            send(harness, "placecall deviceid=" + bobUri);
            TestAccounts.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(IntentActions.Call.OUTGOING, dial.getAction());
            assertEquals(bobUri, CallIntent.getRemoteUriString(dial));
            // The system finds the call screen by the action, through the manifest's filter.
            assertEquals(CallActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(dial, 0).activityInfo.name);
            Robolectric.buildActivity(CallActivity.class, dial.setClass(RuntimeEnvironment.getApplication(), CallActivity.class)).setup();
            assertEquals("success", answer(harness));
            send(harness, "exit");
        }

        broadcast("shutdown");
        TestCloud.idle();
        broadcast("startup");
        TestAccounts.await(() -> AutoTest.getInstance().isStarted());
        try (Socket harness = connect()) {
            assertEquals("success", command(harness, "checkstate"));
            send(harness, "exit");
        }
    }

    /** A harness that leaves without "exit" and comes back is served again on the command line. */
    @Test
    public void aHarnessThatReconnectsIsServedAgain() throws Exception {
        if (AutoTest.getInstance().isStarted()) {
            AutoTest.shutdown();
        }
        TestCloud.bindApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        broadcast("startup");
        TestAccounts.await(() -> AutoTest.getInstance().isStarted());
        try (Socket harness = connect()) {
            assertEquals("failure", command(harness, "checkstate"));
        }
        try (Socket harness = new Socket(InetAddress.getLoopbackAddress(), 8778)) {
            harness.setSoTimeout(10000);
            readToPrompt(harness);
            assertEquals("failure", command(harness, "checkstate"));
            send(harness, "exit");
        }
        broadcast("shutdown");
    }

    /** As a harness sends it: am broadcast -a nemo.intent.action.StartAutoTest --es msg ... --ez enableTcp true */
    private static void broadcast(String msg) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IntentActions.Receiver.START_AUTOTEST)
                .putExtra("msg", msg).putExtra("enableTcp", true));
        TestCloud.idle();
    }

    private static Socket connect() throws Exception {
        for (int i = 0; ; i++) {
            try {
                Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8778);
                socket.setSoTimeout(30000);
                readToPrompt(socket);
                return socket;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private static void send(Socket socket, String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** Sends a command line and returns the answer that comes before the next prompt. */
    private static String command(Socket socket, String line) throws Exception {
        send(socket, line);
        return answer(socket);
    }

    /** The answer, once it comes: the app's main looper runs meanwhile, as on a phone. */
    private static String answer(Socket socket) throws Exception {
        TestAccounts.await(() -> {
            try {
                return socket.getInputStream().available() > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return readToPrompt(socket).trim();
    }

    private static String readToPrompt(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder text = new StringBuilder();
        while (!text.toString().endsWith("vulture>")) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("closed after: " + text);
            }
            text.append((char) c);
        }
        return text.substring(0, text.length() - "vulture>".length());
    }
}
