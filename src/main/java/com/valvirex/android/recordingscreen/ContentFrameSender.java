/*
 * Repeatedly passes the most recent frame to NativeDataSourceManager.putContentData while a short
 * timer runs. start() launches a one-second CountDownTimer. Each tick posts a message to a
 * Handler, and the handler calls pushFrame(). contentId and frame are read when each push happens,
 * so setFrame can swap the image while the timer runs. The running flag stops start() from
 * restarting a live timer, and onFinish or stop() clears it.
 */
package com.valvirex.android.recordingscreen;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvirex.shared.Msg;

import vulture.module.call.nativemedia.NativeDataSourceManager;

/**
 * 定时循环发送画面帧数据
 */

public class ContentFrameSender {
    private String contentId;
    private byte[] frame;
    private int screenWidth;
    private int screenHeight;
    private boolean running;

    public ContentFrameSender(int screenWidth, int screenHeight, String contentId) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.contentId = contentId;

    }

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Msg.Call.CA_UPATE_CACHESCREEN_DATA) {
                pushFrame();
            }
        }
    };

    public void pushFrame() {
        Log.i("refreshData", "refreshData:" + contentId + "  frame:" + frame + "  screenWidth:" + screenWidth + "  screenHeight:" + screenHeight);
        // Nothing is sent until both an id and a frame are set; the full array length is passed as
        // the data size, together with the stored screen size.
        if (contentId != null && frame != null) {
            NativeDataSourceManager.putContentData(contentId, frame, frame.length, screenWidth, screenHeight, 0, true);
        }
    }

    /**
     * Ticks every 50 ms for one second, so one start() gives about twenty pushes; after onFinish
     * clears running, start() must be called again to keep sending.
     */
    private CountDownTimer refreshTimer = new CountDownTimer(1000, 50) {
        @Override
        public void onTick(long l) {
            if (refreshHandler != null) {
                refreshHandler.sendEmptyMessage(Msg.Call.CA_UPATE_CACHESCREEN_DATA);
            }
        }

        @Override
        public void onFinish() {
            //重置时钟循环
            running = false;
        }
    };

    public byte[] getFrame() {
        return frame;
    }

    public void setFrame(byte[] frame) {
        this.frame = frame;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }


    public void stop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        running = false;
    }

    public void start() {
        if (refreshTimer != null && !running) {
            running = true;
            refreshTimer.start();
        }
    }
}
