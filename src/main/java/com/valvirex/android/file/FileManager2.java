/*
 * Manages the app's "contact" folder under external files storage through a lazily created
 * singleton. prepareContactDir leaves the folder as an empty directory, deleting any existing
 * contents. The getters return the folder or its path, which is null when external storage is
 * unavailable.
 */
package com.valvirex.android.file;

import android.log.L;

import com.valvirex.android.activity.MobileApplication;

import io.reactivex.annotations.Nullable;

import java.io.File;

public class FileManager2 {

  /**
   * The holder class is loaded on the first getInstance call, which creates the instance exactly
   * once.
   */
  private static class InstanceHolder {

    private static final FileManager2 INSTANCE = new FileManager2();
  }

  private static final String TAG = "FileManager";


  public static FileManager2 getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private FileManager2() {
  }

  public void prepareContactDir() {

    File contactDir =
        MobileApplication.getAppContext().getExternalFilesDir("contact");
    // A missing folder is only created, while an existing one is wiped and recreated empty with
    // mkdir.
    if (contactDir == null || !contactDir.exists()) {
      // getExternalFilesDir 会创建目录
      MobileApplication.getAppContext().getExternalFilesDir("contact");
    } else {
      L.i(TAG, "contact dir:" + contactDir.getAbsolutePath());
      deleteRecursively(contactDir);
      L.i(TAG, "contact dir create:" + contactDir.mkdir());
    }
  }


  /**
   * Deletes children before the directory itself, since File.delete fails on a non-empty
   * directory; a null listFiles result just skips to that delete.
   */
  private void deleteRecursively(File f) {
    if (f.isDirectory()) {
      File[] files = f.listFiles();
      if (files != null && files.length > 0) {
        for (File child : files) {
          deleteRecursively(child);
        }
      }
    }
    f.delete();
  }


  @Nullable
  public File getContactDir() {
    return MobileApplication.getAppContext().getExternalFilesDir("contact");
  }

  @Nullable
  public String getContactDirPath() {
    File contactDir =
        MobileApplication.getAppContext().getExternalFilesDir("contact");

    return contactDir == null ? null : contactDir.getAbsolutePath();
  }

}
