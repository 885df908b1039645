/*
 * Covers the main screen against the local cloud for a user with one pending friend request and
 * two call records. It checks the toolbar's notification badge, the four tabs and the first tab's
 * badge, the contacts and "me" pages, and that the recent calls list is rebuilt after paging away.
 * It then restarts the screen from a tapped push and checks that no tab badge shows and that the
 * push token reaches the cloud. pushReportedSince searches the cloud's log uploads for that
 * report.
 */
package com.valvirex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.google.gson.JsonObject;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.RequestBodies;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.NewMsgsActivity;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.activity.business.actions.MultiPlusActivity;
import com.valvirex.android.business.CallRecord;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.MainFragment;
import com.valvirex.android.fragment.MySelfFragment;
import com.valvirex.android.view.TabPageIndicator;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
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

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    @Test
    public void tabsShowTheUsersPagesAndTheMissedCallBadgeUntilTheCallsAreSeen() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String alice = TestAccounts.register(server, "Alice");
        // Bob's friend request waits for Alice: the notification badge counts it.
        TestAccounts.login(service, TestAccounts.register(server, "Bob"));
        // Sent while Bob is still the logged-in user, so the request comes from him; blockingFirst
        // waits for the cloud's reply before Alice logs in.
        RestManager.getInstance().postByUrl(UrlManager.getInstance().getFriendRequestUrl(server.api().user(alice).get("id").getAsLong()),
                RequestBodies.toRequestBody(Collections.singletonMap("message", "I am Bob"))).blockingFirst();
        TestAccounts.login(service, alice);
        // The later of the two records, so the recents list must show it on top; with it saved,
        // the first tab's badge is expected to read 1.
        CallRecord missed = new CallRecord();
        missed.setDailNumber("910000000001");
        missed.setCallStatus(3);
        missed.setHasRead(1);
        missed.setStartTime(System.currentTimeMillis());
        service.saveCallRecord(missed);
        CallRecord earlier = new CallRecord();
        earlier.setDailNumber("910000000002");
        // One minute (60000 ms) before the first record, which fixes the list order.
        earlier.setStartTime(missed.getStartTime() - 60000);
        service.saveCallRecord(earlier);
        // Both saves and the friend request reach the service asynchronously; the screen is built
        // only once both records and the one new message are there, or its counts could be read
        // too early.
        TestAccounts.await(() -> {
            try {
                return service.getCallRecord().size() == 2 && service.getNewUnitedMsgs().size() == 1;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestCloud.idle();
        // No advert waits: no web page opens over the main screen.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        }
        // The notification item's action view holds a layout whose second child is the count text.
        View badge = ((ViewGroup) ((ViewGroup) ((Toolbar) main.findViewById(R.id.main_toolbar)).getMenu()
                .findItem(R.id.action_item_notification).getActionView()).getChildAt(0)).getChildAt(1);
        assertEquals("1", ((TextView) badge).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        TabPageIndicator tabs = main.findViewById(R.id.indicator);
        // Four tabs; the second is the contacts tab by its title, and the first tab's tag holds
        // its badge view.
        assertEquals(4, tabs.getChildCount());
        assertEquals(main.getString(R.string.tongxunllu), ((TextView) tabs.getChildAt(1).findViewById(R.id.tab_title)).getText());
        assertEquals("1", ((TextView) tabs.getChildAt(0).getTag()).getText());
        assertEquals(View.VISIBLE, ((View) tabs.getChildAt(0).getTag()).getVisibility());

        ViewPager pager = main.findViewById(R.id.pager);
        // instantiateItem returns the fragment the adapter holds for that position, so the
        // contacts page can be checked without showing it.
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof ContactFragment);
        // Without smooth scrolling the page changes at once, before idle runs its work.
        pager.setCurrentItem(3, false);
        TestCloud.idle();
        MySelfFragment me = (MySelfFragment) pager.getAdapter().instantiateItem(pager, 3);
        assertEquals("Alice", ((TextView) me.getView().findViewById(R.id.action_item_name_tv)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ll_toolbar_title).getVisibility());
        // Only the layout's title shows, and only the chosen tab is drawn as chosen, badge or none.
        assertTrue(TextUtils.isEmpty(((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle()));
        assertFalse(tabs.getChildAt(0).findViewById(R.id.tab_title).isSelected());
        assertTrue(tabs.getChildAt(3).findViewById(R.id.tab_title).isSelected());

        // Back on the recent calls, the pager has made their page's view anew: it shows the calls again,
        // the latest on top, and so does the "me" page's.
        pager.setCurrentItem(0, false);
        // Position 0 is current again, so this returns the recents fragment whose view has just
        // been rebuilt.
        MainFragment recent = (MainFragment) pager.getAdapter().instantiateItem(pager, 0);
        ListView recents = recent.getView().findViewById(R.id.list_recents);
        // Two rows, and the later record's number first.
        assertEquals(2, recents.getAdapter().getCount());
        assertEquals("910000000001", ((CallRecord) recents.getAdapter().getItem(0)).getDailNumber());
        pager.setCurrentItem(3, false);
        // The same "me" fragment keeps showing the name after its page is made current again.
        assertEquals("Alice", ((TextView) me.getView().findViewById(R.id.action_item_name_tv)).getText().toString());

        // Opening the recent calls marks them seen: the badge stays away on the next start, here
        // from a tapped push notification, which the main screen reports once the service is bound.
        pager.setCurrentItem(0, false);
        // The count before the restart, so only uploads made after it are searched.
        int uploads = server.api().logUploads().size();
        // The extras carry the service type and token of the tapped push notification.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)
                .putExtra("service-type", "mi push").putExtra("token", "mi-token-1")).setup().get();
        TestCloud.idle();
        // The report is uploaded asynchronously once the service is bound, so the test polls the
        // cloud for it.
        TestAccounts.await(() -> pushReportedSince(uploads));
        tabs = main.findViewById(R.id.indicator);
        // Gone rather than merely hidden, since the calls were marked seen before the restart.
        assertEquals(View.GONE, ((View) tabs.getChildAt(0).getTag()).getVisibility());

        // Cleared, so that each of the next reads sees only the screen that a menu tap started.
        shadowOf(main).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_add));
        assertEquals(MultiPlusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_notification));
        assertEquals(NewMsgsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whether an event report uploaded since then is the tapped push's, with its token. */
    private static boolean pushReportedSince(int from) {
        // A fresh list on each call, read from index from onward, so repeated polls pick up new
        // uploads.
        List<JsonObject> uploads = server.api().logUploads();
        for (int i = from; i < uploads.size(); i++) {
            if ("eventReport".equals(uploads.get(i).get("kind").getAsString())) {
                // The cloud keeps each upload as file log-<its number>.
                Request request = new Request.Builder().url("https://127.0.0.1:" + server.port() + "/files/log-" + (i + 1)).build();
                // A plain client on the cloud's HTTPS port; it depends on the trust setup done in
                // TestCloud.start.
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    String body = response.body().string();
                    // The body is matched as text, so key and value must appear in exactly this
                    // compact form, with no space after the colon.
                    if (body.contains("\"collection\":\"notification_push\"") && body.contains("\"token\":\"mi-token-1\"")) {
                        return true;
                    }
                } catch (IOException e) {
                    // A failed fetch fails the test at once instead of returning false and being
                    // polled again.
                    throw new AssertionError(e);
                }
            }
        }
        // False keeps the caller's await polling until the report arrives.
        return false;
    }
}
