// Stand-in for the USB camera library's USB monitor (not rebuilt): it lists the attached USB
// devices that match a filter and connects one whose use the system has granted (else the
// request is cancelled: it can't ask the user). It watches no attach or detach here.
package com.serenegiant.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class USBMonitor {
    private final UsbManager usbManager;
    private OnDeviceConnectListener listener;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        List<UsbDevice> devices = new ArrayList<>();
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (filter == null || filter.matches(device)) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    public void requestPermission(UsbDevice device) {
        if (listener == null || device == null) {
            return;
        }
        if (usbManager != null && usbManager.hasPermission(device)) {
            listener.onConnect(device, new UsbControlBlock(device), true);
        } else {
            listener.onCancel(device);
        }
    }

    public void register() {
    }

    public void unregister() {
    }

    public void destroy() {
        listener = null;
    }

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /** The connection of one USB device. */
    public static class UsbControlBlock {
        private final UsbDevice device;

        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }

        @Override
        public String toString() {
            return "UsbControlBlock{" + device.getDeviceName() + "}";
        }
    }
}
