/*
 * Handles the server's version response for the page bundle and downloads a newer bundle when
 * needed, writing results straight into the manager's package-visible fields. onNext parses the
 * response, rejects an all-zero version, compares the rest with the stored local version, and
 * starts a download only if the server is newer. On success it records the new version and
 * notifies the manager's listener, then deletes the old version's folder on a background thread
 * after a pause. On failure it deletes the new version's folder. Every ending path except a
 * non-JSON response clears manager.isLoading.
 */
package com.valvirex.android.business;

import android.log.L;

import com.valvirex.android.rest.model.H5PageResponse;
import com.valvirex.android.utils.HotFixUtils;
import com.valvirex.json.JsonUtils;
import com.jalrovik.net.http.DefaultHttpObserver;

import retrofit2.HttpException;

class H5PageUpdateObserver extends DefaultHttpObserver<Object> {
    /**
     * When true, an all-zero response leads to one call to manager.syncH5Page(false).
     */
    final boolean autoRestart;
    final H5PageManager manager;

    H5PageUpdateObserver(H5PageManager manager, String name, boolean autoRestart) {
        super(name);
        this.manager = manager;
        this.autoRestart = autoRestart;
    }

    @Override
    public void onException(Throwable e) {
        manager.isLoading = false;
    }

    @Override
    public void onHttpError(HttpException e, String requestUrl, boolean isJson) {
        super.onHttpError(e, requestUrl, isJson);
        manager.isLoading = false;


    }

    @Override
    public void onNext(Object response, boolean isJson) {
        if (!isJson) {
            // Returns without clearing isLoading.
            return;
        }
        manager.h5PageResponse = JsonUtils.fromJson(JsonUtils.toJson(response), H5PageResponse.class);
        if (manager.h5PageResponse == null) {
            manager.isLoading = false;
            L.i(H5PageManager.TAG, "response data is null");
            return;
        }
        // Version 0 with revision 0 is taken as an invalid reply, not as a real version.
        if (manager.h5PageResponse.getDevRevision() == 0 && manager.h5PageResponse.getVersionCode() == 0) {
            L.i(H5PageManager.TAG, "wrong response, re sync: " + autoRestart);
            manager.isLoading = false;
            if (autoRestart)
                manager.syncH5Page(false);
            return;
        }
        String currentVersion = manager.getCurrentVersion();
        L.i(H5PageManager.TAG, "local version: " + currentVersion);
        // Splits the stored "versionCode-devRevision" at the first dash: "3-7" gives 3 and 7, and
        // the default "0-0" gives 0 and 0. Integer.valueOf throws on a non-numeric part.
        String first = currentVersion.substring(0, currentVersion.indexOf("-"));
        String second = currentVersion.substring(currentVersion.indexOf("-") + 1);
        L.i(H5PageManager.TAG, "first: " + first + " second: " + second);
        int vcode = Integer.valueOf(first);
        int vdev = Integer.valueOf(second);
        L.i(H5PageManager.TAG, "local version: versionCode" + vcode + " devRevision: " + vdev
                + " server version: versionCode" + manager.h5PageResponse.getVersionCode() + " devRevision: " + manager.h5PageResponse.getDevRevision());
        // Updates only when the server is strictly newer, and versionCode is compared before
        // devRevision. Local 3-7 updates to server 3-8, but not to 3-7 or 2-9.
        if (vcode > manager.h5PageResponse.getVersionCode() ||
                (vcode == manager.h5PageResponse.getVersionCode() && vdev >= manager.h5PageResponse.getDevRevision())) {
            manager.isLoading = false;
            L.i(H5PageManager.TAG, "do not update");
            return;
        }
        L.i(H5PageManager.TAG, "down load url: " +
                manager.h5PageResponse.getAppUrl());

        final String version = manager.h5PageResponse.getVersionCode() +
                "-" + manager.h5PageResponse.getDevRevision();

        HotFixUtils.StartHotFixTask(manager.h5PageResponse.getAppUrl(),
                new HotFixUtils.HotFixTaskCallback() {
                    @Override
                    public void onFinish(boolean bSuccess) {

                        if (bSuccess) {
                            L.i(H5PageManager.TAG, "h5 source update success, start workaround");
                            // The version is switched before the old folder is deleted, so the
                            // listener already sees the new URL header.
                            manager.updateH5PageVersion(version);
                            if (manager.listener != null) {
                                L.i(H5PageManager.TAG, "update h5 page because of new version success download and call bacK not null");
                                manager.listener.onUpdate();
                            }
                            // currentVersion still holds the old version, captured before
                            // updateH5PageVersion. The thread waits on its own Runnable for up to
                            // two seconds, and since nothing notifies it, this acts as a plain
                            // delay before deleting the old folder off the calling thread. An
                            // interruption only cuts the wait short.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (this) {
                                            this.wait(2000);
                                            L.i(H5PageManager.TAG, "wait for 2s then delete old h5 file");
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }


                                    manager.deleteH5FileByVersion(currentVersion);
                                }
                            }).start();

                            L.i(H5PageManager.TAG, "h5 source update success workaround finished");

                        } else {

                            L.e(H5PageManager.TAG, "on error");
                            // Removes any folder for the version that failed; the stored version
                            // stays as it was.
                            manager.deleteH5FileByVersion(version);
                        }

                        // Runs after either branch.
                        manager.isLoading = false;
                    }
                });

    }
}
