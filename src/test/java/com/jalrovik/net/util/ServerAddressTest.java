/*
 * Checks that a host and ports stored through ServerAddress's setters survive later init calls and
 * take the place of the default host given to init, until clearHost removes the stored host.
 */
package com.jalrovik.net.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAddressTest {

    @Test
    public void storedServerSettingWinsOverTheDefaultHostUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        ServerAddress.init(context, "meeting.example");
        assertEquals("meeting.example", ServerAddress.getHost());
        // With nothing stored, the ports default to 80 and 443.
        assertEquals("80", ServerAddress.getHttpPort());
        assertEquals("443", ServerAddress.getHttpsPort());

        ServerAddress.setHost("127.0.0.1");
        ServerAddress.setHttpPort("8080");
        // A second init with the default host does not replace the stored values.
        ServerAddress.init(context, "meeting.example");
        assertEquals("127.0.0.1", ServerAddress.getHost());
        assertEquals("8080", ServerAddress.getHttpPort());

        ServerAddress.clearHost();
        assertFalse(ServerAddress.hasHost());
        // After clearHost, init falls back to the default host.
        ServerAddress.init(context, "meeting.example");
        assertEquals("meeting.example", ServerAddress.getHost());
    }
}
