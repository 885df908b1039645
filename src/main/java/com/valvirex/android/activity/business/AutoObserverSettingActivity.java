/*
 * Lets the user pick one of three observer modes, each shown as a row with its own check image.
 * Tapping a row hides all three checks, shows that row's check and writes the mode number to
 * LocalConfigPreference. Once the view and service are ready, the logged-in user's id is stored as
 * the preference's account id before the saved mode is read back to show its check, so that order
 * must be kept.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import android.log.L;
import app.service.IServiceAIDL;
import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.preferences.LocalConfigPreference;
import com.valvirex.android.rest.model.UserProfile;

public class AutoObserverSettingActivity extends BaseMobileActivity {

    private final static String TAG = "AutoObserverSettingActivity";

    /**
     * Check images for the three rows; at most one is visible once a mode has been chosen or
     * restored.
     */
    private ImageView mObserver_auto_ImageView;
    private ImageView mObserver_in_wifi_ImageView;
    private ImageView mObserver_manual_ImageView;
    private LocalConfigPreference localConfigPreference;

    /**
     * Mode numbers stored through LocalConfigPreference.setObserverMode and matched against
     * getObserverMode in setVisiableCheck.
     */
    public static final int OBSERVER_AUTO = 0;
    public static final int OBSERVER_IN_WIFI = 1;
    public static final int OBSERVER_MANUAL = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_auto_observer);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mObserver_auto_ImageView = (ImageView) findViewById(R.id.observer_auto_check);
        mObserver_in_wifi_ImageView = (ImageView) findViewById(R.id.observer_in_wifi_check);
        mObserver_manual_ImageView = (ImageView) findViewById(R.id.observer_manual_check);

        // Each handler hides every check before showing its own, so switching from auto to manual
        // leaves only the manual check visible.
        findViewById(R.id.observer_auto).setOnClickListener( v -> {
            setInvisiableAllCheck();
            mObserver_auto_ImageView.setVisibility(View.VISIBLE);
            updatePreference(OBSERVER_AUTO);
        });
        findViewById(R.id.observer_in_wifi).setOnClickListener( v -> {
            setInvisiableAllCheck();
            mObserver_in_wifi_ImageView.setVisibility(View.VISIBLE);
            updatePreference(OBSERVER_IN_WIFI);
        });
        findViewById(R.id.observer_manual).setOnClickListener( v -> {
            setInvisiableAllCheck();
            mObserver_manual_ImageView.setVisibility(View.VISIBLE);
            updatePreference(OBSERVER_MANUAL);
        });
        // The click handlers use this field, but they run only after onCreate has returned and the
        // field is set.
        localConfigPreference = new LocalConfigPreference(this);
    }

    private void setInvisiableAllCheck() {
        mObserver_auto_ImageView.setVisibility(View.INVISIBLE);
        mObserver_in_wifi_ImageView.setVisibility(View.INVISIBLE);
        mObserver_manual_ImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only shows a check and hides none, so callers start from hidden checks; a stored value
     * outside 0 to 2 falls to default and shows no check.
     */
    private void setVisiableCheck(int mode) {
        switch (mode) {
            case OBSERVER_AUTO:
                mObserver_auto_ImageView.setVisibility(View.VISIBLE);
                break;
            case OBSERVER_IN_WIFI:
                mObserver_in_wifi_ImageView.setVisibility(View.VISIBLE);
                break;
            case OBSERVER_MANUAL:
                mObserver_manual_ImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updatePreference(int mode) {
        localConfigPreference.setObserverMode(mode);
    }

    @Override
    protected void onViewAndServiceReady(IServiceAIDL aidlService) {
        // Stays null if the remote call throws, in which case the account id is left unchanged and
        // the stored mode is still shown.
        UserProfile currentUser = null;
        try {
            currentUser = aidlService.getLoginUser();
        } catch (RemoteException e) {
            L.e(TAG, e);
        }
        if (null != currentUser) {
            localConfigPreference.setAccountId(currentUser.getId());
        }
        setVisiableCheck(localConfigPreference.getObserverMode());
    }
}
