/*
 * A progress dialog that restyles whichever of its negative, positive and neutral buttons exist
 * each time it is shown. All of them get the same background drawable and nemo_black_70 text. The
 * constructor stores the context for resource lookups and registers the listener itself.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.valvirex.android.R;

public class NemoProgressDialog extends ProgressDialog {

    private final Context mContext;
    /**
     * The field initializer runs before the constructor body, so the listener already exists when
     * setOnShowListener is called. It reads mContext only at show time, after the constructor has
     * set it.
     */
    private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            // The cast holds because ProgressDialog extends AlertDialog.
            AlertDialog dialog =  (AlertDialog)dialogInterface;
            Button button_cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button button_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button button_neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            // A button exists only if it was added through setButton before showing; missing ones
            // are skipped.
            if (button_cancel != null){
                // Set button background color
                button_cancel.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.dialog_button_background));
                // Set button text color
                button_cancel.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
                button_cancel.invalidate();
            }
            if (button_ok != null) {
                // Set button background color
                button_ok.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.dialog_button_background));
                // Set button text color
                button_ok.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
                button_ok.invalidate();
            }
            if (button_neutral != null) {
                // Set button background color
                button_neutral.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.dialog_button_background));
                // Set button text color
                button_neutral.setTextColor(mContext.getResources().getColor(R.color.nemo_black_70));
                button_neutral.invalidate();
            }
        }
    };


    public NemoProgressDialog(Context context) {
        super(context);
        mContext = context;
        // Registered in the constructor, so a caller's own later setOnShowListener call replaces
        // this styling.
        setOnShowListener(onShowListener);
    }

}
