package android.utils;

/**
 * Told how an UpgradeTask ended: UpgradeTask.FINISHED, or "canceled".
 */
public interface TaskCallBack {
    void onFinished(String result);
}
