package com.selvovel.glass3.framework.lcd;

import android.content.Context;
import android.os.RemoteException;
import android.view.Surface;
import android.view.View;

import com.selvovel.glass3.framework.lcd.listener.CaptureListener;
import com.selvovel.glass3.sdk.lcd.LCDInfo;

/**
 * LCD的控制器接口
 */

public interface LcdController {

    /** 设置屏幕亮度模式 */
    boolean setScreenMode(int mode);

    /** 设置是否开启屏幕 */
    boolean setScreenEnabled(boolean enabled);

    /**
     * 设置显示状态
     * @param state -1:init 0:sync 1:extended
     */
    public boolean setDisplayState(int state);

    /** 获取当前屏幕信息 */
    LCDInfo getLcdInfo();

    /**
     * 设置监听器，开始捕获画面
     * @param context application 上下文
     * @param view 要显示的布局控件
     * @param listener 捕获画面流程状态监听器
     */
    void startCaptureWithListener(Context context, View view, CaptureListener listener) throws Exception;

    /**
     * 开始捕获画面
     * @param context application 上下文
     * @param view 要显示的布局控件
     */
    void startCapture(Context context, View view) throws Exception;

    /**
     * 设置应用程序上下文
     */
    void setAppContext(Context context) throws Exception;

    /**
     * 停止捕获画面
     */
    void stopCapture() throws RemoteException;

    /** 是否打开屏幕捕获服务 */
    boolean isStarted();

    /** 是否正在捕获 */
    boolean isActive();

    /** 获取当前屏幕状态 */
    ScreenStatus getScreenStatus();

    /** 获取正处于捕获画面状态的surface */
    Surface getSurface();
}
