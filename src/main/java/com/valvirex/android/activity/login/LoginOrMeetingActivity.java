/*
 * Entry screen with three choices: join a meeting anonymously, log in, or register. Each choice
 * opens its screen on top of this one without finishing it. Required permissions are requested
 * through PermissionUtils in both onCreate and onResume, and the shared callback starts
 * application logging when they are granted. The page name, plus a custom variable with the device
 * brand and model for two of the buttons, is sent to the GrowingIO SDK.
 */
package com.valvirex.android.activity.login;

import android.content.Intent;
import android.log.L;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.utils.PermissionUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LoginOrMeetingActivity extends BaseMobileActivity {
    private static final String TAG = "LoginOrMeetingActivity";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on API 19 (KitKat) and above, and before super.onCreate so it takes effect before
        // the content is laid out.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        GrowingIO.getInstance().setPageName(this,"LoginOrMeetingActivity");
        L.i(TAG, "onCreate。。。。");

        // permissionCallback is an instance field, so it is already assigned when onCreate runs.
        PermissionUtils.requestMustPermission(this, permissionCallback);
        setContentView(R.layout.jalrovik_activity_loginormeeting);
        enableHomeButton(false);

        findViewById(R.id.btn_gojoinmeeting).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The value is the brand and the model joined with no separator, for example
                // "Acme" and "X1" give "AcmeX1".
                GrowingIO.getInstance().setEvar("klogin", Build.BRAND + Build.MODEL);
                Intent intent = new Intent(LoginOrMeetingActivity.this,
                        AnonymousAttendConferenceActivity.class);
                // The activity is not finished, so Back returns to this choice screen.
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_gologin).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                GrowingIO.getInstance().setEvar("kjoin_meeting", Build.BRAND + Build.MODEL);
                Intent intent = new Intent(LoginOrMeetingActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.goregisger).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(LoginOrMeetingActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume: ");
        // onResume also runs right after onCreate, so on first start the request is made from both
        // places. Later resumes ask again for anything not yet granted.
        PermissionUtils.requestMustPermission(this, permissionCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Calls initLogging each time a result reports granted. A denial does nothing here.
     */
    private PermissionUtils.PermissionRequestCallback permissionCallback = new PermissionUtils.PermissionRequestCallback() {

        @Override
        public void onResult(boolean granted) {
            if (granted) {
                MobileApplication.initLogging(getApplicationContext());
            }
        }
    };

}
