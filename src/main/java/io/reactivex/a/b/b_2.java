/*
 * Schedules Runnables onto an Android Handler's thread. Direct scheduling posts a wrapper that can
 * be removed from the queue before it runs. Each worker from b() tags its messages with itself, so
 * disposing it drops them all at once and rejects later work. The wrapper b_3 passes anything its
 * task throws to io.reactivex.e.a_2.a instead of letting it reach the Handler's loop.
 */
package io.reactivex.a.b;

import android.os.Handler;
import android.os.Message;

import io.reactivex.ah;

import java.util.concurrent.TimeUnit;

final class b_2 extends ah {
    private final Handler b;

    private static final class b_3 implements io.reactivex.disposables.b_2, Runnable {
        private final Handler a;
        private final Runnable b;

        /**
         * Written by dispose and read from other threads, so it is volatile. removeCallbacks
         * cancels only runs that have not started.
         */
        private volatile boolean c;

        b_3(Handler handler, Runnable runnable) {
            this.a = handler;
            this.b = runnable;
        }

        @Override
        public void run() {
            try {
                b.run();
            } catch (Throwable t) {
                io.reactivex.e.a_2.a(t);
            }
        }

        @Override
        public void dispose() {
            c = true;
            a.removeCallbacks(this);
        }

        @Override
        public boolean isDisposed() {
            return c;
        }
    }

    private static final class a_2 extends ah.c_2 {

        private final Handler a;

        private volatile boolean b;

        a_2(Handler handler) {
            this.a = handler;
        }

        @Override
        public io.reactivex.disposables.b_2 a(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            }
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }
            // A disposed worker posts nothing.
            if (b) {
                return io.reactivex.disposables.c_2.b();
            }
            run = io.reactivex.e.a_2.a(run);
            b_3 scheduled = new b_3(a, run);
            Message message = Message.obtain(a, scheduled);
            // tag the message with this worker so dispose() can remove all of its messages
            message.obj = this;

            // The delay becomes milliseconds: 2 SECONDS gives 2000.
            a.sendMessageDelayed(message, unit.toMillis(delay));
            // the worker may have been disposed while the message was being posted
            if (b) {
                a.removeCallbacks(scheduled);
                return io.reactivex.disposables.c_2.b();
            }

            return scheduled;
        }

        @Override
        public void dispose() {
            b = true;
            // Every message this worker posted carries it in obj, so one call clears them all.
            a.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return b;
        }
    }

    b_2(Handler handler) {
        this.b = handler;
    }

    @Override
    public io.reactivex.disposables.b_2 a(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }

        run = io.reactivex.e.a_2.a(run);
        b_3 scheduled = new b_3(b, run);

        // Nothing is tagged here, so each task must be disposed on its own.
        b.postDelayed(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    @Override
    public ah.c_2 b() {
        return new a_2(b);
    }

}
