/*
 * A click flips the opened flag, redraws, and then reports the new state to the listener. onDraw
 * paints the track in the on or off colour and puts the knob at the matching end. The switch
 * starts off, and within this class the flag changes only through taps.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valvirex.android.R;

/**
 * An on/off switch drawn as a rounded track with a knob; a tap flips it and tells the listener.
 */
public class SwitchView extends View {

    public interface OnSwitchListener {
        void onSwitch(boolean isOpened);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnSwitchListener listener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            opened = !opened;
            invalidate();
            if (listener != null) {
                listener.onSwitch(opened);
            }
        });
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100 x 40 view gives a track with a 20 px corner radius and a knob of radius
        // 16 (20 minus 4), centred at x 20 when off or x 80 when on.
        float h = getHeight();
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(getResources().getColor(opened ? R.color.switch_on : R.color.switch_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.switch_knob));
        float x = opened ? getWidth() - radius : radius;
        canvas.drawCircle(x, radius, radius - h / 10, paint);
    }
}
