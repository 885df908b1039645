/*
 * Shows debug details: login and device information read from the bound service, and the app's
 * version name, both filled once the view and service are ready. It also opens the feedback screen
 * and holds an `UploadLogUtil` for log upload, which it cancels when the activity is destroyed. A
 * button that opens the debug settings screen is hidden when the screen is created.
 */
package com.valvirex.android.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.utils.UploadLogUtil;
import android.utils.VersionUtil;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.rest.model.LoginResponse;
import com.jalrovik.net.manager.UrlManager;
import vulture.call.DebugPreferences;

public class DebuggingActivity extends BaseMobileActivity {

    private TextView versionInfoTextView; // 版本信息

    private TextView loginInfoTextView; // 登录信息

    private DialogFragment inputDialog;
    private UploadLogUtil uploadLogUtil; // 日志收集

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugging);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        loginInfoTextView = (TextView) findViewById(R.id.setting_login_info);
        versionInfoTextView = (TextView) findViewById(R.id.setting_version_info);

        Button button = (Button) findViewById(R.id.config_debug_button);
        // The button starts hidden, so its listener below only runs if something makes it visible.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebuggingActivity.this, SettingDebuggingActivity.class);
                startActivity(intent);
            }
        });
        View feedbackBtnC = findViewById(R.id.feedback_button);
        feedbackBtnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFeedback();
            }
        });
    }

    private void gotoFeedback() {
        startActivity(new Intent(DebuggingActivity.this, FeedbackActivity.class));
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL service) {
        // The version line is filled even when no service is available; only the login details
        // need it.
        if (service != null) {
            fillUserInfo(service);
        }
        fillVersionInfo();

        // The uploader is created only here, so it stays null if this callback never runs.
        uploadLogUtil = new UploadLogUtil(this, null,
                UrlManager.getInstance().getDebugLogUploadUrl(), UploadLogUtil.UploadType.UploadTypeLog);
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before `onViewAndServiceReady` ran.
        if (uploadLogUtil != null) {
            uploadLogUtil.cancel();
        }
        super.onDestroy();
    }

    private void fillUserInfo(IServiceAIDL service) {
        if (loginInfoTextView == null) {
            return;
        }

        try {
            LoginResponse response = service.getLoginResponse();
            if (response != null) {

                // Builds lines such as the server URL, then "[user id] identity", then "[device
                // id]device name", followed after a blank line by "Local IP: " and the service's
                // address.
                String info = response.getServerUrl() + "\n[" +
                        response.getUserProfile().getId() + "] " +
                        response.getIndentity();

                info += "\n[" + response.getUserDevice().getId() + "]" +
                        response.getUserDevice().getDisplayName();

                new DebugPreferences(this);

                info += "\n\nLocal IP: " + (service.getIpAddress());

                loginInfoTextView.setText(info);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private void fillVersionInfo() {
        String version = getResources().getString(R.string.version);
        String versionName = VersionUtil.getVersionName(this);
        versionInfoTextView.setText(version + " : " + versionName);

    }

}
