package com.valvirex.android.activity.call.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallActionListener;

/**
 * Far-end camera buttons of the call toolbar: pan left and right, tilt up and down, zoom in and
 * out. A tap moves the remote camera one step; a long press turns it until the finger lifts,
 * which sends that axis's stop code. Codes: pan 12/13 turn, 15/16 step, 14 stop; tilt 20/21 turn,
 * 22/23 step, 24 stop; zoom 34/35 turn, 36/37 step, 38 stop.
 */
public class FeccZoomController {
    private RelativeLayout container;
    private CallActionListener callback;
    private View feccLayout;
    private View zoomLayout;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton[] buttons;

    public FeccZoomController(RelativeLayout container, CallActionListener callback) {
        this.container = container;
        this.callback = callback;
    }

    /**
     * Looks the buttons up in the container's current layout and binds them; layouts without
     * them are skipped.
     */
    public void init() {
        feccLayout = container.findViewById(R.id.fecc_layout);
        zoomLayout = container.findViewById(R.id.fecc_zoom_layout);
        zoomInButton = (ImageButton) container.findViewById(R.id.fecc_zoom_in);
        zoomOutButton = (ImageButton) container.findViewById(R.id.fecc_zoom_out);
        buttons = new ImageButton[]{(ImageButton) container.findViewById(R.id.fecc_left),
                (ImageButton) container.findViewById(R.id.fecc_right), (ImageButton) container.findViewById(R.id.fecc_up),
                (ImageButton) container.findViewById(R.id.fecc_down), zoomInButton, zoomOutButton};
        int[][] codes = {{CallActionListener.ACTION_FECC_TURN_LEFT, CallActionListener.ACTION_FECC_STEP_LEFT, CallActionListener.ACTION_FECC_TURN_STOP}, {CallActionListener.ACTION_FECC_TURN_RIGHT, CallActionListener.ACTION_FECC_STEP_RIGHT, CallActionListener.ACTION_FECC_TURN_STOP}, {CallActionListener.ACTION_TILT_CAMERA_TURN_UP, CallActionListener.ACTION_TILT_CAMERA_STEP_UP, CallActionListener.ACTION_TILT_CAMERA_TURN_STOP}, {CallActionListener.ACTION_TILT_CAMERA_TURN_DOWN, CallActionListener.ACTION_TILT_CAMERA_STEP_DOWN, CallActionListener.ACTION_TILT_CAMERA_TURN_STOP}, {CallActionListener.ACTION_FECC_ZOOM_IN, CallActionListener.ACTION_FECC_STEP_ZOOM_IN, CallActionListener.ACTION_FECC_ZOOM_TURN_STOP}, {CallActionListener.ACTION_FECC_ZOOM_OUT, CallActionListener.ACTION_FECC_STEP_ZOOM_OUT, CallActionListener.ACTION_FECC_ZOOM_TURN_STOP}};
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                bind(buttons[i], codes[i][0], codes[i][1], codes[i][2]);
            }
        }
        setFeccButtonVisible(false);
        setZoomInOutVisible(false);
    }

    /**
     * Unbinds the buttons, so a layout switch leaves no listener sending codes.
     */
    public void release() {
        if (buttons != null) {
            for (ImageButton button : buttons) {
                if (button != null) {
                    button.setOnTouchListener(null);
                }
            }
        }
    }

    public void setFeccButtonVisible(boolean visible) {
        if (feccLayout != null) {
            feccLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setZoomInOutVisible(boolean visible) {
        if (zoomLayout != null) {
            zoomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setZoomState(boolean zoomInEnabled, boolean zoomOutEnabled) {
        setEnabled(zoomInButton, zoomInEnabled);
        setEnabled(zoomOutButton, zoomOutEnabled);
    }

    /**
     * A disabled button gets no touch events, so a turn still running is cancelled first; that
     * sends its stop code.
     */
    private void setEnabled(ImageButton button, boolean enabled) {
        if (button != null) {
            if (!enabled && button.isEnabled()) {
                MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                button.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            button.setEnabled(enabled);
        }
    }

    private void bind(final ImageButton button, final int turnCode, final int stepCode, final int stopCode) {
        final boolean[] turning = {false};
        final GestureDetector detector = new GestureDetector(button.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                turning[0] = true;
                callback.onAction(turnCode, null);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                callback.onAction(stepCode, null);
                return true;
            }
        });
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!v.isEnabled()) {
                    return true;
                }
                detector.onTouchEvent(event);
                int action = event.getActionMasked();
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning[0]) {
                    turning[0] = false;
                    callback.onAction(stopCode, null);
                }
                // Returning false keeps the button's own pressed state.
                return false;
            }
        });
    }
}
