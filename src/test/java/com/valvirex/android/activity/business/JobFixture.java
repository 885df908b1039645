package com.valvirex.android.activity.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.fragment.ContactFragment;
import com.valvirex.android.fragment.MySelfFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * For the job tests of contacts, friends, enterprise contacts and devices: the cloud's id of an
 * account, a list row picked by the name it shows, the first list in a view, the circle screen of the logged-in account's
 * only device, and the screens that the main screen's "me" tab opens.
 */
public final class JobFixture {
    private JobFixture() {
    }

    public static long userId(CloudServer server, String phone) {
        return server.api().user(phone).get("id").getAsLong();
    }

    /** The next screen of this class that was started, waiting for it up to 10 s; others are passed over. */
    public static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        TestAccounts.await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first list in the view's tree, such as a dialog's list of choices. */
    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of the department, group or member with this name. */
    public static void click(ListView list, String name) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String shown = item instanceof DepartmentsMumber ? ((DepartmentsMumber) item).getName()
                    : item instanceof AllDepartments.DepartmentsBean ? ((AllDepartments.DepartmentsBean) item).getName()
                    : item instanceof AllDepartments.GroupsBean ? ((AllDepartments.GroupsBean) item).getName() : String.valueOf(item);
            if (name.equals(shown)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + name + " among " + adapter.getCount());
    }

    /**
     * The circle screen of the account's only device, reached from the main screen as a user does:
     * the contacts tab's own devices, then the device's row.
     */
    public static NemoCircleSettingActivity circleSettings() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        ContactFragment contacts = (ContactFragment) pager.getAdapter().instantiateItem(pager, 1);
        contacts.getView().findViewById(R.id.no_contact_self_nemo).performClick();
        NemosActivity nemos = Robolectric.buildActivity(NemosActivity.class, started(NemosActivity.class)).setup().get();
        ListView devices = nemos.findViewById(R.id.nemo_list);
        TestAccounts.await(() -> devices.getAdapter().getCount() == 1);
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.nemo_setting_container).performClick();
        NemoCircleSettingActivity circle = Robolectric.buildActivity(NemoCircleSettingActivity.class,
                started(NemoCircleSettingActivity.class)).setup().get();
        GridView members = circle.findViewById(R.id.gridview);
        TestAccounts.await(() -> members.getAdapter().getCount() > 0);
        return circle;
    }

    /** Taps the row of the main screen's "me" tab and returns the screen that it opens. */
    public static <T extends Activity> T fromMe(int row, Class<T> screen) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        ((MySelfFragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(row).performClick();
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }
}
