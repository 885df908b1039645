/*
 * Inflates the call_statistics layout into itself and fills one text view with the statistics,
 * sorted by name. reset clears that text, and a click on the close button goes to whatever
 * listener the caller sets.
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
import java.util.TreeMap;

/**
 * The call's statistics panel: one "name: value" line per entry of the service's statistics.
 */
public class CallStatisticsView extends RelativeLayout {
    private TextView statisticsText;
    private ImageView closeButton;

    public CallStatisticsView(Context context) {
        super(context);
        initViews(context);
    }

    public CallStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Both constructors call this, so statisticsText and closeButton are set before any public
     * method runs.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.call_statistics, this);
        statisticsText = (TextView) findViewById(R.id.statistics_textview);
        closeButton = (ImageView) findViewById(R.id.statistics_close_btn);
    }

    public void setStatistics(Map<String, Object> stats) {
        StringBuilder text = new StringBuilder();
        // Copying into a TreeMap sorts the lines by key, e.g. {rtt=40, fps=30} gives "fps: 30"
        // then "rtt: 40"; every line, the last included, ends in a newline, and an empty map
        // leaves the text empty.
        for (Map.Entry<String, Object> entry : new TreeMap<>(stats).entrySet()) {
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        statisticsText.setText(text);
    }

    public void reset() {
        statisticsText.setText("");
    }

    public void setOnCloseListener(OnClickListener l) {
        closeButton.setOnClickListener(l);
    }
}
