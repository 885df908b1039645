/*
 * Forwards each value from an RxJava stream to the activity's onCameraPermission after casting it
 * to Boolean, so any non-Boolean value throws ClassCastException inside accept.
 */
package com.valvirex.android.activity.login;

final class FillUserInfoBooleanConsumer implements io.reactivex.functions.Consumer {
    private final FillUserInfoActivity activity;

    private FillUserInfoBooleanConsumer(FillUserInfoActivity activity) {
        this.activity = activity;
    }

    public static io.reactivex.functions.Consumer create(FillUserInfoActivity activity) {
        return new FillUserInfoBooleanConsumer(activity);
    }

    @Override
    public void accept(Object value) throws Exception {
        activity.onCameraPermission((Boolean) value);
    }

}
