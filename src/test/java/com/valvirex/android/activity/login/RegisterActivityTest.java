package com.valvirex.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.TestCloud;
import com.valvirex.android.activity.MainActivity;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void startCloud() throws Exception {
        server = TestCloud.start();
    }

    /** Phone number, the code sent to it, name and password: the account exists, is logged in and is shown its meeting room. */
    @Test
    public void phoneCodeAndUserInfoRegisterAndLeadThroughTheGuideToMain() throws Exception {
        TestCloud.bindApp();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.text_phone_number)).setText("13912340001");
        ((CheckBox) register.findViewById(R.id.accept_license_cb)).setChecked(true);
        register.findViewById(R.id.reg_next_step_button).performClick();

        ActivationCodeInputActivity code = open(ActivationCodeInputActivity.class, LoginActivityTest.nextStarted(register));
        ((TextView) code.findViewById(R.id.text_activation_code)).setText(server.verificationCode("+86-13912340001"));
        code.findViewById(R.id.next_step_button_acia).performClick();

        FillUserInfoActivity fill = open(FillUserInfoActivity.class, LoginActivityTest.nextStarted(code));
        ((TextView) fill.findViewById(R.id.text_input_username)).setText("Rita");
        ((TextView) fill.findViewById(R.id.text_input_pwd)).setText("secret12");
        ((TextView) fill.findViewById(R.id.text_input_email)).setText("rita@example.com");
        fill.findViewById(R.id.reg_complete_button).performClick();

        Intent guide = LoginActivityTest.nextStarted(fill);
        assertEquals(GuideAfterRegisterActivity.class.getName(), guide.getComponent().getClassName());
        String room = server.api().meetingNumber("+86-13912340001");
        assertEquals(room, guide.getStringExtra(GuideAfterRegisterActivity.EXTRA_CMR_NUMBER));
        assertEquals("Rita", server.api().user("13912340001").get("displayName").getAsString());

        GuideAfterRegisterActivity screen = open(GuideAfterRegisterActivity.class, guide);
        assertEquals(room, ((TextView) screen.findViewById(R.id.cmr_number)).getText().toString());
        screen.findViewById(R.id.iknown).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the screen as the top of the task, whose service answers it takes. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = activity.getComponentName();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(top));
        return activity;
    }
}
