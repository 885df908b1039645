/*
 * Drives a slide-to-trigger control by shrinking this layout's own width as the user drags its
 * slide button to the left. A touch listener on the button routes down, move and up events to the
 * handlers. The widths measured on the first move bound every later width, and each width change
 * also sets the alpha of a gray background. Releasing at or below half the full width fires the
 * trigger listener and shrinks the layout to the button's width; otherwise it animates back to
 * full width.
 */
package com.valvirex.android.activity.call.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.log.L;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valvirex.android.R;

public class SliderRelativeLayout extends RelativeLayout {
	private ImageButton slideView;
	private ValueAnimator animLeftMoveAnimator, animRightMoveAnimator;
	private OnTriggerListener mOnTriggerListener;
	private int initWidth = 0;
	private int slideWidth = 0;
	private int mEventDownX, mEventInitX;
	private View scrollColorBg;

	public interface OnTriggerListener {
		void onTrigger(SliderRelativeLayout mSwitch);
	}

	public SliderRelativeLayout(Context context) {
		super(context);
	}

	/**
	 * Only this constructor calls init, so only layouts inflated from XML get the touch handling.
	 */
	public SliderRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 需要在UI线程初始化后调用查找控件
		post(new Runnable() {
			@Override
			public void run() {
				// The children are looked up in a posted task so they exist by then; both IDs must
				// be present among the children.
				slideView = (ImageButton) findViewById(R.id.scroll_talk_btn);
				scrollColorBg = findViewById(R.id.scroll_color_bg);
				slideView.setOnTouchListener(touchListener);
			}
		});
	}

	private void handleUp(MotionEvent event) {
		slideView.setBackgroundResource(R.drawable.icon_scroll_btn);
		// mEventDownX holds the last applied width, not an X position. With a full width of 600,
		// releasing at width 300 or less triggers; a tap without moves keeps the width read on
		// down, 600, so the layout springs back.
		if (mEventDownX <= initWidth * 0.5) {
			// 滑出成功固定在这里
			unlockSuccess();
		} else {
			resetControls();
			mEventInitX = 0;
		}
	}

	private void unlockSuccess() {
		if (mOnTriggerListener != null) {
			mOnTriggerListener.onTrigger(SliderRelativeLayout.this);
		}
		animRightMoveAnimator = ValueAnimator
				.ofInt(getWidth(), slideWidth);
		animRightMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int width = (Integer) animator.getAnimatedValue();
				if (width < slideWidth)
					width = slideWidth;
				if (width > initWidth) {
					width = initWidth;
				}
				if (width > 10) {
					updateColorBg((int) ((width / (float) initWidth) * 255));
					getLayoutParams().width = width;
					requestLayout();
				}else {
					L.e("handleMove, width <=10!!!! width:" + width);
				}
			}
		});
		animRightMoveAnimator.start();
		
	}

	/**
	 * 
	 * @description 手指移动
	 * @param event
	 * @return void
	 */
	private void handleMove(MotionEvent event) {
		// Keeps a scrolling parent from taking over the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		// Both widths are captured on the first move and then kept; resetPosition does nothing
		// until this has run.
		if (initWidth == 0) {
			initWidth = getWidth();
		}
		if (slideWidth == 0) {
			slideWidth = slideView.getWidth();
		}
		int fractor = (int) event.getRawX();// 水平方向的
		// The width tracks the finger from the full width. With a full width of 600, pressing at
		// raw X 500 and moving to 300 gives 600 - 500 + 300 = 400, clamped between the button
		// width and 600. The background alpha is then 400 / 600 * 255 = 170.
		int mNewLeft = initWidth - mEventInitX + fractor;
		if (mNewLeft < slideWidth) {
			mNewLeft = slideWidth;
		}
		if (mNewLeft > initWidth) {// 禁止向右滑动
			mNewLeft = initWidth;
		}
		if (mNewLeft > 10) {
			getLayoutParams().width = mNewLeft;
			requestLayout();
			updateColorBg((int) ((mNewLeft / (float) initWidth) * 255));
			mEventDownX = mNewLeft;
		}else {
			L.e("handleMove, width <=10!!!! width:" + mNewLeft);
		}
	}

	/**
	 * 
	 * @description 手指按下
	 * @param event
	 * @return void
	 */
	private void handleDown(MotionEvent event) {
		mEventInitX = (int) event.getRawX();
		mEventDownX = getWidth();
		slideView.setBackgroundResource(R.drawable.icon_scroll_btn_pressed);
	}

	public void setOnTriggerListener(OnTriggerListener l) {
		mOnTriggerListener = l;
	}

	private void resetControls() {
		animLeftMoveAnimator = ValueAnimator.ofInt(getWidth(), initWidth).setDuration(300);
		animLeftMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int width = (Integer) animator.getAnimatedValue();
				if (width < slideWidth)
					width = slideWidth;
				if (width > initWidth) {
					width = initWidth;
				}
				if (width > 10) {
					updateColorBg((int) ((width / (float) initWidth) * 255));
					getLayoutParams().width = width;
					requestLayout();
				}else {
					L.e("handleMove, width <=10!!!! width:" + width);
				}
			}
		});
		animLeftMoveAnimator.start();
	}

	public void resetPosition() {
		if (initWidth > 0) {
			post(new Runnable() {
				public void run() {
					resetControls();
				}
			});
		}
	}

	private void updateColorBg(int alpha) {
		Drawable drawable = getResources().getDrawable(R.drawable.cycle_corner_gray);
		// mutate gives this drawable its own state, so the alpha change doesn't spill onto other
		// uses of the same resource.
		drawable.mutate().setAlpha(alpha);
		scrollColorBg.setBackgroundDrawable(drawable);
	}

	/**
	 * 
	 * @description event合成
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			// A disabled control lets the event pass on, and all other events are consumed. A
			// second finger going down or up restarts or ends the drag as the first would.
			if (!isEnabled()) {
				return false;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				handleDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				handleUp(event);
				break;
			}
			postInvalidate();
			return true;
		}
	};
}
