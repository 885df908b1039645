/*
 * Adapts the LCD service's AIDL proxy to the LcdController calls and mirrors an app View onto the
 * glasses' screen. Screen settings and queries go straight to the proxy. A zero result counts as
 * success, and the calls fall back to false, null or NONE when the proxy is null or a
 * RemoteException is thrown. Capture calls go through one CaptureSession built in the constructor.
 * Starting registers a callback with the service, the service returns a Surface, a virtual display
 * is created on it, and a presentation holding the view is shown there on the main looper.
 * Stopping dismisses that presentation, releases the display, resets the service display and
 * reports onStopped.
 */
package com.selvovel.glass3.framework.lcd;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.selvovel.glass3.framework.lcd.listener.CaptureListener;
import com.selvovel.glass3.framework.lcd.presentation.GlassPresentation;
import com.selvovel.glass3.framework.lcd.util.PresentationHelper;
import com.selvovel.glass3.sdk.lcd.CaptureWidgetRecordCallback;
import com.selvovel.glass3.sdk.lcd.LCDInfo;
import com.selvovel.glass3.sdk.lcd.LCDServiceAIDL;

/**
 * LCD的控制器实现
 */

public class LcdControllerImpl implements LcdController {
    private final static String TAG = "b";

    /**
     * Values meant for setScreenMode, which passes them unchanged to the service's setLuminance.
     */
    public static final int MODE_SYNC = 1;// 同屏
    public static final int MODE_OVERLAY = 2;// 异屏

    /** LCD控制服务AIDL代理对象 */
    private LCDServiceAIDL lcdClient;

    /** 屏幕捕获的会话 */
    private CaptureSession session;

