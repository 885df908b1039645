/*
 * Keeps one shared DialogManager that shows dialogs for callers. showPasswordDialog builds a
 * PasswordDialog from a tip and callback, then adds it under the given tag in a single
 * transaction. In that same transaction it removes any fragment already under that tag.
 */
package com.valvirex.android.view.dialog;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class DialogManager {
    private static final String TAG = "DialogManager";

    /**
     * The holder class is loaded only on the first getInstance call, so INSTANCE is created then
     * and reused on every later call.
     */
    private static class InstanceHolder {
        private static final DialogManager INSTANCE = new DialogManager();
    }

    public static DialogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 输入密码弹窗
     */
    public void showPasswordDialog(FragmentManager manager, String tip, PasswordDialog.OnDialogCallback callback, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // The old fragment is removed in the same transaction that adds the new one, so a repeat
        // call with the same tag replaces the dialog rather than stacking a second one.
        if (manager.findFragmentByTag(tag) != null) {
            transaction.remove(manager.findFragmentByTag(tag));
        }
        transaction.add(new PasswordDialog.Builder()
                .setTitle(tip)
                .setCloseVisible(true)
                .setCallback(callback)
                .build(), tag);
        // commitAllowingStateLoss still commits after the activity has saved its state; if the
        // activity is later restored, this change can be missing.
        transaction.commitAllowingStateLoss();
    }
}
