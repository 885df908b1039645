/*
 * Tracks which downloaded bundle of HTML pages the app should load and builds file URLs into it.
 * One shared instance holds a weak context from init, the last parsed version response and an
 * optional update listener, and the observer class in this package writes these same fields.
 * Versions are "versionCode-devRevision" strings kept in private preferences. The value "0-0"
 * means nothing has been downloaded, so page URLs point into the bundled assets. forceUpdate
 * fetches the version info and starts a download; on success it removes the old version's folder,
 * records the new version and notifies the listener.
 */
package com.valvirex.android.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.log.L;
import android.utils.CommonUtils2;

import com.valvirex.android.R;
import com.valvirex.android.account.CustomRestAccessor;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.rest.model.H5PageResponse;
import com.valvirex.android.utils.HotFixUtils;
import com.valvirex.json.JsonUtils;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.RestManager;
import com.jalrovik.net.manager.UrlManager;


import java.io.File;
import java.lang.ref.WeakReference;

import retrofit2.HttpException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class H5PageManager {

    /**
     * Package-visible so the observer logs under the same tag.
     */
    static final String TAG = H5PageManager.class.getSimpleName();
    private static final boolean H5_DEBUG = false;
    private static final String H5_DEBUG_URL = "http://192.168.3.250:8600/";
    private static final String H5_VERSION = "h5_version";
    private static final String H5_PAGE_VERSION="h5_page_version";
    /**
     * Version reported when none is stored; getH5PageUrlHeader treats it as "use the bundled
     * assets".
     */
    private static final String DEFAULT_VERSION = "0-0";
    private static final String SDCARD_HEADER = "file://";
    private static final String ASSET_HEADER = "file:///android_asset/native/";
    public static final String H5_BASE_URL = "file:///android_asset/native/";

    private static H5PageManager manager;
    /**
     * Weak so the manager does not keep the context alive. Every method that reads files or
     * preferences calls get() on it, so init must run first and the context must still be
     * reachable.
     */
    private WeakReference<Context> mContext;
    /**
     * Cleared on every error and finish path, both here and in the observer.
     */
    boolean isLoading = false;
    /**
     * Last parsed server response. getH5Folder reads its version fields, so a response must have
     * been parsed before that call.
     */
    H5PageResponse h5PageResponse;
    /**
     * Each version lives in filesDir/h5page-<version>, e.g. h5page-3-7 for version "3-7".
     */
    private static final String FOLDER_NAME = "h5page-";

    /**
     * Notified after a successful download and version switch; may be null.
     */
    OnH5PageUpDateListener listener;

    private H5PageManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static H5PageManager getInstance() {
        if (manager == null) {
            synchronized (H5PageManager.class) {
                if (manager == null) {
                    manager = new H5PageManager();
                }
            }
        }
        return manager;
    }


    /**
     * Must be called before any path or version method.
     */
    public void init(Context context) {
        mContext = new WeakReference<>(context);
    }


    public void setH5PageUpdateListener(OnH5PageUpDateListener listener){
        L.i(TAG,"set call back");
        this.listener=listener;
    }

    /**
     * Only logs; autoRestart is not used here.
     */
    public void syncH5Page(boolean autoRestart) {
        L.i(TAG,"this is custom app, do not sync");
    }

    /**
     * Unlike the observer path, this downloads whatever the server reports without comparing it
     * against the local version.
     */
    public void forceUpdate(){
        String url = UrlManager.getInstance().getVersionUrl();

        // With no version URL nothing is requested and isLoading is left unchanged.
        if (url == null) {
            L.e(TAG, "fail to get sync h5 page url");
            return;
        }
        L.i(TAG, "from local: " + url);

        // The request runs on the io scheduler and callbacks arrive on the main thread, so the
        // fields they set are written there.
        CustomRestAccessor.getInstance()
                .queryWithParam(url, 0L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultHttpObserver<Object>(url){
                    @Override
                    public void onException(Throwable e) {
                        isLoading = false;
                        L.e("sync h5page http error.", e.getMessage());
                    }

                    @Override
                    public void onHttpError(HttpException e, String requestUrl, boolean isJson) {
                        super.onHttpError(e, requestUrl, isJson);
                        isLoading = false;
                    }

                    @Override
                    public void onNext(Object response, boolean isJson) {
                        // A non-JSON response is only logged; parsing still goes ahead and the
                        // null check below decides what happens.
                        if (!isJson) {
                            L.e(TAG, "response data is not json!");
                        }
                        // Round-trips the generic response through JSON to turn it into an
                        // H5PageResponse.
                        h5PageResponse = JsonUtils.fromJson(JsonUtils.toJson(response), H5PageResponse.class);
                        if (h5PageResponse == null) {
                            L.i(TAG, "response data is null");
                            return;
                        }
                        String currentVersion = getCurrentVersion();
                        String serverVersion = h5PageResponse.getLatestVersion();

                        L.i(TAG, "local version: " +currentVersion + " server version: "+serverVersion);

                        L.i(TAG, "down load url: " + h5PageResponse.getAppUrl());

                        // Target version string, e.g. versionCode 3 and devRevision 7 give "3-7";
                        // captured final for the callback.
                        final String version = h5PageResponse.getVersionCode()+"-"+h5PageResponse.getDevRevision();
                        HotFixUtils.StartHotFixTask(h5PageResponse.getAppUrl(), new HotFixUtils.HotFixTaskCallback() {
                            @Override
                            public void onFinish(boolean bSuccess) {

                                if(bSuccess){
                                    // The old folder must be deleted before updateH5PageVersion,
                                    // because afterwards getCurrentVersion returns the new
                                    // version. When the two versions match, the folder with that
                                    // name is left in place.
                                    if (!version.equals(getCurrentVersion())) {
                                        L.i(TAG,"delete current files down resource");
                                        deleteH5FileByVersion(getCurrentVersion());
                                    }
                                    // Recorded only on success, so a failed download leaves the
                                    // stored version unchanged.
                                    updateH5PageVersion(version);
                                    if(listener!=null){
                                        listener.onUpdate();
                                    }
                                }
                                else{

                                    L.e(TAG, "on error");
                                }
                            }
                        });

                    }
                });
    }



    //返回h5页面的外壳文件夹地址
    public File getH5Folder() {

        //这个版本在线下载的版本号，用于区分新版本
        String folderVersion = h5PageResponse.getVersionCode() + "-" + h5PageResponse.getDevRevision();
        // Name comes from the parsed response's version, e.g. "h5page-3-7" under the app's files
        // directory.
        String domain = FOLDER_NAME + folderVersion;
        File h5Folder = new File(mContext.get().getFilesDir(), domain);
        L.i(TAG, "h5 folder file is: " + h5Folder.toString());
        try {
            // An existing folder for that version is removed first so the returned folder starts
            // empty.
            if (h5Folder.exists()) {
                L.i(TAG,"file exist, delete it");
                deleteDir(h5Folder);
            }
            // mkdirs returns false both on failure and when the folder still exists after a
            // partial delete, and both cases end in null.
            if (h5Folder.mkdirs()) {
                L.i(TAG, "create success");
                return h5Folder;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        L.e(TAG, "create file failed");
        return null;
    }





    public String getMainPageUrl() {
        return getH5PageUrlHeader() + "home.html";
    }

    public String getH5PageUrlHeader() {


        String version = getCurrentVersion();
        if (version.equals(DEFAULT_VERSION)) {
            return ASSET_HEADER;
        }
        return SDCARD_HEADER + mContext.get().getFilesDir().toString() + File.separator + FOLDER_NAME
                + version + "/";
    }


    //Contract: caller should delete older version h5 directory
    public void  updateH5PageVersion(String version) {

        // The preferences file and the key share the name h5_version. apply updates the in-memory
        // value at once and writes to disk in the background, so getCurrentVersion sees the new
        // value immediately.
        SharedPreferences.Editor editor = mContext.get().getSharedPreferences(H5_VERSION, Context.MODE_PRIVATE).edit();
        editor.putString(H5_VERSION,version);
        editor.apply();

    }

    public String getCurrentVersion() {
        return mContext.get().getSharedPreferences(H5_VERSION, Context.MODE_PRIVATE)
                .getString(H5_VERSION, DEFAULT_VERSION);
    }

    /**
     * A missing folder makes this a no-op; a failed delete is only logged.
     */
    final void deleteH5FileByVersion(String version){
        //delete old version
        String filename = FOLDER_NAME + version;
        File oldVersion = new File(mContext.get().getFilesDir(), filename);

        if (oldVersion.exists()) {
            L.i(TAG, "old version exist");
            if (deleteDir(oldVersion)) {
                L.i(TAG, "success delete older version");
            }
        }
    }

    /**
     * Depth-first, because a non-empty directory cannot be deleted: children go before their
     * parent. It stops at the first child that fails, and any siblings already removed stay
     * removed.
     */
    private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    L.e(TAG, "delete failed");
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public void gotoCloudMeeting(Activity activity, String cloudConfNo) {

        String platform = "ANDROID";
        String appVersion = "102.24.0-4145";
        String locale = CommonUtils2.getCountry2();
        // Two random query values make each URL differ: v in 0..99999 and r in 0..9999. The host
        // is always built with https plus the configured host and port.
        String url = H5_BASE_URL+"minecmr.html?v=" + (int) (Math.random() * 100000) + "&host=" + "https://" + UrlManager.getHost() + ":" + UrlManager.getPort() + "&cloudConfNo=" +
                cloudConfNo + "&securityKey=" + RestManager.getSecurityKey() + "&appVersion=" + appVersion + "&platform=" + platform + "&locale=" +
                locale + "&r=" + (int) (Math.random() * 10000) + "&h5versionCode=1";
        String name1 = activity.getString(R.string.cmr_default_name_text);
        L.i(TAG,"redirect url:"+ H5_BASE_URL + "minecmr.html");
        gotoH5Page(activity, url, name1);

    }

    /**
     * The extra keys must match what WebPageActivity reads. Starting from an Activity needs no
     * new-task flag.
     */
    private void gotoH5Page(Activity activity, String url, String name) {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra("webpageactivity.key.url", url);
        intent.putExtra("webpageactivity.key.title", name);
        intent.putExtra("enable_hardware_accelerated", true);
        activity.startActivity(intent);
    }


    public interface OnH5PageUpDateListener{
        //call this function when trying to update new version for h5 page
        public void onUpdate();
    }

}
