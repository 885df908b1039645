/*
 * Compound view that inflates a roster layout into itself and shows statistics text next to a
 * close button. Every constructor calls initViews, so the text and button exist before any setter
 * runs. setStatistics displays the value stored under "layoutStatistics".
 */
package com.valvirex.android.activity.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvirex.android.R;

import java.util.Map;

public class CallRosterView extends RelativeLayout {
    private TextView rosterText;
    private ImageView closeButton;

    public CallRosterView(Context context) {
        super(context);
        initViews(context);
    }

    public CallRosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CallRosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // where findViewById then searches.
        View.inflate(context, R.layout.call_roster, this);
        rosterText = (TextView) findViewById(R.id.roster_textview);
        closeButton = (ImageView) findViewById(R.id.roster_close_btn);
    }

    public void setStatistics(Map<String, Object> stats) {
        // The map must hold the "layoutStatistics" key; a missing key gives null, and toString
        // then throws NullPointerException.
        String text = stats.get("layoutStatistics").toString();
        rosterText.setText(text);
    }

    public void setOnCloseListener(OnClickListener l) {
        closeButton.setOnClickListener(l);
    }
}
