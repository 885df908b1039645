/*
 * Runs the app's start-up in Robolectric against a local CloudServer. It points the server setting
 * at that server, initializes the REST manager and binds NemoAppService's binder to the intent the
 * screens bind with. It then opens the launcher activity and follows up to four started
 * activities, printing the visible text of each. Each screen is set up from the intent the one
 * before it started.
 */
package com.valvirex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.ServerAddress;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.android.service.NemoAppService;

import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * Plays Android's part for the README's start command: the stand-in cloud on this machine, the
 * Application, the background service bound as the system binds it, then the manifest's launcher
 * activity and each screen it leads to, printing what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Started once for the class and stopped at the end of launch.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = CloudServer.start(0);
        server.useAsTrustStore();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own server setting, as SetServerActivity sets it.
        ServerAddress.setHost(InetAddress.getLoopbackAddress().getHostAddress());
        ServerAddress.setHttpsPort(String.valueOf(server.port()));
        ServerAddress.setHttpPort(String.valueOf(server.pushPort()));
        // reset makes the base URL read the new setting.
        UrlManager.reset();
        RestManager.getInstance().init(app);

        // The service answers the intent that the screens bind with.
        Intent bind = IntentActions.Service.createExplicitFromImplicitIntent(app,
                new Intent(IntentActions.Service.getNemoService(app)));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(NemoAppService.class).onBind(bind));

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Stops after four screens or when a screen starts no other activity.
        for (int i = 0; next != null && i < 4; i++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs work the screen posted to the main looper before its views are printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            // The activity this screen started, if any, is the next to open.
            next = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    /**
     * Prints the visible text views under a view, depth first; an invisible view hides its whole
     * subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A text view with empty text prints its hint in brackets, and one with neither text
            // nor hint prints nothing.
            if (text.length() > 0 || hint != null) {
                System.out.println("   " + view.getClass().getSimpleName() + ": "
                        + (text.length() > 0 ? text : "[" + hint + "]"));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
