/*
 * Draws a picture through one Matrix that both the pinch listener and one-finger drags change. A
 * crop frame sized from horizontalPadding and ratio is recomputed on every draw and before every
 * clip. dispatchDraw shades the bands above and below the frame and outlines the frame on top of
 * the picture. clip renders the picture as it is currently moved and scaled into a bitmap the size
 * of the view, then cuts out the frame's rectangle.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;

/**
 * Crop view: a picture that the user drags and pinches under a fixed frame; clip() returns the
 * part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private final ImageView imageView;
    /**
     * Transform of the picture relative to the view; every change must be pushed back with
     * setImageMatrix before it shows.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Rect frame = new Rect();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    private float ratio = 1f;
    /**
     * Pointer position from the previous touch event, used as the origin of the next drag step.
     */
    private float lastX;
    private float lastY;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(getResources().getColor(R.color.clip_frame));
        shadePaint.setColor(getResources().getColor(R.color.clip_shade));
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the gesture's focus keeps the point between the fingers fixed on
                // screen while the picture grows or shrinks.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setZoomImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Resetting to identity drops the previous picture's pan and zoom, so the new picture
        // starts at its own pixel size at the top left.
        matrix.reset();
        imageView.setImageMatrix(matrix);
    }

    /**
     * @param horizontalPadding space left and right of the frame, in pixels
     * @param ratio the frame's height over its width
     */
    public void setParamters(int horizontalPadding, float ratio) {
        this.horizontalPadding = horizontalPadding;
        this.ratio = ratio;
        invalidate();
    }

    private void updateFrame() {
        // Example: a 1080 x 1600 view with padding 40 and ratio 1 gives a 1000 x 1000 frame from
        // (40, 300) to (1040, 1300), centred vertically.
        int width = getWidth() - 2 * horizontalPadding;
        int height = (int) (width * ratio);
        int top = (getHeight() - height) / 2;
        frame.set(horizontalPadding, top, horizontalPadding + width, top + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateFrame();
        // Only the bands above and below the frame are shaded; the strips beside it, set by
        // horizontalPadding, stay unshaded.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Only single-pointer moves pan, so a pinch is left to the scale detector and does not
        // also drag the picture.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            imageView.setImageMatrix(matrix);
        }
        // The position is stored on every event, including down, so the first move of a touch
        // measures from where the finger came down.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The picture as shown inside the frame.
     */
    public Bitmap clip() {
        updateFrame();
        // The view must be laid out and the frame must lie inside it. A zero width, or a ratio
        // that makes the frame taller than the view, makes createBitmap throw
        // IllegalArgumentException.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Only the image view is drawn, not this layout, which keeps the shade and the frame
        // outline out of the result.
        imageView.draw(new Canvas(shown));
        return Bitmap.createBitmap(shown, frame.left, frame.top, frame.width(), frame.height());
    }
}
