package android.utils;

import android.os.Looper;

/**
 * Raised by ANRWatchDog when the main or SDK thread stops responding. It carries the main
 * thread's stack at that moment.
 */
public class ANRError extends Error {

    private static final long serialVersionUID = 1L;

    public ANRError() {
        super("Application Not Responding");
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
