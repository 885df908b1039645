/*
 * Dialog button listener that reports the click to the GrowingIO VdsAgent, cancels the wrapped
 * UpgradeTask with cancel(true), calls its onCancelled itself, and then dismisses the dialog;
 * instances are built only through create.
 */
package android.utils;

import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class UpgradeClickListener implements DialogInterface.OnClickListener {
    private final UpgradeTask task;

    private UpgradeClickListener(UpgradeTask task) {
        this.task = task;
    }

    public static DialogInterface.OnClickListener create(UpgradeTask task) {
        return new UpgradeClickListener(task);
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        task.cancel(true);
        task.onCancelled();
        dialog.dismiss();
    }
}
