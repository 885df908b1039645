/*
 * Callbacks for meeting screen updates: incoming, outgoing and conference-call data arrive as
 * Bundles, alongside enable, reset and update signals that carry no data.
 */
package com.valvirex.android.call;

import android.os.Bundle;

public interface MeetingEventListener {
    void onSetEnabled(boolean enabled);

    void onShowIncoming(android.os.Bundle data);

    void onReset();

    void onConferenceCallInfoUpdated(android.os.Bundle data);

    void onShowOutgoing(Bundle data);

    void onUpdate();

    void onConferenceCallInfo(Bundle data);
}
