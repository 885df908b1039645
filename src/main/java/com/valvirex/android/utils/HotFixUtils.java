/*
 * Starts this package's background work and routes each outcome to a HotFixTaskCallback.
 * StartHotFixTask runs DownZipFileTask on a URL. StartDownloadContactZipFile fetches a file
 * through CustomRestAccessor and, when the status header allows it, hands the body to
 * DownloadContactZipFile. startInsertDataToDb runs InsertContactDataToDB against a
 * DatabaseAccessor.
 */
package com.valvirex.android.utils;

import android.content.Context;
import android.log.L;

import com.valvirex.android.account.CustomRestAccessor;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;

import okhttp3.Response;

import retrofit2.HttpException;

import com.valvirex.android.business.DatabaseAccessor;

public class HotFixUtils {

    private static final String TAG = HotFixUtils.class.getSimpleName();

    public static void StartHotFixTask(String url,HotFixTaskCallback callBack){
        new DownZipFileTask(callBack).execute(url);
    }

    private static void downloadZipFile(URI fileUri, final HotFixTaskCallback taskCallback, final ZipCallBack zipCallBack){
        L.i(TAG, "downloadZipFile: contactUrl:" + fileUri.toString());

        // The request runs on the io scheduler and results arrive on the main thread, where
        // AsyncTask.execute has to be called.
        CustomRestAccessor.getInstance().getFile(fileUri.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DefaultHttpObserver<Response>(fileUri.toString()) {
            @Override
            public void onException(Throwable e) {
                L.i(TAG, "exception info :" + e.toString());
                taskCallback.onFinish(false);
            }

            @Override
            public void onHttpError(HttpException e, String errorMsg, boolean isTokenExpired) {
                super.onHttpError(e, errorMsg, isTokenExpired);
                taskCallback.onFinish(false);
            }

            @Override
            public void onNext(Response responseBodyResponse, boolean isOnlyHeader) {
                // A missing, empty or non-numeric status header counts as 0, the same as success.
                String status = responseBodyResponse.headers().get("X-JalroVik-Status");
                int statusCode = 0;
                if (StringUtils.isNotEmpty(status)) {
                    try {
                        statusCode = Integer.parseInt(status);
                    } catch (NumberFormatException e) {
                        L.e(TAG, e);
                    }
                }

                // Optional, and it hears the status code before any extraction starts.
                if(zipCallBack!=null){
                    zipCallBack.callBack(statusCode);
                }

                L.i(TAG, "savaContactDataToDB statusCode:" + statusCode);

                // Only status 0 leads to extraction; for other codes taskCallback is not called
                // here, so the caller learns of them only through zipCallBack.
                if (statusCode == 0) {

                    DownloadContactZipFile downloadContactZipFile = new DownloadContactZipFile(taskCallback);
                    try {
                        // bytes() reads the whole body into memory and can throw IOException,
                        // which reports false before any task starts.
                        downloadContactZipFile.execute(ByteBuffer.wrap(responseBodyResponse.body().bytes()));
                        L.i(TAG, "dev \u4e0b\u8f7d\u5b8c\u6210\u3002\u3002");
                    } catch (IOException e) {
                        e.printStackTrace();
                        taskCallback.onFinish(false);
                    }

                }
            }
        });
    }

    /**
     * Download file
     * @param fileUri
     * @param callback
     */
    public static void StartDownloadContactZipFile(URI fileUri, HotFixTaskCallback callback, ZipCallBack zipCallBack) {
        downloadZipFile(fileUri, callback, zipCallBack);
    }

    /**
     * insert data of files to Db
     *
     * @param dbAccessor
     * @param callback
     */
    public static void startInsertDataToDb(DatabaseAccessor dbAccessor, HotFixTaskCallback callback, Context context, long userId) {

         // The task keeps the Context to write preferences and reports through callback.
         new InsertContactDataToDB(callback, context, userId).execute(dbAccessor);

    }


    /**
     * Called on the main thread with the final success flag of whichever request or task reported.
     */
    public interface HotFixTaskCallback {
        void onFinish(boolean isOk);
    }

    public interface ZipCallBack{
        void  callBack(int flag);
    }

}
