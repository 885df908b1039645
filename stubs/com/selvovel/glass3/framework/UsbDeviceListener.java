// Stand-in for the glasses framework's USB device listener (not rebuilt): the events of the
// glasses' USB device.
package com.selvovel.glass3.framework;

import android.hardware.usb.UsbDevice;

public interface UsbDeviceListener {

    void onUsbDeviceAttached(UsbDevice device);

    void onUsbDeviceDetached(UsbDevice device);

    void onUsbStart();

    void onUsbPermissionGranted(UsbDevice device);

    void onUsbDeviceEvent(UsbDevice device, int event);

    void onUsbDeviceUpdated(UsbDevice device);

    void onUsbStop();

    void onUsbPermissionDenied(UsbDevice device);

    void onUsbReset();
}
