/*
 * Lets the user pick a share target from four buttons in a DialogFragment and reports the choice
 * through InputCallback. newInstance replaces any fragment under FLAG, adds the transaction to the
 * back stack and shows the new dialog. Each button calls sendResult, which calls the callback and
 * then dismisses. onResume closes the dialog when needDestroy is set.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.valvirex.android.R;
import com.valvirex.android.utils.NemoAlertDialogBuilder;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShareSelectDialog extends DialogFragment {

    /**
     * ShareWebViewSelectDialog uses the same tag string, so opening either dialog removes one of
     * the other kind that is already under the tag.
     */
    public static final String FLAG = "ShareSelectDialog";

    private ShareSelectDialog.InputCallback callback;
    /**
     * Starts false and is read in onResume; volatile makes a write from another thread visible
     * there.
     */
    private volatile boolean needDestroy = false;

    /**
     * callback is a plain field, not restored if the framework recreates the fragment; sendResult
     * skips it when it is null and only dismisses the dialog.
     */
    public static DialogFragment newInstance(FragmentManager manager, ShareSelectDialog.InputCallback callback) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because of the back stack entry, Back pops this transaction, which removes the new
        // dialog and brings back any removed earlier one.
        ft.addToBackStack(null);

        ShareSelectDialog fragment = new ShareSelectDialog();

        fragment.callback = callback;

        // show commits ft and returns the back stack entry id, which is passed on to the tracking
        // call.
        int show = fragment.show(ft, FLAG);
        if (VdsAgent.isRightClass("com/valvirex/android/view/dialog/ShareSelectDialog", "show",
                "(Landroid/support/v4/app/FragmentTransaction;Ljava/lang/String;)I",
                "android/support/v4/app/DialogFragment")) {
            VdsAgent.showDialogFragment((DialogFragment) fragment, ft, FLAG, show);
        }

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needDestroy) {//页面销毁
            // close dismisses the dialog and then removes the fragment in a separate transaction.
            close();
        }
    }
    // 关闭该页面
    private void close() {
        // 1.停止fragment的显示
        this.dismiss();
        // 2.移除该fragment
        getFragmentManager().beginTransaction().remove(this).commit();
    }
    // 回传选择的分享类型
    public void sendResult(ShareSelectDialog.ShareType type) {
        // 处理返回消息
        if (callback != null) {
            callback.onCallback(type);
        }
        // The callback runs while the dialog is still showing. Because newInstance added a back
        // stack entry, dismiss pops that entry.
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_select_layout, null);
        view.findViewById(R.id.button_set_favority_only).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each button maps to one ShareType; FAVORITY_ONLY appears only in this dialog.
                sendResult(ShareSelectDialog.ShareType.FAVORITY_ONLY);
            }
        });
        view.findViewById(R.id.button_share_webchat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendResult(ShareSelectDialog.ShareType.WEIXIN_FRIEND);
            }
        });
        view.findViewById(R.id.button_share_webchat_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendResult(ShareSelectDialog.ShareType.WEIXIN_CIRCLE);
            }
        });
        view.findViewById(R.id.button_share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendResult(ShareSelectDialog.ShareType.SINA_WEIBO);
            }
        });
        // The inflated view is the whole content and no builder buttons are set, so choosing a
        // target closes the dialog through sendResult.
        return new NemoAlertDialogBuilder(getActivity(), R.style.NemoDialogStyle)
                .setView(view)
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    // 选择分享类型后的回调
    public interface InputCallback {
        void onCallback(ShareSelectDialog.ShareType shareType);
    }
    // 分享的软件类型
    public enum ShareType {
        /**
         * Four targets; the enum order is the order the values are declared here, and it does not
         * follow the button layout.
         */
        FAVORITY_ONLY,WEIXIN_FRIEND, WEIXIN_CIRCLE, SINA_WEIBO
    }

}
