/*
 * Each lifecycle step logs its name under TAG. onViewCreated wires the title, the close icon and
 * the grid listener from the builder, and onActivityCreated asks for the soft keyboard. The flow
 * then ends in one of two ways: the close icon is tapped, or the grid's full-length event hands
 * the password to the callback, and either way the dialog dismisses itself.
 */
package com.valvirex.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.view.gridpassword.GridPasswordView;

/**
 * Dialog with a title, an optional close icon and a grid password field. It reports the password
 * only once the grid is full. Settings come from a Builder kept by reference, so create it with
 * Builder.build(); a dialog restored without a builder dismisses itself.
 */
public class PasswordDialog extends DialogFragment implements GridPasswordView.OnPasswordChangedListener {


    private TextView titleTv;
    private ImageView closeIv;
    private GridPasswordView passwordView;

    private static final String TAG = "SingleButtonDialog";
    /**
     * Shares its object with the caller's Builder; it is null until setBuilder runs.
     */
    private Builder builder;

    public PasswordDialog() {
        L.i(TAG, "SingleButtonDialog");
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onAttach(Context context) {
        L.i(TAG, "onAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        // When container is not null, inflate(id, container) attaches the layout to it and returns
        // container itself, as LayoutInflater does with a root and no attach flag.
        return getLayoutInflater().inflate(R.layout.fragment_password_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        L.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // Returning early also skips setting the grid listener, so onMaxLength is never reached
        // with a null builder.
        if (builder == null) {
            dismissAllowingStateLoss();
            return;
        }
        titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        closeIv = (ImageView) view.findViewById(R.id.dialog_close_iv);
        closeIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Dismisses before calling onCloseClicked; the callback receives the close icon
                // view itself.
                dismissAllowingStateLoss();
                if (builder.callback != null) {
                    builder.callback.onCloseClicked(closeIv);
                }
            }
        });

        // closeVisible defaults to false, so the icon stays GONE unless the builder asked for it.
        closeIv.setVisibility(builder.closeVisible ? View.VISIBLE : View.GONE);

        passwordView = (GridPasswordView) view.findViewById(R.id.dialog_pass_gpv);
        passwordView.setOnPasswordChangedListener(this);

        // A null title from the builder leaves the TextView empty.
        titleTv.setText(builder.title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnDialogCallback {
        void onPassword(String password);
        void onCloseClicked(ImageView view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.i(TAG, "onActivityCreated");
        // Both getDialog and its window are checked because either can be null; in that case the
        // keyboard request is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open when the window gains focus,
            // so typing into the grid can start at once.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public void onChanged(String psw) {

    }

    @Override
    public void onMaxLength(String psw) {
        // The password is delivered before the dismissal, while the dialog is still attached.
        if (builder.callback != null) {
            builder.callback.onPassword(psw);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Each setter returns this for chaining. Each build() makes a new dialog that shares this same
     * Builder object.
     */
    public static class Builder {
        private String title;
        private boolean closeVisible;
        private PasswordDialog.OnDialogCallback callback;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }

        public Builder setCallback(OnDialogCallback callback) {
            this.callback = callback;
            return this;
        }


        public PasswordDialog build() {
            PasswordDialog dialog = new PasswordDialog();
            dialog.setBuilder(this);
            return dialog;
        }
    }

}
