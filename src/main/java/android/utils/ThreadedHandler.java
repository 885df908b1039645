package android.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Handler that runs on a thread of its own. create starts the thread; stop ends its looper.
 */
public class ThreadedHandler extends Handler {

    private final HandlerThread thread;

    private ThreadedHandler(HandlerThread thread, Callback callback) {
        super(thread.getLooper(), callback);
        this.thread = thread;
    }

    /**
     * @param priority a android.os.Process thread priority
     * @param callback handles the messages; may be null
     */
    public static ThreadedHandler create(String name, int priority, Callback callback) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return new ThreadedHandler(thread, callback);
    }

    /**
     * Ends the thread once the message being handled returns; queued messages are dropped.
     */
    public void stop() {
        thread.quit();
    }
}
