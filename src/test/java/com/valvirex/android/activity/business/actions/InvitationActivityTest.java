package com.valvirex.android.activity.business.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    private String phone;

    private InvitationActivity openInvitation() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        phone = TestAccounts.register(server, "Ivy");
        TestAccounts.login(service, phone);
        TestAccounts.await(() -> {
            try {
                return service.getCmr() != null;
            } catch (Exception e) {
                return false;
            }
        });
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        String number = server.api().meetingNumber(phone);
        TestAccounts.await(() -> number.equals(((android.widget.TextView) invitation.findViewById(R.id.cmr_number)).getText().toString()));
        return invitation;
    }

    /** Job 17: the room's share link, fetched from the cloud, is what the copy-link entry copies. */
    @Test
    public void copyLinkCopiesTheMeetingRoomsShareLink() throws Exception {
        InvitationActivity invitation = openInvitation();
        String number = server.api().meetingNumber(phone);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        TestAccounts.await(() -> {
            invitation.findViewById(R.id.copy_link).performClick();
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("cloudConfNo=" + number);
        });
        assertEquals(invitation.getString(R.string.cp_ok), ShadowToast.getTextOfLatestToast());
    }

    /** Job 19: sharing the link to WeChat, which is not installed, ends in the app's not-installed notice. */
    @Test
    public void sharingToWeChatWithoutWeChatSaysSo() throws Exception {
        InvitationActivity invitation = openInvitation();
        invitation.findViewById(R.id.invitation_by_weixin).performClick();
        assertEquals(invitation.getString(R.string.vod_share_no_weixin), ShadowToast.getTextOfLatestToast());
    }
}
