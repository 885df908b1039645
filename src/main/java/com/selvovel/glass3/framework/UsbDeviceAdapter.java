/*
 * Lets a UsbDeviceListener implementer handle only attach and detach: those two stay abstract,
 * while every other callback is an empty default that subclasses may override.
 */
package com.selvovel.glass3.framework;

import android.hardware.usb.UsbDevice;

public abstract class UsbDeviceAdapter implements UsbDeviceListener {
    @Override
    public  abstract void onUsbDeviceAttached(UsbDevice device);

    @Override
    public  abstract void onUsbDeviceDetached(UsbDevice device);

    @Override
    public void onUsbStart() { }

    @Override
    public void onUsbPermissionGranted(UsbDevice device) { }

    @Override
    public void onUsbDeviceEvent(UsbDevice device, int event) { }

    @Override
    public void onUsbDeviceUpdated(UsbDevice device) { }

    @Override
    public void onUsbStop() { }

    @Override
    public void onUsbPermissionDenied(UsbDevice device) { }

    @Override
    public void onUsbReset() { }
}
