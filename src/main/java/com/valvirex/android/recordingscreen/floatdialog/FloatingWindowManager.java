/*
 * Keeps one overlay ScreenFloatingWindow in static state. showFloatingWindow adds it through the
 * WindowManager and stores the listener, the shared click listener routes taps on its two areas,
 * and remove or dismiss take it down. All fields are static, so there is one window and one
 * listener per process, and a non-null floatingWindow is what isShowing reports. The layout params
 * are built once and reused, so a reopened window starts where the last one was dragged.
 */
package com.valvirex.android.recordingscreen.floatdialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.log.L;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.activity.MobileApplication;
import com.valvirex.android.utils.WindowHeadToast;

public class FloatingWindowManager {

    private static final String TAG = "FloatingWindowManager";
    private static WindowManager windowManager;
    private static ScreenFloatingWindow floatingWindow;
    private static WindowManager.LayoutParams layoutParams;
    private static FloatingWindowListener listener;

    private static WindowHeadToast toast;

    /**
     * Removes the window and then reports ACTION_DISMISS; does nothing when the application
     * context is unavailable.
     */
    public static void dismissFloatingWindow() {
        if (MobileApplication.getAppContext() == null) {
            return;
        }
        removeFloatingWindow(MobileApplication.getAppContext());
        if (listener != null) {
            listener.onFloatingAction(FloatingWindowListener.ACTION_DISMISS);
        }
    }

    public static FloatingWindowListener getListener() {
        return listener;
    }

    public static void showFloatingWindow(Context context, FloatingWindowListener listener) {
        // The listener is replaced on every call, even when a window already shows.
        FloatingWindowManager.listener = listener;
        WindowManager windowManager = getWindowManager(context);
        // The display size seeds only the first position: on a 1080×1920 display the window starts
        // at x 1080, y 960.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (floatingWindow == null) {
            floatingWindow = new ScreenFloatingWindow(context);
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                // TYPE_APPLICATION_OVERLAY is required from Android O; both types need the
                // draw-over-other-apps permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                }
                layoutParams.format = PixelFormat.RGBA_8888;
                // Not focusable, so keys go to the app beneath; NOT_TOUCH_MODAL lets touches
                // outside the window pass through.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        ;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Taken from the static fields set while ScreenFloatingWindow inflates, so the
                // window must be constructed first, as it is above.
                layoutParams.width = ScreenFloatingWindow.windowWidth;
                layoutParams.height = ScreenFloatingWindow.windowHeight;

                layoutParams.x = screenWidth;
                layoutParams.y = screenHeight / 2;
            }
            floatingWindow.setParams(layoutParams);
            floatingWindow.setItemClickListener(clickListener);

            try {
                windowManager.addView(floatingWindow, layoutParams);
            } catch (Exception ex) {
                L.i(TAG, ex.getMessage());
                ex.printStackTrace();
                // On failure, for example without overlay permission, the reference is cleared so
                // isShowing stays false and a later call retries.
                floatingWindow = null;
            }

        }
        // A toast is shown on every call, even when the window already existed.
        toast = new WindowHeadToast(context);
        toast.showCustomToast();
    }


    public static void removeFloatingWindow(Context context) {
        if (floatingWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatingWindow);
            floatingWindow = null;
        }
    }

    /**
     * The go-main area removes the window and sends ACTION_OPEN_MAIN; the menu area dismisses it
     * with ACTION_DISMISS; taps after removal are ignored.
     */
    private static ScreenFloatingWindow.ItemClickListener clickListener = new ScreenFloatingWindow.ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            if (floatingWindow == null) {
                return;
            }
            int i1 = view.getId();
            if (i1 == R.id.iv_gomain_layout) {
                removeFloatingWindow(view.getContext());
                if (listener != null) {
                    listener.onFloatingAction(FloatingWindowListener.ACTION_OPEN_MAIN);
                }
            } else if (i1 == R.id.ll_floating_window_menu) {
                dismissFloatingWindow();
            }
        }
    };


    private static WindowManager getWindowManager(Context context) {
        // The first context's WindowManager is cached and used for all later calls.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }


    public static boolean isShowing() {
        return floatingWindow != null;
    }

    public static ScreenFloatingWindow getFloatingWindow() {
        if (floatingWindow == null) {
            return null;
        }
        return floatingWindow;
    }

}
