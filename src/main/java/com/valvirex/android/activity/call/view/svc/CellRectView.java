/*
 * Strokes a dark gray rectangle one dp wide along the view's edges, with the stroke width in
 * pixels available through getBorderWidth.
 */
package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the frame around a cell. The cell insets its video by getBorderWidth so the frame stays
 * visible.
 */
public class CellRectView extends View {

    private static final int BORDER_DP = 1;

    private final Paint paint = new Paint();
    private int borderWidth;

    public CellRectView(Context context) {
        this(context, null);
    }

    public CellRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converting dp to pixels truncates: a density of 2.75 gives 2 px, and a density below 1
        // gives 0, which Paint draws as a hairline.
        borderWidth = (int) (BORDER_DP * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(borderWidth);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half the width keeps the whole line
        // inside the view; for example, a 2 px border runs from 1 to width minus 1.
        float half = borderWidth / 2f;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
