// Stand-in for the USB camera library's camera choice dialog (not rebuilt): only its host's
// interface, which hands over the USB monitor and takes the dialog's answer.
package com.serenegiant.usb;

public class CameraDialog {

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
