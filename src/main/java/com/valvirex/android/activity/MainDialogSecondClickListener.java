/*
 * Forwards every click to MainActivity.bottomNavigationViewSecond, passing the dialog this
 * listener was created for and the clicked view. The constructor is private, so the static create
 * factory is the only way to build one.
 */
package com.valvirex.android.activity;

import android.app.Dialog;
import android.view.View;

final class MainDialogSecondClickListener implements View.OnClickListener {

    private final MainActivity activity;
    private final Dialog dialog;

    private MainDialogSecondClickListener(MainActivity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(MainActivity activity, Dialog dialog) {
        return new MainDialogSecondClickListener(activity, dialog);
    }

    @Override
    public void onClick(View v) {
        activity.bottomNavigationViewSecond(dialog, v);
    }
}
