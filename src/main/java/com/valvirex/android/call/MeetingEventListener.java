package com.valvirex.android.call;

import android.os.Bundle;

/**
 * The Bundle arguments carry sender-defined keys; this interface fixes none of them.
 */
public interface MeetingEventListener {
    void onSetEnabled(boolean enabled);

    void onDataReceived(android.os.Bundle data);

    void onReset();

    void onDataUpdated(android.os.Bundle data);

    void onDataChanged(Bundle data);

    void onUpdate();

    void onDataSynced(Bundle data);
}
