package com.valvirex.android.activity.login;

/**
 * Runnable bound to one activity. Each run is one tick of the resend
 * countdown.
 */
final class ActivationCodeRunnable implements Runnable {

    private final ActivationCodeInputActivity activity;

    private ActivationCodeRunnable(ActivationCodeInputActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(ActivationCodeInputActivity activity) {
        return new ActivationCodeRunnable(activity);
    }

    @Override
    public void run() {
        activity.countdownTick();
    }

}
