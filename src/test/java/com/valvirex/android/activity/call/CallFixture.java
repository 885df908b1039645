package com.valvirex.android.activity.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.business.JobFixture;
import com.valvirex.android.activity.business.actions.JoinMeetingActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * For the call job tests: the app's service bound, an account logged in with its push socket up,
 * and a phone with a front camera, a microphone and both permissions.
 */
final class CallFixture {
    private CallFixture() {
    }

    /** The app pointed at the cloud, its service bound. */
    static IServiceAIDL bind() {
        IServiceAIDL service = TestCloud.bindApp();
        // The network module reads the network state half a second after the service starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return service;
    }

    /** Logs the account in and waits until its push socket is up (the service's message 1000). */
    static void logIn(IServiceAIDL service, String phone) throws Exception {
        List<Message> received = new CopyOnWriteArrayList<>();
        service.registerClient(new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(Message.obtain(msg)))));
        TestAccounts.login(service, phone);
        TestAccounts.await(() -> received.stream().anyMatch(m -> m.what == 1000));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * Dials the number on the join screen of the main page (a "+86-" prefix left out, as a user types it) and returns
     * the call screen that this starts, not yet created.
     */
    static ActivityController<CallActivity> dial(String number) throws InterruptedException {
        JoinMeetingActivity join = Robolectric.buildActivity(JoinMeetingActivity.class).setup().get();
        TestCloud.idle();
        ((EditText) join.findViewById(R.id.call_number)).setText(digits(number));
        join.findViewById(R.id.join_meeting).performClick();
        return Robolectric.buildActivity(CallActivity.class, JobFixture.started(CallActivity.class));
    }

    /** The call screen once the call is up. */
    static CallActivity connected(ActivityController<CallActivity> screen) throws InterruptedException {
        CallActivity call = screen.setup().get();
        TestAccounts.await(() -> call.callController.getCallActive().get());
        return call;
    }

    static String digits(String phone) {
        return phone.substring(phone.indexOf('-') + 1);
    }
}
