package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.NewMsgsActivity;
import com.valvirex.android.activity.business.actions.MultiPlusActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;
import com.valvirex.android.view.TabPageIndicator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @Test
    public void tabsShowTheUsersPagesAndTheMissedCallBadgeUntilTheCallsAreSeen() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        TestAccounts.login(service, TestAccounts.register(server, "Alice"));
        CallRecord missed = new CallRecord();
        missed.setDailNumber("910000000001");
        missed.setCallStatus(3);
        missed.setHasRead(1);
        missed.setStartTime(System.currentTimeMillis());
        service.saveCallRecord(missed);
        TestAccounts.await(() -> {
            try {
                return service.getCallRecord().size() == 1;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestCloud.idle();
        TabPageIndicator tabs = main.findViewById(R.id.indicator);
        assertEquals(4, tabs.getChildCount());
        assertEquals(main.getString(R.string.tongxunllu), ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getText());
        assertEquals("1", ((TextView) tabs.getChildAt(0).getTag()).getText());
        assertEquals(View.VISIBLE, ((View) tabs.getChildAt(0).getTag()).getVisibility());

        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof ContactFragment);
        pager.setCurrentItem(3);
        TestCloud.idle();
        MySelfFragment me = (MySelfFragment) pager.getAdapter().instantiateItem(pager, 3);
        assertEquals("Alice", ((TextView) me.getView().findViewById(R.id.action_item_name_tv)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_toolbar_title).getVisibility());

        // Opening the recent calls marks them seen: the badge stays away on the next start.
        pager.setCurrentItem(0);
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof MainFragment);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestCloud.idle();
        tabs = main.findViewById(R.id.indicator);
        assertEquals(View.GONE, ((View) tabs.getChildAt(0).getTag()).getVisibility());

        shadowOf(main).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_add));
        assertEquals(MultiPlusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_notification));
        assertEquals(NewMsgsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
