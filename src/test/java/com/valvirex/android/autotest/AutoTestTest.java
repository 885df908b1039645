package com.valvirex.android.autotest;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.service.IServiceAIDL;

import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.intent.IntentActions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void commandsAreRunAndAnsweredAlsoAfterARestart() throws Exception {
        // An AutoTest left running by an earlier test of this JVM belongs to another service.
        if (AutoTest.getInstance().isStarted()) {
            AutoTest.shutdown();
        }
        IServiceAIDL service = TestCloud.bindApp();
        broadcast("startup");
        TestAccounts.await(() -> AutoTest.getInstance().isStarted());

        try (Socket harness = connect()) {
            assertEquals("failure", command(harness, "checkstate"));
            TestAccounts.login(service, TestAccounts.register(server, "Tester"));
            assertEquals("success", command(harness, "checkstate"));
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
    private static String command(Socket socket, String line) throws IOException {
        send(socket, line);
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
