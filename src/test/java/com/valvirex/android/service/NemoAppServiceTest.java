package com.valvirex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.service.IServiceAIDL;

import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.shared.call.CallMode;
import com.valvirex.shared.call.CallState;
import com.valvirex.shared.call.MakeCallResult;
import com.valvirex.shared.call.PeerType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NemoAppServiceTest {

    private static CloudServer server;

    private final List<Message> received = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /**
     * A client bound as the screens bind: once logged in, its push socket up and the call config
     * in, a call placed through the service comes back to the client's Messenger as connected.
     */
    @Test
    public void callPlacedThroughTheServiceReportsItsStateToTheClient() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        // The network module reads the network state half a second after the service starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.registerClient(new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)))));
        String caller = TestAccounts.register(server, "Alice");
        TestAccounts.login(service, caller);
        next(1000);

        service.prepareCall(false, "2@SOFT", PeerType.PeerType_Peer, CallMode.CallMode_AudioVideo, "13800000022",
                caller, "", "", new ArrayList<String>());
        MakeCallResult result = next(3038).getData().getParcelable("prepareCallResult");
        assertTrue(String.valueOf(result), result.isSucceed());
        assertEquals(CallState.CALL_STATE_CONNECTED, next(3003).getData().getSerializable("state"));
    }

    /** Asking whether the speaker is muted leaves the sound on. */
    @Test
    public void askingWhetherTheSpeakerIsMutedLeavesItOn() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        assertFalse(service.isSpeakerMuted());
        assertFalse(service.isSpeakerMuted());
    }

    /** The first message of this kind that the client has received, waiting for it if need be. */
    private Message next(int what) throws InterruptedException {
        Message[] found = new Message[1];
        TestAccounts.await(() -> {
            for (Message message : received) {
                if (message.what == what) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        received.remove(found[0]);
        return found[0];
    }
}
