/*
 * A six-character password field made of one EditText that fills a framed LinearLayout. A length
 * filter stops input at six characters. A text watcher reports every change to a single listener,
 * and reports a full entry whenever the text is exactly six long. The password type and the
 * visibility flag together choose the keyboard class and the masking in applyInputType, which
 * every setter runs again.
 */
package com.valvirex.android.view.gridpassword;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valvirex.android.R;

/**
 * A fixed-length password field (six characters) in a boxed frame; tells its listener of every
 * change and when the last character is typed.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    public interface OnPasswordChangedListener {
        void onChanged(String psw);

        void onMaxLength(String psw);
    }

    /**
     * The input filter and the full-entry check both use this value, so changing it moves the cap
     * and the onMaxLength point together.
     */
    private static final int PASSWORD_LENGTH = 6;

    private final EditText input;
    private PasswordType passwordType = PasswordType.NUMBER;
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.bg_grid_password);
        input = new EditText(context);
        input.setBackground(null);
        input.setGravity(Gravity.CENTER);
        input.setLetterSpacing(1f);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // afterTextChanged also runs for setText from setPassword and clearPassword, not only for
        // typing; clearPassword sends onChanged with "". If no listener is set, changes are
        // dropped and nothing is queued.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onChanged(s.toString());
                    // The filter keeps the length at six or less, so this is the full case. It
                    // fires on every change that leaves six characters, for example
                    // setPassword("123456"), or typing the sixth digit.
                    if (s.length() == PASSWORD_LENGTH) {
                        listener.onMaxLength(s.toString());
                    }
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs once the EditText exists, so the starting state (NUMBER, hidden) gives a masked
        // numeric keyboard from the start.
        applyInputType();
    }

    private void applyInputType() {
        int type;
        // TEXT, TEXTWEB and the default branch follow passwordVisible. TEXTVISIBLE is shown in
        // clear whatever the flag is. Every other type, NUMBER included, falls to the numeric
        // keyboard.
        switch (passwordType) {
            case TEXT:
                type = InputType.TYPE_CLASS_TEXT | (passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
            case TEXTWEB:
                type = InputType.TYPE_CLASS_TEXT | (passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            default:
                type = InputType.TYPE_CLASS_NUMBER | (passwordVisible ? InputType.TYPE_NUMBER_VARIATION_NORMAL
                        : InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
        }
        input.setInputType(type);
    }

    @Override
    public void setPasswordType(PasswordType type) {
        passwordType = type;
        applyInputType();
    }

    @Override
    public void togglePasswordVisibility() {
        // Flips the stored flag through setPasswordVisibility, so the input type is applied again
        // from the current passwordType.
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void setPasswordVisibility(boolean isVisible) {
        passwordVisible = isVisible;
        applyInputType();
    }

    @Override
    public void clearPassword() {
        // Goes through the text watcher like any edit, so the listener hears the empty string.
        input.setText("");
    }

    @Override
    public String getPassWord() {
        return input.getText().toString();
    }

    @Override
    public void setPassword(String password) {
        input.setText(password);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
        listener = onPasswordChangedListener;
    }
}
