package com.valvirex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnails of the media store's images by id, off the main thread.
 */
public class DatabaseImageLoader {

    private final Context context;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DatabaseImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Shows the image's thumbnail turned by its orientation in degrees. A recycled view that was
     * given another image meanwhile keeps that one.
     */
    public void loadImage(final int id, final ImageView view, final int orientation) {
        view.setTag(id);
        view.setImageBitmap(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (thumbnail != null && orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                }
                final Bitmap bitmap = thumbnail;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Integer.valueOf(id).equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops the loads not yet done.
     */
    public void close() {
        executor.shutdownNow();
    }
}
