package com.valvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video view that fills the space its layout gives it instead of keeping the video's size.
 */
public class CustonVideoView extends VideoView {

    public CustonVideoView(Context context) {
        super(context);
    }

    public CustonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
