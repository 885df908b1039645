/*
 * Runs the app under Robolectric against a test cloud server to check the enterprise directory
 * from start to finish, and separately checks that a truncated contacts download is rejected. The
 * first test builds an enterprise on the server and logs in through the bound service. It then
 * walks the screens: each step takes the intent that JobFixture.started picks up and builds the
 * next activity from it. The server is started once for the class and shared by both tests, while
 * the app is stopped after each one.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.adapter.MainFragmentAdapter;
import com.valvirex.android.data.DepartmentsMumber;
import com.valvirex.android.db.contact.SaveContactFunction;
import com.valvirex.android.intent.CallParamKey;
import com.valvirex.android.fragment.ContactFragment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import retrofit2.Response;
import server.CloudServer;

/** The contacts tab, a department's list, search, a contact's details and a call to one. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Set once in startCloud and read by each test to seed accounts and the directory and to look
     * up cloud ids.
     */
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // Stops the app after each test; the next test binds it again with TestCloud.bindApp.
        TestCloud.stopApp();
    }

    @Test
    public void contactsTabOpensADepartmentAndAContactWhoCanBeFoundAndCalled() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String alice = TestAccounts.register(server, "Alice");
        String bob = TestAccounts.register(server, "Bob");
        String acme = server.api().addEnterprise("Acme");
        // The top department has parent 0 and Sales is created under its id, giving a two-level
        // tree.
        long top = server.api().addDepartment(acme, "Acme", 0);
        long sales = server.api().addDepartment(acme, "Sales", top);
        // Alice sits in the top department and Bob only in Sales, so Bob is reached by opening
        // Sales.
        server.api().addEnterpriseMember(acme, top, JobFixture.userId(server, alice));
        server.api().addEnterpriseMember(acme, sales, JobFixture.userId(server, bob));
        TestAccounts.login(service, alice);
        // Camera and microphone are granted up front, as the video call placed at the end of the
        // test needs both.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The contacts tab, opened from the menu, loads the enterprise's directory: its departments, then its members.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        main.handleMenuItem(new RoboMenuItem(R.id.action_item_contact));
        assertEquals(MainFragmentAdapter.PAGE_CONTACT, pager.getCurrentItem());
        // instantiateItem at position 1 returns the fragment the pager holds there, giving access
        // to its list view.
        ContactFragment contacts = (ContactFragment) pager.getAdapter().instantiateItem(pager, 1);
        ListView list = contacts.getView().findViewById(R.id.sortlist);
        // Waits until the list has two rows beyond its header views, for example 3 rows when there
        // is one header.
        TestAccounts.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        // The enterprise name is shown wrapped in parentheses.
        assertEquals("(Acme)", ((TextView) list.findViewById(R.id.ent_name)).getText().toString());

        JobFixture.click(list, "Sales");
        // started passes over any other screens launched meanwhile and returns the department
        // list's intent, which is built next so that the Sales list is shown.
        Intent department = JobFixture.started(ContactListActivity.class);
        ContactListActivity salesList = Robolectric.buildActivity(ContactListActivity.class, department).setup().get();
        JobFixture.click(salesList.findViewById(R.id.contact_member_list), "Bob");
        // The detail intent is kept and only opened at the end, after the search check.
        Intent detail = JobFixture.started(EnterpriseContactDetailActivity.class);

        ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.text_search_keyword)).setText("bo");
        // Runs the main looper's tasks due within 300 ms of fake time, so the search started by
        // typing "bo" fills its list before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JobFixture.click(search.findViewById(R.id.contact_search_list), "Bob");
        // The detail intent from the search must carry Bob's cloud id, as a string, in its
        // "m_enterprise_contact" extra.
        assertEquals(String.valueOf(JobFixture.userId(server, bob)), ((DepartmentsMumber) JobFixture
                .started(EnterpriseContactDetailActivity.class).getParcelableExtra("m_enterprise_contact")).getId());

        // Calling the contact places the call to the account's address that the cloud gives.
        EnterpriseContactDetailActivity bobs = Robolectric.buildActivity(EnterpriseContactDetailActivity.class, detail).setup().get();
        // Built from the intent the department list produced, not the one from the search.
        assertEquals("Bob", ((TextView) bobs.findViewById(R.id.contact_name)).getText().toString());
        bobs.findViewById(R.id.dial_video).performClick();
        Intent call = JobFixture.started(CallActivity.class);
        // The call's remote address must be Bob's cloud id followed by "@SOFT".
        assertEquals(JobFixture.userId(server, bob) + "@SOFT", call.getStringExtra(CallParamKey.KEY_REMOTE_URI));
    }

    /** A contacts download cut off midway is not taken as saved: the import reports it failed. */
    @Test
    public void aCutOffContactsDownloadIsNotTakenAsSaved() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream at the end of the try writes the archive's trailing records
        // before its bytes are read.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("depMembers.json"));
            // A seeded Random gives the same 4096 numbers on every run, written as one JSON array
            // like "[n1,n2,...]", so the archive has enough bytes that keeping half drops its end.
            out.write(new Random(1).ints(4096).mapToObj(String::valueOf).collect(Collectors.joining(",", "[", "]")).getBytes());
        }
        // Only the first half of the archive is kept: of a 20000-byte zip, bytes 0 to 9999, since
        // zip.size() / 2 rounds down.
        ResponseBody cutOff = ResponseBody.create(MediaType.parse("application/zip"), Arrays.copyOf(zip.toByteArray(), zip.size() / 2));
        try {
            // The result must be an exception, not a normal return.
            new SaveContactFunction(null, null, 1).apply(Response.success(cutOff));
            fail("a cut-off download was taken as saved");
        } catch (RuntimeException expected) {
            // Checking the message means that any other RuntimeException, such as a
            // NullPointerException, makes the test fail rather than pass.
            assertEquals("contact data not saved", expected.getMessage());
        }
    }
}
