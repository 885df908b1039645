/*
 * An AlertDialog.Builder whose create() returns a dialog that restyles its positive button when
 * shown and can be cancelled by back or by a touch outside. The styling waits for the show
 * listener because getButton only returns the button once the dialog's views are built. A dialog
 * without a positive button is left as it is.
 */
package com.valvirex.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvirex.android.R;

public class SignDialogBuilder extends android.app.AlertDialog.Builder{
    
    /**
     * Kept so the show listener can reach resources after create() has returned.
     */
    private final Context mContext;
    public SignDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }
    public SignDialogBuilder(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public AlertDialog create() {
        AlertDialog alertDialog = super.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if(positiveBtn!=null){
                    positiveBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.alertdialog_button_background));
                    positiveBtn.setTextColor(mContext.getResources().getColor(R.color.weixin_title_bg));
                    positiveBtn.setBackgroundResource(R.drawable.round_corner_clicked);
                    // MATCH_PARENT width stretches the button across its parent, less the margins
                    // set next.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are raw pixels (left 80, top 33, right 60, bottom 40), not dp, so
                    // their visible size changes with screen density.
                    layoutParams.setMargins(80, 33, 60, 40);
                    positiveBtn.setLayoutParams(layoutParams);
                    positiveBtn.invalidate();
                }
            }
        });
        // These calls come after super.create(), so they override any cancelable setting given to
        // the builder beforehand.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }
}
