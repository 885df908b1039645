/*
 * One line of scrolling text with its own paint. Its x starts at the given screen width and drops
 * by speed on each move call. Its y baseline comes from the position slot and the line height.
 * isOut reports when the whole text has gone past the left edge.
 */
package com.valvirex.android.view.widget.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.valvirex.android.R;

/**
 * One line of scrolling text ("danmaku") that enters at the right edge and leaves at the left.
 */
public class DanmakuItem {

    public static final int POSITION_TOP = 0;
    public static final int POSITION_MIDDLE = 1;
    public static final int POSITION_BOTTOM = 2;

    private static final float MIN_SPEED = 2f;

    private final Context context;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * x is the left end of the text and y its baseline, both as passed to drawText.
     */
    private float x;
    private float y;
    private float speed = MIN_SPEED;

    public DanmakuItem(Context context, String text, int screenWidth) {
        this.context = context;
        this.text = text;
        paint.setColor(context.getResources().getColor(R.color.danmaku_text));
        paint.setShadowLayer(2, 1, 1, context.getResources().getColor(R.color.danmaku_shadow));
        x = screenWidth;
    }

    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    /**
     * @param position POSITION_TOP, POSITION_MIDDLE or POSITION_BOTTOM
     */
    public void setPosition(int position, int screenHeight) {
        // Font spacing comes from the current text size, so setTextSize must come first or the
        // default size sets the row. Example: BOTTOM with a 1920 px screen and 50 px spacing gives
        // y 1870. Any value other than MIDDLE or BOTTOM is treated as TOP, two lines down.
        float lineHeight = paint.getFontSpacing();
        if (position == POSITION_MIDDLE) {
            y = screenHeight / 2f;
        } else if (position == POSITION_BOTTOM) {
            y = screenHeight - lineHeight;
        } else {
            y = lineHeight * 2;
        }
    }

    /**
     * Pixels moved per frame; below 2 counts as 2.
     */
    public void setBaseSpeed(int speed) {
        // Slower speeds are raised to the minimum, for example 1 or 0 becomes 2, so every item
        // keeps moving and at some point leaves.
        this.speed = Math.max(speed, MIN_SPEED);
    }

    void draw(Canvas canvas) {
        canvas.drawText(text, x, y, paint);
    }

    void move() {
        x -= speed;
    }

    boolean isOut() {
        // Measures the text width, so an item 300 px wide at x -250 is still partly on screen; it
        // counts as out once x passes -300.
        return x + paint.measureText(text) < 0;
    }
}
