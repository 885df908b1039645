package com.valvirex.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.log.L;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.service.IServiceAIDL;

import com.valvirex.android.activity.base.BaseActivity;

/**
 * Base of the phone screens: calls onViewAndServiceReady once the content view is set and the
 * service is bound, passes the service's messages to onMessage, and holds the shared progress
 * dialog and the way back to the main screen.
 */
public class BaseMobileActivity extends BaseActivity {

    private static final String TAG = "BaseMobileActivity";

    private boolean viewReady;

    private ProgressDialog dialog;

    private Messenger messenger;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        viewReady = true;
        notifyIfReady();
    }

    @Override
    protected void onServiceConnected(IServiceAIDL service) {
        super.onServiceConnected(service);
        notifyIfReady();
    }

    private void notifyIfReady() {
        if (viewReady && getAIDLService() != null) {
            L.i(TAG, "onViewAndServiceReady " + getClass().getSimpleName());
            onViewAndServiceReady(getAIDLService());
        }
    }

    /**
     * Called once onCreate has set the views and the service is bound.
     */
    protected void onViewAndServiceReady(IServiceAIDL service) {
    }

    @Override
    protected Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    onMessage(msg);
                }
            });
        }
        return messenger;
    }

    /**
     * A message from the service.
     */
    protected void onMessage(Message msg) {
    }

    public void popupDialog(int messageId) {
        popupDialog("", getResources().getString(messageId));
    }

    public void popupDialog(CharSequence title, CharSequence message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    protected void goMainActivity() {
        goMainActivity(null);
    }

    /**
     * Back to the main screen, which reads data from its "m_data" extra (MainActivity.dataExtraKey).
     * Named by class name so that this base does not pull in the main screen's classes.
     */
    protected void goMainActivity(String data) {
        Intent intent = new Intent();
        intent.setClassName(this, "com.valvirex.android.activity.MainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null) {
            intent.putExtra("m_data", data);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        hideDialog();
        super.onDestroy();
    }
}
