/*
 * Shows a dialog with a title, content and two buttons, and tells an OnDialogCallback which button
 * was pressed. Builder.build creates the fragment and hands it the builder; showDialog or show
 * then adds it to a FragmentManager. onViewCreated copies the builder's texts into the layout and
 * makes each button dismiss the dialog, then notify the callback. onSaveInstanceState writes the
 * same texts to the Bundle so a recreated fragment can rebuild its builder. onStart sets the
 * window width to 288dp.
 */
package com.valvirex.android.view.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.android.utils.SizeConvert;
import com.growingio.android.sdk.agent.VdsAgent;

/**
 * Two-button dialog set up only through Builder. build() is the only shown path that sets builder;
 * a dialog the system restores gets its texts back from the saved state but no callback.
 */
public class DoubleButtonDialog extends DialogFragment {

    /**
     * The buttons are fields because the click listeners pass the clicked Button to the callback.
     */
    private Button primaryBtn;

    private Button secondBtn;

    /**
     * Holds the same Builder object that build was called on, not a copy. It stays null for a
     * fragment the system recreates until onViewCreated makes one.
     */
    private Builder builder;
    private OnDialogCallback callback;

    public void setOnDialogCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    public interface OnDialogCallback {

        void onPrimaryButtonClicked(Button clickedButton);

        void onSecondButtonClicked(Button clickedButton);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_double_button_dialog, container, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTv = (TextView) view.findViewById(R.id.dialog_title_tv);
        TextView textTv = (TextView) view.findViewById(R.id.dialog_content_tv);
        primaryBtn = (Button) view.findViewById(R.id.dialog_primary_button);
        secondBtn = (Button) view.findViewById(R.id.dialog_second_button);
        // A recreated fragment has no builder, so a new one is filled from the keys that
        // onSaveInstanceState wrote. With no saved state, every field stays null and the layout's
        // own texts stay.
        if (builder == null) {
            builder = new Builder();
            if (savedInstanceState != null) {
                builder.setTitle(savedInstanceState.getString("builder_title"))
                        .setContent(savedInstanceState.getCharSequence("builder_content"))
                        .setPrimaryButton(savedInstanceState.getString("builder_primary"))
                        .setSecondButton(savedInstanceState.getString("builder_second"))
                        .setTag(savedInstanceState.getString("builder_tag"));
            }
        }
        // Each null check leaves the layout's default text in place, so a caller can set only the
        // parts it needs.
        if(builder.getPrimaryButton()!=null) {
            primaryBtn.setText(builder.primaryButton);
        }
        if(builder.getSecondButton()!=null) {
            secondBtn.setText(builder.secondButton);
        }
        if(builder.title!=null) {
            titleTv.setText(builder.title);
        }
        if(builder.content!=null) {
            textTv.setText(builder.content);
        }
        primaryBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed before the callback runs. The state-loss variant lets
                // the dismiss go ahead even after the activity has saved its state.
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onPrimaryButtonClicked(primaryBtn);
                }
            }
        });

        secondBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.onSecondButtonClicked(secondBtn);
                }
            }
        });
    }

    /**
     * The tag is passed only to show(manager, tag) and never stored in the builder, so builder.tag
     * stays null and is saved as null.
     */
    public static void showDialog(FragmentManager manager, String title, String text, String primaryButton, String secondButton, final OnDialogCallback callback, String tag) {
        DoubleButtonDialog dialog = new DoubleButtonDialog.Builder()
                .setTitle(title)
                .setContent(text)
                .setPrimaryButton(primaryButton)
                .setSecondButton(secondButton)
                .build();

        dialog.setOnDialogCallback(callback);
        dialog.show(manager, tag);
        // VdsAgent.showDialogFragment is called in addition to show only when
        // VdsAgent.isRightClass accepts this class and the show signature.
        if (VdsAgent.isRightClass("com/valvirex/android/view/dialog/DoubleButtonDialog", "show",
                "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                "android/support/v4/app/DialogFragment")) {
            VdsAgent.showDialogFragment((DialogFragment) dialog, manager, tag);
        }
    }


    /**
     * The fragment tag comes from builder.tag, so Builder.setTag must be called before build.
     * Unlike showPasswordDialog, this does not remove a fragment already under that tag. A
     * callback must be set through setOnDialogCallback beforehand.
     */
    public void show(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, builder.tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The keys match those read in onViewCreated. The callback is not saved, so a restored dialog
     * dismisses on click but notifies no one.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (builder != null) {
            outState.putString("builder_title", builder.title);
            outState.putCharSequence("builder_content", builder.content);
            outState.putString("builder_primary", builder.primaryButton);
            outState.putString("builder_second", builder.secondButton);
            outState.putString("builder_tag", builder.tag);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.bg_dialog);
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Only the width is set, from 288dp converted to pixels for this context; the height
            // keeps its value from the window attributes.
            int width = SizeConvert.dp2px(getContext(), 288.0F);
            wlp.width = width;
            window.setAttributes(wlp);
        }
    }

    /**
     * A plain holder of the dialog's texts and tag with chained setters. Because the dialog keeps
     * this object itself, setter calls made after build but before onViewCreated still change what
     * is shown.
     */
    public static class Builder {
        private String title;
        private CharSequence content;
        private String primaryButton;
        private String secondButton;
        private String tag;

        public String getTitle() {
            return title;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CharSequence getContent() {
            return content;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public String getPrimaryButton() {
            return primaryButton;
        }

        public Builder setPrimaryButton(String primaryButton) {
            this.primaryButton = primaryButton;
            return this;
        }

        public String getSecondButton() {
            return secondButton;
        }

        public Builder setSecondButton(String secondButton) {
            this.secondButton = secondButton;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public DoubleButtonDialog build() {
            DoubleButtonDialog dialog = new DoubleButtonDialog();
            dialog.setBuilder(this);
            return dialog;
        }
    }
}
