package com.valvirex.android.activity.business;

import android.widget.Adapter;
import android.widget.ListView;

import com.valvirex.android.data.AllDepartments;
import com.valvirex.android.data.DepartmentsMumber;

import server.CloudServer;

/**
 * For the job tests of contacts, friends, enterprise contacts and devices: the cloud's id of an
 * account, and a list row picked by the name it shows.
 */
final class JobFixture {
    private JobFixture() {
    }

    static long userId(CloudServer server, String phone) {
        return server.api().user(phone).get("id").getAsLong();
    }

    /** Taps the row of the department, group or member with this name. */
    static void click(ListView list, String name) {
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
}
