/*
 * Shows a non-cancelable alert for one of two session time-limit reasons. Each reason has its own
 * message, and each alert has a single positive button with no listener.
 */
package com.valvirex.android.utils;

import android.content.Context;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.CustomAlertDialog;

public class MeetingChargePrompt {
    private static String REASON_HOME_NEMO_SESSION_EXCEED_LIMIT_TIME = "HOME_NEMO_SESSION_EXCEED_LIMIT_TIME";
    private static String CONF_SESSION_EXCEED_LIMIT_TIME = "CONF_SESSION_EXCEED_LIMIT_TIME";

    public static void prompt(Context mContext, String reason) {
        // Matching ignores case. Any other reason shows nothing, and a null reason throws
        // NullPointerException because the call is made on it.
        if (reason.equalsIgnoreCase(REASON_HOME_NEMO_SESSION_EXCEED_LIMIT_TIME)) {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder()
                    .setTitle(mContext.getString(R.string.dialog_alert_title))
                    .setMsg(mContext.getString(R.string.home_nemo_session_exceed_limit_time))
                    .setPositiveButton(mContext.getString(R.string.guide_i_got_it), null).setCancelable(false);
            dialog.show();
        }
        else if(reason.equalsIgnoreCase(CONF_SESSION_EXCEED_LIMIT_TIME)) {
            CustomAlertDialog dialog = new CustomAlertDialog(mContext).builder()
                    .setTitle(mContext.getString(R.string.dialog_alert_title))
                    .setMsg(mContext.getString(R.string.conf_session_exceed_limit_time))
                    .setPositiveButton(mContext.getString(R.string.guide_i_got_it), null).setCancelable(false);
            dialog.show();
        }
    }
}
