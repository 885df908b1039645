/*
 * Checks how UrlManager builds its base URL from the ServerAddress setting. A scheme change alone
 * keeps the host already in use, while reset reads the stored host and port again and goes back to
 * https.
 */
package com.jalrovik.net.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.jalrovik.net.util.ServerAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlManagerTest {

    @Test
    public void aNewServerSettingTakesEffectOnResetAndResetRestoresHttps() {
        ServerAddress.init(RuntimeEnvironment.getApplication(), "meeting.example");
        // Drops any setting left from earlier, so the default host applies.
        ServerAddress.clearHost();
        UrlManager.setServerHosts("meeting.example", "backup.example");
        UrlManager.reset();
        assertEquals("https://meeting.example/", UrlManager.getBaseUrl());

        ServerAddress.setHost("10.0.0.5");
        ServerAddress.setHttpsPort("8443");
        UrlManager.setScheme("http");
        // The host built by reset stays, with port 443 written out, because the new setting is not
        // read yet.
        assertEquals("http://meeting.example:443/", UrlManager.getBaseUrl());

        UrlManager.reset();
        assertEquals("https://10.0.0.5:8443/", UrlManager.getBaseUrl());
    }
}
