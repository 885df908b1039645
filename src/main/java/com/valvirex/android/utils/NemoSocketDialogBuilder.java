/*
 * Builds AlertDialogs whose positive button, when the dialog is shown, gets weixin_title_bg text,
 * a round_corner_clicked background and full-width layout params with fixed margins.
 * NemoAlertDialog uses it for custom-layout dialogs.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvirex.android.R;

/**
 * socket apply an style to alertdialog builder
 */
public class NemoSocketDialogBuilder extends AlertDialog.Builder {

    private final Context mContext;


    public NemoSocketDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }


    public NemoSocketDialogBuilder(Context context, int themeResId) {
        super(context,themeResId);

        mContext = context;
    }


    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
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
                      btnSure.setTextColor(mContext.getResources().getColor(R.color.weixin_title_bg));
                      // Replaces the background drawable set just above, so round_corner_clicked
                      // is the one that shows.
                      btnSure.setBackgroundResource(R.drawable.round_corner_clicked);
                      // LinearLayout params assume the button sits in a LinearLayout; the width
                      // fills the parent and the height wraps the text.
                      LinearLayout.LayoutParams lp= new  LinearLayout.LayoutParams
                              (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                      // Margins are raw pixels (left 80, top 33, right 80, bottom 30), so they
                      // don't scale with screen density.
                      lp.setMargins(80,33,80,30);
                      btnSure.setLayoutParams(lp);
                      btnSure.invalidate();
                  }
              }
          });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

}
