/*
 * Hosts one video cell as a stack of five children: a black background, a GL texture view for
 * content, a border view, a loading background and a spinning loading icon on top. Touches go
 * through onTouchEvent, which records the drag start and feeds a GestureDetector. Its
 * SurfaceGestureListener forwards taps, scrolls (as deltas from the previous position) and flings
 * to an optional OnContentCellEventListener. switchToLoadingState and switchToDisplayState show or
 * hide the loading overlay, and the display state also resumes and starts the GL view. onLayout
 * places every child itself and keeps the last bounds so layoutSelf can redo the placement without
 * a layout pass.
 */
package com.valvirex.android.activity.call.view.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.svc.CellRectView;

public class ContentCell extends ViewGroup {
    /**
     * Last bounds passed to onLayout, in the parent's coordinates; it stays null until the first
     * layout, and layoutSelf uses it to decide between replaying onLayout and requesting a layout.
     */
    private Rect position = null;
    private GestureDetector mGestureDetector;

    private ImageView mDisplayBg;
    private ContentGLTextureView contentGLView;
    private ImageView mLoadingBg;
    private ImageView mLoadingImage;

    /**
     * Field initializers run before any constructor body, so this listener already exists when
     * initView calls initGesture.
     */
    private SurfaceGestureListener mGestureListener = new SurfaceGestureListener();

    /**
     * Last raw screen position of the drag: set on ACTION_DOWN, moved after each onScroll and
     * reset to 0 on up or cancel.
     */
    private int mLastDragX;
    private int mLastDragY;
    private Animation operatingAnim;
    /**
     * May be null; every gesture callback checks it before forwarding.
     */
    protected OnContentCellEventListener mContentCellEventListener = null;
    private CellRectView rectView;
    private boolean fullScreen = false;
    /**
     * 是否被拖拽过
     */
    private boolean mDraged = false;
    public ContentCell(Context context) {
        super(context);
        initView(context);
    }

    public ContentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContentCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ContentCell(Context context, OnContentCellEventListener listener) {
        super(context);
        setCellEventListener(listener);
        initView(context);
    }

    public void setCellEventListener(OnContentCellEventListener mContentCellEventListener) {
        this.mContentCellEventListener = mContentCellEventListener;
    }

    public interface OnContentCellEventListener {
        /**
         * 单击事件
         * 
         * @param e
         */
        boolean onSingleTapConfirmed(MotionEvent e, ContentCell cell);

        /**
         * 滑动事件
         * 
         * @param cell
         * @param offsetX
         * @param offsetY
         */
        boolean onScroll(MotionEvent e1,MotionEvent e2,float offsetX, float offsetY, ContentCell cell);
        /**
         * 飞溅事件
         * 
         */
        
		boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }
    
    /**
     * SimpleOnGestureListener implements both the gesture and double-tap interfaces, so the same
     * object can also be registered as the double-tap listener.
     */
    public class SurfaceGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // This offset is measured from the previous scroll event (or from ACTION_DOWN), not
            // the detector's distanceX: down at rawX 100 then a move to 130 gives offsetX 30, and
            // a next move to 125 gives -5.
            float offsetX = e2.getRawX() - mLastDragX;
            float offsetY = e2.getRawY() - mLastDragY;
            boolean ret = false;
            if (null != mContentCellEventListener) {
                ret = mContentCellEventListener.onScroll(e1,e2,offsetX, offsetY, ContentCell.this);
            }

            // Updated after the listener runs, so the listener sees the delta from the previous
            // event.
            mLastDragX = (int) e2.getRawX();
            mLastDragY = (int) e2.getRawY();
            return ret;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean ret = false;

            if (null != mContentCellEventListener) {
                ret = mContentCellEventListener.onSingleTapConfirmed(e, ContentCell.this);
            }

