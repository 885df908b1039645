// Stand-in for the USB camera library's message dialog (not rebuilt): the dialog that asks again
// for a refused permission, and the listener of its answer.
package com.serenegiant.dialog;

import android.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        void onMessageDialogResult(MessageDialogFragment dialog, int requestCode, String[] permissions, boolean result);
    }
}
