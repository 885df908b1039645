package com.valvirex.android.activity.login;

/**
 * Runnable bound to one activity. Each run calls ActivationCodeInputActivity.access$5100 with that
 * activity.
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
        ActivationCodeInputActivity.access$5100(activity);
    }

}
