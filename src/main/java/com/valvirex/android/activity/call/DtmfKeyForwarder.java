package com.valvirex.android.activity.call;

import com.valvirex.android.activity.call.animation.RectAnimationSet;
import com.valvirex.android.utils.Dtmf;

/**
 * Forwards DTMF key presses to the call activity.
 */
final class DtmfKeyForwarder implements Dtmf.DtmfListener {

    /**
     * Holds the activity and the animation set for as long as this listener lives.
     */
    private final CallActivity activity;
    private final RectAnimationSet callback;

    private DtmfKeyForwarder(CallActivity activity, RectAnimationSet callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static Dtmf.DtmfListener create(CallActivity activity, RectAnimationSet callback) {
        return new DtmfKeyForwarder(activity, callback);
    }

    @Override
    public void onDtmfKey(String symbol) {
        // Every key is sent with the same animation set given at creation.
        activity.sendDtmfKey(callback, symbol);
    }
}
