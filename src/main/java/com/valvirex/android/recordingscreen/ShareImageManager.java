/*
 * Draws a View into an ARGB_8888 bitmap, hands its raw pixel bytes to
 * NativeDataSourceManager.putContentData and keeps the last array for later reads. It also decodes
 * image files at a reduced sample size. A lazily created single instance holds the shared Canvas
 * and the last frame.
 */
package com.valvirex.android.recordingscreen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.nio.ByteBuffer;

import vulture.module.call.nativemedia.NativeDataSourceManager;

public class ShareImageManager {

    private static final String TAG = "ShareImageManager";

    private Canvas canvas;
    private byte[] lastFrame;
    private static ShareImageManager instance;//单例模式
    private ShareImageManager() {

    }

    public static ShareImageManager getInstance() {
        if (instance == null) {
            instance = new ShareImageManager();
        }
        return instance;
    }

    int screenWidth = 1280;
    int screenHeight = 720;

    public void shareView(String contentId, View view) {
        int targetWidth = screenWidth;
        int targetHeight = screenHeight;
        Bitmap bitmap = captureView(view);
        if (bitmap == null){
            return;
        }

        // Sized by getByteCount, width × height × 4 for ARGB_8888: a 400×300 view gives 480000
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());

        bitmap.copyPixelsToBuffer(buffer);
        byte[] bytes = buffer.array();

        this.lastFrame = bytes;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (contentId != null) {
            try {
                // Sends the view's own size rather than the screen size fields; a failure is
                // printed and ignored.
                NativeDataSourceManager.putContentData(contentId, bytes, bytes.length, width, height, 0, true);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        buffer.clear();
        // The bitmap is recycled after copying; lastFrame keeps the separate byte array.
        bitmap.recycle();
    }

    private Bitmap captureView(View view) {
        return drawViewToBitmap(view);

    }

    public Bitmap drawViewToBitmap(View view) {
        if (view == null) {
            return null;
        }
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            canvas = new Canvas(bitmap);
        }
        if (view != null && canvas != null) {
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Two passes: the first only reads bounds into options, the second decodes with the computed
     * inSampleSize; returns null if the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmap(String filePath, int destWidth,
                                      int destHeight) {
        Bitmap result = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(destWidth, destHeight,
                options);
        options.inJustDecodeBounds = false;
        result = BitmapFactory.decodeFile(filePath, options);
        return result;
    }

    public int calculateInSampleSize(int destWidth, int destHeight,
                                     BitmapFactory.Options options) {
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        // Uses the smaller rounded ratio: 4000×3000 into 1000×1000 gives min(4, 3) = 3, which the
        // decoder rounds down to a power of two. Images already within bounds keep 1.
        int scale = 1;
        if (srcWidth > destWidth || srcHeight > destHeight) {
            scale = Math.min(Math.round((float) srcWidth / destWidth),
                    Math.round((float) srcHeight / destHeight));
        }
        return scale;
    }

    public byte[] getLastFrame() {
        return lastFrame;
    }

    public void setLastFrame(byte[] lastFrame) {
        this.lastFrame = lastFrame;
    }
}
