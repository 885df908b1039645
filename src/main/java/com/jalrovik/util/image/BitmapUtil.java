package com.jalrovik.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.log.L;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: crop, scale, turn, encode as JPEG and save.
 */
public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    public static byte[] toByteArray(Bitmap bitmap) {
        return toByteArray(bitmap, 100);
    }

    public static byte[] toByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * The largest centred square of the bitmap.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Mirrors the bitmap left to right, then rotates it by degrees.
     */
    public static Bitmap mirrorAndRotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG. A failure is logged and the file may be left incomplete.
     */
    public static void saveToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            L.e(TAG, e);
        }
    }

    /**
     * Saves the bitmap to file and has the media scanner add it to the gallery.
     */
    public static void writeBitmapToGallery(Context context, Bitmap bitmap, File file) {
        saveToFile(bitmap, file);
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"},
                MediaScanListener.getListener());
    }

    static void onGalleryScanCompleted(String path, Uri uri) {
        L.i(TAG, "scan completed, path:" + path + ", uri:" + uri);
    }
}
