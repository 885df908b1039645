package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;
import android.utils.AesUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.google.gson.JsonObject;
import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.NemoCircleSelectMemberActivity;
import com.valvirex.android.activity.business.NemoCircleSettingActivity;
import com.valvirex.android.adapter.DeviceListAdapter2;
import com.valvirex.android.model.WrappedUserNemoCircle;
import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.rest.model.CommunityRules;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserDevice;
import com.valvirex.android.rest.model.WrappedDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/**
 * Devices bound by their codes from the scan screen, listed, renamed in their circle with
 * members offered; a member removed from the circle, and the device handed to another member.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** A code that the scan screen does not know is reported, with scanning offered again. */
    @Test
    public void anUnknownCodeIsReported() throws Exception {
        TestCloud.bindApp();
        ScanQrCodeActivity scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        scan.onScanResult("hello");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(scan.getString(R.string.prompt_scan_data_error),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /** A cloud meeting room's row in the device list shows the room's name. */
    @Test
    public void meetingRoomRowShowsTheRoomsName() {
        CloudMeetingRoom room = new CloudMeetingRoom();
        room.setDisplayName("Alice's room");
        room.setMeetingNumber("9001");
        WrappedDevice row = new WrappedDevice();
        row.setCmr(room);
        Context app = RuntimeEnvironment.getApplication();
        View shown = new DeviceListAdapter2(app, Collections.singletonList(row), null).getView(0, null, new FrameLayout(app));
        assertEquals("Alice's room", ((TextView) shown.findViewById(R.id.cmr_display_name)).getText().toString());
    }

    /** A device taken from the device list goes, past the cloud meeting room's row that comes first. */
    @Test
    public void deviceIsTakenFromTheListPastTheMeetingRoomsRow() {
        WrappedDevice room = new WrappedDevice();
        room.setCmr(new CloudMeetingRoom());
        UserDevice hall = new UserDevice();
        hall.setId(7);
        WrappedDevice device = new WrappedDevice();
        device.setUserDevice(hall);
        DeviceListAdapter2 list = new DeviceListAdapter2(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(room, device)), null);
        list.removeDevice(7);
        assertEquals(1, list.getCount());
        assertEquals(room, list.getItem(0));
    }

    @Test
    public void deviceBoundByItsCodeIsListedRenamedAndHandedOver() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        long bob = JobFixture.userId(server, TestAccounts.register(server, "Bob"));
        long carol = JobFixture.userId(server, TestAccounts.register(server, "Carol"));
        String alice = TestAccounts.register(server, "Alice");
        TestAccounts.login(service, alice);
        JsonObject device = server.api().addDevice("Living room", "sn-device-1");

        // The scan screen's "no code at hand" leads to entering the device's code.
        ActivityController<ScanQrCodeActivity> scan = Robolectric.buildActivity(ScanQrCodeActivity.class).setup();
        scan.get().findViewById(R.id.scan_view_button).performClick();
        scan.pause().stop();
        AddNemoActivity add = Robolectric.buildActivity(AddNemoActivity.class, JobFixture.started(AddNemoActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.text_search_nemo_number)).setText(device.get("bindCode").getAsString());
        add.findViewById(R.id.search_phone_button).performClick();
        // The cloud names this phone as a device the new one could take the place of: it is added anew.
        TestAccounts.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_prompt_content) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JobFixture.started(MainActivity.class);
        TestAccounts.await(() -> {
            try {
                return service.getDevicesForDeviceList().size() == 1;
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });

        // From the main screen to the device's circle, where its manager renames it and adds members.
        NemoCircleSettingActivity circle = JobFixture.circleSettings();
        assertEquals(device.get("nemoNumber").getAsString(),
                ((TextView) circle.findViewById(R.id.nemo_circle_number)).getText().toString());
        circle.findViewById(R.id.layout_nemo_name).performClick();
        TestCloud.idle();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_dialog_edit)).setText("Kitchen");
        input.findViewById(R.id.input_dialog_ok).performClick();
        TestAccounts.await(() -> "Kitchen".equals(((TextView) circle.findViewById(R.id.nemo_circle_name)).getText().toString()));
        GridView members = circle.findViewById(R.id.gridview);
        members.getAdapter().getView(members.getAdapter().getCount() - 2, null, members).findViewById(R.id.action_picture).performClick();
        JobFixture.started(NemoCircleSelectMemberActivity.class);
        assertEquals("Kitchen", service.getDevicesForDeviceList().get(0).getDisplayName());

        // A second device's number is scanned from its code: bound at once.
        JsonObject hall = server.api().addDevice("Hall", "sn-device-2");
        byte[] scanned = AesUtil.encrypt(AesUtil.padKey(), ("nemoNumber=" + hall.get("nemoNumber").getAsString()).getBytes("UTF-8"));
        Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get().onScanResult("code?obj=" + Base64.encodeToString(scanned, Base64.NO_WRAP));
        JobFixture.started(MainActivity.class);
        TestAccounts.await(() -> {
            try {
                return service.getDevicesForDeviceList().size() == 2;
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });

        // Bob and Carol join the first device's circle, as a contact's page adds them, which the
        // next login brings in; Carol is removed.
        long deviceId = device.get("id").getAsLong();
        CommunityRules privacy = new CommunityRules();
        privacy.setAuthName("PRIVACY");
        privacy.setAuthValue(false);
        service.addNemoCircleMember(deviceId, bob, "user", new CommunityRules[]{privacy});
        service.addNemoCircleMember(deviceId, carol, "user", new CommunityRules[]{privacy});
        TestAccounts.login(service, alice);
        NemoCircleSettingActivity again = Robolectric.buildActivity(NemoCircleSettingActivity.class,
                new Intent().putExtra(NemoCircleSettingActivity.KEY_DEVICE_ID, deviceId)).setup().get();
        GridView grid = again.findViewById(R.id.gridview);
        TestAccounts.await(() -> grid.getAdapter().getCount() == 4);
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.action_picture).performClick();
        for (int i = 0; i < 2; i++) {
            if (((NemoCircleCollModel) grid.getAdapter().getItem(i)).getDataId() == carol) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.action_remove).performClick();
            }
        }
        // The cloud's answer closes the loading dialog; a refusal would also say so.
        TestAccounts.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(again.getString(R.string.delete_members_failed), ShadowToast.getTextOfLatestToast());

        // Bob, left in the circle, becomes the device's manager.
        again.findViewById(R.id.change_manager_layout).performClick();
        ChangeManagerActivity change = Robolectric.buildActivity(ChangeManagerActivity.class,
                JobFixture.started(ChangeManagerActivity.class)).setup().get();
        ListView candidates = change.findViewById(R.id.members_list);
        for (int i = 0; i < candidates.getAdapter().getCount(); i++) {
            if (((WrappedUserNemoCircle) candidates.getAdapter().getItem(i)).getUserNemoCircle().getUser().getId() == bob) {
                candidates.performItemClick(null, i, i);
            }
        }
        TestCloud.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the cloud has answered, the screen gives way to the main screen.
        TestAccounts.await(change::isFinishing);
    }
}
