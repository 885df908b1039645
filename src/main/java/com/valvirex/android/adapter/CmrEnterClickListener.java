/*
 * Click listener for a cloud meeting room row's enter-meeting control, created through create,
 * which forwards the click with its room to the adapter's action listener.
 */
package com.valvirex.android.adapter;

import android.view.View;

import com.valvirex.android.rest.model.CloudMeetingRoom;

final class CmrEnterClickListener implements View.OnClickListener {

    private final DeviceListAdapter2 adapter;
    private final CloudMeetingRoom room;

    private CmrEnterClickListener(DeviceListAdapter2 adapter, CloudMeetingRoom room) {
        this.adapter = adapter;
        this.room = room;
    }

    public static View.OnClickListener create(DeviceListAdapter2 adapter, CloudMeetingRoom room) {
        return new CmrEnterClickListener(adapter, room);
    }

    @Override
    public void onClick(View v) {
        // The listener is read from the adapter at click time, so one set through
        // setActionListener after the row was bound is the one called.
        adapter.actionListener.onEnterMeetingClick(room);
    }
}
