/*
 * Shows a full-screen image prompt for one LayerOperation and reports what the user does with it
 * through the AIDL service. showDialog inflates the layout, wires up the cancel button and the
 * image, shows the dialog, and then makes the GrowingIO show-tracking call. Cancelling reports
 * "cancelled", dismisses, calls onDispear and marks the operation read. Tapping the image marks it
 * read, reports "consumed", opens the operation URL in WebPageActivity, and half a second later
 * dismisses and calls onGoAway. setLayerOperation and setServiceAIDL must be called before the
 * user touches either control, since both handlers use those fields.
 */
package com.valvirex.android.activity.business.dialog;

import app.service.IServiceAIDL;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.utils.imagecache.ImageLoader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.valvirex.android.R;
import com.valvirex.android.activity.business.WebPageActivity;
import com.valvirex.android.rest.model.LayerOperation;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.UrlManager;

/**
 *
 * 底层Dialog，主要功能：接收运营推送</br>
 *
 */

public class LayerOperationPromptDialog extends Dialog {
    private ActionListener actionListener;
    private IServiceAIDL serviceAIDL;

    /**
     * Static, so this is one flag for the whole process; showDialog sets it, and cancel or an
     * image tap clears it.
     */
    public static boolean globalIsShowing;
    private LayerOperation layerOperation;

    public LayerOperationPromptDialog(Context context) {
        super(context, R.style.picture_prompt_dialog);
    }

    public void setActionListener(ActionListener actionListener){
        this.actionListener = actionListener;
    }

    @Override
    public void onBackPressed() {
        // While the flag is set, back is swallowed, so a prompt can only be left through its own
        // controls or an outside touch.
        if (!globalIsShowing){
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_UNKNOWN is routed to onBackPressed; the method returns false for every key.
        if(keyCode == KeyEvent.KEYCODE_UNKNOWN){
            onBackPressed();
        }
        return false;
    }

    public void showDialog(String url) {
        globalIsShowing = true;
        View view = View.inflate(getContext(), R.layout.layer_operation_dialog_prompt,null);
        setContentView(view);
        ImageView cancellButton = (ImageView) findViewById(R.id.cancell_button);
        cancellButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                reportOperationActivity("cancelled", layerOperation.getOperationId());
                dispear();
            }
        });
        ImageView imageView = (ImageView) findViewById(R.id.newfeature_xctx);
        ImageLoader.getInstance().load(url, imageView);
        imageView.setOnTouchListener((v, event) -> {
            // If performClick reports that a click listener ran, the touch is consumed without
            // opening the page.
            if(v.performClick()){
                return true;
            }
            // Only ACTION_UP opens the page; down and move events are consumed with no action, so
            // one tap gives one report.
            if (event.getAction() == MotionEvent.ACTION_UP){
                updateLayerOperation2HasRead();
                reportOperationActivity("consumed", layerOperation.getOperationId());
                globalIsShowing = false;
                onCheckDetailClicked(v);
            }
            return true;
        });

        setCanceledOnTouchOutside(true);
        show();
        // GrowingIO tracking of the shown dialog
        boolean tracked = false;
        // The checks run in order and the first matching class sets tracked, which skips the rest,
        // so at most one tracking call is made.
        if (VdsAgent.isRightClass("com/valvirex/android/activity/business/dialog/LayerOperationPromptDialog", "show",
                "()V", "android/app/Dialog")) {
            VdsAgent.showDialog((Dialog) this);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/valvirex/android/activity/business/dialog/LayerOperationPromptDialog",
                "show", "()V", "android/widget/Toast")) {
            VdsAgent.showToast((Toast) (Object) this);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/valvirex/android/activity/business/dialog/LayerOperationPromptDialog",
                "show", "()V", "android/app/TimePickerDialog")) {
            VdsAgent.showDialog((TimePickerDialog) (Object) this);
            tracked = true;
        }
        if (!tracked && VdsAgent.isRightClass("com/valvirex/android/activity/business/dialog/LayerOperationPromptDialog",
                "show", "()V", "android/widget/PopupMenu")) {
            VdsAgent.showPopupMenu((PopupMenu) (Object) this);
        }
    }


    private void dispear() {
        globalIsShowing = false;
        dismiss();
        if (actionListener != null) {
            actionListener.onDispear();
        }
        updateLayerOperation2HasRead();
    }

    /**
     * Rounds to the nearest dip: with density 2.0, 45 px gives 22.5 + 0.5 = 23.0, which is cast to
     * 23.
     */
    public int px2dip(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    private void onCheckDetailClicked(View v) {
        Intent intent = new Intent(getContext(), WebPageActivity.class);
        // The operation URL passes through UrlManager.appendSecurityKey before it is put in the
        // intent extra.
        intent.putExtra("webpageactivity.key.url", UrlManager.appendSecurityKey(layerOperation.getUrl()));
        getContext().startActivity(intent);
        // Dismissal and onGoAway run 500 ms after the page is launched, on a Handler bound to the
        // calling thread's Looper.
        new Handler().postDelayed(() -> {
            dismiss();
            if (actionListener!=null) {
                actionListener.onGoAway();
            }
        }, 500);
    }


    public interface ActionListener {
        void onGoAway();

        void onDispear();
    }

    /**
     * A RemoteException is only printed, so a failed call does not stop the dismiss or
     * page-opening steps.
     */
    public void updateLayerOperation2HasRead() {
        try {
            serviceAIDL.updateLayerOperation2HasRead();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reportOperationActivity(String desc, String type) {
        try {
            // Every report passes "layer" as the first argument, with desc from the caller and the
            // operation id passed as type.
            serviceAIDL.reportOperationActivity("layer", desc, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void setServiceAIDL(IServiceAIDL serviceAIDL) {
        this.serviceAIDL = serviceAIDL;
    }

    public void setLayerOperation(LayerOperation layerOperation) {
        this.layerOperation = layerOperation;
    }

}
