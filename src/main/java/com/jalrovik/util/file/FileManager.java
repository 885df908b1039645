/*
 * Holds one lazily created instance and resolves app-specific external folders for audio dumps and
 * face photos. copyAEConfigFile ensures the dump folder exists, then replaces any old aelog.config
 * with a fresh three-line file. deleteAEConfigFile removes that folder through FileUtils.
 */
package com.jalrovik.util.file;

import android.content.Context;
import android.log.L;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File manager
 */
public class FileManager {

    private static final String TAG = FileManager.class.getSimpleName();

    private FileManager() {

    }

    public static FileManager getManager() {
        // The holder class loads only on the first call here, so class initialization creates the
        // instance once without locking.
        return InstanceHolder.instance;
    }

    public static File getAELoggingFolder(Context context) {
        return context.getExternalFilesDir("/dump/audio/");
    }

    public static File getFaceInfoPhotoDir(Context context) {
        return context.getExternalFilesDir("/face/");
    }

    public void copyAEConfigFile(Context context) {
        File dir = getAELoggingFolder(context);
        L.i(TAG, " folder:" + dir.getAbsolutePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File configFile = new File(dir, "aelog.config");
            if (configFile.exists()) {
                // An existing config is deleted so createNewFile can make a fresh one.
                configFile.delete();
            }
            configFile.createNewFile();
            try (FileWriter writer = new FileWriter(configFile)) {
                writer.write("Enabled 1\n"
                        + "DumpMask 3\n"
                        + "All 3");
            }
        } catch (IOException e) {
            // Errors are only printed; callers cannot tell whether the file was written.
            e.printStackTrace();
        }
    }

    public void deleteAEConfigFile(Context context) {
        // Removes the whole dump folder, not just aelog.config.
        FileUtils.deleteFile(getAELoggingFolder(context));
    }


    private static class InstanceHolder {
        private static final FileManager instance = new FileManager();
    }
}
