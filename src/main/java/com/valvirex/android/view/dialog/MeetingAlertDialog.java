package com.valvirex.android.view.dialog;

import android.content.Context;

/**
 * The alert asked before joining or leaving a meeting; built the same way as CustomAlertDialog.
 */
public class MeetingAlertDialog extends CustomAlertDialog {

    public MeetingAlertDialog(Context context) {
        super(context);
    }
}
