/*
 * Checks that a screen, once set up, holds the very binder Robolectric hands to its bind call and
 * shows the stored observer mode's check. The test stores the Wi-Fi observer mode, creates the
 * service and registers its binder for the service's component, then builds the screen and drains
 * the main looper before asserting.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.AutoObserverSettingActivity;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.service.NemoAppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseMobileActivityTest {

    @Test
    public void aScreenGetsTheBoundServiceInOnViewAndServiceReady() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the screen is built, so the mode it reads is this one: the Wi-Fi check
        // must end up visible and the auto check invisible.
        new LocalConfigPreference(app).setObserverMode(AutoObserverSettingActivity.OBSERVER_IN_WIFI);
        IBinder binder = Robolectric.buildService(NemoAppService.class).create().get().onBind(new Intent());
        // Robolectric hands this binder to any bindService call for the NemoAppService component,
        // so getAIDLService can be compared with it by identity below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NemoAppService.class), binder);

        AutoObserverSettingActivity activity = Robolectric.buildActivity(AutoObserverSettingActivity.class).setup().get();
        // Robolectric delivers the service connection through the main looper, so the screen has
        // no service until this runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The screen shows the stored mode's check only from onViewAndServiceReady.
        assertSame(binder, activity.getAIDLService());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.observer_in_wifi_check).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.observer_auto_check).getVisibility());
    }
}
