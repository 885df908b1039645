/*
 * Draws a code string, centred in the view, that refresh regenerates once in the constructor and
 * again on each tap.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvirex.android.R;

import java.util.Random;

/**
 * Shows a random four-digit verification code; a tap draws a new one.
 */
public class VerifyCode extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private String code;

    public VerifyCode(Context context) {
        this(context, null);
    }

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.text_primary));
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_large));
        paint.setTextAlign(Paint.Align.CENTER);
        setBackgroundResource(R.drawable.bg_verify_code);
        refresh();
        setOnClickListener(v -> refresh());
    }

    private void refresh() {
        // nextInt(10000) yields 0 to 9999 and %04d pads with zeros, so 42 shows as "0042" and the
        // code always has four digits.
        code = String.format("%04d", random.nextInt(10000));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so this baseline centres the glyphs: ascent -30, descent 8 and
        // height 100 give y = 50 + 11 = 61.
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(code, getWidth() / 2f, y, paint);
    }
}
