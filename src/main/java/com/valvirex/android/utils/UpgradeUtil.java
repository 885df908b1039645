/*
 * Runs the app's version check. checkVersion fetches the version URL on an io thread and handles
 * the answer on the main thread, comparing the version code there with this app's. When a newer
 * version is found, it may show a prompt dialog whose confirm button starts an UpgradeTask for the
 * app URL. VersionPrefs records that a newer version was seen, which suppresses the automatic
 * prompt on later checks. Each outcome, whether failure, refusal or answer, reports to the
 * optional CheckVersionListener.
 */
package com.valvirex.android.utils;

import android.app.Activity;
import android.log.L;
import android.support.v4.app.FragmentManager;
import android.utils.UpgradeTask;
import android.utils.VersionUtil;

import com.valvirex.android.R;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.preferences.VersionPrefs;
import com.valvirex.android.rest.model.H5PageResponse;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.json.JsonUtils;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.UrlManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

/**
 * Asks the server for the latest version; when it is newer than this app, notes it and offers to
 * download it (UpgradeTask downloads it and has it installed).
 */
public class UpgradeUtil {

    private static final String TAG = "UpgradeUtil";

    private final Activity activity;
    private final FragmentManager fragmentManager;
    private final VersionPrefs versionPrefs;
    /**
     * Optional; while it is null, check results are only logged.
     */
    private CheckVersionListener checkVersionListener;

    public UpgradeUtil(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.versionPrefs = new VersionPrefs(activity);
    }

    public void setCheckVersionListener(CheckVersionListener checkVersionListener) {
        this.checkVersionListener = checkVersionListener;
    }

    public void checkVersion() {
        checkVersion(false);
    }

    /**
     * The offer is made once per new version, unless the user asked for the check.
     */
    public void checkVersion(final boolean userAsked) {
        String url = UrlManager.getInstance().getVersionUrl();
        CustomRestAccessor.getInstance().queryWithParam(url, 0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(url) {
                    @Override
                    public void onException(Throwable e) {
                        L.e(TAG, "check version failed", e);
                        onChecked(false);
                    }

                    @Override
                    public void onHttpError(HttpException e, String errMsg, boolean connectFailed) {
                        L.e(TAG, "check version refused", e);
                        onChecked(false);
                    }

                    @Override
                    public void onNext(Object response, boolean isJson) {
                        // The response arrives as a generic object, so it is written back to JSON
                        // and read as H5PageResponse. A null result counts as no newer version.
                        H5PageResponse version = JsonUtils.fromJson(JsonUtils.toJson(response), H5PageResponse.class);
                        // Strictly greater: a server code of 120 against an installed 118 gives
                        // true, while 118 against 118 gives false.
                        boolean newer = version != null && version.getVersionCode() > VersionUtil.getVersionCode(activity);
                        L.i(TAG, "latest version " + (version == null ? null : version.getLatestVersion()) + ", newer " + newer);
                        // Automatic checks prompt only while the flag is unset, and userAsked
                        // bypasses it. For example, the first automatic check finding 120 > 118
                        // sets the flag and prompts; the next automatic check sees the flag and
                        // only reports newer as true.
                        if (newer && (userAsked || !versionPrefs.hasNewVersion())) {
                            versionPrefs.setHasNewVersion(true);
                            offerUpgrade(version);
                        }
                        // Reports newer even when no prompt was shown, so the listener learns of a
                        // pending version on every successful answer.
                        onChecked(newer);
                    }
                });
    }

    private void offerUpgrade(final H5PageResponse version) {
        // The dialog would belong to an activity that is closing, so the offer is skipped. The
        // flag set before this call stays set, so later automatic checks do not offer again.
        if (activity.isFinishing()) {
            return;
        }
        NemoPromptDialog.newInstance(fragmentManager, new NemoPromptDialog.DialogCallback() {
                    @Override
                    public void onButtonClicked() {
                        // The callback only logs the task's result; downloading and installing are
                        // left to UpgradeTask.
                        new UpgradeTask(activity, null, result -> L.i(TAG, "upgrade " + result), true)
                                .execute(version.getAppUrl());
                    }
                }, null, activity.getString(R.string.upgrade_title),
                activity.getString(R.string.upgrade_prompt, version.getLatestVersion()),
                R.string.upgrade_now, R.string.upgrade_later);
    }

    /**
     * The listener field is read when the result arrives, so a listener set after checkVersion but
     * before the answer still receives it.
     */
    private void onChecked(boolean hadUpgraded) {
        if (checkVersionListener != null) {
            checkVersionListener.onCheckVersion(hadUpgraded);
        }
    }

    public interface CheckVersionListener {
        void onCheckVersion(boolean hadUpgraded);
    }
}
