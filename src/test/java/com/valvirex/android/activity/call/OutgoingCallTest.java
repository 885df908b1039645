package com.valvirex.android.activity.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.fragment.DialFragment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    @Test
    public void dialledNumberConnectsAndHangsUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        IServiceAIDL service = TestCloud.bindApp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Message> received = new CopyOnWriteArrayList<>();
        service.registerClient(new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)))));
        String bob = TestAccounts.register(server, "Bob");
        TestAccounts.login(service, TestAccounts.register(server, "Alice"));
        TestAccounts.await(() -> received.stream().anyMatch(m -> m.what == 1000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialFragment dial = new DialFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dial).commitNow();
        TestCloud.idle();
        ((EditText) dial.getView().findViewById(R.id.digits)).setText(bob.substring(bob.indexOf('-') + 1));
        dial.getView().findViewById(R.id.dialButton).performClick();

        Intent intent = JobFixture.started(CallActivity.class);
        CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        System.out.println("DIALTO " + call.findViewById(R.id.conn_mt_dial_to_text));
        TestAccounts.await(() -> call.callController.getCallEnding().get());
        System.out.println("CONNECTED");
        call.findViewById(R.id.mute_btn).performClick();
        assertTrue(service.isMicMuted());
        boolean speaker = service.isSpeakerOn();
        call.findViewById(R.id.switch_speaker).performClick();
        assertEquals(!speaker, service.isSpeakerOn());
        call.findViewById(R.id.video_mute_btn).performClick();
        call.findViewById(R.id.keyboard).performClick();
        System.out.println("DTMF " + call.findViewById(R.id.dtmf).getVisibility());
        call.findViewById(R.id.stats_btn).performClick();
        System.out.println("STATS " + ((TextView) call.findViewById(R.id.statistics_textview)).getText());
        call.findViewById(R.id.roster_btn).performClick();
        System.out.println("ROSTER " + ((TextView) call.findViewById(R.id.roster_textview)).getText());
        call.findViewById(R.id.toolbar_text_invite_call).performClick();
        call.findViewById(R.id.endcall_btn_layout).performClick();
        TestAccounts.await(call::isFinishing);
    }
}
