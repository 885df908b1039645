/*
 * builder() inflates the layout, hides the title, the message and both buttons, and creates the
 * Dialog. Each setter then fills in and reveals one part and returns this for chaining. builder()
 * must run before any setter or show, since they use the views and dialog it creates; calling it
 * again replaces them with fresh ones.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * Alert with a title, a message and up to two buttons, set up by chained calls after builder().
 * Each button closes the dialog after running its listener (which may be null).
 */
public class CustomAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView msgView;
    private Button positiveButton;
    private Button negativeButton;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_custom, null);
        titleView = (TextView) view.findViewById(R.id.alert_title);
        msgView = (TextView) view.findViewById(R.id.alert_msg);
        positiveButton = (Button) view.findViewById(R.id.alert_positive);
        negativeButton = (Button) view.findViewById(R.id.alert_negative);
        // Because every part is hidden here, a part that is never set stays out of the dialog,
        // such as the title in an alert with only a message and one button.
        titleView.setVisibility(View.GONE);
        msgView.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    private CustomAlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs first and the dialog closes after it, so the listener still sees the
        // dialog open. Setting the same button again replaces its text and listener.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void disMiss() {
        // Does nothing when builder() has not run yet, unlike show, which needs the dialog to
        // exist.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
