/*
 * All the newInstance overloads lead into one private factory. It removes any dialog already shown
 * under FLAG, packs the texts and ids into the fragment arguments, keeps the callback in a plain
 * field, and adds the fragment in one transaction. onCreateDialog reads the arguments back to set
 * the title, the optional message, the field's input type, length limit and hint, and its initial
 * text.
 */
package com.valvirex.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * Asks for one line of text: a title, an optional message (string id 0: none), an input field and
 * OK / cancel. OK hands the text to the callback and leaves closing to it, so a caller can keep
 * the dialog open for a retry; cancel closes it.
 */
public class NemoInputDialog extends DialogFragment {

    public static final String FLAG = "dialog_input";

    public interface InputCallback {
        void onCallback(String input);
    }

    private InputCallback callback;

    public static DialogFragment newInstance(FragmentManager manager, InputCallback callback, String text,
                                             int title, int content, int inputType) {
        // Passes no hint and a maxLength of 0, which leaves the field without a length limit.
        return newInstance(manager, callback, text, null, title, content, inputType, 0);
    }

    /**
     * @param maxLength the most characters the field takes
     */
    public static DialogFragment newInstance(FragmentManager manager, InputCallback callback, String text,
                                             int title, int content, int inputType, int maxLength) {
        return newInstance(manager, callback, text, null, title, content, inputType, maxLength);
    }

    /**
     * @param prompt the hint shown in the empty field
     */
    public static DialogFragment newInstanceWithPrompt(FragmentManager manager, InputCallback callback, String text,
                                                       String prompt, int title, int content, int inputType) {
        return newInstance(manager, callback, text, prompt, title, content, inputType, 0);
    }

    private static DialogFragment newInstance(FragmentManager manager, InputCallback callback, String text,
                                              String prompt, int title, int content, int inputType, int maxLength) {
        FragmentTransaction ft = manager.beginTransaction();
        // The old dialog under the same tag is removed in the same transaction that adds the new
        // one, so a new dialog replaces the one already showing.
        Fragment prev = manager.findFragmentByTag(FLAG);
        if (prev != null) {
            ft.remove(prev);
        }
        NemoInputDialog fragment = new NemoInputDialog();
        Bundle args = new Bundle();
        args.putString("text", text);
        args.putString("prompt", prompt);
        args.putInt("title", title);
        args.putInt("content", content);
        args.putInt("inputType", inputType);
        args.putInt("maxLength", maxLength);
        fragment.setArguments(args);
        // The callback is not stored in the arguments, so a fragment that the system recreates
        // from its arguments has no callback, and OK then does nothing.
        fragment.callback = callback;
        ft.add(fragment, FLAG);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input, null);
        ((TextView) view.findViewById(R.id.title_text)).setText(args.getInt("title"));
        TextView contentText = (TextView) view.findViewById(R.id.input_dialog_content);
        if (args.getInt("content") != 0) {
            contentText.setText(args.getInt("content"));
        } else {
            contentText.setVisibility(View.GONE);
        }
        final EditText input = (EditText) view.findViewById(R.id.input_dialog_edit);
        // An inputType of 0 keeps whatever input type the layout declares.
        if (args.getInt("inputType") != 0) {
            input.setInputType(args.getInt("inputType"));
        }
        // Only a positive maxLength installs a LengthFilter, and 0 leaves the field unlimited. The
        // new filter array replaces any filters the field had from the layout.
        if (args.getInt("maxLength") > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(args.getInt("maxLength"))});
        }
        // A null prompt leaves the field without a hint.
        input.setHint(args.getString("prompt"));
        if (args.getString("text") != null) {
            input.setText(args.getString("text"));
            // Placing the cursor after the given text lets the user keep typing, or delete, from
            // its end.
            input.setSelection(input.length());
        }
        view.findViewById(R.id.input_dialog_ok).setOnClickListener(v -> {
            if (callback != null) {
                callback.onCallback(input.getText().toString());
            }
        });
        view.findViewById(R.id.input_dialog_cancel).setOnClickListener(v -> dismiss());
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
