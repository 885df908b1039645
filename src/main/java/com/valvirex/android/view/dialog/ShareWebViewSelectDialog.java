/*
 * Lets the user pick one of three share targets in a DialogFragment and reports the choice through
 * InputCallback. It follows the same flow as ShareSelectDialog but has no favourites option.
 * newInstance replaces any fragment under FLAG, adds the transaction to the back stack and shows
 * the dialog. Each button calls sendResult, which calls the callback before dismissing.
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

// 该类用于控制分享信息对应的布局
public class ShareWebViewSelectDialog extends DialogFragment {

    /**
     * The same string as ShareSelectDialog.FLAG, so showing this dialog removes a
     * ShareSelectDialog already under that tag, and the other way round.
     */
    public static final String FLAG = "ShareSelectDialog";

    private ShareWebViewSelectDialog.InputCallback callback;
    /**
     * Starts false and is read in onResume; volatile makes a write from another thread visible
     * there.
     */
    private volatile boolean needDestroy = false;
    // 产生弹出的分享的页面对应的Dialog
    public static DialogFragment newInstance(FragmentManager manager, ShareWebViewSelectDialog.InputCallback callback) {
        FragmentTransaction ft = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(FLAG);
        // The earlier fragment is removed in the same transaction that adds the new one, and the
        // back stack entry lets Back undo both changes together.
        if (prev != null) {
            ft.remove(prev);
        }
        //<editor-fold desc="处理返回">
        ft.addToBackStack(null);
        // </editor-fold>
        ShareWebViewSelectDialog fragment = new ShareWebViewSelectDialog();

        // callback is a plain field and is not restored if the framework recreates the fragment;
        // sendResult skips it when it is null.
        fragment.callback = callback;

        // show adds the fragment, commits ft and returns the back stack entry id, which is passed
        // on to the tracking call.
        int show = fragment.show(ft, FLAG);
        if (VdsAgent.isRightClass("com/valvirex/android/view/dialog/ShareWebViewSelectDialog", "show",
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
            // close dismisses the dialog and then removes the fragment in its own transaction.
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
    public void sendResult(ShareWebViewSelectDialog.ShareType type) {
        // 处理返回消息
        if (callback != null) {
            callback.onCallback(type);
        }
        // The choice is reported first and the dialog is dismissed afterwards; dismiss also pops
        // the back stack entry added in newInstance.
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This uses its own layout, share_webview_select_dialog, so the button ids looked up below
        // must exist in it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.share_webview_select_dialog, null);
        view.findViewById(R.id.button_share_webchat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendResult(ShareWebViewSelectDialog.ShareType.WEIXIN_FRIEND);
            }
        });
        view.findViewById(R.id.button_share_webchat_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendResult(ShareWebViewSelectDialog.ShareType.WEIXIN_CIRCLE);
            }
        });
        view.findViewById(R.id.button_share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                sendResult(ShareWebViewSelectDialog.ShareType.SINA_WEIBO);
            }
        });
        // 产生AlertDialog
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
        void onCallback(ShareWebViewSelectDialog.ShareType shareType);
    }
    // 分享的软件类型
    public enum ShareType {
        /**
         * Three targets; there is no favourites value, unlike ShareSelectDialog.ShareType.
         */
        WEIXIN_FRIEND, WEIXIN_CIRCLE, SINA_WEIBO
    }

}
