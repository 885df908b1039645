package com.valvirex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import app.service.IServiceAIDL;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.recordingscreen.RecordService;
import com.valvirex.android.service.NemoAppService;

import java.net.InetAddress;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * For the job tests: the stand-in cloud on this machine, the app pointed at it by its own server
 * setting, and the background service bound as the system binds it.
 */
public final class TestCloud {
    private static CloudServer server;
    private static NemoAppService service;

    private TestCloud() {
    }

    /** Starts the cloud once for the test JVM; call from @BeforeClass, before the app starts. */
    public static CloudServer start() throws Exception {
        if (server == null) {
            server = CloudServer.start(0);
            server.useAsTrustStore();
            // The JDK's TLS classes, which the cloud serves with, set themselves up once per JVM:
            // done here with Robolectric's provider (put first once any test has run, and short of
            // some EC curves) set aside for the moment, they take the JDK's own algorithms.
            Provider robolectric = Security.getProvider("Conscrypt");
            int at = Arrays.asList(Security.getProviders()).indexOf(robolectric) + 1;
            Security.removeProvider("Conscrypt");
            try {
                SSLContext jdk = SSLContext.getInstance("TLS", "SunJSSE");
                jdk.init(null, null, null);
                jdk.createSSLEngine();
            } finally {
                if (robolectric != null) {
                    Security.insertProviderAt(robolectric, at);
                }
            }
        }
        return server;
    }

    /** Points the running app at the cloud, as SetServerActivity does, and binds its service. */
    public static IServiceAIDL bindApp() {
        Application app = RuntimeEnvironment.getApplication();
        ServerAddress.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        ServerAddress.setHttpsPort(String.valueOf(server.port()));
        ServerAddress.setHttpPort(String.valueOf(server.pushPort()));
        UrlManager.reset();
        RestManager.getInstance().init(app);
        // The intent that the screens bind with (BaseActivity), and the screen recorder's.
        Intent intent = IntentActions.Service.createExplicitFromImplicitIntent(app,
                new Intent(IntentActions.Service.getNemoService(app)));
        service = Robolectric.setupService(NemoAppService.class);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        Intent recorder = new Intent(app, RecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(recorder, recorder.getComponent(),
                Robolectric.setupService(RecordService.class).onBind(recorder));
        idle();
        return IServiceAIDL.Stub.asInterface(binder);
    }

    /**
     * Ends the service that bindApp started (call from @After), so that its module threads stop
     * and none of them answers late into the next test's app.
     */
    public static void stopApp() throws InterruptedException {
        if (service != null) {
            service.onDestroy();
            service = null;
            // The business thread ends once the message in hand is done.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("BusinessModuleThread")) {
                    thread.join(5000);
                }
            }
        }
    }

    /** Runs what the main looper holds, then gives the service's threads a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
