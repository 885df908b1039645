/*
 * Tests calls dialled from the join screen against one cloud server started for the class.
 * CallFixture binds the service and logs Alice in, then dials a number and returns the call
 * screen's controller; connected() sets that screen up and waits for the call. The long test walks
 * a whole call: the outgoing fragment with the callee's name, each control, hang-up and the call
 * record, then a number nobody has. Other tests cover inviting from recent calls into a meeting,
 * the flags of the camera receiver, and the text of one refusal toast.
 */
package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.shared.LayoutVideoState;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

/** A call dialled from the join screen, its outgoing screen, its controls, and hanging up. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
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
    public void dialledNumberRingsConnectsTakesTheControlsAndHangsUp() throws Exception {
        IServiceAIDL service = CallFixture.bind();
        String bob = TestAccounts.register(server, "Bob");
        CallFixture.logIn(service, TestAccounts.register(server, "Alice"));
        ActivityController<CallActivity> screen = CallFixture.dial(bob);
        List<String> outgoing = new ArrayList<>();
        // Registered before connected() runs setup, because the outgoing fragment's view is
        // created during setup; false leaves nested fragment managers out.
        screen.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof CallOutgoingFragment) {
                    outgoing.add(((TextView) v.findViewById(R.id.conn_mt_dial_to_text)).getText().toString());
                }
            }
        }, false);
        CallActivity call = CallFixture.connected(screen);
        // Comparing the whole list checks that the name was Bob and that the outgoing view was
        // created exactly once.
        assertEquals(List.of("Bob"), outgoing);

        call.findViewById(R.id.mute_btn).performClick();
        assertTrue(service.isMicMuted());
        call.findViewById(R.id.video_mute_btn).performClick();
        assertEquals(call.getString(R.string.button_text_video_unmute), ((TextView) call.findViewById(R.id.video_mute_text)).getText());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The speaker's starting state is not fixed here, so it is read first and the tap must
        // flip it.
        boolean handsFree = audio.isSpeakerphoneOn();
        call.findViewById(R.id.switch_speaker).performClick();
        assertEquals(!handsFree, audio.isSpeakerphoneOn());
        call.findViewById(R.id.keyboard).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.dtmf_layout).getVisibility());
        ((LinearLayout) ((LinearLayout) call.findViewById(R.id.dtmf)).getChildAt(0)).getChildAt(0).performClick();
        // Add others is for meetings and devices, not for a call to one app user.
        assertFalse(call.findViewById(R.id.toolbar_text_invite_call).isClickable());
        // Both panels are polled until they list Bob's id with "@SOFT" added, as the service fills
        // them in later.
        call.findViewById(R.id.stats_btn).performClick();
        String bobUri = JobFixture.userId(server, bob) + "@SOFT";
        TestAccounts.await(() -> ((TextView) call.findViewById(R.id.statistics_textview)).getText().toString().contains(bobUri));
        call.findViewById(R.id.roster_btn).performClick();
        TestAccounts.await(() -> ((TextView) call.findViewById(R.id.roster_textview)).getText().toString().contains(bobUri));

        call.findViewById(R.id.endcall_btn_layout).performClick();
        // Both conditions must hold: the screen closing alone does not show that the service has
        // left the call.
        TestAccounts.await(() -> call.isFinishing() && !isInCall(service));
        // digits() keeps what follows the first '-', e.g. "+86-13912340001" gives "13912340001";
        // with no '-', indexOf gives -1 and the whole string is kept.
        assertEquals(CallFixture.digits(bob), service.getCallRecord().get(0).getDailNumber());

        // A number that nobody has is refused as not valid.
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        ((EditText) join.findViewById(R.id.call_number)).setText("13999999999");
        join.findViewById(R.id.join_meeting).performClick();
        // The refusal comes back from the cloud as a toast, so the latest toast's text is polled.
        TestAccounts.await(() -> join.getString(R.string.dial_error_invalid_nemo_number).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** In a meeting, others are invited from the recent calls and join it. */
    @Test
    public void othersAreAddedToAMeetingFromRecentCalls() throws Exception {
        IServiceAIDL service = CallFixture.bind();
        String bob = TestAccounts.register(server, "Bob");
        String alice = TestAccounts.register(server, "Alice");
        CallFixture.logIn(service, alice);
        // As on a phone, the ended call screen keeps its service until its onDestroy runs.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // The first call, to Bob, is made and ended only so that it leaves one entry in the recent
        // calls.
        ActivityController<CallActivity> first = CallFixture.dial(bob);
        CallActivity earlier = CallFixture.connected(first);
        earlier.findViewById(R.id.endcall_btn_layout).performClick();
        TestAccounts.await(() -> !isInCall(service));
        // The ended screen is torn down fully before the next dial, which starts a new call
        // screen.
        first.pause().stop().destroy();

        // Dialling Alice's own meeting number puts this call into a meeting.
        CallActivity call = CallFixture.connected(CallFixture.dial(server.api().meetingNumber(alice)));
        TextView invite = call.findViewById(R.id.toolbar_text_invite_call);
        // The invite button becomes clickable only once in the meeting, unlike in the one-to-one
        // call of the first test.
        TestAccounts.await(invite::isClickable);
        invite.performClick();
        ListView recent = call.findViewById(R.id.call_records);
        // The one entry is the earlier call with Bob.
        TestAccounts.await(() -> recent.getAdapter().getCount() == 1);
        // Position 0 selects Bob; the view argument is not needed for the click.
        recent.performItemClick(null, 0, 0);
        call.findViewById(R.id.add_more).performClick();
        String bobUri = JobFixture.userId(server, bob) + "@SOFT";
        // Bob counts as joined once a layout with his URI reports received video.
        TestAccounts.await(() -> call.callController.getLayoutInfos().stream().anyMatch(info -> bobUri.equals(info.getRemoteID())
                && info.getLayoutVideoState() == LayoutVideoState.kLayoutStateReceived));

        // The second call starts with the mic on, as its mute button shows: a tap mutes it.
        assertFalse(service.isMicMuted());
        call.findViewById(R.id.mute_btn).performClick();
        assertTrue(service.isMicMuted());
    }

    /** Android 14 and later refuse a receiver whose registration doesn't say whether other apps may send to it. */
    @Test
    public void theCallScreensCameraReceiverSaysWhoMaySendToIt() throws Exception {
        IServiceAIDL service = CallFixture.bind();
        String bob = TestAccounts.register(server, "Bob");
        CallFixture.logIn(service, TestAccounts.register(server, "Alice"));
        CallFixture.dial(bob).setup();
        // Passes if some receiver registered for the camera action has the RECEIVER_EXPORTED bit
        // set in its flags.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(receiver -> receiver.intentFilter.hasAction("com.valvirex.android.broadcast.camera")
                        && (receiver.flags & Context.RECEIVER_EXPORTED) != 0));
    }

    /** A call refused as the calling device has no paid service says why, with no stray name. */
    @Test
    public void aCallRefusedForNoPaymentSaysWhy() {
        // Needs no bound service or call: the static helper is given the refusal code directly,
        // and its toast is checked.
        AlertUtil.callToaseText("CALLER_DEVICE_ACCESS_NO_PAYMENT");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.caller_device_access_no_payment),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Turns the service's checked exception into an AssertionError so the call can sit inside the
     * wait's lambdas, which may not throw.
     */
    private static boolean isInCall(IServiceAIDL service) {
        try {
            return service.isInCall();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
