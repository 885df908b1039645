/*
 * An alphabet index that draws 27 labels, A to Z and then #, in equal rows down its height, with
 * the chosen row in the accent colour. Each touch maps its y position to a row, highlights that
 * row and shows its letter in the optional text view. Lifting the finger or a cancel clears the
 * highlight and hides that view.
 */
package com.valvirex.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * The A-Z index down the side of a list; the touched letter shows in the text view given by
 * setTextView while the finger is down.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no row is highlighted. It is set back to -1 when the gesture ends.
     */
    private int chosen = -1;
    private TextView textDialog;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDimension(R.dimen.text_size_small));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each row is height/27 tall, for example 540 px gives 20 px rows. Every label is drawn
        // with its baseline lifted by the paint's descent from the bottom of its row, so the text
        // stays inside the row.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen ? R.color.accent : R.color.text_secondary));
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch y is scaled to a row, for example y 100 on a 540 px bar gives 100/540*27 = 5,
        // which is "F". Indexes outside 0..26 are ignored while moving, so the last letter stays
        // shown.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Consuming every event keeps the whole gesture, down through up, coming to this view.
        return true;
    }
}
