package com.valvirex.android.presenter.share;

/**
 * What the call screen does for its presenters: screen and content sharing state, and the call's
 * own view state.
 */
public interface CallAidlService {

    void onScreenRecordStateChanged(boolean recording);

    void onRemoteContentStarted();

    void onRemoteContentStopped();

    void onLocalShareStarted();

    void onLocalShareStopped();

    void onShareFinished();

    void onMovedToBackground();

    void showCallView();

    void setCallIndex(int callIndex);

    boolean isPendingShare();
}
