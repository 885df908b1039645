/*
 * Builds the DTMF pad in code. The constructor empties the given layout, sets it vertical, and
 * adds four horizontal rows of three buttons taken from KEYS. Each button passes its own label to
 * the listener when clicked. show and hide only switch the layout between VISIBLE and GONE.
 */
package com.valvirex.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The key pad for DTMF tones in a call: it fills the given layout with the twelve keys and hands
 * each pressed key to the listener.
 */
public class Dtmf {

    private static final String[][] KEYS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"*", "0", "#"}};

    private final LinearLayout layout;

    public Dtmf(LinearLayout layout, final DtmfListener listener) {
        this.layout = layout;
        layout.setOrientation(LinearLayout.VERTICAL);
        // Cleared first so building a second Dtmf on the same layout replaces the keys instead of
        // adding twelve more.
        layout.removeAllViews();
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(layout.getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (final String key : row) {
                Button button = new Button(layout.getContext());
                button.setText(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The key sent is the button's label, "*" and "#" included.
                        listener.onDtmfKey(key);
                    }
                });
                // Width 0 with weight 1 splits each row into three equal-width buttons.
                rowLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            layout.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    public interface DtmfListener {
        void onDtmfKey(String key);
    }
}
