/*
 * Text field built on the TokenCompleteTextView library that turns typed entries into Contact
 * tokens. Free text becomes a Contact marked valid when it is all digits or an e-mail address.
 * Each token is drawn from one of three layouts, header, valid or invalid, and header tokens
 * cannot be removed.
 */
package com.valvirex.android.business.multiCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.android.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsCompletionView extends TokenCompleteTextView<Contact> {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View getViewForObject(Contact contact) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TokenTextView view;
        String name = contact.getName();
        // Header tokens get the header layout and are flagged so TokenTextView keeps their text
        // colour on selection; no text is set on them here.
        if(contact.isHeader()){
            view = (TokenTextView)l.inflate(R.layout.contact_token_header, (ViewGroup) getParent(), false);
            view.setHeader(true);
        }else {
            // Other tokens pick a layout by validity and show the name when one is set, otherwise
            // the number.
            if(contact.isValid()) {
                view = (TokenTextView) l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
            } else {
                view = (TokenTextView) l.inflate(R.layout.contact_token_invalid, (ViewGroup) getParent(), false);
            }
            if(name != null) {
                view.setText(contact.getName());
            }else{
                view.setText(contact.getNumber());
            }
        }
        return view;
    }



    /**
     * Input is trimmed before both checks, so " 12345 " becomes number "12345" and is valid, while
     * "bob" passes neither check and gives an invalid token.
     */
    @Override
    protected Contact defaultObject(String completionText) {
        // A token is valid when the text is a number or an e-mail address
       return new Contact(completionText.trim(),isNumeric(completionText.trim()) || checkEmail(completionText.trim()));
    }

    /**
     * Header tokens cannot be removed.
     *
     * @param contact
     */
    @Override
    public boolean isTokenRemovable(Contact contact) {
        return !contact.isHeader();
    }



    /**
     * Accepts only the characters 0 to 9, so "12a" or "+12" fail.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);

        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    private boolean checkEmail(String email) {
        String regex = "^[a-zA-Z0-9_-][+.a-zA-Z0-9_-]*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
