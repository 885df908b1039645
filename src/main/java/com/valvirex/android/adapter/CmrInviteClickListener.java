/*
 * Click listener for a cloud meeting room row's invite control, created through create, which
 * forwards the click with its room to the adapter's action listener unless the tap counts as a
 * fast double click.
 */
package com.valvirex.android.adapter;

import android.view.View;

import com.valvirex.android.rest.model.CloudMeetingRoom;
import com.valvirex.android.utils.UITools;

final class CmrInviteClickListener implements View.OnClickListener {

    private final DeviceListAdapter2 adapter;
    private final CloudMeetingRoom room;

    private CmrInviteClickListener(DeviceListAdapter2 adapter, CloudMeetingRoom room) {
        this.adapter = adapter;
        this.room = room;
    }

    public static View.OnClickListener create(DeviceListAdapter2 adapter, CloudMeetingRoom room) {
        return new CmrInviteClickListener(adapter, room);
    }

    @Override
    public void onClick(View v) {
        // A tap that UITools reports as a fast double click is dropped, so a quick second tap does
        // not start a second invite.
        if (UITools.isFastDoubleClick()) {
            return;
        }
        adapter.actionListener.onInviteClick(room);
    }
}
