/*
 * Opens the circle settings activity for one device when its view is tapped. Each instance is
 * created through create with the adapter and the device. On click it builds an intent from the
 * adapter's package-private context, adds the device id and the device object as extras, and
 * starts the activity from that context.
 */
package com.valvirex.android.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.valvirex.android.activity.business.NemoCircleSettingActivity;
import com.valvirex.android.rest.model.UserDevice;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DeviceSettingClickListener implements View.OnClickListener {

    private final WrappedDeviceAdapter adapter;

    private final UserDevice device;

    private DeviceSettingClickListener(WrappedDeviceAdapter adapter, UserDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    public static View.OnClickListener create(WrappedDeviceAdapter adapter,UserDevice device) {
        return new DeviceSettingClickListener(adapter,device);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = new Intent(adapter.context,NemoCircleSettingActivity.class);
        intent.putExtra("key_device_id",device.getId());
        // Passed as a Parcelable so the receiving activity can read the whole device object back
        // from the intent, next to its id.
        intent.putExtra("key_device",(Parcelable) device);
        adapter.context.startActivity(intent);
    }
}
