/*
 * Drives the enterprise contacts screens under Robolectric against a test cloud server. The server
 * holds one enterprise with Alice and Bob and a "Night shift" group containing Bob. After Alice
 * logs in, the test waits until the bound service holds both the contacts and the directory's
 * groups. It then searches, opens each result, browses the groups screen and places a voice call
 * to Bob. Each next screen is built from the intent that JobFixture.started picks up.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.actions.SearchEnterpriseContactActivity;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.data.EnterpriseContact;
import com.valvirex.android.intent.CallParamKey;
import com.valvirex.shared.call.CallMode;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/**
 * The enterprise's contacts that the login brings, searched, and the person and the group
 * found opened; its contact groups, a group's people, one's details and a voice call.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactsTest {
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
    public void groupListsItsPeopleAndOneIsCalledByVoice() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String alice = TestAccounts.register(server, "Alice");
        String bob = TestAccounts.register(server, "Bob");
        String acme = server.api().addEnterprise("Acme");
        // Both accounts go into one top-level department with parent 0.
        long top = server.api().addDepartment(acme, "Acme", 0);
        server.api().addEnterpriseMember(acme, top, JobFixture.userId(server, alice));
        server.api().addEnterpriseMember(acme, top, JobFixture.userId(server, bob));
        // The group is created with Bob as its only member, so its list must show one row.
        server.api().addGroup(acme, "Night shift", JobFixture.userId(server, bob));
        TestAccounts.login(service, alice);
        // Camera and microphone are granted so the call at the end can be placed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The search reads the service's enterprise contacts, so it must not start until the login
        // has loaded them.
        TestAccounts.await(() -> {
            try {
                return !service.queryEnterpriseContact().isEmpty();
            } catch (android.os.RemoteException e) {
                // AssertionError is unchecked, so it can leave the lambda and fail the test.
                throw new AssertionError(e);
            }
        });
        // As the contacts tab asks for the enterprise's directory, each time it is opened: the
        // login's own loads of it run side by side and may leave it empty, and a load already
        // running makes the app skip the ask.
        TestAccounts.await(() -> {
            try {
                // The wait ends once the department data has at least one group.
                if (!service.queryDepartmentData(0, 0, true).getGroups().isEmpty()) {
                    return true;
                }
                // Otherwise asks for a full reload and returns false so the check runs again.
                service.updateAllContactData();
                return false;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        SearchEnterpriseContactActivity search = Robolectric.buildActivity(SearchEnterpriseContactActivity.class).setup().get();
        // Lets the search screen finish loading before a keyword is typed.
        TestCloud.idle();
        ((EditText) search.findViewById(R.id.text_search_keyword)).setText("Bob");
        ListView results = search.findViewById(R.id.search_result_list);
        Adapter found = results.getAdapter();
        // Typing "Bob" must find exactly one row: the EnterpriseContact whose user has Bob's
        // phone.
        assertEquals(1, found.getCount());
        assertEquals(bob, ((EnterpriseContact) found.getItem(0)).getUser().getPhone());
        // The person found opens their details, the group found its people.
        results.performItemClick(null, 0, 0);
        assertEquals(bob, ((TextView) Robolectric.buildActivity(EnterpriseContactDetailActivity.class, JobFixture.started(
                EnterpriseContactDetailActivity.class)).setup().get().findViewById(R.id.contact_phone)).getText().toString());
        ((EditText) search.findViewById(R.id.text_search_keyword)).setText("Night");
        // After the keyword becomes "Night", row 0 is taken to be the group, and its screen must
        // list one person.
        results.performItemClick(null, 0, 0);
        assertEquals(1, ((ListView) Robolectric.buildActivity(EnterpriseContactGroupItemActivity.class, JobFixture.started(
                EnterpriseContactGroupItemActivity.class)).setup().get().findViewById(R.id.sortlist)).getAdapter().getCount());

        // The same group is then reached from the groups screen, tapped by the name it shows.
        EnterpriseContactGroupActivity groups = Robolectric.buildActivity(EnterpriseContactGroupActivity.class).setup().get();
        JobFixture.click(groups.findViewById(R.id.sortlist), "Night shift");
        EnterpriseContactGroupItemActivity shift = Robolectric.buildActivity(EnterpriseContactGroupItemActivity.class,
                JobFixture.started(EnterpriseContactGroupItemActivity.class)).setup().get();
        assertEquals(1, ((ListView) shift.findViewById(R.id.sortlist)).getAdapter().getCount());
        JobFixture.click(shift.findViewById(R.id.sortlist), "Bob");

        EnterpriseContactDetailActivity bobs = Robolectric.buildActivity(EnterpriseContactDetailActivity.class,
                JobFixture.started(EnterpriseContactDetailActivity.class)).setup().get();
        assertEquals(bob, ((TextView) bobs.findViewById(R.id.contact_phone)).getText().toString());
        // Unlike the video entry, the voice entry must start the call in audio-only mode.
        bobs.findViewById(R.id.dial_voice_layout).performClick();
        Intent call = JobFixture.started(CallActivity.class);
        // The remote address is Bob's cloud id followed by "@SOFT".
        assertEquals(JobFixture.userId(server, bob) + "@SOFT", call.getStringExtra(CallParamKey.KEY_REMOTE_URI));
        assertEquals(CallMode.CallMode_AudioOnly, call.getParcelableExtra(CallParamKey.KEY_CALLMODE));
    }
}