    /**
     * 设置屏幕亮度模式
     *
     * @param mode MODE_SYNC MODE_OVERLAY
     */
    @Override
    public boolean setScreenMode(int mode) {
        // With no proxy nothing is sent and the call reports failure.
        if (lcdClient == null) return false;

        try {
            // Only a result of 0 is success; any other value, e.g. -1, and any RemoteException
            // give false.
            int result = lcdClient.setLuminance(mode);
            if (result == 0) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 设置是否开启屏幕 */
    @Override
    public boolean setScreenEnabled(boolean enabled) {
        if (lcdClient == null) return false;

        try {
            // Same contract as setScreenMode: 0 from setLcdOpen means true, anything else or a
            // RemoteException means false.
            int result = lcdClient.setLcdOpen(enabled);
            if (result == 0) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 设置显示状态
     *
     * @param state -1:init 0:sync 1:extended
     */
    @Override
    public boolean setDisplayState(int state) {
        if (lcdClient == null) return false;

        try {
            // The state goes to setRollover unchanged, and getScreenStatus reads it back through
            // getRollover.
            int result = lcdClient.setRollover(state);
            if (result == 0) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 获取当前屏幕信息 */
    @Override
    public LCDInfo getLcdInfo() {
        if (lcdClient == null) {
            return null;
        }

        try {
            // A RemoteException is swallowed and the caller gets null, the same as when no proxy
            // is set.
            return lcdClient.getInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 开始捕获画面，并监听捕获流程
     *
     * @param context application 上下文
     * @param view    要显示的布局控件
     */
    @Override
    public synchronized void startCaptureWithListener(Context context, View view, CaptureListener listener) throws Exception {
        // The session is assigned once in the constructor and never cleared, so this call always
        // reaches CaptureSession, which does the work.
        if (session != null) {
            session.startCaptureWithListener(context, view, listener);
        }
    }

    /**
     * 开始捕获画面
     *
     * @param context application 上下文
     * @param view    要显示的布局控件
     */
    @Override
    public synchronized void startCapture(Context context, View view) throws Exception {
        if (session != null) {
            session.startCapture(context, view);
        }
    }

    /**
     * 设置应用程序上下文
     */
    @Override
    public synchronized void setAppContext(Context context) throws RemoteException {
        // Besides storing the context, this sets the session state to 0 and sends orientation 0 to
        // the service, see notifyStopped.
        if (session != null) {
            session.setAppContext(context);
        }
    }

    /**
     * 停止捕获画面
     */
    @Override
    public synchronized void stopCapture() throws RemoteException {
        // Releases the display before resetting the service; the listener hears onStopped later,
        // on the main looper.
        if (session != null) {
            session.stop();
        }
    }

    /**
     * 是否打开屏幕捕获服务
     */
    @Override
    public synchronized boolean isStarted() {
        if (lcdClient == null) return false;

        try {
            return lcdClient.isOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否正在捕获 */
    @Override
    public boolean isActive() {
        if (lcdClient == null) return false;

        try {
            return lcdClient.isCapturing();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前屏幕状态
     */
    @Override
    public ScreenStatus getScreenStatus() {
        if (lcdClient == null) return ScreenStatus.NONE;

        try {
            // Maps the value written by setDisplayState: -1 gives NONE, 0 gives SYNC_SCREEN and 1
            // gives OVERLAY_SCREEN. Any other value, e.g. 2, falls out of the switch to NONE, as
            // does a RemoteException.
            int state = lcdClient.getRollover();
            switch (state) {
                case -1:
                    return ScreenStatus.NONE;
                case 0:
                    return ScreenStatus.SYNC_SCREEN;
                case 1:
                    return ScreenStatus.OVERLAY_SCREEN;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ScreenStatus.NONE;
    }

    /**
     * 关闭Presentation并释放虚拟显示器 */
    public synchronized void releaseDisplay() {
        if (session != null) {
            // Unlike stopCapture, this neither resets the service display nor notifies the
            // listener.
            session.dismissAndRelease();
        }
    }

    /** 获取处于捕获画面状态的surface */
    @Override
    public Surface getSurface() {
        return null;
    }

    public LcdControllerImpl(LCDServiceAIDL lcdClient) {
        this.lcdClient = lcdClient;
        // The session shares the same proxy, so a null proxy makes every capture start return
        // early.
        session = new CaptureSession(lcdClient);
    }

    /**
     * Holds one mirroring pass: the virtual display, the presentation, the listener and the
     * orientation value in state. Listener calls are posted to handler so they run on the main
     * looper.
     */
    private static final class CaptureSession {
        /**
         * Sent to the service's setOrientation once a presentation is shown;
         * startCaptureWithListener sets it to 1 and notifyStopped sets it to 0.
         */
        private int state = 1;// 屏幕状态
        private LCDServiceAIDL lcdClient; // LCD控制服务代理对象
        private Context appContext; // application上下文
        private VirtualDisplay virtualDisplay;// 虚拟显示器
        private GlassPresentation presentation;// Presentation显示对象
        private Handler handler = new Handler(Looper.getMainLooper());
        private CaptureListener listener;

        public CaptureSession(LCDServiceAIDL lcdClient) {
            this.lcdClient = lcdClient;
        }

        /**
         * 开始捕获画面
         */
        private void startCapture(Context context, View view) throws Exception {
            startCaptureWithListener(context, view, null);
        }

        /**
         * 开始捕获画面，并监听捕获流程
         */
        private void startCaptureWithListener(Context context, View view, CaptureListener listener) throws Exception {
            // A null context or view ends the call without touching the listener or state.
            if (context == null || view == null)
                return;
            // Stored before the binder check, so stop() and the onStart and onStop callbacks
            // report to this listener even if no new callback gets registered.
            this.listener = listener;
            this.appContext = context.getApplicationContext();

            state = 1;
            // A missing or dead service ends the call silently, and no listener method is called.
            if (lcdClient == null || !lcdClient.asBinder().isBinderAlive()) {
                // 服务器未启动
                return;
            }
            // Locks on the class, so surface requests from any session instance run one at a time.
            synchronized (CaptureSession.class) {
                requestSurface(view, listener);
            }
        }

        /** 设置app上下文Context */
        public void setAppContext(Context context) throws RemoteException {
            this.appContext = context.getApplicationContext();
            notifyStopped();
        }

        private final void notifyStopped() throws RemoteException {
            state = 0;
            if (lcdClient == null || !lcdClient.asBinder().isBinderAlive()) {
                return;
            }

            // Reached only while the binder is alive; a RemoteException from this call propagates
            // to the caller.
            lcdClient.setOrientation(0);
        }

        public void stop() throws RemoteException {
            // 释放Presentation和虚拟显示器
            dismissAndRelease();

            // Skipped when the service is gone, but the listener is still told onStopped.
            if (lcdClient != null && lcdClient.asBinder().isBinderAlive()) {
                try {
                    lcdClient.resetDisplay();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Posted rather than called directly, so the listener runs on the main looper after
            // any runnables already queued there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            });
        }

        // 关闭Presentation对话框，并删除虚拟显示器
        private void dismissAndRelease() {
            // Each resource is nulled after release, so calling this twice does nothing the second
            // time.
            if (presentation != null) {
                presentation.dismiss();
                Log.d("---tag---", "Presentation dismiss()");
                presentation = null;
            }

            // Exceptions from release are printed and swallowed, so stop() still goes on to reset
            // the service.
            try {
                if (virtualDisplay != null) {
                    Log.d("---tag---", "release virtual display");
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each call registers a new callback stub with the service. The old presentation and
         * display are released first, so the session never holds two at once.
         */
        private void requestSurface(final View view, final CaptureListener listener) throws RemoteException {
            // 首先释放掉原有的Presentation对话框和虚拟显示设备实例
            dismissAndRelease();

            // 开始重新在服务器端启动,向服务器端申请创建surface
            if (lcdClient != null && lcdClient.asBinder().isBinderAlive()) {
                // Service callbacks may arrive off the main thread, which is why UI work and
                // listener calls are posted to handler.
                lcdClient.registerCallback(new CaptureWidgetRecordCallback.CaptureWidgetRecordCallbackStub() {

                    // 获取surface的回调
                    @Override
                    public void onSurface(Surface surface) throws RemoteException {

                        // A null surface means the service could not prepare capture: the listener
                        // gets onStopped and no display is made.
                        if (surface == null) {
                            Log.d("---tag---", "prepare capture failed ");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStopped();
                                    }
                                }
                            });

                        } else {
                            // Uses the listener captured when this callback was registered, while
                            // onStart and onStop below use the session's current listener field.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onStarted();
                                    }
                                }
                            });

                            Log.d("---tag---", "prepare capture successed ," + "create display");
                            // create virtual display
                            virtualDisplay = PresentationHelper.createVirtualDisplay2(appContext, surface, listener);

                            // Dialogs must be built and shown on the main looper. If
                            // createPresentation returns null, e.g. when the display has no
                            // Display, nothing is shown and no orientation is sent.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // create presentation
                                    presentation = PresentationHelper.createPresentation(appContext, view, virtualDisplay);

                                    // 显示Presentation
                                    if (presentation != null) {
                                        Log.d("---tag---", "show presentation dialog");
                                        GlassPresentation shown = presentation;
                                        shown.show();

                                        // GrowingIO统计
                                        boolean tracked = false;
                                        // Reports the show to the GrowingIO agent; the tracked
                                        // flag lets at most one of the four class checks fire.
                                        if (VdsAgent.isRightClass("com/llvision/glass3/framework/lcd/widget/GlxssPresentation",
                                                "show", "()V", "android/app/Dialog")) {
                                            VdsAgent.showDialog((Dialog) shown);
                                            tracked = true;
                                        }
                                        if (!tracked
                                                && VdsAgent.isRightClass("com/llvision/glass3/framework/lcd/widget/GlxssPresentation",
                                                "show", "()V", "android/widget/Toast")) {
                                            VdsAgent.showToast((Toast) (Object) shown);
                                            tracked = true;
                                        }
                                        if (!tracked
                                                && VdsAgent.isRightClass("com/llvision/glass3/framework/lcd/widget/GlxssPresentation",
                                                "show", "()V", "android/app/TimePickerDialog")) {
                                            VdsAgent.showDialog((TimePickerDialog) (Object) shown);
                                            tracked = true;
                                        }
                                        if (!tracked
                                                && VdsAgent.isRightClass("com/llvision/glass3/framework/lcd/widget/GlxssPresentation",
                                                "show", "()V", "android/widget/PopupMenu")) {
                                            VdsAgent.showPopupMenu((PopupMenu) (Object) shown);
                                        }

                                        if (lcdClient != null && lcdClient.asBinder().isBinderAlive()) {
                                            Log.d("---tag---", "call lcdClient#startCaptureScreen.......end ");

                                            try {
                                                // Sends the session state, 1 after a normal start,
                                                // so the service gets it only after the presentation
                                                // is on screen; a failure here is printed and
                                                // swallowed.
                                                lcdClient.setOrientation(state);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onStart() throws RemoteException {
                        // The service's onStart becomes onPrepared on the main looper.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (CaptureSession.this.listener != null) {
                                    CaptureSession.this.listener.onPrepared();
                                }
                            }
                        });
                    }

                    @Override
                    public void onStop() {

                        Log.d("---tag---", "begin capture screen.......end ");
                        // The service's onStop is forwarded to the current listener as onFrame,
                        // not as onStopped.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (CaptureSession.this.listener != null) {
                                    CaptureSession.this.listener.onFrame();
                                }
                            }
                        });

                    }
                });
            }
        }
    }
}
