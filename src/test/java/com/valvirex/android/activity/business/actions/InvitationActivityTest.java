/*
 * Robolectric tests of the invitation screen against a test cloud that starts once for the class.
 * Each test registers and logs in a fresh account through the bound app service. It waits until
 * the service holds that account's meeting room, then builds the screen and clicks its share
 * buttons. The app is stopped after each test while the cloud stays up, which is why every test
 * registers its own account.
 */
package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {
    /**
     * Shared by all tests of the class; set once in cloud() before any test runs.
     */
    private static CloudServer server;
    /**
     * Set by openInvitation(); the SMS test reads it afterwards to ask the cloud for the same
     * meeting number, so openInvitation() must run first.
     */
    private String phone;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** Logged in, with the meeting room synced, as when the main screen opens the invitation. */
    private InvitationActivity openInvitation() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        phone = TestAccounts.register(server, "Ivy");
        TestAccounts.login(service, phone);
        String number = server.api().meetingNumber(phone);
        // Polls until the service's synced room carries the cloud's number; a remote failure while
        // the sync is still running counts as not yet, not as a test failure.
        TestAccounts.await(() -> {
            try {
                return service.getCmr() != null && number.equals(service.getCmr().getMeetingNumber());
            } catch (Exception e) {
                return false;
            }
        });
        // The screen is built only after the sync, so its number row can show the room the service
        // already holds, which the next line checks.
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        assertEquals(number, ((TextView) invitation.findViewById(R.id.cmr_number)).getText().toString());
        return invitation;
    }

    /** The invitation by SMS carries the room's share link, which the cloud gives. */
    @Test
    public void smsInvitationCarriesTheMeetingRoomsShareLink() throws Exception {
        InvitationActivity invitation = openInvitation();
        String link = "cloudConfNo=" + server.api().meetingNumber(phone);
        // The share link comes from the cloud after the screen opens.
        TestAccounts.await(() -> !"".equals(ReflectionHelpers.getField(invitation, "shareUrl")));
        // The click comes only after the wait on shareUrl, read by reflection, has ended.
        invitation.findViewById(R.id.invitation_by_sms).performClick();
        Intent sms = shadowOf(invitation).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the end of the body is checked: the link carries the meeting number as its
        // cloudConfNo parameter, whatever text precedes it.
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));
    }

    /** Sharing the link to WeChat, which is not installed, ends in the app's not-installed notice. */
    @Test
    public void sharingToWeChatWithoutWeChatSaysSo() throws Exception {
        InvitationActivity invitation = openInvitation();
        invitation.findViewById(R.id.invitation_by_weixin).performClick();
        // The click ends in a toast, not a started activity, and the toast text must equal the
        // string resource exactly.
        assertEquals(invitation.getString(R.string.vod_share_no_weixin), ShadowToast.getTextOfLatestToast());
    }
}
