/*
 * Tests friend and circle flows under Robolectric against one test server shared by the class. In
 * the first test, one account's profile QR code is decoded from the rendered bitmap and scanned by
 * another, and the resulting friend request is accepted. In the second, the main screen's plus
 * menu finds a person by number, invites an unknown number, connects a second device and asks a
 * friend into a device's circle. In the third, a device's page shows its avatar. switchTo changes
 * the logged-in account with a wait before logout and a looper advance after login, and inCircle
 * lets polled checks that throw count as not yet true.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.ContactDetailActivity;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.NemoNotificationDetailActivity;
import com.valvirex.android.activity.business.NewMsgsActivity;
import com.valvirex.android.activity.business.OperationDetailActivity;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.UserProfile;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/**
 * My QR code scanned by another, the friend request it leads to, and its acceptance; a
 * friend found by number for my device's circle.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        // Stops the app after each test so the next test binds a fresh one, while the server keeps
        // running.
        TestCloud.stopApp();
    }

    @Test
    public void scannedQrCodeLeadsToAFriendRequestThatTheOtherAccepts() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String alice = TestAccounts.register(server, "Alice");
        String bob = TestAccounts.register(server, "Bob");
        TestAccounts.login(service, bob);
        UserProfileQRCodeActivity qr = Robolectric.buildActivity(UserProfileQRCodeActivity.class).setup().get();
        // Reads the bitmap from the QR image view and decodes it the way a camera would, giving
        // the string the scan screen gets below.
        String code = decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.user_profile_qrcode)).getDrawable()).getBitmap());

        switchTo(service, alice);
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        // Scanning the decoded string opens the contact page; its intent carries the code owner's
        // profile under "m_contact", whose id must be that account's server id.
        scan.onScanResult(code);
        Intent found = JobFixture.started(ContactDetailActivity.class);
        assertEquals(JobFixture.userId(server, bob), ((UserProfile) found.getParcelableExtra("m_contact")).getId());
        ContactDetailActivity bobs = Robolectric.buildActivity(ContactDetailActivity.class, found).setup().get();
        bobs.findViewById(R.id.contact_detail_add_button).performClick();
        // Lets the input dialog show before the latest dialog is read; without it the lookup could
        // find no dialog.
        TestCloud.idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_dialog_edit)).setText("I am Alice");
        input.findViewById(R.id.input_dialog_ok).performClick();
        // The contact page finishes once the request with its message has been sent.
        TestAccounts.await(bobs::isFinishing);

        switchTo(service, bob);
        // The request reaches the receiving account asynchronously, so its messages are polled
        // until one appears.
        TestAccounts.await(() -> {
            try {
                return !service.getAllUnitedMsgs().isEmpty();
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        NewMsgsActivity messages = Robolectric.buildActivity(NewMsgsActivity.class).setup().get();
        ((ListView) messages.findViewById(R.id.new_msgs_list)).performItemClick(null, 0, 0);
        Intent request = JobFixture.started(NemoNotificationDetailActivity.class);
        NemoNotificationDetailActivity alices = Robolectric.buildActivity(NemoNotificationDetailActivity.class, request).setup().get();
        alices.findViewById(R.id.contact_detail_agree_button).performClick();
        // Accepting adds the requesting account as a contact once the cloud answers; the first
        // contact's display name is "Alice" and the page finishes.
        TestAccounts.await(() -> {
            try {
                return !service.getContacts().isEmpty();
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Alice", service.getContacts().get(0).getDisplayName());
        assertTrue(alices.isFinishing());
    }

    /** From the main screen's "+": a person found by number is offered to my device's circle; an unknown number is invited. */
    @Test
    public void friendFoundByNumberFromThePlusMenuIsOfferedToMyDevicesCircle() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String alice = TestAccounts.register(server, "Alice");
        String bob = TestAccounts.register(server, "Bob");
        TestAccounts.login(service, alice);
        // A nanoTime suffix gives a serial that no other test on the shared server has used.
        String serial = "sn-hall-" + System.nanoTime();
        long deviceId = server.api().addDevice("Hall", serial).get("id").getAsLong();
        service.bindDevice(deviceId, serial, "phone");
        // Binding completes asynchronously; the circle list is polled until it holds exactly one
        // circle.
        TestAccounts.await(() -> {
            try {
                return service.queryNemoCircle().size() == 1;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A RoboMenuItem with action_item_add stands in for tapping the main screen's "+" item.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_add));
        MultiPlusActivity plus = Robolectric.buildActivity(MultiPlusActivity.class, JobFixture.started(MultiPlusActivity.class)).setup().get();
        plus.findViewById(R.id.nemo_connect_nemo).performClick();
        Intent connect = JobFixture.started(NemoConnectNemoFromPlusActivity.class);
        // The connect screen receives the bound device's id as "m_requester_id"; 0 would mean the
        // extra was absent.
        assertEquals(deviceId, connect.getLongExtra("m_requester_id", 0));
        plus.findViewById(R.id.add_friend).performClick();
        WarppedAddFriendFromPlusActivity circle = Robolectric.buildActivity(WarppedAddFriendFromPlusActivity.class,
                JobFixture.started(WarppedAddFriendFromPlusActivity.class)).setup().get();
        circle.findViewById(R.id.add_friend_from_plus).performClick();
        AddFriendFromPlusActivity search = Robolectric.buildActivity(AddFriendFromPlusActivity.class,
                JobFixture.started(AddFriendFromPlusActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.text_search_phone)).setText(bob);
        // A registered number opens the detail page with the found user under "m_user" and the
        // requesting device under "m_requestNemo".
        search.findViewById(R.id.search_phone_button).performClick();
        Intent found = JobFixture.started(OperationDetailActivity.class);
        assertEquals(JobFixture.userId(server, bob), ((UserProfile) found.getParcelableExtra("m_user")).getId());
        assertEquals(deviceId, ((UserDevice) found.getParcelableExtra("m_requestNemo")).getId());

        ((EditText) search.findViewById(R.id.text_search_phone)).setText("+86-13900000000");
        // A number with no account leads to the not-found page, which gets the typed number as
        // "m_phone".
        search.findViewById(R.id.search_phone_button).performClick();
        assertEquals("+86-13900000000", JobFixture.started(SearchNotFoundActivity.class).getStringExtra("m_phone"));

        // Another device of mine, connected to the circle: at once, as I manage both.
        String porch = "sn-porch-" + System.nanoTime();
        service.bindDevice(server.api().addDevice("Porch", porch).get("id").getAsLong(), porch, "phone");
        // Waits until both devices are listed; inCircle turns a thrown call into false so polling
        // continues.
        TestAccounts.await(() -> inCircle(() -> service.getMyDevices().size() == 2));
        ActivityController<NemoConnectNemoFromPlusActivity> connecting = Robolectric.buildActivity(NemoConnectNemoFromPlusActivity.class, connect).setup();
        ListView mine = connecting.get().findViewById(R.id.select_nemo_member_list);
        // Choosing the first listed device starts a detail page whose button sends the connect
        // request.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.select_radio).performClick();
        Robolectric.buildActivity(OperationDetailActivity.class, JobFixture.started(OperationDetailActivity.class)).setup().get()
                .findViewById(R.id.operation_button).performClick();
        // The first device's circle must come to hold exactly one other device.
        TestAccounts.await(() -> inCircle(() -> service.queryNemoCircleByDeviceId(deviceId).getNemos().size() == 1));
        // The connecting screen is taken through pause, stop and destroy, ending its lifecycle
        // before the account switch.
        connecting.pause().stop().destroy();

        // Bob, asked as a friend into the circle, agrees and is in it.
        Robolectric.buildActivity(OperationDetailActivity.class, found).setup().get().findViewById(R.id.operation_button).performClick();
        // Lets the confirm dialog show before its OK button is clicked to send the request.
        TestCloud.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_ok).performClick();
        switchTo(service, bob);
        TestAccounts.await(() -> inCircle(() -> !service.getAllUnitedMsgs().isEmpty()));
        ((ListView) Robolectric.buildActivity(NewMsgsActivity.class).setup().get().findViewById(R.id.new_msgs_list)).performItemClick(null, 0, 0);
        Robolectric.buildActivity(NemoNotificationDetailActivity.class, JobFixture.started(NemoNotificationDetailActivity.class))
                .setup().get().findViewById(R.id.contact_detail_agree_button).performClick();
        // Once the request is accepted, the circle is visible to the second account.
        TestAccounts.await(() -> inCircle(() -> service.queryNemoCircleByDeviceId(deviceId) != null));
        // His own joining is no circle change to him, which the request's screen would take as a removed friend.
        long settled = System.currentTimeMillis() + 2000;
        TestAccounts.await(() -> System.currentTimeMillis() > settled);
        // After a further two seconds, no friend-removed toast may have appeared on the main
        // screen.
        assertNotEquals(main.getString(R.string.prompt_friend_removed), ShadowToast.getTextOfLatestToast());
    }

    /** A device's page opened to add it to a circle shows with the device's own avatar. */
    @Test
    public void aDevicesPageShowsWithItsAvatar() throws Exception {
        TestCloud.bindApp();
        UserDevice hall = new UserDevice();
        hall.setDisplayName("Hall");
        // The avatar is set so that the page shows its nemo_capture image as visible.
        hall.setAvatar("nemo-avatar-1");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), OperationDetailActivity.class)
                .putExtra("m_nemo", (Parcelable) hall).putExtra("m_requestNemo", (Parcelable) hall)
                .putExtra("m_requestType", OperationDetailActivity.REQUEST_TYPE_ADD_NEMO_CIRCLE);
        OperationDetailActivity shown = Robolectric.buildActivity(OperationDetailActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.nemo_capture).getVisibility());
    }

    /**
     * Unlike the lambdas above, which wrap RemoteException, a Check may throw any checked
     * exception.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Any Exception yields false, so an await built on it keeps polling; an AssertionError, being
     * an Error, is not caught and still fails the test.
     */
    private static boolean inCircle(Check check) {
        try {
            return check.holds();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Callers rely on the order: wait, log out, wait for no login user, log in, then advance the
     * main looper.
     */
    private static void switchTo(IServiceAIDL service, String phone) throws Exception {
        // As a person would, after the syncs that followed the last login have come back.
        long settled = System.currentTimeMillis() + 2000;
        // Waits two seconds of wall-clock time, polled through TestAccounts.await.
        TestAccounts.await(() -> System.currentTimeMillis() > settled);
        service.logout();
        TestAccounts.await(() -> {
            try {
                // Logout completes asynchronously; the next login starts only when the service
                // reports no logged-in user.
                return service.getLoginUser() == null;
            } catch (android.os.RemoteException e) {
                throw new AssertionError(e);
            }
        });
        TestAccounts.login(service, phone);
        // The clock moves on: the network module's first look at the network comes after 500 ms,
        // and the push socket connects then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What a camera reads from the code on the screen. */
    private static String decode(Bitmap bitmap) throws Exception {
        // Pixels are copied as ARGB ints, row by row with the bitmap's width as stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource ignores alpha, so a clear pixel 0x00000000 would read as black;
        // mapping it to opaque white 0xFFFFFFFF keeps the light areas light.
        for (int i = 0; i < pixels.length; i++) {
            // Seen on the screen's white, where the code leaves its pixels clear.
            pixels[i] = pixels[i] >>> 24 == 0 ? 0xFFFFFFFF : pixels[i];
        }
        // PURE_BARCODE tells the reader the image holds only the code and nothing around it;
        // getText is the decoded string.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(),
                bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
