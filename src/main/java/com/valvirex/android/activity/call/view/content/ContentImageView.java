package com.valvirex.android.activity.call.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valvirex.android.business.ImageParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images this side shares, one at a time: a fling moves to the next or previous image
 * (up to the maximum index set), and the new position is reported so the indicator follows. A
 * single tap goes to the click listener.
 */
public class ContentImageView extends ImageView {

    /**
     * Larger images are decoded at a power-of-two sample size, so e.g. a 4000 px image is read
     * at a quarter of its size.
     */
    private static final int MAX_DECODE_SIZE = 1280;

    public interface CircleIndacateInterface {
        void updatePositon(int position);
    }

    private final List<ImageParams> images = new ArrayList<>();
    private int position = 0;
    private int maxNumber = 0;
    private View.OnClickListener onclickListener;
    private CircleIndacateInterface circleIndacateInterface;
    private Bitmap bitmap;
    private final GestureDetector gestureDetector;

    public ContentImageView(Context context) {
        this(context, null);
    }

    public ContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onclickListener != null) {
                    onclickListener.onClick(ContentImageView.this);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling to the left shows the next image, to the right the previous one.
                showPosition(velocityX < 0 ? position + 1 : position - 1);
                return true;
            }
        });
    }

    public void setOnclickListener(View.OnClickListener listener) {
        this.onclickListener = listener;
    }

    public void setCircleIndacateInterface(CircleIndacateInterface circleIndacateInterface) {
        this.circleIndacateInterface = circleIndacateInterface;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    /**
     * Replaces the images and shows the first one.
     */
    public void addImage(String sourceId, List<ImageParams> newImages) {
        images.clear();
        if (newImages != null) {
            images.addAll(newImages);
        }
        position = 0;
        showImage();
    }

    public void onDestroy() {
        images.clear();
        position = 0;
        setImageDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void showPosition(int newPosition) {
        if (newPosition < 0 || newPosition > maxNumber || newPosition >= images.size() || newPosition == position) {
            return;
        }
        position = newPosition;
        showImage();
        if (circleIndacateInterface != null) {
            circleIndacateInterface.updatePositon(position);
        }
    }

    private void showImage() {
        Bitmap old = bitmap;
        bitmap = null;
        if (position < images.size()) {
            String path = images.get(position).path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        setImageBitmap(bitmap);
        if (old != null) {
            old.recycle();
        }
    }
}
