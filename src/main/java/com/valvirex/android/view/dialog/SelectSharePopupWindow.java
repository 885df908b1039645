/*
 * Shows a popup with three share buttons, each of which passes its view to the caller's listener
 * and then closes the popup. The popup sizes to its content, takes focus and has a transparent
 * background. A release on the area above the button container also closes it.
 */
package com.valvirex.android.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SelectSharePopupWindow extends PopupWindow {

    /**
     * Only the two-argument constructor inflates this; the one-argument constructor leaves it null
     * and sets no content.
     */
    private View mMenuView;

    public SelectSharePopupWindow(Context context) {
        super(context);
    }

    public SelectSharePopupWindow(Context context, final View.OnClickListener itemsOnClick) {
         super(context);
         LayoutInflater inflater = (LayoutInflater) context
                 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         mMenuView = inflater.inflate(R.layout.popup_select_share, null);
         mMenuView.findViewById(R.id.button_select_friend).setOnClickListener(new View.OnClickListener() {
             @Override
             @Instrumented
             public void onClick(View v) {
                 VdsAgent.onClick(this, v);
                 // The caller receives the clicked view and can tell the three buttons apart by
                 // its id.
                 itemsOnClick.onClick(v);
                 dismiss();
             }
         });
         mMenuView.findViewById(R.id.button_select_circle).setOnClickListener(new View.OnClickListener() {
             @Override
             @Instrumented
             public void onClick(View v) {
                 VdsAgent.onClick(this, v);
                 itemsOnClick.onClick(v);
                 dismiss();
             }
         });
         mMenuView.findViewById(R.id.button_select_weibo).setOnClickListener(new View.OnClickListener() {
             @Override
             @Instrumented
             public void onClick(View v) {
                 VdsAgent.onClick(this, v);
                 itemsOnClick.onClick(v);
                 dismiss();
             }
         });

         setContentView(mMenuView);
         setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

         setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

         // Focus, together with the fully transparent background drawable set next, lets the popup
         // react to Back and to touches outside it.
         setFocusable(true);
         ColorDrawable dw = new ColorDrawable(0x00000000);
         setBackgroundDrawable(dw);
         mMenuView.setOnTouchListener(new View.OnTouchListener() {
             public boolean onTouch(View v, MotionEvent event) {

                 // Example: if the container's top is at 400 px, a release at y 250 dismisses the
                 // popup and a release at y 450 does not.
                 int height = mMenuView.findViewById(R.id.container_layout).getTop();
                 int y = (int) event.getY();

                 if (event.getAction() == MotionEvent.ACTION_UP) {
                     if (y < height) {
                         dismiss();
                     }
                 }
                 // Every touch on the root view is consumed, whatever its action.
                 return true;
             }
         });
    }
}
