/*
 * Builds AlertDialogs whose positive button, once the dialog is shown, gets the
 * alertdialog_button_background drawable and jalrovik_main_blue text. Negative and neutral buttons
 * keep the theme's look. NemoAlertDialog uses it for its stock layout.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.valvirex.android.R;

public class NemoDialogBuilder extends AlertDialog.Builder {

    private final Context mContext;


    public NemoDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }


    public NemoDialogBuilder(Context context, int themeResId) {
        super(context,themeResId);

        mContext = context;
    }


    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
          // Runs on each show and skips the styling when there is no positive button.
          dialog.setOnShowListener(new DialogInterface.OnShowListener() {
              @Override
              public void onShow(DialogInterface dialogInterface) {
                  AlertDialog dialog =  (AlertDialog)dialogInterface;
                  Button btnSure = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                  if (btnSure != null) {
                      // Set button background color
                      btnSure.setBackgroundDrawable(mContext.getResources().getDrawable(
                              R.drawable.alertdialog_button_background));
                      // Set button text color
                      btnSure.setTextColor(mContext.getResources().getColor(R.color.jalrovik_main_blue));
                      btnSure.invalidate();
                  }
              }
          });
        // NemoAlertDialog overrides both right after create() to make its dialog non-cancelable.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

}
