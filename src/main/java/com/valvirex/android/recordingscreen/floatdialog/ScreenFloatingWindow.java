/*
 * Overlay view that inflates the floating-window layout, passes taps on its go-main and menu areas
 * to one ItemClickListener, and can be dragged. On DOWN, the drag code stores the finger's offset
 * inside the view. On each MOVE, it writes the raw position minus that offset into the shared
 * LayoutParams and calls updateViewLayout. For that reason setParams must be called before the
 * first drag. Of the visibility switches, only setContentVisible has an effect.
 */
package com.valvirex.android.recordingscreen.floatdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ScreenFloatingWindow extends FrameLayout implements View.OnClickListener, FloatingWindowVisibility {

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Static so FloatingWindowManager can size the window after construction; each new window
     * overwrites them.
     */
    public static int windowWidth;
    public static int windowHeight;
    private View layoutView;
    /**
     * Shared across instances once read; 0 means not yet read or lookup failed, and a failure is
     * retried on the next call.
     */
    private static int statusBarHeight;

    private LinearLayout goMainLayout;
    private LinearLayout menuLayout;
    private ItemClickListener itemClickListener;

    public ScreenFloatingWindow(Context context) {
        super(context);
        initViews(context);
        setup(context);
    }


    private void initViews(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_floating_window, this);
        layoutView = findViewById(R.id.layout_floating_window);
        goMainLayout = (LinearLayout) findViewById(R.id.iv_gomain_layout);
        menuLayout = (LinearLayout) findViewById(R.id.ll_floating_window_menu);
        // Declared sizes from the layout XML; match_parent or wrap_content would give their
        // negative constants.
        windowWidth = layoutView.getLayoutParams().width;
        windowHeight = layoutView.getLayoutParams().height;
        goMainLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
    }

    private void setup(Context context) {

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Relative to this view, so this is the finger's offset from the window's top-left
                // corner.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawX = event.getRawY() - getStatusBarHeight();

                rawX = event.getRawX();
                rawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                // Subtracts the status bar because the window's y origin sits below it: raw y 500,
                // bar 60 and offset 20 give window y 420.
                rawY = event.getRawY() - getStatusBarHeight();
                updatePosition();
                break;
        }

        // super's result lets child views still get the touch, so taps reach the click handlers
        // while moves reposition the window.
        return super.onInterceptTouchEvent(event);
    }


    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }


    private void updatePosition() {
        // rawX 600 with offset 40 gives x 560, keeping the same point under the finger.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }


    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Reads the platform's internal status_bar_height id by reflection and converts it
                // to pixels; any failure leaves 0.
                Class<?> aClass = Class.forName("com.android.internal.R$dimen");
                Object object = aClass.newInstance();
                int id = (Integer) aClass.getField("status_bar_height").get(object);
                statusBarHeight = getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    @Override
    public void setMenuEnabled(boolean enabled) {

    }

    @Override
    public void setHeadEnabled(boolean enabled) {

    }

    @Override
    public void setContentVisible(boolean enabled) {
        // GONE hides the content without keeping its space.
        setViewVisible(layoutView, enabled);
    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        // VdsAgent.onClick runs first; the tap is forwarded only when a listener is set, which
        // then decides by view id.
        VdsAgent.onClick(this, view);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view);
    }
}
