/*
 * Shows a help picture in a styled plain Dialog that closes when its layout is tapped or a release
 * lands in the top strip of the picture. Both of those ways of closing go through dispear, which
 * dismisses, stores a flag in SharedPreferences and then notifies the listener. The constructor
 * only applies the style; showDialog must be called to inflate the content and show it.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ScrollMoniterPromptDialog extends Dialog {

    /**
     * Optional; dispear checks it for null.
     */
    private PicturePromptDialogInterface actionListener;

    public ScrollMoniterPromptDialog(Context context) {
        super(context, R.style.picture_prompt_dialog);
    }

    public void setActionListener(PicturePromptDialogInterface actionListener) {
        this.actionListener = actionListener;
    }
    public void showDialog(){
        View view = View.inflate(getContext(), R.layout.help_info_dialog_prompt, null);
        setContentView(view);
        view.findViewById(R.id.help_picture_image).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // If performClick reports a handled click, the touch is consumed and the position
                // check is skipped.
                if (v.performClick()) {
                    return true;
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    float y = event.getY();
                    // Example: with a density of 3.0, a release at 150 px gives 150 / 3 + 0.5 =
                    // 50.5, truncated to 50 dp, which is below 56 and closes the dialog; a release
                    // at 180 px gives 60 and does not.
                    int yValue = px2dip(y);
                    if(yValue<56){
                        dispear();
                    }
                }
                // Every event is consumed, so touches on the picture never reach the layout's
                // click listener.
                return true;
            }
        });
        view.findViewById(R.id.help_picture_layout).setOnClickListener(new View.OnClickListener(){

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dispear();
            }
        });
        // A touch outside the window cancels the dialog without going through dispear, so no flag
        // is written and the listener is not told.
        setCanceledOnTouchOutside(true);
        show();
        // GrowingIO tracking of the shown window
        boolean tracked = false;
        // The checks run in order and the first match reports the show; the tracked flag stops the
        // later checks.
        if (VdsAgent.isRightClass("com/valvirex/android/view/dialog/ScrollMoniterPromptDialog", "show", "()V",
                "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) this);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/dialog/ScrollMoniterPromptDialog", "show", "()V",
                "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) this);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/dialog/ScrollMoniterPromptDialog", "show", "()V",
                "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) this);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/valvirex/android/view/dialog/ScrollMoniterPromptDialog", "show", "()V",
                "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) this);
        }
    }

    private void dispear() {
        // Dismisses first, then records that the help has been seen, then notifies the listener.
        dismiss();
        updateNewfeature();
        if(actionListener != null){
            actionListener.onDispear();
        }
    }

    public int px2dip( float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds a positive value to the nearest whole dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 更新是否需要引导弹窗的标志,sharepreference
     */
    private void updateNewfeature() {
            SharedPreferences.Editor editor = getContext()
                    .getSharedPreferences("scrollhelperpicture", getContext().MODE_PRIVATE).edit();
            // Writes 1 under a key with the same name as the preferences file; commit writes
            // synchronously on the calling thread.
            editor.putInt("scrollhelperpicture",1);
            editor.commit();
    }

}
