/*
 * Fragment base that keeps its own progress dialog instead of the one in BaseFragment. It
 * overrides the text popupDialog variants and hideDialog to use that dialog, and dismisses it when
 * the fragment is destroyed. The resource-id variant inherited from BaseFragment also ends up
 * here, because it calls the overridden two-argument method.
 */
package com.valvirex.android.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

public class BaseMobileFragment extends BaseFragment {

    /**
     * Kept apart from the private dialog in BaseFragment, so hideDialog here only affects dialogs
     * shown through this class.
     */
    private ProgressDialog dialog;

    @Override
    public void popupDialog(CharSequence message) {
        popupDialog("", message);
    }

    @Override
    public void popupDialog(CharSequence title, CharSequence message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
        // Reports the shown dialog to the analytics agent
        boolean reported = false;
        if (VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) dialog);
            reported = true;
        }
        if (!reported && VdsAgent.isRightClass("android/app/ProgressDialog", "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) dialog);
        }
    }

    @Override
    public void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public  void onDestroy() {
        // Dismisses a dialog that is still on screen before the fragment is torn down.
        this.hideDialog();
        super.onDestroy();
    }
}
