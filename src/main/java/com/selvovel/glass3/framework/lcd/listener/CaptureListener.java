package com.selvovel.glass3.framework.lcd.listener;

/**
 * 视频捕获监听器
 */

public interface CaptureListener {

    /** 表示开始捕获了 */
    void onStarted();

    /**
     * Called on the main thread after the service's onStart.
     */
    void onPrepared();

    /** 表示停止捕获了 */
    void onStopped();

    /**
     * Called on the main thread when the service reports onStop.
     */
    void onFrame();
}
