/*
 * Asks for a room password in a grid input and returns it through InputCallback once the grid
 * reports its maximum length. newInstance removes any earlier instance under FLAG, puts the new
 * one on the back stack and sets its callback. onCreateDialog inflates the layout, listens to the
 * grid and opens the soft keyboard. Both finishing and cancelling go through close, which
 * dismisses and pops the back stack before the callback is told. onDismiss hides the keyboard
 * again.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.valvirex.android.R;
import com.valvirex.android.utils.NemoAlertDialogBuilder;
import com.valvirex.android.view.gridpassword.GridPasswordView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 获取输入（房间密码）
 */
public class EnterRoomPwdDialog extends DialogFragment implements GridPasswordView.OnPasswordChangedListener {

    private GridPasswordView gpvNormal;
    public static final String FLAG = "EnterRoomPwdDialog";
    /**
     * When true, onResume closes the dialog as soon as it returns to the foreground. It starts
     * false.
     */
    private volatile boolean needDestroy = false;
    private InputCallback callback;

    /**
     * create and show the dialog
     */
    public static DialogFragment newInstance(FragmentManager fragmentManager,
                                             InputCallback callback) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // The transaction goes on the back stack so that close can undo it with popBackStack.
        ft.addToBackStack(null);
        EnterRoomPwdDialog dialogFragment = new EnterRoomPwdDialog();
        // callback is not saved with the fragment, so it is null after the dialog is restored.
        dialogFragment.callback = callback;
        ft.add(dialogFragment, FLAG);
        ft.commitAllowingStateLoss();
        return dialogFragment;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the fragment is detached getActivity is null, so the keyboard mode is changed only
        // while an activity is attached.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needDestroy) {
            close();
        }
    }

    /**
     * 输入完毕后，返回最后获取的内容
     */
    public void sendResult(String msg) {
        // The dialog is closed before the callback gets the text, so the callback runs with the
        // dialog already dismissed.
        close();
        if (callback != null) {
            callback.onCallback(msg);
        }
    }

    private void close() {
        dismiss();
        // This pops the top back-stack entry, which is the one newInstance added unless another
        // entry was pushed since.
        getFragmentManager().popBackStack();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View gridView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_pwd, null);
        // Cancel closes the dialog and then calls onClose. Dismissing in any other way, such as
        // through onDismiss, calls neither callback method.
        gridView.findViewById(R.id.cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        close();
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
                });

        gpvNormal = (GridPasswordView) gridView.findViewById(R.id.gpv_normal);
        //监听密码输入
        gpvNormal.setOnPasswordChangedListener(this);
        // SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog; onDismiss sets the activity
        // window back to hidden.
        final Dialog dialog = new NemoAlertDialogBuilder(getActivity(),
                R.style.NemoDialogStyle).setView(gridView).create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * @param psw 输入框中的内容
     */
    @Override
    public void onChanged(String psw) {
    }

    /**
     * 当输入的位数和设定的最大位数一样时，回调。
     *
     * @param psw 输入框中的内容
     */
    @Override
    public void onMaxLength(String psw) {
        // Submitting happens with no confirm button. For example, if the grid allows six
        // characters, typing the sixth one sends all six through sendResult.
        sendResult(psw);
    }

    /**
     * onCallback gets the complete input, and onClose is called only from the cancel button.
     */
    public interface InputCallback {
        void onCallback(String msg);

        void onClose();
    }
}
