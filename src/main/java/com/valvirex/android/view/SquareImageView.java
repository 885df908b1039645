/*
 * Image view whose height always copies its measured width, so it draws as a square sized by the
 * width it is given.
 */
package com.valvirex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measures first so its width can be reused; a view measured 200 wide becomes
		// 200x200, whatever the height spec.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ensure the width is the same as the height
		final int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
