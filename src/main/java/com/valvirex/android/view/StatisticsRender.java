/*
 * Inflates the statistics panel from its ViewStub on the first show and keeps its views for later
 * calls. onValue turns a NewStatisticsInfo into lines of "key: value" text, network entries first
 * and then one headed block per channel, and replaces the panel's text. Values that arrive before
 * the first show are dropped, since the text view does not exist yet.
 */
package com.valvirex.android.view;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.valvirex.android.R;
import com.valvirex.shared.call.NewStatisticsInfo;

import java.util.List;
import java.util.Map;

/**
 * Shows a call's NewStatisticsInfo (network, then each people and content channel) in the panel
 * that the given ViewStub holds; a tap on the panel asks the listener for fresh values.
 */
public class StatisticsRender {

    public interface StatisticsOperationListener {
        void onStatisticsClick();

        void stopStatisticsInfo();
    }

    private final ViewStub stub;
    private final StatisticsOperationListener listener;
    private View panel;
    private TextView infoText;

    public StatisticsRender(ViewStub stub, StatisticsOperationListener listener) {
        this.stub = stub;
        this.listener = listener;
    }

    public void show() {
        // A ViewStub can be inflated only once, so later calls reuse the panel and just make it
        // visible again.
        if (panel == null) {
            stub.setLayoutResource(R.layout.statistics_info);
            panel = stub.inflate();
            infoText = (TextView) panel.findViewById(R.id.statistics_info_text);
            panel.setOnClickListener(v -> listener.onStatisticsClick());
        }
        panel.setVisibility(View.VISIBLE);
    }

    public void onValue(NewStatisticsInfo info) {
        if (infoText == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (info.networkInfo != null) {
            appendEntries(text, info.networkInfo);
        }
        appendChannels(text, "people", info.people);
        appendChannels(text, "content", info.content);
        infoText.setText(text);
    }

    private static void appendChannels(StringBuilder text, String title, Map<String, List<Map<String, Object>>> channels) {
        if (channels == null) {
            return;
        }
        for (Map.Entry<String, List<Map<String, Object>>> group : channels.entrySet()) {
            for (Map<String, Object> channel : group.getValue()) {
                // Each channel in a group gets its own header. A people group with key "a" that
                // holds two maps yields two blocks headed "people a".
                text.append('\n').append(title).append(' ').append(group.getKey()).append('\n');
                appendEntries(text, channel);
            }
        }
    }

    private static void appendEntries(StringBuilder text, Map<String, Object> entries) {
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            // Values are appended through String.valueOf, so a null value shows as "null".
            text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }
}
