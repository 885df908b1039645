/*
 * Settings screen that links to the observer-mode, server, socket, password and email screens,
 * shows the current observer mode, and holds a save-net-mode switch. LocalConfigPreference is the
 * shared store: onResume and onViewAndServiceReady read the observer mode from it, and the switch
 * reads and writes the net mode there. When the service is ready, the logged-in user's id is saved
 * as the account id before the switch is wired. Each switch change is stored locally first and
 * then sent to the service only while the device is on a mobile network.
 */
package com.valvirex.android.activity.business.actions;

import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.activity.business.AutoObserverSettingActivity;
import com.valvirex.android.activity.business.SetServerActivity;
import com.valvirex.android.activity.login.InputChangedPwdActivity;
import com.valvirex.android.activity.login.SetEmailActivity;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.SlipButton;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.shared.call.NetworkState;

public class WarppedSettingActivity extends BaseMobileActivity {
    public static final int RESULT_CODE = 1;
    private SlipButton mSaveNetModeSlip;
    private LocalConfigPreference localConfigPreference;
    private TextView mObserverModeText;
    /**
     * Kept in a field so the input callback can dismiss the same dialog before moving on.
     */
    private DialogFragment passwordDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warpped_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mSaveNetModeSlip = (SlipButton) findViewById(R.id.save_net_mode_switch);
        mObserverModeText = (TextView) findViewById(R.id.auto_observer_text);
        findViewById(R.id.auto_observer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WarppedSettingActivity.this, AutoObserverSettingActivity.class));
            }
        });
        findViewById(R.id.set_server_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WarppedSettingActivity.this, SetServerActivity.class);
                intent.putExtra("from_inner_page", true);
                startActivity(intent);
            }
        });
        findViewById(R.id.set_agent_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WarppedSettingActivity.this, SocketSettingActivity.class));
            }
        });
        // The password is changed once the current one is given: the change screen sends both.
        findViewById(R.id.change_password_container).setOnClickListener(v -> {
            // The callback receives the entered text as the old password; the input type masks it
            // as a password field.
            passwordDialog = NemoInputDialog.newInstance(getSupportFragmentManager(), oldPwd -> {
                passwordDialog.dismiss();
                startActivity(new Intent(this, InputChangedPwdActivity.class).putExtra(InputChangedPwdActivity.KEY_OLD_PWD, oldPwd));
            }, null, R.string.enter_password, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 16);
        });
        findViewById(R.id.set_email_container).setOnClickListener(v -> startActivity(new Intent(this, SetEmailActivity.class)));
        // Created last in onCreate; onResume and onViewAndServiceReady both read it and run only
        // after onCreate.
        localConfigPreference = new LocalConfigPreference(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a mode chosen in AutoObserverSettingActivity shows up on
        // return.
        setObserverMode(localConfigPreference.getObserverMode());
    }

    private void setObserverMode(int val) {
        // A value that matches none of the three constants leaves the text as it was.
        switch (val) {
            case AutoObserverSettingActivity.OBSERVER_AUTO:
                mObserverModeText.setText(R.string.observer_auto);
                break;
            case AutoObserverSettingActivity.OBSERVER_IN_WIFI:
                mObserverModeText.setText(R.string.observer_in_wifi);
                break;
            case AutoObserverSettingActivity.OBSERVER_MANUAL:
                mObserverModeText.setText(R.string.observer_manual);
                break;
        }
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlservice) {
        UserProfile userProfile = null;
        try {
            // A RemoteException is treated as no logged-in user, so the stored account id is left
            // untouched.
            userProfile = aidlservice.getLoginUser();
        } catch (RemoteException e) {
            userProfile = null;
        }
        if (userProfile != null) {
            localConfigPreference.setAccountId(userProfile.getId());
        }

        mSaveNetModeSlip.setChecked(localConfigPreference.getNetMode());
        mSaveNetModeSlip.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean checkState) {
                // A reported state equal to the stored one causes neither a write nor a service
                // call.
                if (checkState == localConfigPreference.getNetMode()) {
                    return;
                }
                updateLocalConfig(checkState, true);

            }


        });
        setObserverMode(localConfigPreference.getObserverMode());
    }

    /**
     * The local write always happens; the service call only happens on mobile, and its failure is
     * only logged, so the local value stays changed.
     */
    private void updateLocalConfig(boolean mod, boolean isDefault) {
        localConfigPreference.setNetMode(mod);
        if (isMobileNetType()) {
            try {
                // getAIDLService() is not null here, because isMobileNetType returns false
                // whenever the service is missing.
                getAIDLService().sendSaveNetModeProvision(mod);
            } catch (RemoteException e) {
                        L.e("aidl error");
            }
        }
    }

    /**
     * True only when the service exists and reports a MOBILE network type; a missing service, a
     * null state or a RemoteException all give false.
     */
    private boolean isMobileNetType() {
        if (getAIDLService() != null) {
            NetworkState networkState = null;
            try {
                networkState = getAIDLService().getNetworkState();
            } catch (RemoteException e) {
                networkState = null;
            }
            if (networkState != null && networkState.getType() == NetworkState.NetworkType.MOBILE) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
