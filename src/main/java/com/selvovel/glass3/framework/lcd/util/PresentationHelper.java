/*
 * Builds the two objects a mirrored view needs on the glasses. The first is a presentation-flagged
 * virtual display that renders into a given Surface. The second is a presentation dialog that
 * places an existing View on that display at the fixed LcdConstants size. The capture session
 * calls createVirtualDisplay2 first and passes its result to createPresentation, which returns
 * null when there is no display. dismissPresentation closes a dialog and swallows any exception.
 */
package com.selvovel.glass3.framework.lcd.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selvovel.glass3.framework.lcd.listener.CaptureListener;
import com.selvovel.glass3.framework.lcd.presentation.GlassPresentation;

/**
 * Presentation辅助工具类
 */

public class PresentationHelper {
    private static final String HELPER_TAG = "GlxssWidgetHelper";

    /**
     * Create a virtual display from a surface.
     * 创建虚拟显示器
     */
    public static VirtualDisplay createVirtualDisplay2(Context appContext, Surface surface, CaptureListener listener) {
        DisplayManager displayService = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
        // The millisecond timestamp gives each display its own name across calls made in different
        // milliseconds.
        String name = "Display"+System.currentTimeMillis();

        // Sized 640 by 400 at density 1 from LcdConstants; the callback methods only call super
        // and are delivered on the main looper.
        VirtualDisplay virtualDisplay = displayService.createVirtualDisplay(name,
                LcdConstants.WIDTH, LcdConstants.HEIGHT, LcdConstants.DENSITY, surface,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                ,new VirtualDisplay.Callback() {
                    @Override
                    public void onPaused() {
                        super.onPaused();
                    }

                    @Override
                    public void onResumed() {
                        super.onResumed();
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                    }
                }, new Handler(Looper.getMainLooper()));
        return virtualDisplay;
    }

    /**
     * Creates a Presentation on the given virtual display.
     * 在虚拟显示器上创建Presentation对话框
     *
     * @param context 应用程序上下文环境
     * @param view 显示内容中View
     * @param virtualDisplay 虚拟显示设备
     */
    public static GlassPresentation createPresentation(final Context context, View view,
                                                    VirtualDisplay virtualDisplay) {
        // 获取虚拟设备
        Display virtualDiaplay = null;
        // A null virtual display, or one whose Display is null, yields a null result with nothing
        // created.
        if (virtualDisplay != null) {
            virtualDiaplay = virtualDisplay.getDisplay();
        }
        GlassPresentation presentation = null;
        if (virtualDiaplay != null) {
            try {
                presentation = new GlassPresentation(context, virtualDiaplay);
                //显示Presentation内容
                if (view.getParent() != null) {
                    // A View can have only one parent, so it is detached from any earlier
                    // container before setContentView.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }
                presentation.setContentView(view);

                // A system alert window type requires the overlay permission to be granted to the
                // app. From Android 11 the presentation's window context fixes its type, and
                // another type is refused.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    presentation.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }

                // The window is set to the same 640 by 400 as the virtual display.
                WindowManager.LayoutParams attrs = presentation.getWindow().getAttributes();
                attrs.width = LcdConstants.WIDTH;
                attrs.height = LcdConstants.HEIGHT;

                presentation.getWindow().setAttributes(attrs);

            } catch (WindowManager.InvalidDisplayException ex) {
                // The exception is logged, not rethrown, and whatever presentation was built so
                // far is returned.
                Log.e(LcdConstants.TAG, "Couldn't show presentation!  Display was removed in " +
                        "the meantime.", ex);
            }
        }

        return presentation;
    }

    /**
     * 关闭展示的Presentation对话框
     * @param presentation 展示的Presentation视图
     */
    public static void dismissPresentation(GlassPresentation presentation) {
        // A null argument is ignored; exceptions from dismiss are printed and swallowed.
        if (presentation != null) {
            Log.d(LcdConstants.TAG, "Dismissing presentation because the current route no longer "
                    + "has a presentation display.");
            try {
                presentation.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
