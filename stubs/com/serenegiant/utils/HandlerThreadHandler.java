// Stand-in for the USB camera library's handler helper (not rebuilt): a Handler on a new
// thread of its own.
package com.serenegiant.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerThreadHandler extends Handler {

    private HandlerThreadHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static HandlerThreadHandler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new HandlerThreadHandler(thread);
    }
}
