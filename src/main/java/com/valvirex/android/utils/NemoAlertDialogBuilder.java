/*
 * Builds AlertDialogs that are cancelable by back key and outside touch by default, and whose
 * negative and positive buttons get a shared background drawable and nemo_black_70 text once
 * shown. The constructor keeps the context so those resources can be loaded when the dialog
 * appears.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import com.valvirex.android.R;

public class NemoAlertDialogBuilder extends AlertDialog.Builder {

    private final Context mContext;


    public NemoAlertDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }


    public NemoAlertDialogBuilder(Context context, int themeResId) {
        super(context,themeResId);

        mContext = context;
    }


    @Override
    public AlertDialog create() {
        // The base create() builds the dialog. Styling waits for a show listener because the
        // button views are set up when the dialog's content is installed on show, and getButton
        // can return null for a button the dialog lacks.
        final AlertDialog dialog = super.create();
          dialog.setOnShowListener(new DialogInterface.OnShowListener() {
              @Override
              public void onShow(DialogInterface dialogInterface) {
                  AlertDialog dialog =  (AlertDialog)dialogInterface;
                  Button button_cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                  Button button_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);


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
              }
          });
        // These are only defaults; a caller can still change both after create() returns.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

}
