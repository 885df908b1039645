/*
 * Shows a sign dialog that cannot be cancelled, as a DialogFragment under the tag FLAG. The static
 * factories first remove any fragment already under that tag. They then pack content, button text,
 * title, countdown seconds, type and layout id into an arguments Bundle, and commit the add
 * allowing state loss. setArguments copies those values into fields at once. onCreateDialog builds
 * an AlertDialog whose window shows the rootid layout, sizes the window and fills its views,
 * blocks the back key, and starts a CountDownManager on the sign_time_left view. DialogType
 * converts between the enum and the int stored in the arguments.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.business.CountDownManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SignAlertDialog extends DialogFragment {

    /**
     * Every factory looks up and removes the fragment under this tag in the same transaction that
     * adds the new one, so a new dialog replaces the previous one.
     */
    public static final String FLAG = "dialog_prompt";

    private String title;
    private String content;
    /**
     * A string resource id, handed to Button.setText(int), not literal text.
     */
    private int okButtonText;

    private Button btnSure;

    private TextView contentv;
    private ImageView icon;
    private TextView titlev;
    /**
     * Receives both the HTML content and the countdown started at the end of onCreateDialog.
     */
    private TextView sign_time_left;


    /**
     * Countdown length in seconds; onCreateDialog multiplies it by 1000 before passing it to
     * CountDownManager.
     */
    private int timeleft;

    /**
     * Layout resource id for the dialog window; when it is 0, onCreateDialog skips building and
     * filling the dialog.
     */
    private int rootid;

    private DialogType dialogType;

    /**
     * Only content and button text go into the arguments. setArguments therefore leaves rootid at
     * its default of 0 and reads timeleft as 0 and title as null.
     */
    public static DialogFragment newInstance(FragmentManager fm, String content, int okButtonText) {

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment f = new SignAlertDialog();
        Bundle arg = new Bundle();
        arg.putString("content", content);
        arg.putInt("okButtonText", okButtonText);
        f.setArguments(arg);
        ft.add(f, FLAG);
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // at the cost that the add can be lost if that state is restored.
        ft.commitAllowingStateLoss();
        return f;
    }

    /**
     * The framework needs this public no-arg constructor to recreate the fragment; all state then
     * comes back through setArguments.
     */
    public SignAlertDialog() {

    }

    /**
     * The factories also put rootid into the arguments, so a fragment recreated through the
     * no-arg constructor reads it back in setArguments.
     */
    @SuppressLint("ValidFragment")
    public SignAlertDialog(int rootid) {
        this.rootid = rootid;
    }

    /**
     * No type goes into the arguments, so setArguments reads type 0, which maps to SignStart.
     */
    public static DialogFragment showPopDialog(FragmentManager fm, int rootid, String title, String content, int timeleft, int okButtonText) {

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment f = new SignAlertDialog(rootid);
        Bundle arg = new Bundle();
        arg.putString("content", content);
        arg.putInt("okButtonText", okButtonText);
        arg.putInt("timeleft", timeleft);
        arg.putString("title", title);
        arg.putInt("rootid", rootid);
        f.setArguments(arg);
        ft.add(f, FLAG);
        ft.commitAllowingStateLoss();
        return f;
    }

    /**
     * Same steps as the overload above, but it also records the type, so SignSuccess keeps the
     * icon shown while SignStart hides it.
     */
    public static DialogFragment showPopDialog(DialogType type, FragmentManager fm, int rootid, String title, String content, int timeleft, int okButtonText) {

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment f = new SignAlertDialog(rootid);
        Bundle arg = new Bundle();
        arg.putString("content", content);
        arg.putInt("okButtonText", okButtonText);
        arg.putInt("timeleft", timeleft);
        arg.putInt("dialog_type", type.getValue());
        arg.putInt("rootid", rootid);
        arg.putString("title", title);
        f.setArguments(arg);
        ft.add(f, FLAG);
        ft.commitAllowingStateLoss();
        return f;
    }

    /**
     * Copies the arguments into fields as soon as they are set. Missing keys give null strings and
     * 0 ints, except rootid, which keeps its current value.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        content = args.getString("content");
        okButtonText = args.getInt("okButtonText");
        title = args.getString("title");
        timeleft = args.getInt("timeleft");
        dialogType = DialogType.getType(args.getInt("dialog_type"));
        rootid = args.getInt("rootid", rootid);
    }

    /**
     * show() runs the AlertDialog's own setup first, so the later window.setContentView(rootid)
     * replaces that content instead of being overwritten by it; the views are then looked up in
     * the rootid layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog sign = null;
        if (rootid != 0) {
            sign = new AlertDialog.Builder(getActivity(), R.style.SignDialogStyle).create();
            sign.setCanceledOnTouchOutside(false);
            sign.setCancelable(false);
            sign.show();
            if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
                VdsAgent.showDialog(sign);
            }
            Window window = sign.getWindow();


            WindowManager.LayoutParams lp = sign.getWindow().getAttributes();
            // 设置宽度
            lp.width = DisplayUtil.dip2px(460);
            // Both sizes are dp converted to pixels, so the window is 460 by 310 dp on any screen
            // density.
            lp.height = DisplayUtil.dip2px(310);

            // 把属性设置给窗体
            window.setAttributes(lp);
            window.setContentView(rootid);

            // icon, sign_time_left and btn_sure are used without null checks, so the rootid layout
            // must contain them; title is the only optional view.
            icon = (ImageView) window.findViewById(R.id.icon);
            // SignStart, which is also what a missing dialog_type maps to, hides the icon;
            // SignSuccess leaves it as the layout defines it.
            if (dialogType == DialogType.SignStart) {
                icon.setVisibility(View.GONE);
            }
            titlev = (TextView) window.findViewById(R.id.title);
            if (titlev != null) {
                titlev.setText(title);
            }
            sign_time_left = (TextView) window.findViewById(R.id.sign_time_left);

            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
            // versions use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sign_time_left.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                sign_time_left.setText(Html.fromHtml(content));
            }
            contentv = (TextView) window.findViewById(R.id.content);

            btnSure = (Button) window.findViewById(R.id.btn_sure);
            btnSure.setText(okButtonText);

            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Closing comes through this button, since cancelling by touch outside and the
                    // back key are both turned off.
                    getDialog().dismiss();
                }
            });

            sign.setCancelable(false);
            sign.setCanceledOnTouchOutside(false);
            sign.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key so it cannot close the dialog; every
                    // other key goes on to normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

        }
        // The third argument is timeleft times 1000; a timeleft of 30 gives 30000.
        new CountDownManager(sign_time_left, 2, 1000 * timeleft).timerStart();
        return sign;
    }


    /**
     * The int codes are what travel through the arguments Bundle under the dialog_type key.
     */
    public static enum DialogType {
        SignStart(0),
        SignSuccess(1);
        private int value;

        DialogType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        /**
         * Maps a stored code back to a constant: only 1 gives SignSuccess, while 0 and any unknown
         * code, such as 7, give SignStart.
         */
        public static DialogType getType(int value) {
            DialogType type = SignStart;
            switch (value) {
                case 0:
                    type = SignStart;
                    break;
                case 1:
                    type = SignSuccess;
                    break;
                default:
                    break;
            }
            return type;
        }
    }

    public interface DialogCallback {
        void onButtonClicked();
    }
}
