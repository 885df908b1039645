/*
 * Tests a call that reaches Alice through her push socket. One cloud server is started for the
 * whole class. Each test binds the app and registers Bob and Alice, then logs Alice in through
 * CallFixture. Next it fakes the ActivityManager's task list to decide whether the app looks to be
 * in front. Finally it has the server ring Alice from Bob. ringing() leaves a built call screen
 * that shows Bob's name, and the answer and decline tests tap its buttons from there.
 */
package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.intent.IntentActions;
import com.valvirex.shared.call.CallState;

import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/** A call comes in through the push socket and rings; it is answered or declined. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Shared by all tests of the class; set once in startCloud.
     */
    private static CloudServer server;

    /**
     * Set anew by each test when it binds, so the assertions after ringing() read this test's
     * service.
     */
    private IServiceAIDL service;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    /**
     * Runs after every test, passed or failed, so each test binds its own app.
     */
    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    @Test
    public void ringingCallIsAnswered() throws Exception {
        CallActivity call = ringing();
        call.findViewById(R.id.conn_mt_answer_btn).performClick();
        // Answering is not instant, so the session state is read only after the controller reports
        // the call active.
        TestAccounts.await(() -> call.callController.getCallActive().get());
        assertEquals(CallState.CALL_STATE_CONNECTED, service.getOngoingSession().getCallState());
        // False here shows the session is the incoming leg, not one this phone dialled.
        assertFalse(service.getOngoingSession().isDialOut());
    }

    @Test
    public void ringingCallIsDeclined() throws Exception {
        CallActivity call = ringing();
        call.findViewById(R.id.conn_mt_endcall_btn).performClick();
        // Declining finishes the screen; the wait polls until it does, and only then is the
        // service checked for no call.
        TestAccounts.await(call::isFinishing);
        assertFalse(service.isInCall());
    }

    /** Bob calls Alice while no screen of the app is open: the call screen still opens, from the background. */
    @Test
    public void callRingsWithNoScreenOpen() throws Exception {
        service = CallFixture.bind();
        String bob = TestAccounts.register(server, "Bob");
        String alice = TestAccounts.register(server, "Alice");
        CallFixture.logIn(service, alice);
        // An empty task list makes no screen of the app look to be in front.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());

        server.api().ring(bob, alice);
        // The extra defaults to false, so the test fails both when the flag is missing and when it
        // is false.
        assertTrue(JobFixture.started(CallActivity.class).getBooleanExtra("callFromBg", false));
    }

    /** Bob calls Alice while her main screen is in front: the call screen rings with his name. */
    private CallActivity ringing() throws Exception {
        service = CallFixture.bind();
        String bob = TestAccounts.register(server, "Bob");
        String alice = TestAccounts.register(server, "Alice");
        CallFixture.logIn(service, alice);
        // A single task with MainActivity on top makes the app look to be in front, unlike in
        // callRingsWithNoScreenOpen.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(front));

        server.api().ring(bob, alice);
        Intent intent = JobFixture.started(CallActivity.class);
        assertEquals(IntentActions.Call.INCOMING, intent.getAction());
        // setup() takes the screen through create, start and resume with the intent the app
        // started it with.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        // The caller's name view may not exist or be filled yet, hence the null check;
        // contentEquals compares the CharSequence without needing a String.
        TestAccounts.await(() -> call.findViewById(R.id.conn_mt_dial_from_text) != null
                && "Bob".contentEquals(((TextView) call.findViewById(R.id.conn_mt_dial_from_text)).getText()));
        return call;
    }
}
