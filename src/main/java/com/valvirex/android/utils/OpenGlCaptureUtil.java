/*
 * Passes a Bitmap from whichever thread calls captureResult to the thread that built this object,
 * then to the callback there. The Handler binds to the constructing thread's Looper, so that
 * thread needs one.
 */
package com.valvirex.android.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

public class OpenGlCaptureUtil {
    private Handler mHandler;

    private static final int MSG_DONE = 1;
    public interface OpenGlCaptureCallback{
        void onCapture(Bitmap bitmap);
    }

    private OpenGlCaptureCallback callback;

    public OpenGlCaptureUtil(OpenGlCaptureCallback callback){
        // mCallback is already set here because field initializers run before the constructor
        // body.
        this.mHandler = new Handler(mCallback);
        this.callback = callback;
    }

    //在OpenGL线程里回调返回结果.
    public void captureResult(Bitmap bitmap){
        Message message = Message.obtain();
        message.what = MSG_DONE;
        message.obj = bitmap;
        mHandler.sendMessage(message);
    }

    //主线程得到截图并返回
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_DONE) {
                callback.onCapture((Bitmap)msg.obj);
            }
            return true;
        }
    };


}
