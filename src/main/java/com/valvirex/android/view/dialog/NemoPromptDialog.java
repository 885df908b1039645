/*
 * Shows a modal prompt with a title, a message and one or two buttons as a support DialogFragment.
 * newInstance puts the texts into an arguments Bundle and attaches the two callbacks directly. The
 * setArguments override copies the Bundle into fields, and onCreateDialog builds the dialog from
 * those fields. A cancel button appears only when its string resource id is positive. Back presses
 * and outside touches cannot close the dialog, so pressing a button is the only way to leave it.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.utils.NemoAlertDialogBuilder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NemoPromptDialog extends DialogFragment {

    /**
     * Fragment tag used both to find an earlier prompt and to add the new one, so a committed
     * newInstance replaces the prompt already shown under it.
     */
    public static final String FLAG = "dialog_prompt";
    private String title;
    private String content;
    /**
     * String resource ids: 0 means unset, and cancelButtonText must be greater than 0 for a cancel
     * button to be built.
     */
    private int okButtonText;
    private int cancelButtonText;
    /**
     * The callbacks are kept only as fields, not in the arguments Bundle, so a fragment the
     * framework recreates from saved state has none; each click handler checks for null before
     * calling.
     */
    private DialogCallback okCallback;
    private DialogCallback cancelCallback;
    private TextView contentText;

    public static DialogFragment newInstance(FragmentManager manager, DialogCallback okCallback, DialogCallback cancelCallback, String title, String content, int okButtonText, int cancelButtonText) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(FLAG);
        // The earlier prompt is removed in the same transaction that adds the new one, so both
        // changes take effect in one commit.
        if (prev != null) {
            ft.remove(prev);
        }


        DialogFragment fragment = new NemoPromptDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putInt("okButtonText", okButtonText);
        args.putInt("cancelButtonText", cancelButtonText);
        // setArguments is overridden below, so this call also fills the title, content and button
        // fields at once.
        fragment.setArguments(args);
        ((NemoPromptDialog) fragment).setOkCallback(okCallback);
        ((NemoPromptDialog) fragment).setCancelCallback(cancelCallback);
        // With an okButtonText of 0 nothing is committed: the earlier prompt stays and the
        // returned fragment is never added or shown.
        if (okButtonText != 0) {
            ft.add(fragment, FLAG);
            // commitAllowingStateLoss lets the prompt be added even after the activity has saved
            // its state; the transaction can then be lost if the activity is later restored.
            ft.commitAllowingStateLoss();
        }
        return fragment;
    }
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Missing keys read as null for the strings and 0 for the ints, so a Bundle without them
        // gives an empty title and no cancel button.
        this.title = args.getString("title");
        this.content = args.getString("content");
        this.okButtonText = args.getInt("okButtonText");
        this.cancelButtonText = args.getInt("cancelButtonText");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_prompt, null);
        ((TextView) view.findViewById(R.id.title_text)).setText(title);
        contentText =(TextView) view.findViewById(R.id.input_dialog_prompt_content);
        contentText.setText(content);
        // Example: a cancelButtonText of 0 or a negative value takes the single-button branch
        // below, and any positive resource id adds the negative button.
        if (this.cancelButtonText>0)
            dialog = new NemoAlertDialogBuilder(getActivity())
                .setView(view)
                    .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VdsAgent.onClick(this, dialog, whichButton);
                            // In both branches the prompt is dismissed before the matching
                            // callback runs.
                            dialog.dismiss();

                            if (okCallback != null) {
                                okCallback.onButtonClicked();
                            }
                        }
                    })
                    .setNegativeButton(this.cancelButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VdsAgent.onClick(this, dialog, whichButton);
                            dialog.dismiss();
                            if (cancelCallback != null) {
                                cancelCallback.onButtonClicked();
                            }
                        }
                    })
                .create();
        else
            dialog =  new NemoAlertDialogBuilder(getActivity())
                    .setView(view)
                    .setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VdsAgent.onClick(this, dialog, whichButton);
                            dialog.dismiss();
                            if (okCallback != null) {
                                okCallback.onButtonClicked();
                            }
                        }
                    })
                    .create();

        // The dialog cannot be cancelled, so no cancel path runs and cancelCallback fires only
        // from the negative button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes both its down and up events, so Back
                // does nothing. Other keys return false and get normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK ;
            }
        });
        // Removes the window's own title bar; the title is shown in the layout's title_text
        // instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setOkCallback(DialogCallback okCallback) {
        this.okCallback = okCallback;
    }

    public void setCancelCallback(DialogCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public interface DialogCallback {
        void onButtonClicked();
    }

}
