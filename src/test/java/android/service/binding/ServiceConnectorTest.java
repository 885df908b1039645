/*
 * Checks with Robolectric that ServiceConnector delivers a message queued before binding exactly
 * once, even when the binding drops and returns. bindService is replaced to capture the
 * ServiceConnection, and the test then plays connect, disconnect and connect on it with a
 * Messenger whose handler records each message code.
 */
package android.service.binding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectorTest {

    /** A message queued before the service is bound reaches it once, though the binding drops and comes back. */
    @Test
    public void aQueuedMessageIsSentOnceAcrossReconnects() {
        List<Integer> received = new ArrayList<>();
        // Records the what of each message the service gets, in order.
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        });
        List<ServiceConnection> bound = new ArrayList<>();
        // Plays the system's part: the bind is taken, and the test answers it with the service.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
                // The connection is only captured and the bind reported as taken; the test calls
                // its callbacks by hand.
                bound.add(connection);
                return true;
            }
        };
        ServiceConfig.ConnectionListener listener = new ServiceConfig.ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        };
        ServiceConnector connector = new ServiceConnector(context, new ServiceConfig(listener, null, "Test", "test.action.SERVICE", 1, 2));
        connector.queueMessage(Message.obtain(null, 7));
        connector.bind();

        ComponentName name = new ComponentName("test", "TestService");
        bound.get(0).onServiceConnected(name, service.getBinder());
        // Runs the main looper so the messages sent to the service are handled before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        bound.get(0).onServiceDisconnected(name);
        // The same connection goes down and comes up again.
        bound.get(0).onServiceConnected(name, service.getBinder());
        shadowOf(Looper.getMainLooper()).idle();
        // Message 1 arrives on each connection, while the queued 7 arrives only after the first.
        assertEquals(Arrays.asList(1, 7, 1), received);
    }
}
