/*
 * Shows a single-button message dialog as a fragment under the tag FLAG, built either from the
 * stock dialog_alert layout or from a layout resource the caller supplies. The static factories
 * replace any fragment already under that tag and pass the message, button text and optional title
 * through arguments. Committing the add is what shows the dialog. setArguments caches those values
 * into fields, and onCreateDialog later inflates the chosen layout, fills in the text and builds
 * the window through NemoDialogBuilder or NemoSocketDialogBuilder. The back key and outside
 * touches can't dismiss it; only its confirm button closes it.
 */
package com.valvirex.android.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NemoAlertDialog extends DialogFragment {

    /**
     * Every factory uses this tag, so a new dialog replaces one already shown under it instead of
     * stacking on top.
     */
    public static final String FLAG = "dialog_prompt";
    private String content;
    private String title;
    /**
     * String resource id for the confirm button label, not literal text; only the custom-layout
     * path reads it.
     */
    private int okButtonText;
    /**
     * Layout resource id for the custom layout; zero selects the stock dialog_alert layout. It is
     * kept outside the arguments bundle, so it survives recreation only through the saved instance
     * state.
     */
    private int rootid;
    private TextView contentText;



    /**
     * Shows the stock-layout dialog, because the no-arg constructor leaves rootid at zero. The
     * remove and the add share one transaction, so the old dialog goes away as the new one
     * appears.
     */
    public static DialogFragment newInstance(FragmentManager fragmentManager, String message, int okButtonText) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(FLAG);
        if (fragment != null) {
            ft.remove(fragment);
        }

        NemoAlertDialog newFragment = new NemoAlertDialog();
        Bundle args = new Bundle();
        args.putString("content", message);
        args.putInt("okButtonText", okButtonText);
        newFragment.setArguments(args);


        ft.add(newFragment, FLAG);
        // Allows the commit even after the activity has saved its state, at the cost that this
        // show can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();

        return newFragment;

    }

    public NemoAlertDialog() {
    }
    @SuppressLint("ValidFragment")
    public NemoAlertDialog(int rootid) {
        this.rootid = rootid;
    }

    /**
     * Like newInstance but with layout res, whose view must contain btn_sure and
     * input_dialog_prompt_content; title stays null.
     */
    public static DialogFragment showPopDialog(FragmentManager fragmentManager, int res, String message,
            int okButtonText) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(FLAG);
        if (fragment != null) {
            ft.remove(fragment);
        }

        NemoAlertDialog newFragment = new NemoAlertDialog(res);
        Bundle args = new Bundle();
        args.putString("content", message);
        args.putInt("okButtonText", okButtonText);
        newFragment.setArguments(args);


        ft.add(newFragment, FLAG);
        ft.commitAllowingStateLoss();

        return newFragment;

    }

    /**
     * Also stores a title, which appears only if layout res has a view with id title.
     */
    public static DialogFragment showPopDialog(FragmentManager fragmentManager, int res, String title,String message,
                                               int okButtonText) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(FLAG);
        if (fragment != null) {
            ft.remove(fragment);
        }

        NemoAlertDialog newFragment = new NemoAlertDialog(res);
        Bundle args = new Bundle();
        args.putString("content", message);
        args.putInt("okButtonText", okButtonText);
        args.putString("title", title);
        newFragment.setArguments(args);


        ft.add(newFragment, FLAG);
        ft.commitAllowingStateLoss();

        return newFragment;

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        content = args.getString("content");
        okButtonText = args.getInt("okButtonText");
        title = args.getString("title");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rootid", rootid);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Building the dialog
        if (savedInstanceState != null) {
            // Restores the layout id written in onSaveInstanceState, keeping the current value if
            // the key is absent.
            rootid = savedInstanceState.getInt("rootid", rootid);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = null;
        Dialog dialog = null;
        // Custom-layout path: for example, showPopDialog(fm, R.layout.x, ...) leaves rootid
        // nonzero.
        if (rootid != 0){
             view = layoutInflater.inflate(rootid, null);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            if (titleView != null){
                titleView.setText(title);
            }

            Button btnSure = (Button) view.findViewById(R.id.btn_sure);
            // setText(int) resolves okButtonText as a string resource, so a zero or unknown id
            // fails here.
            btnSure.setText(okButtonText);
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    getDialog().dismiss();
                }
            });
            dialog = new NemoSocketDialogBuilder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
            // Must come after create(), because the builder's create() turns cancelation on; these
            // calls switch it back off.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Consuming the back key, together with the non-cancelable flags, leaves
                    // btn_sure's dismiss as the only way to close.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }else{
             // Stock-layout path; its button keeps the label from the layout, because okButtonText
             // is not applied here.
             view = layoutInflater.inflate(R.layout.dialog_alert, null);
            view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    getDialog().dismiss();
                }
            });
            dialog = new NemoDialogBuilder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }


        contentText = (TextView) view.findViewById(R.id.input_dialog_prompt_content);
        contentText.setText(Html.fromHtml(content));
        // API 24 and up accepts the mode flag; compact mode separates block elements with single
        // line breaks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentText.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT));
        }else {
            contentText.setText(Html.fromHtml(content));
        }



        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

        return dialog;
    }



    public interface DialogCallback{
        void onButtonClicked();
    }
}
