/*
 * Shows short toasts and runs tasks on either the main thread or a private worker thread for
 * camera presenters, and turns permission-dialog results into a re-request or denial toasts.
 * Toasts go through a single pending ToastRunnable posted to the main-thread Handler, so a new
 * message replaces a queued one and cancels the visible toast before showing. The constructor
 * starts the worker HandlerThread, runOnWorker and removeWorkerCallback use it, and onDestroy
 * quits its looper, after which runOnWorker does nothing. Subclasses call onStop to drop toasts
 * and onDestroy last to end the worker.
 */
package com.valvirex.android.presenter.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.log.L;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.serenegiant.dialog.MessageDialogFragment;
import com.serenegiant.utils.BuildCheck;
import com.serenegiant.utils.HandlerThreadHandler;
import com.serenegiant.utils.PermissionCheck;

public class ToastPresenter implements MessageDialogFragment.MessageDialogListener {
    static private final String logTag = "a";
    static private boolean debugEnabled;

    /**
     * Handler bound to the main looper; mainThread is captured once so runDelayed can tell whether
     * the caller is already on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Thread mainThread = mainHandler.getLooper().getThread();

    private ToastRunnable pendingToast;
    private Toast toast;
    private Activity activity;

    /**
     * Rebuilds the toast on each run, cancelling the previous one first so at most one is on
     * screen. A showToast call with no extra arguments still passes an empty array, so the
     * formatted getString branch is taken; the plain resource branch only runs when args is null.
     * Exceptions while building or showing are swallowed.
     */
    private final class ToastRunnable implements Runnable {
        final int messageResId;
        final Object args;

        private ToastRunnable(@StringRes final int messageResId, Object... args) {
            this.messageResId = messageResId;
            this.args = args;
        }

        @Override
        public void run() {
            try {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                if (args != null) {
                    final String msg = activity.getString(messageResId, (Object[]) args);
                    toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT);
                }
                toast.show();
                // The shown toast is also handed to VdsAgent.showToast when VdsAgent.isRightClass
                // accepts the Toast.show signature.
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            } catch (final Exception e) {
            }
        }
    }


    /**
     * The worker handler field has no initializer, so it is always null here and every instance
     * creates its own worker thread, whose id runOnWorker later compares against to decide whether
     * to run a task inline.
     */
    public ToastPresenter(Activity activity){
        this.activity = activity;
        if (workerHandler == null) {
            workerHandler = HandlerThreadHandler.createHandler(logTag);
            workerThreadId = workerHandler.getLooper().getThread().getId();
        }
    }

    /**
     * コールバックの表示が終了した時の処理(作成)
     */
    @Override
    @SuppressLint("NewApi")
    public void onMessageDialogResult(final MessageDialogFragment dialog, final int requestCode, final String[] permissions, final boolean result) {
        // A positive result with BuildCheck.isMarshmallow() true and an attached activity
        // re-requests the permissions; any other case shows a denial toast for each permission
        // still not held.
        if (result && BuildCheck.isMarshmallow() && (activity != null)) {
            // パーミッションを再要求
            activity.requestPermissions(permissions, requestCode);
        } else {
            // ユーザーに禁止された時の処理
            // これ以上パーミッションをリクエストできない時でも、とりあえずエラーを表示するだけで何もしない
            for (final String permission: permissions) {
                showPermissionDeniedToast(requestCode, permission, PermissionCheck.hasPermission(activity, permission));
            }
        }
    }

    /**
     * Only acts when result is false and permission is non-null; only audio recording, external
     * storage writing and internet have messages, so other permissions produce no toast.
     * requestCode is not used.
     */
    public void showPermissionDeniedToast(final int requestCode, final String permission, final boolean result) {
        if (!result && (permission != null)) {
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                showToast(R.string.permission_audio);
            }
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                showToast(R.string.permission_ext_storage);
            }
            if (Manifest.permission.INTERNET.equals(permission)) {
                showToast(R.string.permission_network);
            }
        }
    }

    public final void runDelayed(final Runnable r, final long delay) {
        if (r == null) return;
        // Removing an earlier posting of the same runnable first means a re-scheduled task runs
        // once, at the new delay.
        mainHandler.removeCallbacks(r);
        if ((delay <= 0) && (Thread.currentThread() == mainThread)) {
            // UIスレッド上で呼ばれていて遅延をかけない場合は即実行
            try {
                r.run();
            } catch (final Exception e) {
                L.w(logTag, e);
            }
        } else {
            // 遅延をかける場合または非UIスレッドで呼ばれた時はtoast表示用のHandlerを使って実行する
            mainHandler.postDelayed(r, delay);
        }
    }

    public final void cancelRunnable(final Runnable r) {
        if (r == null) return;
        mainHandler.removeCallbacks(r);
    }

    private Handler workerHandler;
    private long workerThreadId = -1;

    /**
     * A positive delay always posts; with no delay the task runs inline if the caller is already
     * the worker thread, otherwise it is queued. Calling again with a task still queued replaces
     * that posting. Does nothing once onDestroy has cleared the handler, and exceptions from an
     * inline run are ignored.
     */
    protected final synchronized void runOnWorker(final Runnable task, long delay) {
        if (task == null || workerHandler == null) {
            return;
        }
        try {
            workerHandler.removeCallbacks(task);
            if (delay > 0) {
                workerHandler.postDelayed(task, delay);
            } else if (workerThreadId ==  Thread.currentThread().getId()) {
                task.run();
            } else {
                workerHandler.post(task);
            }
        } catch (final Exception e) {
            // ignore
        }
    }

    protected final synchronized void removeWorkerCallback(final Runnable task) {
        if (task == null) return;
        try {
            workerHandler.removeCallbacks(task);
        } catch (final Exception e) {
            // ignore
        }
    }

    /**
     * Cancels a not-yet-run toast so rapid calls show only the latest message; from the main
     * thread the new toast appears immediately, from other threads it is posted.
     */
    protected void showToast(@StringRes final int message_id, Object... args) {
        cancelRunnable(pendingToast);
        pendingToast = new ToastRunnable(message_id, args);
        runDelayed(pendingToast, 0);
    }

    protected void cancelToast() {
        cancelRunnable(pendingToast);
        pendingToast = null;
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        } catch (final Exception e) {

        }
    }
    protected void onStop() {
        cancelToast();
    }

    /**
     * Quitting the looper ends the worker thread; nulling the handler makes later runOnWorker
     * calls return without running anything.
     */
    protected void onDestroy() {
        if (workerHandler != null) {
            try {
                workerHandler.getLooper().quit();
            } catch (final Exception e) {

            }
            workerHandler = null;
        }
    }

}
