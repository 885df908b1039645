/*
 * Shows a prompt with the given message: its first callback opens a download web page and its
 * second callback does nothing.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.valvirex.android.R;
import com.valvirex.android.view.dialog.NemoPromptDialog;

public class RequestNemoUtils {

    public static void alertDialogForCrossWorld(final Context context,FragmentManager manager,String message){
        NemoPromptDialog.newInstance(manager, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
                // ACTION_VIEW with an http URI lets the system choose an app, such as a browser,
                // to open the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://dev.download.example/app"));
                context.startActivity(intent);
            }
        }, new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
            }
        }, context.getString(R.string.dialog_alert_title),message, R.string.go_download, R.string.action_cancel);
    }
}
