/*
 * Downloads a welcome image into a "welcome" cache folder and records its path in the stored
 * welcome operation. The constructor chooses the external cache when storage is mounted and the
 * internal cache otherwise. downloadWelcomeImage streams the response to a .tmp file on an IO
 * thread and then renames it onto a fixed final name, so a failed copy leaves any earlier image in
 * place. Each error callback, rejected response and failed copy removes the temp file.
 */
package com.valvirex.android.business;

import android.content.Context;
import android.os.Environment;

import com.valvirex.android.rest.model.WelcomeOperation;
import com.jalrovik.net.http.DefaultHttpObserver;
import com.jalrovik.net.manager.GeneralHttpManager;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import okhttp3.Request;
import okhttp3.Response;

import retrofit2.HttpException;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WelcomeImageManager {
  private File cacheDir;
  private DatabaseAccessor mDatabaseAccessor;
  private final String DEFAULT_IMAGE_NAME = "welcome_image_file";

  public WelcomeImageManager(Context context, DatabaseAccessor databaseAccessor) {
    mDatabaseAccessor = databaseAccessor;
    init(context);
  }

  public void init(Context context) {
    File savingRoot;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      savingRoot = context.getExternalCacheDir();
    } else {
      savingRoot = context.getCacheDir();
    }
    cacheDir = new File(savingRoot, "welcome");
    if (!cacheDir.exists()) {
      cacheDir.mkdir();
    }
  }

  public String getCacheDir() {
    return cacheDir.getAbsolutePath();
  }

  public void downloadWelcomeImage(URL newImageURL) {

    // The network call is subscribed on an IO scheduler, and its callbacks are delivered on the
    // main thread.
    Request request = new Request.Builder().url(newImageURL).get().build();
    GeneralHttpManager.getInstance().get(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new DefaultHttpObserver<Response>(newImageURL.toString()) {
          @Override
          public void onException(Throwable e) {
            deleteTmpFile();
            e.printStackTrace();
          }

          @Override
          public void onHttpError(HttpException httpException, String type, boolean isClientNotReceiveMessage) {
            // The base class handles the HTTP error first, and only then is the temp file removed.
            super.onHttpError(httpException, type, isClientNotReceiveMessage);
            deleteTmpFile();

          }

          @Override
          public void onNext(Response response, boolean flag) {
            // onNext runs on the main thread, so writing the body is moved back onto an IO thread.
            Schedulers.io().scheduleDirect(() -> {
              if (response.isSuccessful()) {
                File tmpFile = new File(getTmpFileName());
                try (InputStream body = response.body().byteStream()) {
                  // REPLACE_EXISTING lets a stale .tmp left by an earlier attempt be overwritten
                  // instead of making the copy fail.
                  Files.copy(body, tmpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                  deleteTmpFile();
                }
                if (tmpFile.exists()) {
                  // The finished download moves onto the fixed welcome name. Its path is then
                  // saved only if a welcome operation row already exists; otherwise the file sits
                  // in the cache with no record.
                  tmpFile.renameTo(new File(getWelcomeFileName()));
                  WelcomeOperation welcomeOperation = mDatabaseAccessor.queryWelcomeOperation();
                  if (welcomeOperation != null) {
                    welcomeOperation.setImage1(getWelcomeFileName());
                    mDatabaseAccessor.createOrUpdateWelcomeOperation(welcomeOperation);
                  }
                }
              } else {
                // Rejected responses are closed here, because the try-with-resources above closes
                // the body stream only in the success branch.
                response.close();
                deleteTmpFile();
              }
            });
          }

        });
  }

  /**
   * Both names are fixed, so every download reuses the same pair of files; the temp path always
   * ends in welcome/welcome_image_file.tmp.
   */
  public String getTmpFileName() {
    return cacheDir.getAbsolutePath() + File.separator + DEFAULT_IMAGE_NAME + ".tmp";
  }

  public String getWelcomeFileName() {
    return cacheDir.getAbsolutePath() + File.separator + DEFAULT_IMAGE_NAME;
  }

  public void deleteWelcomeFile() {
    File welcomeFile = new File(getWelcomeFileName());
    if (welcomeFile.exists()) {
      welcomeFile.delete();
    }
  }

  private void deleteTmpFile() {
    File tmpFile = new File(getTmpFileName());
    if (tmpFile.exists()) {
      tmpFile.delete();
    }
  }
}
