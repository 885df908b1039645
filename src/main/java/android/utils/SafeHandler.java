package android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner (an activity, fragment or presenter) weakly, so a
 * pending message does not keep the owner alive. Messages that arrive after the owner is gone are
 * dropped.
 */
public abstract class SafeHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public SafeHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public final void handleMessage(Message msg) {
        T ref = owner.get();
        if (ref != null) {
            handleMessage(ref, msg);
        }
    }

    public abstract void handleMessage(T owner, Message msg);
}
