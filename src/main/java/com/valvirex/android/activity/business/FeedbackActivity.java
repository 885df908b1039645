/*
 * The submit button trims the typed text, passes it to the bound service, shows a toast and closes
 * the screen.
 */
package com.valvirex.android.activity.business;

import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.EditText;

import com.valvirex.android.R;
import com.valvirex.android.activity.BaseMobileActivity;
import com.valvirex.android.utils.AlertUtil;

/**
 * Takes the user's description of a problem and hands it to the service, which uploads it with
 * the newest logs.
 */
public class FeedbackActivity extends BaseMobileActivity {

    private EditText feedbackInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        feedbackInput = (EditText) findViewById(R.id.feedback_input);
        findViewById(R.id.feedback_submit).setOnClickListener(v -> submitFeedback());
    }

    private void submitFeedback() {
        String desc = feedbackInput.getText().toString().trim();
        // Blank input or an unbound service makes the tap do nothing and leaves the screen open,
        // so the user can try again.
        if (TextUtils.isEmpty(desc) || getAIDLService() == null) {
            return;
        }
        try {
            getAIDLService().sendFeedback(desc);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A failed remote call is only printed, so the toast and finish still run and the user is
        // told the feedback was sent.
        AlertUtil.toastText(R.string.feedback_sent);
        finish();
    }
}
