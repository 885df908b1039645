/*
 * Shows a one-time guide picture as a dialog and moves through it by taps on one region of that
 * picture. showDialog inflates the layout, sets the touch handler on the image and shows the
 * window. Taps are converted to dp and counted in the shared counter field. The first accepted tap
 * swaps the picture. The second accepted tap calls dispear, which closes the dialog, stores a flag
 * in SharedPreferences and calls the listener if one was set.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.log.L;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;

public class XiaoYuTabUserGuideDialog extends Dialog {

    private static final String TAG = "XiaoYuTabUserGuideDialog";

    private PicturePromptDialogInterface actionListener;
    /**
     * Number of accepted taps inside the hit region, never reset; 1 swaps the image, 2 closes the
     * dialog, and higher values do nothing.
     */
    private int counter;

    public XiaoYuTabUserGuideDialog(Context context) {
        super(context, R.style.xiaoyu_tab_user_guide_dialog);
    }

    public void setActionListener(PicturePromptDialogInterface actionListener) {
        this.actionListener = actionListener;
    }

    public void showDialog() {
        View view = View.inflate(getContext(), R.layout.xiaoyu_tab_user_guide_dialog, null);
        setContentView(view);

        final ImageView photo = (ImageView) findViewById(R.id.help_picture_image);
        photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                L.i(TAG, "touch position x: " + px2dip(event.getX()) + ", y:" + px2dip(event.getY()));
                // performClick returns true when a click listener ran, and then the touch is
                // consumed before the region check.
                if (v.performClick())
                    return true;
                // Only the release is counted, so one tap adds one to the counter, not one per
                // down or move event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int x = px2dip(event.getX());
                    int y = px2dip(event.getY());

                    // Bounds are exclusive and in dp: a tap at 200,400 counts, while one at x 80
                    // does not.
                    if (x > 80 && x < 300 && y > 350 && y < 600) {
                        counter += 1;
                        switch (counter) {
                            case 1:
                                photo.setBackgroundResource(R.drawable.bg_xiaoyu_tab_user_guide_2);
                                break;
                            case 2:
                                dispear();
                                break;
                            default:
                                break;
                        }
                    }
                }
                return true;
            }
        });
        // Touching outside closes the dialog without dispear, so no flag is stored and the
        // listener is not called.
        setCanceledOnTouchOutside(true);
        show();
        // Notify the analytics agent about the shown window, matching the first fitting type
        boolean handled = false;
        if (VdsAgent.isRightClass("com/valvirex/android/view/dialog/XiaoYuTabUserGuideDialog", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) this);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/valvirex/android/view/dialog/XiaoYuTabUserGuideDialog", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) this);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/valvirex/android/view/dialog/XiaoYuTabUserGuideDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) this);
            handled = true;
        }
        if (!handled && VdsAgent.isRightClass("com/valvirex/android/view/dialog/XiaoYuTabUserGuideDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) this);
        }
    }

    /**
     * Closes first, then persists the flag, then notifies; with a null listener only the first two
     * steps run.
     */
    private void dispear() {
        dismiss();
        updateFlag();
        if (actionListener != null) {
            actionListener.onDispear();
        }
    }

    public int px2dip(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 301 px at density 2.0 gives 150.5 +
        // 0.5 = 151.
        return (int) (pxValue / scale + 0.5f);
    }

    private void updateFlag() {
        SharedPreferences preferences = getContext().getSharedPreferences("xiaoyu_tab_user_guide", getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Value 1 marks the guide as seen; commit writes synchronously on the calling thread.
        editor.putInt("xiaoyu_tab_user_guide", 1);
        editor.commit();
    }

}
