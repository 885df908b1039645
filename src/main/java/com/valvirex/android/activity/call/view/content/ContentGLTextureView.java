package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.valvirex.android.activity.call.view.svc.OpenGLTextureView;

/**
 * Shows received content: the frame's slices (rows of columns) are drawn in place, and the whole
 * frame is scaled to fit the view with its aspect kept. Frames arriving while rendering is stopped
 * or paused are skipped.
 */
public class ContentGLTextureView extends OpenGLTextureView {

    public ContentGLTextureView(Context context) {
        super(context);
    }

    public ContentGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void uploadBitmap(ContentFrame frame, Bitmap[][] bmps) {
        if (!isRendering() || !isAvailable() || frame == null || frame.getMetadata() == null || bmps == null) {
            return;
        }
        InternalContentFrameMetadata metadata = frame.getMetadata();
        if (metadata.getWidth() <= 0 || metadata.getHeight() <= 0) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        // e.g. a 1280x720 frame in a 640x480 view is drawn at scale 0.5, 120 px from the top.
        float scale = Math.min((float) getWidth() / metadata.getWidth(), (float) getHeight() / metadata.getHeight());
        canvas.translate((getWidth() - metadata.getWidth() * scale) / 2, (getHeight() - metadata.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        for (int row = 0; row < bmps.length; row++) {
            for (int column = 0; column < bmps[row].length; column++) {
                Bitmap slice = bmps[row][column];
                if (slice != null && !slice.isRecycled()) {
                    int left = column * metadata.getSliceWidth();
                    int top = row * metadata.getSliceHeight();
                    canvas.drawBitmap(slice, null, new Rect(left, top, left + slice.getWidth(), top + slice.getHeight()), null);
                }
            }
        }
        unlockCanvasAndPost(canvas);
    }
}
