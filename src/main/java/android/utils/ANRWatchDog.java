/*
 * Watchdog thread that reports an ANRError when the main thread or an SDK check thread stops
 * making progress. Each round it posts a ticker to the main looper and another to its own
 * background handler thread, sleeps for the timeout, then checks that both counters moved. If
 * either did not, it removes both tickers, quits the background looper and passes an ANRError to
 * the listener, which by default throws it on the watchdog thread. An interrupt during the sleep
 * goes to the interruption listener and ends the thread. The setters return this for chaining and
 * restore the default when given null.
 */
package android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.logging.Logger;

public class ANRWatchDog extends Thread {

    private static final Logger LOGGER = Logger.getLogger(ANRWatchDog.class.getName());
    private static final int DEFAULT_ANR_TIMEOUT = 5000;

    public interface InterruptionListener {
        void onInterrupted(InterruptedException exception);
    }

    public interface AnrListener {
        void onAnr(ANRError error);
    }

    public interface SdkAnrChecker {
        void check();
    }

    private static final AnrListener DEFAULT_ANR_LISTENER = new AnrListener() {
        @Override
        public void onAnr(ANRError error) {
            // Rethrowing ends the watchdog thread with an uncaught exception.
            throw error;
        }
    };

    private static final InterruptionListener DEFAULT_INTERRUPTION_LISTENER = new InterruptionListener() {
        @Override
        public void onInterrupted(InterruptedException exception) {
            LOGGER.info("Interrupted: " + exception.getMessage());
        }
    };

    private static final SdkAnrChecker DEFAULT_SDK_ANR_CHECKER = new SdkAnrChecker() {
        @Override
        public void check() {

        }
    };

    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Each instance starts its own background thread when constructed, so run() quits this looper
     * on every exit path.
     */
    private final Handler mSDKCheckHandler = ThreadedHandler.create("SDKChecker",
            Process.THREAD_PRIORITY_BACKGROUND, null);

    private SdkAnrChecker checker = DEFAULT_SDK_ANR_CHECKER;

    private AnrListener mANRListener = DEFAULT_ANR_LISTENER;

    private InterruptionListener mInterruptionListener = DEFAULT_INTERRUPTION_LISTENER;

    private volatile int mUITick = 0;
    private final Runnable mUITicker = new Runnable() {
        @Override
        public void run() {
            LOGGER.info("touch UI thread");
            // The counter only has to change, so it cycles 0 to 9; e.g. lastTick 9 and one run
            // gives 0, which still differs. volatile lets the watchdog thread see the write.
            mUITick = (mUITick + 1) % 10;
        }
    };

    private volatile int mSDKTick = 0;
    private final Runnable mSDKTicker = new Runnable() {

        @Override
        public void run() {
            // The check runs before the tick, so a check that blocks past the timeout leaves
            // mSDKTick unchanged and is reported as an ANR.
            checker.check();
            mSDKTick = (mSDKTick + 1) % 10;
        }
    };

    private final int mTimeoutInterval;

    public ANRWatchDog(int timeout) {
        mTimeoutInterval = timeout;
    }

    public ANRWatchDog() {
        this(DEFAULT_ANR_TIMEOUT);
    }

    public ANRWatchDog setANRListener(AnrListener listener) {
        if (listener == null) {
            mANRListener = DEFAULT_ANR_LISTENER;
        } else {
            mANRListener = listener;
        }
        return this;
    }

    public ANRWatchDog setSDKANRChecker(SdkAnrChecker checker) {
        if (checker == null) {
            this.checker = DEFAULT_SDK_ANR_CHECKER;
        } else {
            this.checker = checker;
        }
        return this;
    }

    public ANRWatchDog setInterruptionListener(InterruptionListener listener) {
        if (listener == null) {
            mInterruptionListener = DEFAULT_INTERRUPTION_LISTENER;
        } else {
            mInterruptionListener = listener;
        }
        return this;
    }

    @Override
    public void run() {
        setName("AnrWatchDog");
        int lastTick;
        int lastSDKTick;

        while (!isInterrupted()) {
            lastTick = mUITick;
            lastSDKTick = mSDKTick;
            LOGGER.info("post command to UI/SDK thread");
            mUIHandler.post(mUITicker);
            // One post per thread per round, so each counter moves at most once between checks.
            mSDKCheckHandler.post(mSDKTicker);
            try {
                Thread.sleep(mTimeoutInterval);
            } catch (InterruptedException e) {
                mInterruptionListener.onInterrupted(e);
                mSDKCheckHandler.getLooper().quit();
                return;
            }
            // if either the UI or the SDK thread made no progress
            if (mUITick == lastTick || mSDKTick == lastSDKTick) {
                ANRError error = new ANRError();
                // Removing the tickers keeps a late run from touching the counters after the
                // report.
                mUIHandler.removeCallbacks(mUITicker);
                mSDKCheckHandler.removeCallbacks(mSDKTicker);
                mSDKCheckHandler.getLooper().quit();
                mANRListener.onAnr(error);
                return;
            }
        }
        // Reached when the interrupt flag is seen at the top of the loop instead of during the
        // sleep.
        mSDKCheckHandler.getLooper().quit();
    }

}
