/*
 * Serves one device row: each click is reported to the analytics agent, then the owning adapter,
 * the UserDevice bound at create and the clicked view are passed to
 * DeviceListAdapter2.handleDeviceSettingClick. Each row needs its own instance because the device
 * is fixed per listener.
 */
package com.valvirex.android.adapter;

import android.view.View;

import com.valvirex.android.rest.model.UserDevice;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DeviceClickListener implements View.OnClickListener {
    private final DeviceListAdapter2 owner;
    private final UserDevice device;

    private DeviceClickListener(DeviceListAdapter2 owner, UserDevice device) {
        this.owner = owner;
        this.device = device;
    }

    public static View.OnClickListener create(DeviceListAdapter2 owner, UserDevice device) {
        return new DeviceClickListener(owner, device);
    }

    @Override
    @Instrumented
    public void onClick(View l_v) {
        VdsAgent.onClick(this, l_v);
        DeviceListAdapter2.handleDeviceSettingClick(owner, device, l_v);
    }
    
}
