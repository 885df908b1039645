/*
 * Forwards a tap on a device row to the static click handler of DeviceListAdapter2, passing the
 * host adapter, the bound device and the tapped view. Instances come only from create, each bound
 * to one device.
 */
package com.valvirex.android.adapter;

import android.view.View;

import com.valvirex.android.rest.model.UserDevice;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class UserDeviceClickListener implements View.OnClickListener {

    private final DeviceListAdapter2 host;

    private final UserDevice device;

    private UserDeviceClickListener(DeviceListAdapter2 host, UserDevice device) {
        this.host = host;
        this.device = device;
    }

    public static View.OnClickListener create(DeviceListAdapter2 host, UserDevice device) {
        return new UserDeviceClickListener(host, device);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The instrumentation hook runs before the handler, so the click is recorded even if the
        // handler throws.
        DeviceListAdapter2.handleDeviceCallClick(host, device, v);
    }
}
