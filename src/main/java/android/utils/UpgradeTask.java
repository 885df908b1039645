/*
 * Downloads an APK in the background while a progress dialog shows on the UI thread.
 * doInBackground streams the URL passed as the first parameter into AppInstall.apk in the app's
 * external "apk" directory. It then checks the file's MD5 against the expected value and
 * broadcasts ACTION_INSTALL_NEW_APK with the file path. onPostExecute or onCancelled closes the
 * dialog, drops the Context and reports to the callback once.
 */
package android.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.log.L;
import android.mobileapp.utils.R;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class UpgradeTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "UpgradeTask";
    
    /**
     * Result strings passed to TaskCallBack.onFinished.
     */
    private static final String CANCELED = "canceled";
    public static final  String FINISHED  = "finished";

    /**
     * Returned by doInBackground on a hash mismatch; onPostExecute shows a toast for it.
     */
    private static final String APK_MD5_VALIDATE_FAIL = "ApkMd5ValidateFail";

    private static final String FILE_NAME = "AppInstall.apk";

    @SuppressLint("StaticFieldLeak")
    private Context mContext;

    private ProgressDialog mProgressDialog;

    private static final Logger LOGGER = Logger.getLogger(UpgradeTask.class.getName());
    
    private boolean cancelEnable;
    private TaskCallBack callBack;

    private String md5;

    private Handler handler;

    public static final  String SUCCESS  = "success";

    public static final String ACTION_INSTALL_NEW_APK = "com.valvirex.dragoon.ACTION_INSTALL_NEW_APK";

    public static final String APK_FILE_PATH = "apkFilePath";

    /**
     * A null or empty md5 turns off the hash check; cancelEnable adds a cancel button to the
     * dialog.
     */
    public UpgradeTask(Context context, String md5ParamTemp, TaskCallBack callBack, boolean cancelEnable) {
        this.mContext = context;
        this.md5 = md5ParamTemp;
        this.callBack = callBack;
        this.cancelEnable = cancelEnable;
        handler = new Handler(context.getMainLooper());
    }

    @Override
    protected String doInBackground(String... params) {
        String fileUrl = params[0];

        L.i("doInBackground: fileUrl:" + fileUrl);

        // A null URL returns null, and onPostExecute still reports FINISHED.
        if (fileUrl == null) {
            return null;
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(fileUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = conn.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);
            File dir = mContext.getExternalFilesDir("apk");
            File newApk = new File(dir,FILE_NAME);
            L.i(TAG,"newApk:" + newApk.getAbsolutePath());
            // The file name is fixed, so an earlier download is deleted first and never appended
            // to.
            if (newApk.exists()) {
                newApk.delete();
            }
            output = new FileOutputStream(newApk);
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            // Reads up to 1024 bytes per pass and checks for cancellation each time. On cancel it
            // closes the streams and returns null, and AsyncTask then calls onCancelled instead of
            // onPostExecute.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    output.close();
                    input.close();
                    return null;
                }

                total += count;
                // publishing the progress....
                if (fileLength > 0) {
                    // The content length is -1 when the server omits it, so progress is skipped
                    // then. Long math avoids int overflow: 512000 of 1024000 bytes gives 51200000
                    // / 1024000 = 50 percent.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();

            // The broadcast goes out only after the hash check passes; installing is left to its
            // receiver.
            if(validateApkMD5(newApk)) {
                Intent intent = new Intent(ACTION_INSTALL_NEW_APK);
                intent.putExtra(APK_FILE_PATH, newApk.getAbsolutePath());
                mContext.sendBroadcast(intent);
                L.i(TAG , "send broadcast:" + intent.getAction());
            } else {
                L.i("validate apk md5 fail.");
                return APK_MD5_VALIDATE_FAIL;
            }
        } catch (Exception e) {
            L.e(TAG,e);
        } finally {
            // Covers the exception paths; on the normal path the streams are already closed here.
            StreamUtil.closeQuietly(output, input);
        }
        return SUCCESS;
    }

    private boolean validateApkMD5(File newApk) {
        String newApkMd5 = CommonUtils2.fileMd5(newApk);
        L.i("newApkMd5=" + newApkMd5);
        if (md5 == null || md5.length() == 0) return true;
        // equals is case sensitive, so the expected hash must use the same letter case as
        // CommonUtils2.fileMd5 returns.
        return newApkMd5.equals(md5);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mContext!=null){
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(R.string.downloading));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Back and outside touches cannot close the dialog, so it stays until the task ends or
            // the optional button is used.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            if(cancelEnable){
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), UpgradeClickListener.create(this));
            }
            mProgressDialog.show();
        }
       
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(mContext!=null){
            // Guarded by the context check because onCancelled clears it; values run from 0 to 100
            // to match setMax.
            mProgressDialog.setProgress(values[0]);
        }
       
    }


    private void dismissDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            L.e("UpgradeTask",e);
        } catch (Exception e) {
            L.e("UpgradeTask",e);
        } finally {
            // Cleared in every case, so a second call does nothing.
            mProgressDialog = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (mContext != null) {
            // Dropping the context releases the reference that the StaticFieldLeak suppression
            // concerns.
            mContext = null ;
        }
        dismissDialog();
        if (callBack != null) {
            callBack.onFinished(CANCELED);
            // Clearing the callback after the call makes it fire at most once.
            callBack = null ;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(String result) {
        L.i("onPostExecute:result: " + result);
        if(result!=null && result.equals(APK_MD5_VALIDATE_FAIL)){
            // The toast uses the context before it is cleared below.
            Toast.makeText(mContext, "非法的安装包", Toast.LENGTH_LONG).show();
        }
        if (mContext != null) {
            mContext = null ;
        }
        dismissDialog();
        if (callBack != null) {
            // Every result that is not a cancel, including null and a hash failure, is reported as
            // FINISHED.
            callBack.onFinished(FINISHED);
            callBack = null ;
        }
    }
}
