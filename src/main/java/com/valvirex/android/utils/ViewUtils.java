/*
 * Fills TextViews and sets their visibility to match. showText hides a view whose text is null or
 * empty. showTextHighlight falls back to showText unless the keyword occurs in the text, and
 * otherwise colours only its first occurrence with R.color.primary.
 */
package com.valvirex.android.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valvirex.android.R;

/**
 * Puts text into views; an empty text hides the view.
 */
public class ViewUtils {

    public static void showText(TextView view, String text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    /**
     * As showText, with the first match of keyword in the highlight colour.
     */
    public static void showTextHighlight(TextView view, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            showText(view, text);
            return;
        }
        // The span runs from start to start plus the keyword length: in "meeting room" with
        // "room", characters 8 to 12 are coloured.
        int start = text.indexOf(keyword);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.primary)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setVisibility(View.VISIBLE);
        view.setText(spannable);
    }
}