            return ret;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (null != mContentCellEventListener) {
            	mContentCellEventListener.onFling(e1,e2,velocityX,velocityY);
            }
            // The listener's return value is dropped; the result always comes from the base class.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastDragX = (int) event.getRawX();
                mLastDragY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastDragX = 0;
                mLastDragY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mLastDragX = 0;
                mLastDragY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }

        // Returning true claims the whole gesture, so MOVE and UP events keep arriving here and
        // reach the detector.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void initGesture() {
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // With long press on, holding still past the long-press timeout stops later onScroll calls
        // for that gesture.
        mGestureDetector.setIsLongpressEnabled(true);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);
    }

    /**
     * Adding order sets drawing order, so the loading overlay is added last. The RelativeLayout
     * params are never read, because onLayout places each child itself.
     */
    private void initView(Context context) {
        mDisplayBg = new ImageView(context);
        mDisplayBg.setBackgroundColor(context.getResources().getColor(R.color.black));
        addView(mDisplayBg, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        contentGLView = new ContentGLTextureView(context);
        addView(contentGLView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectView = new CellRectView(context);
        addView(rectView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        mLoadingBg = new ImageView(context);
        mLoadingBg.setImageResource(R.drawable.bg_cell_state_big);
        addView(mLoadingBg, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        mLoadingImage = new ImageView(context);
        mLoadingImage.setImageResource(R.drawable.ic_cell_state_loading_small);
        addView(mLoadingImage,new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The linear interpolator keeps the rotation at a constant speed instead of easing at each
        // cycle.
        operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    
        initGesture();
    }

    public View getVideoView() {
        return contentGLView;
    }
    
    public boolean isDraged() {
        return this.mDraged;
    }

    public void setDraged(boolean mDraged) {
        this.mDraged = mDraged;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * 切换为加载状态
     */
    public void switchToLoadingState() {
        mLoadingBg.setVisibility(View.VISIBLE);
        // bringToFront reorders the children; the background goes first so that the icon ends up
        // on top of it.
        mLoadingBg.bringToFront();
        mLoadingImage.setVisibility(View.VISIBLE);
        mLoadingImage.bringToFront();
        mLoadingImage.startAnimation(operatingAnim);
        
    }

    /**
     * 切换为正常状态
     */
    public void switchToDisplayState() {
        // The GL view is resumed and started before the overlay is hidden.
        onResume();

        // Stops the spin started by switchToLoadingState; hiding the view alone would not remove
        // its animation.
        mLoadingImage.clearAnimation();
        mLoadingImage.setVisibility(View.GONE);
        mLoadingBg.setVisibility(View.GONE);
    }
    
    public void onPause() {
        contentGLView.pause();
    }

    public void onResume() {
        contentGLView.resume();
        contentGLView.start();
    }

    public void onDestory() {
        contentGLView.stop();
    }

    public void stopGLView() {
        contentGLView.stop();
        
    }
    public void startGLView() {
        contentGLView.start();
    }
    
    public void uploadBitmap(ContentFrame frame, Bitmap[][] bmps) {
        contentGLView.uploadBitmap(frame, bmps);
    }

    /**
     * Children get local coordinates from 0,0 to the cell's width and height, while position keeps
     * the parent-relative bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDisplayBg != null) {
            mDisplayBg.layout(0, 0, right - left, bottom - top);
        }
        
        if (position == null) {
            position = new Rect(left, top, right, bottom);
        }
        else {
            position.set(left, top, right, bottom);
        }
        rectView.layout(0, 0, right - left, bottom - top);
        // The GL view is inset by the border on every side: a 320x240 cell with a border of 2 puts
        // it at (2,2)-(318,238).
        int border = rectView.getBorderWidth();
        if (contentGLView != null) {
            contentGLView.layout(border, border, right - left - border, bottom - top - border);
        }
        mLoadingBg.layout(0, 0, right - left, bottom - top);
        // The icon is never measured, so its size comes from the drawable; a 48-pixel icon in a
        // 320-wide cell gets left = (320 - 48) / 2 = 136.
        int loadingW = mLoadingImage.getDrawable().getIntrinsicWidth();
        int loadingH = mLoadingImage.getDrawable().getIntrinsicHeight();
        int loadingL = (right - left - loadingW) / 2;
        int loadingT = (bottom - top - loadingH) / 2;
        mLoadingImage.layout(loadingL, loadingT, loadingL + loadingW, loadingT + loadingH);
    }

    @SuppressLint("WrongCall")
    protected void layoutSelf() {
        if (position != null) {
            onLayout(true, position.left, position.top, position.right, position.bottom);
            invalidate();
        }
        else {
            requestLayout();
        }
    }
    
    public View getCellLayout() {
        return this;
    }
    
    public int getViewId() {
        return -1;
    }
}
