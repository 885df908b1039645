// Stand-in for the QR scanner fragment (not rebuilt): the scanner reads codes from the camera
// preview, which is not here, so its view stays blank and no code is ever reported.
package com.common.zxing;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {
    private OnScanResultListener onScanResultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setOnScanResultListener(OnScanResultListener listener) {
        this.onScanResultListener = listener;
    }

    /** Scans again after delayMillis. */
    public void restartScan(long delayMillis) {
    }

    public interface OnScanResultListener {
        void onResult(String result);
    }
}
