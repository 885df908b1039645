package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.GridView;
import android.widget.EditText;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

/** Job 10: a device bound by its code from the scan screen, listed, renamed in its circle, and members offered. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @Test
    public void deviceBoundByItsCodeIsListedAndRenamed() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        TestAccounts.login(service, TestAccounts.register(server, "Alice"));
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
    }
}
