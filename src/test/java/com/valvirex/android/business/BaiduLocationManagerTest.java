/*
 * Tests the location manager singleton against Robolectric's shadow LocationManager. With the
 * network provider enabled and a last known fix, opening the main screen of a logged-in user
 * stores that fix both in LocationPreference and in the manager. With every provider disabled,
 * starting the manager leaves a location saved earlier untouched. Because the manager lives for
 * the whole process, a @Before step clears its client and preference so that each test starts from
 * its own application.
 */
package com.valvirex.android.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import app.service.IServiceAIDL;

import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.preferences.LocationPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * Location for the app's reports: the main screen has the phone located, and the fix is kept for
 * what the app reports (provision, push registration, web pages).
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocationManagerTest {
    private static CloudServer server;
    /**
     * The application Robolectric creates for each test; it differs between tests, which is why
     * the singleton's cached state is cleared.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    @Before
    public void forgetEarlierApps() throws Exception {
        // The manager keeps its client and preference of the first start in the process; an earlier
        // test of this JVM had another application.
        BaiduLocationManager.instance().mLocationClient = null;
        // The preference field is private, so it is cleared by reflection, while the client field
        // is set to null directly.
        java.lang.reflect.Field preference = BaiduLocationManager.class.getDeclaredField("appLocationPreference");
        preference.setAccessible(true);
        preference.set(BaiduLocationManager.instance(), null);
    }

    @Test
    public void mainScreenKeepsThePhonesLocation() throws Exception {
        // These coordinates come back as the strings "39.9" and "116.4" from LocationPreference,
        // and as 116.4 from the manager's own location.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // The provider is enabled and given its fix before the main screen is built, so the fix is
        // already there when locating starts.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        IServiceAIDL service = TestCloud.bindApp();
        TestAccounts.login(service, TestAccounts.register(server, "Lena"));
        // Building the main screen is what starts locating here; idling afterwards lets the fix be
        // delivered and saved.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestCloud.idle();

        LocationPreference kept = new LocationPreference(app);
        assertEquals("116.4", kept.getLongitude());
        assertEquals("39.9", kept.getLatitude());
        assertEquals(116.4, BaiduLocationManager.instance().getBdLocation().getLongitude(), 0);
    }

    @Test
    public void noFixLeavesTheLastLocationInPlace() {
        // The saved location's country, province and district names are what getLocationText joins
        // with underscores, giving China_Beijing_Haidian.
        new LocationPreference(app).saveLocation(116.4, 39.9, "CN", "China", "Beijing", "010", "Haidian");
        // With both providers off no fix can arrive, so only the saved values can be read back.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        BaiduLocationManager.instance().start(app);
        TestCloud.idle();

        assertEquals("China_Beijing_Haidian", new LocationPreference(app).getLocationText());
        assertEquals("116.4", new LocationPreference(app).getLongitude());
    }
}
